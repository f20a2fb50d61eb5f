package com.fensatra.t1fxzyb.activity;

import entry.SqlDataResponse;

import h1.a.t.e;

/**
 * Holds no state, so the single shared INSTANCE serves every call. It passes the response on to
 * Login.
 */
public final class LoginErrorHandler implements e {
    public static final LoginErrorHandler INSTANCE = new LoginErrorHandler();

    private LoginErrorHandler() {
    }

    @Override
    public void ʻ(Object sqlDataResponse) {

        Login.access$1300((SqlDataResponse) sqlDataResponse);
        throw null;
    }
}
