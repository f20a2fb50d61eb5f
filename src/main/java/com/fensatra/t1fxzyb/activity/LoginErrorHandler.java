/*
 * Stateless RxJava consumer, shared through INSTANCE, that hands each received SqlDataResponse to
 * Login.access$1300.
 */
package com.fensatra.t1fxzyb.activity;

import entry.SqlDataResponse;

import io.reactivex.functions.Consumer;

public final class LoginErrorHandler implements Consumer {
    public static final LoginErrorHandler INSTANCE = new LoginErrorHandler();

    private LoginErrorHandler() {
    }

    @Override
    public void accept(Object sqlDataResponse) {

        Login.access$1300((SqlDataResponse) sqlDataResponse);
        throw null;
    }
}
