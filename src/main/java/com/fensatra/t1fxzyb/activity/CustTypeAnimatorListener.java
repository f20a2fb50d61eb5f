/*
 * Completes a chevron tap in a CustTypeChoose tree: the node's expanded flag flips once per
 * animation, and a node with no children yet that ends expanded asks the owner to load them.
 */
package com.fensatra.t1fxzyb.activity;

import android.animation.Animator;

import app.calc.TreeNode;

class CustTypeAnimatorListener implements Animator.AnimatorListener {
    final CustTypeChoose owner;
    final TreeNode item;
    private boolean cancelled;

    CustTypeAnimatorListener(CustTypeChoose owner, TreeNode item) {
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
        if (item.getChildren() == null && item.isExpanded())
            owner.loadChildren(item);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancel flips the flag and sets cancelled, so the end callback that follows a cancel
        // skips a second flip.
        cancelled = true;
        item.setExpanded(!item.isExpanded());
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
