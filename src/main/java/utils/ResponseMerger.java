package utils;

import entry.SqlDataResponse;

import h1.a.t.c;

/**
 * Stateless singleton; it appends the second response's rows to the first and returns the first.
 */
public final class ResponseMerger implements c {
  public static final ResponseMerger INSTANCE = new ResponseMerger();

  private ResponseMerger() {
  }

  @Override
  public final Object ʻ(Object first, Object second) {
    SqlDataResponse response = (SqlDataResponse) first;
    ConfigLoader.access$1300(response, (SqlDataResponse) second);
    return response;
  }
}
