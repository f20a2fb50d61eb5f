/*
 * Models a tree whose visible rows live in one flat list owned by a RootNode, which each attached
 * node reaches through its root field. addChildren sets each child's parent, level and index and
 * splices the children in right after their parent. expand and setExpanded(false) put descendants
 * back into that list or take them out again, and updateIndexes renumbers the rows. Selection
 * either cascades down and clears ancestors (multi-select) or picks one node in the flat list.
 * Structural and selection changes report to the root's ChangeListener when one is set.
 */
package app.calc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import listener.ChangeListener;

/**
 * 树节点信息
 */

public class TreeNode<T> {
    private TreeNode<T> parent;//父节点
    private List<TreeNode<T>> children = null;//子节点
    private boolean selected;//是否被选中
    private boolean expanded;//是否已展开
    private int level = 0;//节点等级
    private final T value;//节点的值
    private TreeNode.SelectListener selectListener;//选择监听
    private TreeNode.ExpandListener expandListener;//展开监听
    private int index = -1;//在全员列表中的索引值
    private TreeNode.RootNode<T> root;//根节点

    public TreeNode(T value) {
        this.value = value;
    }

    /**
     * Each node gets its position in the flat list, counted in a single pass.
     */
    private void updateIndexes() {
        List<TreeNode<T>> nodes = this.root.allNodes;

        int i = 0;
        for (TreeNode q : nodes) {
            // After this loop each index equals the node's list position. expand relies on that,
            // because it inserts children at index + 1.
            q.index = i++;
        }

    }

    private void notifyChanged() {
        // Needs root to be set. A RootNode is its own root, and other nodes get a root from
        // addChildren.
        if (this.root.changeListener != null) {
            this.root.changeListener.onChanged();
        }

    }

