/*
 * Completes a chevron tap in the BaseListActivity2 drawer tree: the node's expanded flag flips
 * once per animation, and a leaf (no children) is passed to owner.onMenuSelected.
 */
package com.fensatra.t1fxzyb.activity;

import android.animation.Animator;

import app.calc.TreeNode;

class MenuAnimatorListener implements Animator.AnimatorListener {
    final BaseListActivity2 owner;
    final TreeNode item;
    private boolean cancelled;

    MenuAnimatorListener(BaseListActivity2 owner, TreeNode item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (cancelled) {
            cancelled = false;
            return;
        }
        item.setExpanded(!item.isExpanded());
        if (item.getChildren() == null) owner.onMenuSelected(item);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // On cancel the flip and the leaf report happen here, and cancelled makes the following
        // end callback return without repeating them.
        cancelled = true;
        item.setExpanded(!item.isExpanded());
        if (item.getChildren() == null) owner.onMenuSelected(item);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
