/*
 * RxJava map step bound to one SqlDataResponse: each Authorize result is handed, with that
 * response, to Login.access$1500, and the same response object is emitted downstream.
 */
package com.fensatra.t1fxzyb.activity;

import entry.Authorize;
import entry.SqlDataResponse;

import io.reactivex.functions.Function;

public final class AuthorizeMapper implements Function {
    private final SqlDataResponse response;

    public AuthorizeMapper(SqlDataResponse response) {
        this.response = response;
    }

    @Override
    public final Object apply(Object authResult) {
        SqlDataResponse result = response;
        Login.access$1500(result, (Authorize) authResult);
        return result;
    }
}
