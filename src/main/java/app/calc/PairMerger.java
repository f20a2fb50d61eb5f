package app.calc;

import h1.a.t.c;

import kotlin.i;

public final class PairMerger implements c {
    public static final PairMerger INSTANCE = new PairMerger();

    private PairMerger() {
    }

    /**
     * Passes both values to BillSubmitter.access$1500, then returns the first one.
     */
    @Override
    public final Object ʻ(Object obj, Object obj2) {
        i value = (i) obj;
        BillSubmitter.access$1500(value, (i) obj2);
        return value;
    }
}
