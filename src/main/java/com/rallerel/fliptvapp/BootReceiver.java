package com.rallerel.fliptvapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app at boot when the settings grid's Auto Boot choice is ticked; otherwise does nothing.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Without a saved choice the NO default is read, so boot starts nothing until Auto Boot is
        // ticked.
        String choice = context.getSharedPreferences(SettingActivity.BOOT_SHARED_PREF_FILE, Context.MODE_PRIVATE)
                .getString(SettingActivity.BOOT_SHARED_PREF_KEY, SettingActivity.BOOT_SHARED_PREF_NO);
        if (choice.equals(SettingActivity.BOOT_SHARED_PREF_YES)) {
            Intent start = new Intent(context, MainActivity.class);
            // A receiver's context has no calling task, so starting an activity from it needs
            // NEW_TASK.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
