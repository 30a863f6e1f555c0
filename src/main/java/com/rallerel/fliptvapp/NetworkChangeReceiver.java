/*
 * Reacts to connectivity broadcasts by passing one of three labels to Launcher.changeNetworkImage,
 * chosen from NetworkUtil's status string.
 */
package com.rallerel.fliptvapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String status = NetworkUtil.getConnectivityStatusString(context);
        if (status.equalsIgnoreCase("wifi")) {
            Launcher.changeNetworkImage("wifi");
        } else if (status.equalsIgnoreCase("eth")) {
            Launcher.changeNetworkImage("eth");
        } else {
            Launcher.changeNetworkImage("none");
        }
    }
}
