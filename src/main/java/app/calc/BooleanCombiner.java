/*
 * RxJava combiner that passes both Booleans to BillSubmitter.firstOf, ignores what that call
 * returns, and emits the first argument unchanged.
 */
package app.calc;

import io.reactivex.functions.BiFunction;

public final class BooleanCombiner implements BiFunction {
    public static final BooleanCombiner INSTANCE = new BooleanCombiner();

    private BooleanCombiner() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        Boolean first = (Boolean) obj;
        BillSubmitter.firstOf(first, (Boolean) obj2);
        return first;
    }
}
