/*
 * RxJava combiner that passes both Pairs to BillSubmitter.access$1500 and emits the first Pair
 * object as the combined result.
 */
package app.calc;

import io.reactivex.functions.BiFunction;

import kotlin.Pair;

public final class PairMerger implements BiFunction {
    public static final PairMerger INSTANCE = new PairMerger();

    private PairMerger() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        Pair value = (Pair) obj;
        BillSubmitter.access$1500(value, (Pair) obj2);
        return value;
    }
}
