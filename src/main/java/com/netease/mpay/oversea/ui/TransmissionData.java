package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.realname.RealNameCallback;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What a screen is handed that an intent can't carry (its callbacks), kept here by id until the
 * screen takes it.
 */
public class TransmissionData {
    /**
     * The intent extra that holds the id returned by put().
     */
    public static final String EXTRA_ID = "com.netease.mpay.oversea.TRANSMISSION_ID";
    /**
     * Ids count from 1 and are never reused in the process.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    private static final HashMap<Integer, LoginData> data = new HashMap<>();

    /**
     * The data stays in the map until take() is called with its id.
     */
    public static synchronized int put(LoginData loginData) {
        int id = ids.incrementAndGet();
        data.put(id, loginData);
        return id;
    }

    /**
     * Removes the entry, so a second take of the same id returns null, as does an unknown id.
     */
    public static synchronized LoginData take(int id) {
        return data.remove(id);
    }

    /**
     * A login or bind screen's data: the type, its message and the callback it answers; or the
     * real-name screen's, with its callback.
     */
    public static class LoginData {
        /**
         * Exactly one of callback and realNameCallback is set, depending on which constructor was
         * used.
         */
        public final LoginType loginType;
        public final String message;
        public final LoginCallback callback;
        public final RealNameCallback realNameCallback;
        public AccountType accountType;
        public boolean forceBind;
        public boolean fromLogin;

        public LoginData(LoginType loginType, String message, LoginCallback callback) {
            this.loginType = loginType;
            this.message = message;
            this.callback = callback;
            this.realNameCallback = null;
        }

        public LoginData(LoginType loginType, RealNameCallback callback) {
            this.loginType = loginType;
            this.message = null;
            this.callback = null;
            this.realNameCallback = callback;
        }

        /**
         * The setters return this so they can be chained after the constructor.
         */
        public LoginData setAccountType(AccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        public LoginData setForceBind(boolean forceBind) {
            this.forceBind = forceBind;
            return this;
        }

        public LoginData setFromLogin(boolean fromLogin) {
            this.fromLogin = fromLogin;
            return this;
        }
    }
}
