/*
 * Fans out connectivity-change broadcasts to listeners held in a shared static list. The network
 * type is read fresh from NetworkUtils rather than from the intent, and the same value goes to
 * every listener.
 */
package com.calbetor.smarthat.kinsfolk.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播，转给已登记的监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public static final String NET_CHANGE_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

    public static final List<OnNetWorkChangeListener> mListeners = new ArrayList<>();

    public interface OnNetWorkChangeListener {
        void onNetWorkChanged(NetworkUtils.NetworkType networkType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NET_CHANGE_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        // Iterating over a copy lets a listener remove itself inside its callback without a
        // ConcurrentModificationException.
        for (OnNetWorkChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onNetWorkChanged(type);
        }
    }
}
