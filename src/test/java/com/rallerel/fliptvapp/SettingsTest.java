package com.rallerel.fliptvapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ten tiles of the settings grid. */
public class SettingsTest extends PortalTest {
    SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        loadCatalogue();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Dialog tile(int position) {
        AdapterView<?> grid = (AdapterView<?>) settings.findViewById(R.id.setting_list);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static String toastAfter(android.view.View button) {
        ShadowToast.reset();
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void systemTilesOpenTheirSettingsScreens() {
        assertEquals(10, ((AdapterView<?>) settings.findViewById(R.id.setting_list)).getAdapter().getCount());
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_SETTINGS};
        int[] positions = {0, 1, 9};
        for (int i = 0; i < 3; i++) {
            tile(positions[i]);
            assertEquals(actions[i], shadowOf(settings).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void updateSaysNoneOrDownloadsAndOpensInstaller() throws Exception {
        tile(2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no update found.", ShadowToast.getTextOfLatestToast());

        portal.data.put("latest_version", "1.1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tile(2);
        waitFor(() -> settings.alertDialog != null && settings.alertDialog.isShowing());
        settings.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent installer = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/vodstudio.apk").length() > 0);
    }

    @Test
    public void changedMacIsTheReportedAddress() {
        Dialog dialog = tile(3);
        assertEquals("Field cannot be empty", toastAfter(dialog.findViewById(R.id.req_send_button)));
        ((EditText) dialog.findViewById(R.id.mac_et)).setText("00:11:22:33:44:55");
        assertEquals("Mac Successfully changed", toastAfter(dialog.findViewById(R.id.req_send_button)));
        assertEquals("00:11:22:33:44:55", NetworkUtility.getMacAddresses(settings)[0]);
    }

    @Test
    public void clearCacheAsksForStorageThenConfirms() throws Exception {
        File cached = new File(settings.getCacheDir(), "old.bin");
        assertTrue(cached.createNewFile());
        tile(4);
        assertEquals(1122, shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onRequestPermissionsResult(1122, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Cache Cleared...", ShadowToast.getTextOfLatestToast());
        assertTrue(!cached.exists());
    }

    /** Sends the boot broadcast and returns what the app started, if anything. */
    private Intent booted() {
        settings.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void autoBootTickedStartsTheAppAtBoot() {
        CheckBox box = (CheckBox) tile(5).findViewById(R.id.autostart_checkbox);
        box.performClick();
        assertEquals(MainActivity.class.getName(), booted().getComponent().getClassName());
        box.performClick();
        assertEquals(null, booted());
    }

    @Test
    public void accountInfoDialogShowsTheAccount() {
        Dialog info = tile(6);
        assertEquals("ID: demo", ((TextView) info.findViewById(R.id.device_id)).getText().toString());
    }

    @Test
    public void parentalPasswordGuardsTheCategoryBlocker() {
        Dialog change = tile(7);
        EditText old = (EditText) change.findViewById(R.id.parent_pass_et);
        EditText fresh = (EditText) change.findViewById(R.id.new_pass_et);
        assertEquals("Field cannot be empty", toastAfter(change.findViewById(R.id.req_send_button)));
        old.setText("9999");
        fresh.setText("4321");
        assertEquals("Please enter correct parent password", toastAfter(change.findViewById(R.id.req_send_button)));
        old.setText("0000");
        assertEquals("Parent password Successfully Changed", toastAfter(change.findViewById(R.id.req_send_button)));

        Dialog pin = tile(8);
        ((EditText) pin.findViewById(R.id.pin_text)).setText("0000");
        assertEquals("Incorrect Password.", toastAfter(pin.findViewById(R.id.button_ok)));
        pin = tile(8);
        ((EditText) pin.findViewById(R.id.pin_text)).setText("4321");
        pin.findViewById(R.id.button_ok).performClick();

        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_list_is);
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        assertEquals("[ALL, FAVORITE, News, FOR ADULTS]", ChannelManager1.getLiveCatString(settings).toString());
        Constants.isPasswordLocked = false;
        assertEquals("[ALL, FAVORITE, News]", ChannelManager1.getLiveCatString(settings).toString());
        Constants.isPasswordLocked = true;
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        assertEquals("[ALL, FAVORITE, News, Sports, FOR ADULTS]", ChannelManager1.getLiveCatString(settings).toString());
    }
}
