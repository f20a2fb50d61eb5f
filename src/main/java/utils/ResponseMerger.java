/*
 * A stateless shared BiFunction for Observable.zip. It passes both responses to
 * ConfigLoader.access$1300 and returns the first response object.
 */
package utils;

import entry.SqlDataResponse;

import io.reactivex.functions.BiFunction;

public final class ResponseMerger implements BiFunction {
  public static final ResponseMerger INSTANCE = new ResponseMerger();

  private ResponseMerger() {
  }

  @Override
  public final Object apply(Object first, Object second) {
    SqlDataResponse response = (SqlDataResponse) first;
    ConfigLoader.access$1300(response, (SqlDataResponse) second);
    return response;
  }
}
