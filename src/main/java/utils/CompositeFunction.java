package utils;

import io.reactivex.functions.Function;

public final class CompositeFunction implements Function {
    private final ConfigLoader.ConfigMap target;

    public CompositeFunction(ConfigLoader.ConfigMap target) {
        this.target = target;
    }

    /**
     * Merges each incoming ConfigMap into target, which builds up across calls, and returns
     * the incoming map rather than target.
     */
    @Override
    public final Object apply(Object obj) {
        ConfigLoader.ConfigMap source = (ConfigLoader.ConfigMap) obj;
        ConfigLoader.access$1200(source, target);
        return source;
    }

}
