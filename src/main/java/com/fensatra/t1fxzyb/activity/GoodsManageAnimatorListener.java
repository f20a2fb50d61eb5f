package com.fensatra.t1fxzyb.activity;

import android.animation.Animator;

import app.calc.TreeNode;

/**
 * Completes a chevron tap in the goods tree. The flag flips and leaves are reported to the
 * owner; end and cancel behave alike.
 */
class GoodsManageAnimatorListener implements Animator.AnimatorListener {
    final GoodsManage owner;
    final TreeNode item;
    private boolean cancelled;

    GoodsManageAnimatorListener(GoodsManage owner, TreeNode item) {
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
        cancelled = true;
        item.setExpanded(!item.isExpanded());
        if (item.getChildren() == null) owner.onMenuSelected(item);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
