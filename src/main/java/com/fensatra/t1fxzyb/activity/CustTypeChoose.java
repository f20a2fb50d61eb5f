/*
 * Lets the user pick one node from a category tree that is loaded from the server one level at a
 * time, and returns that node's fields to the caller. The adapter lists the current nodes, each
 * with a radio button and an expand arrow. Tapping a row that has no children yet requests them,
 * and the "callno" extra chooses which parameter list is sent. The action icon takes the first
 * selected node among the listed items, copies its map into the result intent and finishes with
 * callNo as the result code.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import app.calc.TreeNode;
import app.calc.TreeNode.RootNode;

import capture.DataCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class CustTypeChoose extends BaseActivity {
    private DataAdapter<TreeNode<Map<String, String>>> treeAdapter;

    /**
     * Read from the "callno" extra, defaulting to 77; it is both the result code and the switch
     * between the two request parameter lists.
     */
    private int callNo = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionVisible = true;
        this.titleClickable = false;
        this.actionIconRes = R.drawable.editok;
        titleText = getIntent().getStringExtra("title");
        callNo = getIntent().getIntExtra("callno", 77);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The root carries an empty map and gets its first level of children from the loadChildren
        // call at the end of onCreate.
        final RootNode<Map<String, String>> root = new RootNode<>(Collections.<String, String>emptyMap());
        final Resources resources = getResources();
        treeAdapter = new DataAdapter<TreeNode<Map<String, String>>>(this) {
            int indentWidth;

            @Override
            public int getLayoutId() {
                return R.layout.tree_view_item;
            }

            @Override
            public void bindHolder(ViewHolder holder, final int position) {
                final TreeNode<Map<String, String>> item = getItem(position);
                if (item == null)return;
                TextView textView = (TextView) holder.findView(R.id.itemName);
                final RadioButton button = (RadioButton) holder.findView(R.id.ratio);
                final ImageView imageButton = (ImageView) holder.findView(R.id.icon);
                button.setVisibility(View.VISIBLE);
                // A radio click stores its state on the node, and setChecked at the end of
                // bindHolder restores it, so reused row views show each node's own choice.
                button.setOnClickListener(v -> item.setSelected(((RadioButton)v).isChecked()));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageButton.getLayoutParams();
                imageButton.setImageDrawable(resolveDrawable(R.drawable.ic_keyboard_arrow_right_white_36pt));
                float rotation;
                // The arrow points right when collapsed and is turned 90 degrees when expanded; a
                // 1 ms animation snaps it only when the current rotation differs.
                if (item.isExpanded()) {
                    rotation = 90.0f;
                } else {
                    rotation = 0.0f;
                }
                if (imageButton.getRotation() != rotation){
                    imageButton.animate().rotation(rotation).setDuration(1).setListener(null).start();
                }

                // The indent unit is measured once, from the first bound icon's left padding
                // doubled, and reused for every row.
                if (indentWidth <= 0) {
                    indentWidth = imageButton.getPaddingLeft() * 2;
                }
                // Level 1 and below get no margin; level 3 with an 8 px padding gets 16 × 2 = 32
                // px.
                int indentWidth = this.indentWidth * (item.getLevel() - 1 >= 0 ? item.getLevel() - 1 : 0);
                layoutParams.leftMargin = indentWidth;
                imageButton.setLayoutParams(layoutParams);
                // Tapping the arrow cancels any running animation and rotates toward the opposite
                // state over 200 ms, with a CustTypeAnimatorListener attached for this node.
                imageButton.setOnClickListener(v -> {
                    v.animate().cancel();
                    v.animate().rotation(item.isExpanded() ? 0 : 90)
                            .setInterpolator(new AccelerateInterpolator())
                            .setDuration(200).setListener(new CustTypeAnimatorListener(CustTypeChoose.this, item)).start();
                });
                button.setChecked(item.isSelected());
                // The label is the row value under column index 1 of the columns set when the
                // children were loaded.
                textView.setText(item.getValue().get(getColumns()[1]));
            }
        };
        loadingCanceller = DataProviderFactory.createDataProvider(this, 3);
        treeAdapter.setItems(root.getAllNodes());
        // Any change reported by the root redraws the list from the adapter's current items.
        root.setChangeListener(() -> {
            treeAdapter.notifyDataSetChanged();
        });
        listView.setAdapter(treeAdapter);
        // Only rows without children start a load; a tap on a row that already has children does
        // nothing here.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            TreeNode<Map<String, String>> item = treeAdapter.getItem(position);
            if (item == null) {
                return;
            }
            if (!item.hasChildren()) {
                loadChildren(treeAdapter.getItem(position));
                return;
            }
        });
        loadChildren(root);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.chooselist);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        boolean handle = false;
        // Only the first selected node among the listed items is returned; each of its map entries
        // becomes a string extra, and when none is selected a toast asks for a choice.
        for (TreeNode<Map<String, String>> node : treeAdapter.getItems()) {
            if (node.isSelected()) {
                Intent intent = new Intent();
                for (Map.Entry<String,String> entry: node.getValue().entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                handle = true;
                setResult(callNo, intent);
                finish();
                break;
            }
        }
        if (!handle) {
            DialogUtils.showToast(this, "请选择分类");
        }
    }

    /**
     * A null child list means the node has not been requested yet, so a request is sent; otherwise
     * the node's existing children are shown, or a toast appears when there are none.
     */
    void loadChildren(final TreeNode<Map<String, String>> node) {
        if (node.getChildren() == null) {
            DataCallback dataCallback = new DataCallback() {
                @Override
                public void onDataLoaded(List<Map<String, String>> billItems, String[] columns, boolean isEmpty) {
                    if (!isEmpty) {
                        final List<TreeNode<Map<String, String>>> children = new ArrayList<>(billItems.size());
                        treeAdapter.setColumns(columns);
                        for (int i = 0; i < billItems.size(); i++) {
                            TreeNode<Map<String, String>> child =
                                    new TreeNode<>(billItems.get(i));
                            children.add(child);
                        }
                        node.addChildren(children);
                    }else {
                        // An empty response is stored as an empty child list, so a later call on
                        // this node takes the else branch and skips the request.
                        node.addChildren(Collections.EMPTY_LIST);
                        DialogUtils.showToast(CustTypeChoose.this, "没有更深的目录了");
                    }
                }

                @Override
                public void onError(String errorMsg, Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    DialogUtils.showToast(CustTypeChoose.this, errorMsg);
                }
            };
            List<Object> paramlist = new ArrayList<>();
            // Two positional parameter layouts are used: for callNo 76 the node's "s_ID" is sent;
            // otherwise the node's value under "往来单位ID" is sent.
            if (callNo == 76){
                paramlist = Arrays.asList(76, 20, 0, BaseApplication.getUserID(),
                        CommonUtils.toInt(node.getValue().get("s_ID")));
            }else {
                paramlist.add(61);
                paramlist.add("");
                paramlist.add(0);
                paramlist.add(2);
                paramlist.add(CommonUtils.toInt(node.getValue().get("往来单位ID")));
                paramlist.add(0);
                paramlist.add(BaseApplication.getUserID());
                paramlist.add(20);
                paramlist.add(0);
                paramlist.add(1);
            }
            loadingCanceller.requestList(dataCallback, paramlist);
        } else {
            if (!node.hasChildren()) {
                DialogUtils.showToast(this, "没有更深的目录了");
                return;
            }
            treeAdapter.setItems(node.getChildren());
        }
    }
}
