package com.fensatra.t1fxzyb.activity;

import entry.SqlDataResponse;

import io.reactivex.functions.BiFunction;

/**
 * Stateless singleton. Of the two responses, the second one is returned.
 */
public final class ResponseMerger implements BiFunction {

    public static final ResponseMerger INSTANCE = new ResponseMerger();

    private ResponseMerger() { }

    @Override
    public final Object apply(Object o, Object o1) {
        SqlDataResponse first = (SqlDataResponse) o;
        SqlDataResponse second = (SqlDataResponse) o1;
        return second;
    }
}
