package app.calc;

import android.content.Context;

import app.bill.BillData;

import io.reactivex.ObservableEmitter;

import utils.PointsOrderSubmitter;

class PointsCallback extends PointsOrderSubmitter {
    final ObservableEmitter callback;
    final BillData target;

    PointsCallback(BillSubmitter billSubmitter, Context context, BillData billArguments, ObservableEmitter emitter) {
        super(context);
        this.target = billArguments;
        this.callback = emitter;
    }

    /**
     * The points are written to bundle 2 before the arguments go to callback.onNext, so the receiver
     * already sees "gooodspoint". callback.onComplete() runs last.
     */
    @Override
    public void onPointsResult(double fen) {
        this.target.getBundle2().putDouble("gooodspoint", fen);
        this.callback.onNext(this.target);
        this.callback.onComplete();
    }

    /**
     * The message is wrapped in an IllegalAccessError before it is handed on.
     */
    @Override
    public void onError(String str) {
        this.callback.onError(new IllegalAccessError(str));
    }
}
