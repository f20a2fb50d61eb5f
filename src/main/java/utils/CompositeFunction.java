package utils;

import io.reactivex.functions.Function;

public final class CompositeFunction implements Function {
    private final ConfigLoader.PermissionMap target;

    public CompositeFunction(ConfigLoader.PermissionMap target) {
        this.target = target;
    }

    /**
     * Merges each incoming PermissionMap into target, which builds up across calls, and returns
     * the incoming map rather than target.
     */
    @Override
    public final Object apply(Object obj) {
        ConfigLoader.PermissionMap source = (ConfigLoader.PermissionMap) obj;
        ConfigLoader.merge(target, source);
        return source;
    }

}
