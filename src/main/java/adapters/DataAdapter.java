/*
 * Generic list adapter that keeps its rows in a List<T> and leaves layout and binding to
 * subclasses through getLayoutId and bindHolder. getView inflates a layout only when no recycled
 * view is given, and it caches a ViewHolder in the view's tag, so each row view is scanned for ids
 * once. Every list mutator edits the live list and then calls notifyDataSetChanged so the attached
 * view redraws. When a key name is set, items that are maps are matched by the value under that
 * key. That matching drives the duplicate check in add and the merge in replaceHead.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import entry.SettingKeys;
import utils.PreferenceHelper;

import views.LimitTextView;

public abstract class DataAdapter<T> extends BaseAdapter {

    /**
     * The live backing list. setItems stores the caller's list itself and getItems hands it out,
     * so outside changes to it show on the next redraw.
     */
    private List<T> items;
    private String[] columns;

    protected final Context context;
    /**
     * Read once from user preferences in the constructor, with a default of true. Later preference
     * changes are not picked up, unlike isShowAvailable.
     */
    private boolean showStock;
    /**
     * Flipped on each sort call. It is false before the first call, so the first sort is
     * ascending.
     */
    private boolean sortReversed = false;
    private boolean selectable=false;
    private boolean addToTop = false;
    /**
     * -1 means no row is selected; the value is only stored here for subclasses to read.
     */
    private int selectedPosition = -1;
    private boolean ready;
    private int selectMode;
    private String keyName;

    public DataAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
        SharedPreferences p = PreferenceHelper.getUserPreferences(context);
        showStock= p.getBoolean("showstock",true);
        ready = false;
    }

    /**
     * Maps every descendant view id to its view, collected once when the holder is built, so
     * findView is a map lookup instead of a tree search. Views with id 0 are skipped. If two views
     * share an id, the later one in depth-first order wins.
     */
    public class ViewHolder {
        Map<Integer, View> views;
        View itemView;

        public ViewHolder(View view) {
            this.itemView = view;
            views = new androidx.collection.ArrayMap<>();
            collectView(view);
        }

        private void collectChildren(ViewGroup v) {
            for (int i = 0; i < v.getChildCount(); i++) {
                collectView(v.getChildAt(i));
            }
        }

        private void collectView(View v) {
            if (v.getId() != 0) {
                views.put(v.getId(), v);
            }
            if (v instanceof ViewGroup) collectChildren((ViewGroup) v);
        }

        /**
         * Unchecked cast: an unknown id gives null, and a wrong view type surfaces as a
         * ClassCastException at the caller's assignment.
         */
        public <V extends View> V findView(int viewId) {
            return (V) views.get(viewId);
        }
    }

    @Override
    public int getCount() {
        // A null list, which setItems(null) can produce, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing, and callers such as row click
        // handlers check for that.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DataAdapter<T>.ViewHolder holder;
        // A recycled row already carries its holder in the tag, so the id map is built only when a
        // view is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindHolder(holder, position);
        return convertView;
    }
    /**
     * 替换某个位置的item
     * @param item 新item
     * @param position 所在位置
     */
    public boolean replaceItem(T item,int position) {
        // Returns false and changes nothing when position is at or past the end.
        if (position < getCount()) {
            items.set(position, item);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }
    public abstract void bindHolder(ViewHolder holder, int position);

    public abstract int getLayoutId();

    protected int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isAddToTop() {
        return addToTop;
    }

    protected boolean isReady() {
        return ready;
    }

    protected boolean isShowStock() {
        return showStock;
    }

    /**
     * The user's setting for showing the available quantity (可用量).
     */
    protected boolean isShowAvailable() {
        // Read from preferences on every call, so it follows setting changes at once; the default
        // is false.
        return PreferenceHelper.getUserPreferences(context).getBoolean(SettingKeys.SHOWN_AVAIL_NUM, false);
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String[] getColumns() {
        return columns;
    }

    protected int getSelectMode() {
        return selectMode;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public int indexOf2(T o) {
        // With a key name and a map argument, items match by the value under that key rather than
        // by equals on the whole map. Every stored item is then treated as a Map. The index of the
        // first match is returned, or -1 if none matches.
        if (keyName != null && o instanceof Map) {
            boolean found = false;
            int i = 0;
            for (Map m : (List<Map>) items) {
                if (m.get(keyName).equals(((Map) o).get(keyName))) {
                    found = true;
                    break;
                }
                i++;
            }
            if (found) {
                return i;
            }
            return -1;
        } else {
            return items.indexOf(o);
        }

    }

    public void setAddToTop(boolean addToTop) {
        this.addToTop = addToTop;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public boolean add(T t) {
        // In add-to-top mode, an item that indexOf2 already finds is rejected and false is
        // returned; otherwise the new item goes to index 0. In the default mode duplicates are
        // appended and the result is always true.
        if (addToTop) {
            boolean contains = indexOf2(t) >= 0;
            if (!contains) {
                this.items.add(0, t);
                notifyDataSetChanged();
                return true;
            }
            return false;
        }
        this.items.add(t);
        notifyDataSetChanged();
        return true;
    }

    public T removeAt(int position) {

        // A position past the end returns null with no change. Null is also returned when the
        // removed item was itself null.
        if (position < getCount()) {
            T o = this.items.remove(position);
            notifyDataSetChanged();
            return o;
        }
        return null;
    }


    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean insert(int position, T item) {
        // A position at or past the end appends instead, so the result is always true.
        if (position < getCount()) {
            this.items.add(position, item);
            notifyDataSetChanged();
            return true;
        } else {
            this.items.add(item);
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * 查找指定集合的开头和结尾是否在当前adapter。如果在当前集合中，则将集合中寻找到的第一个位置覆盖
     *
     * @return 返回移除掉的元素
     */
    public List<T> replaceHead(List<T> list) {
        // Scans the new list from both ends at once. ai is the adapter index of the first list
        // item already present, with p its index in the list. ae is the adapter index of the last
        // list item already present. The loop stops as soon as both are found. An empty list skips
        // the loop and removes nothing.
        int end = list.size() - 1;
        int ai=-1,ae=-1;
        int p=0;
        for (int i = 0; (ai<0||ae<0) && i < list.size(); i++) {
            if(ai<0){
                ai = indexOf2(list.get(i));
                p=i;
            }

            if(ae<0)
            ae = indexOf2(list.get(end - i));
        }

        List<T> result = new ArrayList<T>();
        // When there is an overlap, the adapter's leading items up to and including index ae are
        // removed. If the list's first item was already present (p is 0), the first min(count, 20)
        // items are removed instead. Example: items [a,b,c,d] and list [x,b] give ae=1 and p=1, so
        // a and b are removed and returned, and the items end as [x,b,c,d].
        if(ae>=0){
            int index = ae + 1;
            index = p == 0 ? (getCount() > 20 ? 20 : getCount()) : index;
            Iterator<T> iterator = this.items.iterator();
            while (iterator.hasNext() && index > 0) {
                result.add(iterator.next());
                iterator.remove();
                index--;
            }
        }

        // The whole new list is prepended whether or not anything matched.
        this.items.addAll(0, list);
        notifyDataSetChanged();
        return result;
    }

    public boolean tryRemoveAt(int position) {
        boolean result = position < getCount();
        if (result) {
            this.items.remove(position);
            notifyDataSetChanged();
        }
        return result;
    }

    /**
     * Appends without any duplicate check, even in add-to-top mode.
     */
    public void addAll(Collection<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a LimitTextView limited to three lines and ellipsized at the end. It copies the
     * template's gravity, horizontal padding and LinearLayout params (size, weight, gravity and
     * side margins), then appends the view to parent. The template must carry
     * LinearLayout.LayoutParams, or the cast throws.
     */
    public TextView addLimitTextView(ViewGroup parent, TextView textView1) {
        LimitTextView textView = new LimitTextView(context);
        textView.setGravity(textView1.getGravity());
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(textView1.getPaddingLeft(), 0, textView1.getPaddingRight(), 0);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) textView1.getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(params1.width, params1.height);
        params.weight = params1.weight;
        params.gravity = params1.gravity;
        params.leftMargin = params1.leftMargin;
        params.rightMargin = params1.rightMargin;
        parent.addView(textView, params);
        return textView;
    }


    /**
     * Each call flips the direction: odd calls sort ascending by the comparator and even calls
     * sort descending. The live list is sorted in place.
     */
    public void sort(Comparator<T> comparator) {
        //默认升序
        this.sortReversed = !sortReversed;
        if (sortReversed) {
            Collections.sort(getItems(), comparator);
        } else {
            Comparator<T> reversed = Collections.reverseOrder(comparator);
            Collections.sort(getItems(), reversed);
        }
        notifyDataSetChanged();
    }


}
