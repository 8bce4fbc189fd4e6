/*
 * Event object carrying a single flag: whether the user is now logged in.
 */
package com.lk.produce.event;

public class LoginStateChangeEvent {
    public boolean isLogin;

    public LoginStateChangeEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
