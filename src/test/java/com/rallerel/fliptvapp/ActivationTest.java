/*
 * Exercises the activation screen and the catalogue loading screen under Robolectric, using the
 * inherited waitFor and nextStarted helpers to wait for asynchronous results and to read the next
 * started activity. Refused codes must leave the user on the activation screen with a toast naming
 * the reason. A rejected password must send loading back to activation. A tablet-sized
 * configuration must load the whole catalogue and open the TV home.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation refusals, the loading screen's branches, the chosen background. */
public class ActivationTest extends PortalTest {

    @Test
    public void refusedCodesShowTheirReason() throws Exception {
        // Each pair holds a code to enter and the exact toast text expected for it, starting with
        // an empty field.
        String[][] cases = {{"", "Field cannot be empty"}, {"111", "Invalid activation code"},
                {"999999", "Pin Not Found..."}, {"654321", "Pin Is Expired..."}};
        for (final String[] c : cases) {
            // A fresh activation screen for each case, so one case's state cannot carry over to
            // the next.
            final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Clearing earlier toasts makes the wait below end only on this case's toast.
            ShadowToast.reset();
            ((EditText) main.findViewById(R.id.pin_et)).setText(c[0]);
            main.findViewById(R.id.pin_bt).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A refusal must start no activity and must keep the activation screen open.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void failedLoadReturnsToActivation() throws Exception {
        Constants.ServerUserName = "demo";
        // The portal rejects this password, so the first loading step fails and failed() routes
        // back to MainActivity.
        Constants.ServerPassword = "wrong";
        Activity loading = Robolectric.buildActivity(SecondActivationActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLoadsCatalogueThenTvHome() throws Exception {
        Constants.ServerUserName = "demo";
        Constants.ServerPassword = "demo-pass";
        Activity loading = Robolectric.buildActivity(SecondActivationActivity.class).setup().get();
        Intent home = nextStarted(loading);
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        assertEquals("[ALL, FAVORITE, News, Sports, FOR ADULTS]", ChannelManager1.getLiveCatString(loading).toString());
        // The two movies may be split between the first two categories in any way; only their sum
        // is fixed.
        assertEquals(2, ChannelManager1.movieCategories.get(0).getChannels().size() + ChannelManager1.movieCategories.get(1).getChannels().size());
        assertEquals(1, ChannelManager1.tvSeriesCategories.get(0).getChannels().size());
    }

    @Test
    public void activationScreenShowsChosenBackground() throws Exception {
        // commit() writes synchronously, so the choice is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingFragment.sharedPrefName, 0).edit()
                .putString(SettingFragment.sharedPrefBackGround, "main_bg3").commit();
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passes once the layout's background has become a BitmapDrawable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.main_relative_layout).getBackground() instanceof BitmapDrawable;
            }
        });
    }
}
