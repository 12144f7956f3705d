/*
 * Keeps a static list of listeners and notifies them from a BroadcastReceiver. Both branches of
 * onReceive call onNetworkConnected(), so every broadcast notifies each non-null listener, whether
 * or not a network is connected. The list is a plain ArrayList: adding a listener twice makes it
 * fire twice, and remove() drops only one copy.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    private static List<OnNetworkChangedListener> mListenerList = new ArrayList<OnNetworkChangedListener>();

    public interface OnNetworkChangedListener {

        public void onNetworkConnected();

    }

    public static void addOnNetworkChangedListener(OnNetworkChangedListener listener) {
        mListenerList.add(listener);
    }

    public static void removeOnNetworkChangedListener(OnNetworkChangedListener listener) {
        mListenerList.remove(listener);
    }

    public static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr.getActiveNetworkInfo() != null && connectMgr.getActiveNetworkInfo().isConnected()) {
                // Adding or removing a listener from inside the callback changes the list during
                // this loop and throws ConcurrentModificationException.
                for (OnNetworkChangedListener listener : mListenerList) {
                    if (listener != null) {
                        listener.onNetworkConnected();
                    }
                }
            } else {
                for (OnNetworkChangedListener listener : mListenerList) {
                    if (listener != null) {
                        listener.onNetworkConnected();
                    }
                }
            }
        }
    }
}
