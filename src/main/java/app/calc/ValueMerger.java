/*
 * RxJava combiner for two BillData values. Both go to BillSubmitter.access$2000, and the first
 * BillData object is emitted as the result.
 */
package app.calc;

import app.bill.BillData;

import io.reactivex.functions.BiFunction;

public final class ValueMerger implements BiFunction {
    public static final ValueMerger INSTANCE = new ValueMerger();

    private ValueMerger() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        BillData billArguments = (BillData) obj;
        BillSubmitter.access$2000(billArguments, (BillData) obj2);
        return billArguments;
    }
}
