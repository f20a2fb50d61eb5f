package app.calc;

import h1.a.t.c;

public final class BooleanCombiner implements c {
    public static final BooleanCombiner INSTANCE = new BooleanCombiner();

    private BooleanCombiner() {
    }

    /**
     * Passes both Booleans to BillSubmitter.firstOf, then returns the first one unchanged.
     */
    @Override
    public final Object ʻ(Object obj, Object obj2) {
        Boolean first = (Boolean) obj;
        BillSubmitter.firstOf(first, (Boolean) obj2);
        return first;
    }
}
