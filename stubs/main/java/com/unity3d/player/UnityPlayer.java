/*
 * Stand-in for the Unity engine's player view (plain): it renders nothing. It keeps the current
 * activity, the soft-input dialog in the field "b" as the engine does, and hands each
 * UnitySendMessage to the listener that the host (the start, or a test) sets.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    public static Activity currentActivity;
    public static MessageListener messageListener;

    private final Dialog b;

    public UnityPlayer(Context context) {
        super(context);
        b = new Dialog(context);
    }

    public View getView() {
        return this;
    }

    /**
     * Unlike Unity, which passes this to the engine, the listener runs at once; without one, it is
     * dropped.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(gameObject, method, message);
        }
    }
}
