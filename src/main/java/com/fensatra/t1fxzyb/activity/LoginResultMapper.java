/*
 * Passes a Boolean login result to Login.handleLoginResult as an RxJava Function; apply never
 * produces a value of its own.
 */
package com.fensatra.t1fxzyb.activity;

import io.reactivex.functions.Function;

public final class LoginResultMapper implements Function {

    public static final LoginResultMapper INSTANCE = new LoginResultMapper();

    private LoginResultMapper() { }

    @Override
    public final Object apply(Object o) {
        // handleLoginResult never returns normally
        Login.handleLoginResult((Boolean) o);
        throw null;
    }
}
