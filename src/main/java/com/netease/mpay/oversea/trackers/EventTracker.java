/*
 * Records screen shows and button taps as debug log lines through Logger, prefixed Event:show: or
 * Event:click:; the one shared instance ignores the activity it is passed.
 */
package com.netease.mpay.oversea.trackers;

import android.app.Activity;

import com.netease.mpay.oversea.widget.util.Logger;

/**
 * Notes what the player is shown and taps.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void trackShow(Activity activity, String page) {
        Logger.log("Event:show:" + page);
    }

    public void trackClick(Activity activity, String page, String button) {
        Logger.log("Event:click:" + page + ":" + button);
    }
}
