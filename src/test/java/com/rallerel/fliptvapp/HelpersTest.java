package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helpers the code offers to callers, through the calls a caller makes. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void playerPositionsAndRestrictedCategoriesPersist() throws Exception {
        PlayerDB player = new PlayerDB(RuntimeEnvironment.getApplication());
        assertEquals("60000", player.getChannelTime("It's News"));
        player.addChannel("It's News", "1200");
        player.updateChannel("It's News", "3400");
        assertEquals("3400", player.getChannelTime("It's News"));
        player.removeChannel("It's News");
        assertEquals(0, player.checkExist().size());

        RestrictCategoryDB restrict = new RestrictCategoryDB(RuntimeEnvironment.getApplication());
        byte[] digest = MessageDigest.getInstance("SHA1").digest((Constants.randomPassword + ":Sports:1234").getBytes());
        restrict.addCategory("Sports", String.format("%040x", new BigInteger(1, digest)));
        assertTrue(restrict.checkCategory("Sports"));
        assertTrue(restrict.verifyCategory("Sports", "1234"));
        assertFalse(restrict.verifyCategory("Sports", "4321"));
        restrict.removeCategory("Sports");
        assertFalse(restrict.checkCategory("Sports"));

        ServerDatabase.createInstance(RuntimeEnvironment.getApplication());
        ServerDatabase.getInstance().setLastPlayedChannel("World News");
        assertEquals("World News", ServerDatabase.getInstance().getLastPlayedChannel());
        assertEquals(1, ServerDatabase.getInstance().getServers().size());
    }

    @Test
    public void timeFormats() {
        Utilities utilities = new Utilities();
        assertEquals("1:2:05", utilities.milliSecondsToTimer(3725000));
        assertEquals(49, utilities.getProgressPercentage(90500, 181000));
        assertEquals(90000, utilities.progressToTimer(50, 181000));
        assertEquals("1:30:0", Utils.secondsToTimeConversion(5400));
        assertEquals("05/03/2020", new Utils().getPublishDate("2020-03-05 21:00:00"));
        assertEquals(3, new Utils().getDaysBetweenDates("1/3/2020", "4/3/2020"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(7, new Utils().getDaysBetweenDates("25/3/2020", "1/4/2020"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ethernetWithoutWifiCountsAsConnected() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtility.isNetworkConnected(app));
    }

    @Test
    public void seriesDialogOpensThePickedEpisode() {
        final String[] picked = new String[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SeriesDialog dialog = new SeriesDialog(host, new SeriesListener() {
            @Override
            public void onOpenSerie(String serie) {
                picked[0] = serie;
            }

            @Override
            public void onCancelSerie() {
            }
        }, Arrays.asList("E3", "E2", "E1"));
        dialog.show();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.episodes_spinner);
        assertEquals("E2 / 3", spinner.getAdapter().getItem(2));
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("E2", picked[0]);
        assertFalse(dialog.isShowing());
    }
}
