/*
 * Robolectric tests of the lamp-type picker (MainActivity3). Fake lamps advertise to the shadowed
 * BLE scanner, and the picker's four badges count the lamps of each type. Tapping a type that has
 * lamps opens the list screen for it, while a type with none opens nothing. The other tests cover
 * the prompt to enable Bluetooth, the permission request that follows acceptance, a scan that
 * stops while the screen is paused and comes back after resume, and a failed scan that resets the
 * counts.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.widget.TextView;

import com.gallador.rgb.Host;
import com.gallador.rgb.R;
import com.gallador.rgb.lamp.FakeLamp;
import com.jauker.widget.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TypePickerTest {

    /**
     * Opens the picker with the intent the setup screen's control button starts. It then drops the
     * picker's own first started activity, so later getNextStartedActivity calls see only what the
     * test's clicks start.
     */
    private static MainActivity3 openFromSetup() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_control).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        MainActivity3 picker = Robolectric.buildActivity(MainActivity3.class, started).setup().get();
        shadowOf(picker).getNextStartedActivity(); // its permission request
        Host.idle();
        return picker;
    }

    /**
     * Types run from 1 to 4 and map to array index type - 1. Type 0 or 5 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String badge(MainActivity3 picker, int type) {
        BadgeView[] badges = {picker.badgev1, picker.badgev2, picker.badgev3, picker.badgev4};
        return badges[type - 1].getText().toString();
    }

    @Test
    public void badgesCountLampsByTypeAndOnlyTypesWithLampsOpen() {
        Host.bluetoothOn();
        MainActivity3 picker = openFromSetup();
        // Two type-1 lamps with different passwords and one type-3 lamp should give badges 2, 0, 1
        // and 0 after 6 s of clock, so lamps are counted by type alone.
        new FakeLamp("AA:BB:CC:DD:EE:01", 1, "1234").advertise();
        new FakeLamp("AA:BB:CC:DD:EE:02", 1, "4321").advertise();
        new FakeLamp("AA:BB:CC:DD:EE:03", 3, "1234").advertise();
        Host.advance(6000);

        assertEquals("2", badge(picker, 1));
        assertEquals("0", badge(picker, 2));
        assertEquals("1", badge(picker, 3));
        assertEquals("0", badge(picker, 4));
        assertEquals("String Lights", ((TextView) picker.findViewById(R.id.txt_type1)).getText().toString());

        // Type 2 has no lamps, so its click starts nothing. Type 1 starts Main2Activity with the
        // int extra "type" set to 1; the default of 0 passed to getIntExtra would show up if the
        // extra were missing.
        picker.findViewById(R.id.type2).performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());
        picker.findViewById(R.id.type1).performClick();
        Intent list = shadowOf(picker).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("type", 0));
        picker.findViewById(R.id.btn_menu).performClick();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * True while the platform scanner's shadow holds at least one scan callback.
     */
    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void bluetoothOffAsksToEnableAndRefusingCloses() {
        Host.bluetoothOn();
        // Bluetooth is set up through Host and then switched off at the adapter, so the picker
        // starts ACTION_REQUEST_ENABLE for a result, and RESULT_CANCELED finishes it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity3 picker = Robolectric.buildActivity(MainActivity3.class).setup().get();
        Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(picker).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());

        // accepting asks for the permissions and starts the 10 s scan cycle, which rests while the
        // screen is paused
        ActivityController<MainActivity3> ctl = Robolectric.buildActivity(MainActivity3.class).setup();
        ask = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        // A second picker asks for no permission until Bluetooth is accepted. After RESULT_OK, it
        // makes the request with code 100 and a scan starts.
        assertNull(shadowOf(ctl.get()).getLastRequestedPermission());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ctl.get()).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(100, shadowOf(ctl.get()).getLastRequestedPermission().requestCode);
        assertTrue(scanning());
        // While paused, 25 s, more than two 10 s cycles, pass with no scan restarted; after
        // resume, another 25 s brings one back.
        ctl.pause();
        assertFalse(scanning());
        Host.advance(25000);
        assertFalse(scanning());
        ctl.resume();
        Host.advance(25000);
        assertTrue(scanning());
    }

    @Test
    public void scanFailureToastsAndShowsZero() {
        Host.bluetoothOn();
        MainActivity3 picker = openFromSetup();
        new FakeLamp("AA:BB:CC:DD:EE:01", 1, "1234").advertise();
        Host.idle();
        // Each registered callback gets SCAN_FAILED_INTERNAL_ERROR. The picker then toasts, and
        // type 1's badge reads 0 although a type-1 lamp has advertised.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks()) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        Host.idle();
        assertEquals("Cannot start Bluetooth scan", ShadowToast.getTextOfLatestToast());
        assertEquals("0", badge(picker, 1));
    }
}
