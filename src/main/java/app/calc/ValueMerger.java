package app.calc;

import bill.BillArguments;

import h1.a.t.c;

public final class ValueMerger implements c {
    public static final ValueMerger INSTANCE = new ValueMerger();

    private ValueMerger() {
    }

    /**
     * Passes both arguments to BillSubmitter.access$2000, then returns the first one.
     */
    @Override
    public final Object ʻ(Object obj, Object obj2) {
        BillArguments billArguments = (BillArguments) obj;
        BillSubmitter.access$2000(billArguments, (BillArguments) obj2);
        return billArguments;
    }
}
