package app.calc;

import android.content.Context;

import bill.BillArguments;

import h1.a.i;

import utils.PointsOrderSubmitter;

class PointsCallback extends PointsOrderSubmitter {
    final i callback;
    final BillArguments target;

    PointsCallback(BillSubmitter billSubmitter, Context context, BillArguments billArguments, i emitter) {
        super(context);
        this.target = billArguments;
        this.callback = emitter;
    }

    /**
     * The points are written to bundle 2 before the arguments go to callback.ʼ, so the receiver
     * already sees "gooodspoint". callback.ʻ() runs last.
     */
    @Override
    public void onPointsResult(double fen) {
        this.target.getBundle2().putDouble("gooodspoint", fen);
        this.callback.ʼ(this.target);
        this.callback.ʻ();
    }

    /**
     * The message is wrapped in an IllegalAccessError before it is handed on.
     */
    @Override
    public void onError(String str) {
        this.callback.ʻ(new IllegalAccessError(str));
    }
}
