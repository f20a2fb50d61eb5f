package entry;

import io.reactivex.functions.Function;

import utils.ConfigLoader;

public final class ItemUpdateMapper implements Function {
    private final ConfigLoader.PermissionMap target;

    public ItemUpdateMapper(ConfigLoader.PermissionMap permissionMap) {
        this.target = permissionMap;
    }

    /**
     * Merges the incoming map into the captured target through ShowItemKeys, then returns the
     * target instead of the incoming map.
     */
    @Override
    public final Object apply(Object obj) {
        ConfigLoader.PermissionMap permissionMap = this.target;
        ShowItemKeys.access$1200(permissionMap, (ConfigLoader.PermissionMap) obj);
        return permissionMap;
    }
}
