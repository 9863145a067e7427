package com.netease.mpay.oversea.session;

import com.netease.mpay.oversea.login.model.LoginType;

/**
 * The account SDK's session: the login session over the loaded game configuration.
 */
public class SessionManager {
    /** The session has its game configuration. */
    public static final int STATUS_READY = 101;
    /** The game configuration isn't loaded. */
    public static final int STATUS_NOT_READY = 100;

    private static SessionManager instance;

    private final LoginSession session = new LoginSession();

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

    public int getStatus() {
        return session.isConfigLoaded() ? STATUS_READY : STATUS_NOT_READY;
    }
}
