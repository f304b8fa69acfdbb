/*
 * Forwards each received broadcast that has a non-null action to the Listener given at
 * construction. This lets a page handle the intent itself, including aborting an ordered
 * broadcast.
 */
package com.valteza.teacher.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 页面广播监听器
 */

public class PageMessageReceiver extends BroadcastReceiver {

    public interface Listener {
        void onNotificationReceived(Context context, Intent intent);
    }

    private Listener listener;

    public PageMessageReceiver(Listener mListener) {
        listener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null listener or an intent without an action is dropped silently.
        if (action != null && listener != null) {
            listener.onNotificationReceived(context, intent);
        }
    }

}
