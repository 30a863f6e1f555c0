/*
 * Follows catch-up from the TV home's tile through the category, channel and programme lists to
 * the archive player under Robolectric, then checks the player's seek keys on a movie. The helpers
 * click list rows the way a user would, read the activity each click started, and let the main
 * looper run queued work. Paths, counts and durations asserted here come from the portal data the
 * tests load.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catch-up from the TV home's tile to the archive player, and the player's seek rules. */
public class CatchUpTest extends PortalTest {

    /**
     * Builds a fresh row view for the position so performItemClick has a view to pass to the
     * listener. Returns the activity the click started, or null if the click started none.
     */
    private static Intent clickItem(Activity activity, AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView programmes(final Activity listings) throws Exception {
        // EpgListingsActivity sets a bare ListView as its content view, so that list is the only
        // child of the content frame.
        final ListView list = (ListView) ((android.view.ViewGroup) listings.findViewById(android.R.id.content)).getChildAt(0);
        // Runs the tasks queued on the main thread before the list is returned.
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    public void tileToArchivedProgrammeToPlayer() throws Exception {
        loadCatalogue();
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        home.findViewById(R.id.catch_layout).performClick();
        Activity catchUp = launch(shadowOf(home).getNextStartedActivity()).get();
        ListView categories = (ListView) catchUp.findViewById(R.id.cat_list);
        // The catch-up categories are All and News, so position 1 in the category list is News.
        assertEquals("[All, News]", ChannelManager1.getCatchUpCategoriesString().toString());
        clickItem(catchUp, categories, 1);
        // The first channel under News has id 101 and a 72-hour window; EpgListingsActivity reads
        // both values back from the intent.
        Intent epg = clickItem(catchUp, (AdapterView<?>) catchUp.findViewById(R.id.chan_list), 0);
        assertEquals("101", epg.getStringExtra("chid"));
        assertEquals(72, epg.getIntExtra("duration", 0));

        final Activity listings = launch(epg).get();
        final ListView list = programmes(listings);
        // Three programmes must pass the archive and time filter. Rows follow the order of the
        // reply.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(list.getAdapter().getItem(2).toString().endsWith("Evening Report"));
        Intent play = clickItem(listings, list, 2);
        assertEquals("Evening Report", play.getStringExtra("name"));
        // The duration is in minutes: a one-hour programme gives 3,600,000 / 60,000 = 60.
        assertEquals(60, play.getIntExtra("duration", 0));

        CatchUpPlayerActivity player = (CatchUpPlayerActivity) launch(play).get();
        // Strips the server base so only the path is compared. The pattern requires the minutes
        // (60), the dash-and-colon formatted start and the channel id.
        String path = play.getStringExtra("url").substring(Constants.ServerName.length());
        assertTrue(path.matches("/timeshift/demo/demo-pass/60/\\d{4}-\\d\\d-\\d\\d:\\d\\d-\\d\\d/101.ts"));
        // Waits until the player has requested that path from the server.
        waitForRequest("GET " + path);
        waitFor(() -> player.videoView.isPlaying());
        // The player reports the 60-minute length in milliseconds.
        assertEquals(3600000, player.videoView.getDuration());
        // The video view must span the full screen width.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                player.videoView.getLayoutParams().width);
    }

    @Test
    public void programmeListOfChannelWithoutArchiveIsEmpty() throws Exception {
        loadCatalogue();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgListingsActivity.class)
                .putExtra("chid", "201").putExtra("duration", 72);
        // This leftover entry is what the wait below watches. The wait passes only once
        // ChannelManager1's listings are empty, which shows that the channel's reply was handled.
        ChannelManager1.epgListings.add(new ChannelEpgListings());
        Activity listings = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
        waitFor(() -> ChannelManager1.epgListings.isEmpty());
        // Channel 201 has no archived programme, so no row is added.
        assertEquals(0, programmes(listings).getAdapter().getCount());
    }

    private static void press(CatchUpPlayerActivity player, int code, int times) {
        for (int i = 0; i < times; i++) {
            player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        // Idling for three seconds of main-looper time runs the work the key presses queued.
        // Positions are therefore compared within a tolerance.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Positions move on with the clock while playing, so a few milliseconds either way pass. */
    private static void assertNear(int expected, int position) {
        // Allows up to 99 ms either way.
        assertTrue(expected + " vs " + position, Math.abs(position - expected) < 100);
    }

    @Test
    public void seeksForwardBackwardAndStopAtTheEnds() throws Exception {
        Intent movie = new Intent(RuntimeEnvironment.getApplication(), CatchUpPlayerActivity.class)
                .putExtra("url", Constants.ServerName + "/movie/demo/demo-pass/502.mkv").putExtra("name", "Laugh Lines");
        ActivityController<CatchUpPlayerActivity> shown = Robolectric.buildActivity(CatchUpPlayerActivity.class, movie).setup();
        final CatchUpPlayerActivity player = shown.get();
        waitFor(() -> player.videoView.isPlaying());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertNear(33000, player.videoView.getCurrentPosition());
        press(player, KeyEvent.KEYCODE_DPAD_LEFT, 1);
        assertNear(26000, player.videoView.getCurrentPosition());
        // Leaving the player and coming back plays on from where it was left.
        shown.pause().resume();
        waitFor(() -> player.videoView.isPlaying());
        assertNear(26000, player.videoView.getCurrentPosition());
        // Five left presses from about 26 s would go below the start, so the position must stop at
        // 0.
        press(player, KeyEvent.KEYCODE_DPAD_LEFT, 5);
        assertNear(0, player.videoView.getCurrentPosition());
        player.videoView.seekTo(5380000);
        // Starting 20,000 ms before the 5,400,000 ms end, three right presses must stop at the
        // length instead of passing it.
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertNear(5400000, player.videoView.getCurrentPosition());

        // The centre key must pause playback.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(false, player.videoView.isPlaying());
    }
}
