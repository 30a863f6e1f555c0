/*
 * Drives the app's on-demand screens under Robolectric after loadCatalogue: each test builds an
 * activity, clicks list rows or buttons, and compares the row labels or screen texts with fixed
 * strings. Row clicks go through clickItem and readings through labels. Paths that end in playback
 * pass to played, which launches the started CatchUpPlayerActivity and waits until its video
 * plays. The series and movie helpers chain into it and return one '|'-separated string for each
 * check.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Movies, series, search, movie details and the account panel. */
public class VodTest extends PortalTest {

    @Before
    public void login() throws Exception {
        loadCatalogue();
    }

    /**
     * Returns the root view of the fragment placed in the container with this id; with no fragment
     * attached there, fragment is null and getView throws.
     */
    private static View fragment(AppCompatActivity activity, int id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(id);
        return fragment.getView();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Passes a newly built row view and uses the position as both position and row id, so a
        // listener reading the id sees the position, e.g. row 1 gives id 1.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String labels(AdapterView<?> list) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The label comes from the first of chan_name, tvtext_item and episode_tv found in the
            // row, and every label gets a trailing ';', so rows A and B give "A;B;".
            TextView text = row.findViewById(R.id.chan_name) != null ? (TextView) row.findViewById(R.id.chan_name)
                    : row.findViewById(R.id.tvtext_item) != null ? (TextView) row.findViewById(R.id.tvtext_item)
                    : (TextView) row.findViewById(R.id.episode_tv);
            labels.append(text.getText()).append(';');
        }
        return labels.toString();
    }

    /** Waits for the activity to start the player, plays, and returns the path and the total shown. */
    private static String played(Activity activity) throws Exception {
        Intent intent = nextStarted(activity);
        assertEquals(CatchUpPlayerActivity.class.getName(), intent.getComponent().getClassName());
        final CatchUpPlayerActivity player = (CatchUpPlayerActivity) launch(intent).get();
        waitFor(() -> player.videoView.isPlaying());
        // The url extra without the server prefix, then the total-duration label: ServerName
        // followed by /movie/demo/demo-pass/501.mp4 with a total of 1:40:0 gives
        // "/movie/demo/demo-pass/501.mp4 1:40:0".
        return intent.getStringExtra("url").substring(Constants.ServerName.length()) + " "
                + ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText();
    }

    /** Steps the series dialog: season, BACK to the seasons, season again, then an episode. */
    private static String seasonsAndEpisodes(Activity activity) throws Exception {
        // Polls until the latest dialog is showing rather than checking once, so a dialog that
        // appears only after this call starts is still found.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView seasons = (ListView) dialog.findViewById(R.id.series_season_listview);
        ListView episodes = (ListView) dialog.findViewById(R.id.series_episode_listview);
        String seen = labels(seasons);
        // The last season opens first and the first season after BACK, so with two seasons both
        // episode lists are seen; for Harbour Town, seasons "1;2;" give "Return;" and then
        // "Storm;Arrival;".
        clickItem(seasons, seasons.getAdapter().getCount() - 1);
        seen += "|" + labels(episodes);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After BACK from the episodes, the season list must be visible again in the same dialog,
        // which the next season click relies on.
        assertEquals(View.VISIBLE, seasons.getVisibility());
        clickItem(seasons, 0);
        seen += "|" + labels(episodes);
        clickItem(episodes, episodes.getAdapter().getCount() - 1);
        return seen + "|" + played(activity);
    }

    /** Shows the details a movie click opens, then plays them and returns the path and total time. */
    private static String detailsAndPlay(Activity movies) throws Exception {
        Activity single = launch(nextStarted(movies)).get();
        String seen = "";
        for (int id : new int[] {R.id.movie_name_is, R.id.genre, R.id.year, R.id.length, R.id.director}) {
            seen += ((TextView) single.findViewById(id)).getText() + ";";
        }
        single.findViewById(R.id.play_movie_button).performClick();
        return seen + "|" + played(single);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void moviesTileGridDetailsAndPlay() throws Exception {
        // Runs under the sw600dp qualifier; the launcher's movie tile starts the movies activity,
        // whose vod_fragment holds both the category list and the grid checked below.
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        home.findViewById(R.id.movie_layout).performClick();
        AppCompatActivity movies = (AppCompatActivity) launch(shadowOf(home).getNextStartedActivity()).get();
        View vod = fragment(movies, R.id.vod_fragment);
        AdapterView<?> grid = (AdapterView<?>) vod.findViewById(R.id.chan_list);
        assertEquals("Fast Roads;Laugh Lines;", labels(grid));
        clickItem(grid, 0);
        assertEquals("Fast Roads;Action;2019-05-01;01:40:00;R. Wheel;|/movie/demo/demo-pass/501.mp4 1:40:0",
                detailsAndPlay(movies));
        // Category row 2 narrows the same grid to a single movie, Laugh Lines.
        clickItem((AdapterView<?>) vod.findViewById(R.id.cat_list), 2);
        assertEquals("Laugh Lines;", labels(grid));
        clickItem(grid, 0);
        assertEquals("Laugh Lines;Comedy;2020-02-14;01:30:00;C. Smile;|/movie/demo/demo-pass/502.mkv 1:30:0",
                detailsAndPlay(movies));
    }

    @Test
    public void seriesSeasonsEpisodesAndPlay() throws Exception {
        AppCompatActivity series = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) series.findViewById(R.id.chan_list);
        clickItem((AdapterView<?>) series.findViewById(R.id.cat_list), 1);
        assertEquals("Harbour Town;", labels(grid));
        clickItem(grid, 0);
        assertEquals("1;2;|Return;|Storm;Arrival;|/series/demo/demo-pass/7011.mp4 0:45:0", seasonsAndEpisodes(series));
        // Tapping on starts no more request threads.
        long dispatchers = volleyDispatchers();
        // Comparing counts around two taps catches code that builds a new Volley queue per tap,
        // since each started queue runs its own dispatcher threads.
        clickItem(grid, 0);
        clickItem(grid, 0);
        assertEquals(dispatchers, volleyDispatchers());
    }

    /**
     * Counts NetworkDispatcher threads across the whole JVM; getAllStackTraces lists only live
     * threads, so the dispatchers of a stopped queue drop out of the count.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void seasonsAreKeptUnderNumericKeysOnly() {
        // Only the numeric season key is kept; the map is static, so the exact "[2]" also requires
        // that no other season keys remain from earlier calls in this process.
        ChannelManager1.updateSeasons("2", new SeasonChannels());
        ChannelManager1.updateSeasons("specials", new SeasonChannels());
        assertEquals("[2]", ChannelManager1.seasonChannelsHashMap.keySet().toString());
    }

    @Test
    public void searchRefusesEmptyAndPlaysEachKind() throws Exception {
        AppCompatActivity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        View search = fragment(movies, R.id.search_fragment);
        EditText text = (EditText) search.findViewById(R.id.search_et);
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.search_chan_list);
        search.findViewById(R.id.search_button).performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());

        text.setText("news");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("World News;City News;", labels(results));
        // The second live result opens the live player with that channel object and its row
        // position 1 as listItemRowId.
        clickItem(results, 1);
        Intent live = shadowOf(movies).getNextStartedActivity();
        assertEquals(MobileChannelsPlayer.class.getName(), live.getComponent().getClassName());
        assertEquals("City News", ((LiveChannels) live.getSerializableExtra("currentChannelObj")).getName());
        assertEquals(1L, live.getLongExtra("listItemRowId", 0));

        ((RadioButton) search.findViewById(R.id.rad_movies)).setChecked(true);
        // Upper-case "ROADS" still finds "Fast Roads", so the movie search is expected to ignore
        // case; the click then goes straight to the player with no details screen.
        text.setText("ROADS");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("Fast Roads;", labels(results));
        clickItem(results, 0);
        assertEquals("/movie/demo/demo-pass/501.mp4 1:40:0", played(movies));

        ((RadioButton) search.findViewById(R.id.rad_series)).setChecked(true);
        text.setText("sea");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("Deep Sea;", labels(results));
        clickItem(results, 0);
        // Deep Sea has a single season, so the last and the first season are the same one and both
        // episode lists read "Episode Number 1;".
        assertEquals("Season 1;|Episode Number 1;|Episode Number 1;|/series/demo/demo-pass/7031.mp4 0:50:0", seasonsAndEpisodes(movies));
    }

    @Test
    public void accountPanelShowsAccountAndPaintsChosenBackground() throws Exception {
        final AppCompatActivity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        View panel = fragment(movies, R.id.setting_fragment);
        assertEquals("demo", ((TextView) panel.findViewById(R.id.user_code)).getText().toString());
        assertEquals(Constants.softwareVersion, ((TextView) panel.findViewById(R.id.user_version)).getText().toString());
        // Choosing the fifth background stores "main_bg5" under the background key, and the main
        // layout's background later becomes a bitmap, which waitFor allows time for.
        panel.findViewById(R.id.bg_main5).performClick();
        assertEquals("main_bg5", movies.getSharedPreferences(SettingFragment.sharedPrefName, 0)
                .getString(SettingFragment.sharedPrefBackGround, ""));
        waitFor(() -> movies.findViewById(R.id.main_relative_layout).getBackground() instanceof BitmapDrawable);
        // Painting the background must leave the activity running.
        assertFalse(movies.isFinishing());
    }
}
