package com.fensatra.t1fxzyb.activity;

import entry.SqlDataResponse;

import h1.a.t.c;

/**
 * Stateless singleton. mergeResponses receives both responses, and the second one is returned.
 */
public final class ResponseMerger implements c {

    public static final ResponseMerger INSTANCE = new ResponseMerger();

    private ResponseMerger() { }

    @Override
    public final Object ʻ(Object o, Object o1) {
        SqlDataResponse first = (SqlDataResponse) o;
        SqlDataResponse second = (SqlDataResponse) o1;
        Activity_Verification.mergeResponses(first, second);
        return second;
    }
}
