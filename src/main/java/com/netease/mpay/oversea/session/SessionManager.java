package com.netease.mpay.oversea.session;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.api.response.CookieResponse;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.Map;

/**
 * The account SDK's session: the login session over the loaded game configuration, the login in
 * progress (its account type, bind state and last answer) and the players' cookies.
 */
public class SessionManager {
    /** The session has its game configuration. */
    public static final int STATUS_READY = 101;
    /** The game configuration isn't loaded. */
    public static final int STATUS_NOT_READY = 100;

    private static SessionManager instance;

    /**
     * Shared by every caller through the one instance; not replaced on a new login.
     */
    private final LoginSession session = new LoginSession();
    private final BindState bindState = new BindState();
    private AccountType accountType;
    private LoginResponse lastResponse;

    /**
     * A bind in progress: the server's ticket for the account to bind, until the bind ends.
     */
    public static class BindState {
        /**
         * The ticket is cleared however the bind ends; pid and uin are left as they are.
         */
        public String pid;
        public String uin;
        private String ticket;

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public String getTicket() {
            return ticket;
        }

        public void complete() {
            ticket = null;
        }

        public void fail() {
            ticket = null;
        }

        public void cancel() {
            ticket = null;
        }
    }

    /**
     * Lazily created; synchronized so two threads can't make two sessions.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public LoginSession getSession() {
        return session;
    }

    public boolean isSupported(LoginType type) {
        return session.isChannelEnabled(type);
    }

    /**
     * The status follows whether the session's game configuration is loaded.
     */
    public int getStatus() {
        return session.isConfigLoaded() ? STATUS_READY : STATUS_NOT_READY;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public BindState getBindState() {
        return bindState;
    }

    public String getCookie(String uid, AccountType type) {
        // Null when no cookie was saved for this uid and type since the last SessionCache.clear().
        return SessionCache.get(uid + "/" + type);
    }

    /**
     * Each cookie is stored under "<uid>/<type>". A type already cached is overwritten; types
     * missing from this answer keep their old cookie.
     */
    public void saveCookies(String uid, CookieResponse cookies) {
        for (Map.Entry<AccountType, String> cookie : cookies.cookies.entrySet()) {
            SessionCache.put(uid + "/" + cookie.getKey(), cookie.getValue());
        }
    }

    public void setLastResponse(LoginResponse response) {
        lastResponse = response;
    }

    public LoginResponse getLastResponse() {
        return lastResponse;
    }

    /** Nothing in the app reads whether the session is bound. */
    public void setBound(boolean bound) {
    }

    /** A guest is warned once on a device that the account lives only there. */
    public boolean needsGuestConfirm(Activity activity) {
        // Stored in the app's private "mpay_session" preferences, so the answer survives restarts
        // until the app data is cleared.
        return !activity.getSharedPreferences("mpay_session", Context.MODE_PRIVATE).getBoolean("guest_confirmed", false);
    }

    public void setGuestConfirmed(Activity activity) {
        // apply() writes in the background; a read right after in this process already sees true.
        activity.getSharedPreferences("mpay_session", Context.MODE_PRIVATE).edit().putBoolean("guest_confirmed", true).apply();
    }
}
