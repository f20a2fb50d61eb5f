package utils;

import io.reactivex.functions.Function;

/**
 * Each call passes the held map and the input to access$1200 and returns the held map.
 */
public final class MapCombiner implements Function {
  private final ConfigLoader.ConfigMap map;

  public MapCombiner(ConfigLoader.ConfigMap map) {

    this.map = map;

  }

  @Override
  public final Object apply(Object value) {
    ConfigLoader.ConfigMap result = this.map;
    ConfigLoader.ConfigMap configs = (ConfigLoader.ConfigMap) value;
    BarcodePriceHandler.access$1200(result, configs);

    return result;

  }

}
