package utils;

import io.reactivex.functions.Function;

/**
 * Each call merges the input into the held map and returns the held map.
 */
public final class ConfigMerger implements Function {
  private final ConfigLoader.ConfigMap map;

  public ConfigMerger(ConfigLoader.ConfigMap map) {
    this.map = map;
  }

  @Override
  public final Object apply(Object value) {
    ConfigLoader.ConfigMap result = this.map;
    ConfigLoader.ConfigMap configs = (ConfigLoader.ConfigMap) value;
    result.putAll(configs);
    return result;
  }
}
