/*
 * Robolectric tests for the app's entry path: the splash screen leading to MainActivity, the main
 * menu's four buttons, and BluetoothActivity's permission-gated device list and its result. Each
 * test builds its activity with buildActivity(...).setup(). It reads what the activity started or
 * returned through shadows instead of running the real screens.
 */
package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Start, main menu and device picker. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainActivityAndFinishes() throws Exception {
        ActivityController<Sp_Activity> splash = Robolectric.buildActivity(Sp_Activity.class).setup();
        // The splash screen runs with its action bar hidden.
        assertFalse(splash.get().getActionBar().isShowing());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        // Polls up to 50 times, 100 ms apart, about five seconds in all. The main looper is idled
        // each time so a delayed start posted by the splash can run.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash closes itself once it has started MainActivity.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        int[] buttons = {R.id.main_bt1, R.id.main_bt2, R.id.main_bt3, R.id.main_bt4};
        Class<?>[] screens = {BluetoothCommunicationActivity.class, ExcelActivity.class, EBS250.class,
                EBS_260_WIFI.class};
        // getNextStartedActivity pops started intents one at a time, so each click is checked
        // against exactly the intent it produced.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pickerListsPairedDeviceAndReturnsTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("EBS250");
        // The shadow adapter reports this one device as bonded, so the picker should show exactly
        // one row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        // Without BLUETOOTH_CONNECT the picker asks for it; once the user allows it, the list fills.
        BluetoothActivity picker = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.bluetooth_list);
        // onCreate asked for BLUETOOTH_CONNECT and returned before listing, so the list is still
        // empty here.
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Robolectric shows no permission dialog. The test grants the permission itself, then
        // calls the callback with the same request code 1001 the picker used.
        picker.onRequestPermissionsResult(1001, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list.getAdapter().getCount());
        // Builds the first row through the adapter, to check that tet1 shows the name and tet2 the
        // address.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("EBS250", ((TextView) row.findViewById(R.id.tet1)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(R.id.tet2)).getText().toString());

        list.performItemClick(row, 0, 0);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result joins address and name with a comma, address first.
        assertEquals("00:11:22:33:44:55,EBS250", shadow.getResultIntent().getStringExtra("mBluetooth"));
        assertTrue(picker.isFinishing());
    }
}
