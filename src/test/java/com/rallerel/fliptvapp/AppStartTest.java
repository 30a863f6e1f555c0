package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The start: the launcher intent opens the activation screen; a code from the portal's data file
 * logs in, loads the catalogue and reaches the home screen. Screens go to target/screens.
 */
public class AppStartTest extends PortalTest {

    @Test
    public void launcherIntentActivatesAndReachesHome() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rallerel.fliptvapp");
        Activity main = launch(start).get();
        assertEquals(MainActivity.class, main.getClass());
        screenshot(main, "activation");

        ((EditText) main.findViewById(R.id.pin_et)).setText("123456");
        main.findViewById(R.id.pin_bt).performClick();
        Intent loading = nextStarted(main);
        assertEquals(SecondActivationActivity.class.getName(), loading.getComponent().getClassName());

        // Runs the loading screen to the end and launches the home it picks. Without sw600dp that
        // is LauncherMobile.
        Activity home = launch(nextStarted(launch(loading).get())).get();
        assertEquals(LauncherMobile.class, home.getClass());
        assertEquals(5, ChannelManager1.getAllChannels().size());
        screenshot(home, "home");
    }
}