    @Override
    public boolean equals(Object o) {
        // Nodes are equal when both have children or both lack them, when their values match (null
        // matches null), and, if they have children, when the child lists are equal. That list
        // check recurses through this method, while parent, level and flags are ignored.
        if (o instanceof TreeNode) {
            TreeNode q = (TreeNode) o;
            boolean b = this.hasChildren() == q.hasChildren();
            if (b) {
                if (this.value == null) {
                    b = q.value == null;
                } else {
                    b = this.value.equals(q.value);
                }

                if (b && this.hasChildren()) {
                    b = this.children.equals(q.getChildren());
                }
            }

            return b;
        } else {
            // o is not a TreeNode, so it cannot be this object, and Object identity returns false.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public List<TreeNode<T>> getChildren() {
        return this.children;
    }

    public int getNodeCount() {
        // Counts only the rows currently in the flat list, not every node of the tree. The root
        // itself is never in the list.
        return this.root.allNodes.size();
    }

    public int getLevel() {
        return this.level;
    }

    public TreeNode<T> getParent() {
        return this.parent;
    }

    public T getValue() {
        return this.value;
    }

    public boolean hasChildren() {
        // A null list and an empty list both count as having no children.
        return this.children != null && !this.children.isEmpty();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void removeChildren() {
        if (this.hasChildren()) {
            for (TreeNode<T> c : this.children) {
                // Scans backwards and compares by reference, so removing an entry never skips the
                // next one.
                for (int i = this.root.allNodes.size() - 1; i >= 0; --i) {
                    if (this.root.allNodes.get(i) == c) {
                        this.root.allNodes.remove(i);
                    }
                }
            }
            // Clears each child's selection and strips its descendants recursively. The children
            // list itself stays, so expand can restore it.
            Iterator it = this.children.iterator();

            while (it.hasNext()) {
                TreeNode q = (TreeNode) it.next();
                q.selected = false;
                q.removeChildren();
            }

            this.notifyChanged();
        }

    }

    public void addChildren(List<TreeNode<T>> childs) {
        this.children = childs;
        // A detached non-root node gets a fresh RootNode of its own, so its children go into that
        // new list rather than into any existing tree.
        if (!RootNode.class.isInstance(this) && this.root == null) {
            this.root = new RootNode(null);
        }

        int childLevel = this.level + 1;
        // A RootNode keeps index -1, so its children start at position 0. A parent at index 2 puts
        // three children at 3, 4 and 5.
        int insertAt = this.index + 1;

        for (int i = 0; i < childs.size(); ++i) {
            TreeNode q = (TreeNode) childs.get(i);
            q.root = this.root;
            q.parent = this;
            q.level = childLevel;
            q.index = insertAt + i;
        }

        // Replaces any earlier children list and inserts the new children into the flat list
        // whether or not this node is expanded.
        this.insertNodes(insertAt, childs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (this.expandListener != null) {
            // The listener sees the new flag before children are inserted or removed.
            this.expandListener.onToggle(expanded);
        }

        if (expanded) {
            this.expand();
        } else {
            this.removeChildren();
        }

        // Also needed after a collapse, because removeChildren does not renumber.
        this.updateIndexes();
    }

    private void insertNodes(int index, Collection<TreeNode<T>> nodes) {
        List<TreeNode<T>> list = this.root.allNodes;
        // With a list of size 4, index 4 still takes the else branch and renumbers, while index 5
        // appends without renumbering.
        if (index > list.size()) {
            list.addAll(nodes);
        } else {
            list.addAll(index, nodes);
            this.updateIndexes();
        }

        this.notifyChanged();
    }

    public void expand() {
        if (this.hasChildren()) {
            // insertNodes renumbers first, so each child's index is current before the recursion
            // below uses index + 1.
            this.insertNodes(this.index + 1, this.children);
            Iterator it = this.children.iterator();

            while (it.hasNext()) {
                TreeNode q = (TreeNode) it.next();
                // Children whose expanded flag survived an earlier collapse reopen their own
                // subtrees.
                if (q.isExpanded()) {
                    q.expand();
                }
            }

            this.notifyChanged();
        }

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        TreeNode q;
        if (this.root.isMultiSelect()) {
            if (this.hasChildren()) {
                Iterator it = this.children.iterator();

                while (it.hasNext()) {
                    q = (TreeNode) it.next();
                    // Recursing through setSelected fires each descendant's listener and
                    // notification.
                    q.setSelected(selected);
                }
            }

            if (!selected) {
                // Deselecting clears every ancestor's flag directly, without listeners. Selecting
                // never marks ancestors.
                for (q = this.parent; q != null; q = q.parent) {
                    q.selected = false;
                }
            }
        } else {
            Iterator it = this.root.allNodes.iterator();

            while (it.hasNext()) {
                q = (TreeNode) it.next();
                // Only nodes in the flat list are reset, so hidden nodes keep their old flag.
                q.selected = q == this;
            }
        }

        if (this.selectListener != null) {
            this.selectListener.onToggle(selected);
        }

        this.notifyChanged();
    }

    //所有展示Item数据都放在根节点的一个列表中
    public static final class RootNode<T> extends TreeNode<T> {
        /**
         * Rows in display order, shared by every node attached to this root and edited directly by
         * TreeNode.
         */
        List<TreeNode<T>> allNodes = new ArrayList<>();
        /**
         * Defaults to false, so setSelected keeps only one node selected.
         */
        private boolean multiSelect = false;//是否多选
        private ChangeListener changeListener;//数据更改

        public RootNode(T value) {
            super(value);
            // Being its own root lets notifyChanged and setSelected work on the root without
            // addChildren.
            super.root = this;
        }

        public void setMultiSelect(boolean multi) {
            this.multiSelect = multi;
        }

        public List<TreeNode<T>> getAllNodes() {
            return this.allNodes;
        }

        public boolean isMultiSelect() {
            return this.multiSelect;
        }

        public void setChangeListener(ChangeListener listener) {
            this.changeListener = listener;
        }
    }

    interface SelectListener extends TreeNode.ToggleListener {

    }

    interface ExpandListener extends TreeNode.ToggleListener {

    }

    /**
     * Receives the new flag value.
     */
    interface ToggleListener {
        void onToggle(boolean checked);
    }
}
