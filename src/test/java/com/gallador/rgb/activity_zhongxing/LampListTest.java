/*
 * Drives the lamp list screen with simulated lamps and checks which advertised lamps get
 * connected, how their slots show them, and what taps, the turn-all button and renaming send to a
 * lamp. Each test opens the list through LampList.open and brings lamps in by advertising them. It
 * then reads the slot views, the LeService.ledinfo map and each lamp's received frames. Host.idle,
 * advance and await move simulated time forward, so connection callbacks and heartbeats run before
 * the assertions that depend on them.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampList.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.Host;
import com.gallador.rgb.R;
import com.gallador.rgb.lamp.FakeLamp;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.Led_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LampListTest {

    /**
     * Returns the resource id that the image view with this id inside the slot was last set from,
     * so icon changes can be compared with R.mipmap ids.
     */
    static int icon(Led_New slot, int id) {
        return shadowOf(((ImageView) slot.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void knownLampConnectsAndShowsItsColourOthersLockedOrLeftOut() {
        Main2Activity list = open(1).get();
        assertEquals("String Lights", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
        // connect stores the password 1234 first, so this lamp connects without any dialog.
        FakeLamp lamp = connect(A1, 1);
        assertTrue(lamp.isConnected());
        // This lamp's password is one the app does not know, so it is listed but stays
        // unconnected.
        FakeLamp locked = new FakeLamp(A2, 1, "9999");
        locked.advertise();
        // A type 2 lamp does not belong on a type 1 list, and the unknown lamp is skipped too, so
        // the third slot stays gone.
        new FakeLamp("AA:BB:CC:DD:EE:03", 2, "1234").advertise();
        FakeLamp unknown = new FakeLamp("AA:BB:CC:DD:EE:04", 1, "1234");
        unknown.typeBlock = false; // an SKLight advert without the type block is passed over
        unknown.advertise();
        Host.idle();

        Led_New first = slot(list, 0, 0);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(A1, first.getAddress());
        assertEquals("Light", first.getName());
        Host.await(() -> tinted(first)); // at the lamp's next report, after a heartbeat
        // The slot's led id is the key into LeService.ledinfo, where the lamp's reported state
        // bytes arrive as its colour.
        assertArrayEquals(lamp.state, LeService.ledinfo.get(first.getLed_id()).getRgb());
        Led_New second = slot(list, 0, 1);
        assertEquals(A2, second.getAddress());
        // A listed but unconnected locked lamp carries led id 100 in its slot; once connected, the
        // id differs (see the unlock test).
        assertEquals(100, second.getLed_id());
        assertFalse(locked.isConnected());
        assertEquals(View.GONE, slot(list, 0, 2).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchLampsAreNamedInFrenchAndGetTheRightWeekday() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        assertEquals("Guirlande Lumineuse", slot(list, 0, 0).getName());
        int weekday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 … Sunday 6
        // Calendar counts Sunday as 1 and Saturday as 7. Tuesday (3) gives (3+5)%7 = 1 and Sunday
        // (1) gives 6, and the lamp's first clock byte must hold that value after connecting.
        assertEquals(weekday, lamp.clock[0]);
    }

    @Test
    public void typesTwoAndThreeHaveNoTimerOrAllButtons() {
        // A type 3 list hides the timer, turn-all and control-all buttons before any lamp arrives,
        // and a connected lamp's slot shows no clock icon.
        Main2Activity list = open(3).get();
        assertEquals(View.GONE, list.findViewById(R.id.btn_setAlarm).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btn_turn).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btn_controlAll).getVisibility());
        connect(A1, 3);
        assertEquals(View.GONE, slot(list, 0, 0).findViewById(R.id.led_clock).getVisibility());
    }

    @Test
    public void lockedLampUnlocksWithItsPasswordOnly() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = new FakeLamp(A1, 1, "9999");
        lamp.advertise();
        Host.idle();
        Led_New slot = slot(list, 0, 0);
        slot.ima_view.performClick();
        // answer types into the password dialog and confirms it; a wrong password gives a toast
        // and leaves the lamp unconnected.
        answer("1111");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(lamp.isConnected());

        slot.ima_view.performClick();
        answer("9999");
        assertEquals("Connecting…", ShadowToast.getTextOfLatestToast());
        // The accepted password is stored under address + "psw" straight away, before the lamp is
        // reached again.
        assertEquals("9999", list.getSharedPreferences("led_info", Context.MODE_PRIVATE).getString(A1 + "psw", ""));
        // The lamp has to advertise again for the app to connect with the stored password; the two
        // idles let discovery and then the connection run.
        lamp.advertise();
        Host.idle();
        Host.idle();
        assertTrue(lamp.isConnected());
        assertEquals(A1, slot(list, 0, 0).getAddress());
        assertNotEquals(100, slot(list, 0, 0).getLed_id());
    }

    @Test
    public void tappingALampTurnsItOffThenOn() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        slot(list, 0, 0).ima_view.performClick();
        // The first tap sends a frame with 02 in third place and the second tap one with 01.
        // Host.idle runs pending work between the taps.
        assertEquals("FA 03 02 00 00 00 00", lamp.lastFrame());
        Host.idle();
        slot(list, 0, 0).ima_view.performClick();
        assertEquals("FA 03 01 00 00 00 00", lamp.lastFrame());
    }

    @Test
    public void turnAllSwitchesEveryLampAndFlipsItsLabel() {
        Main2Activity list = open(1).get();
        FakeLamp one = connect(A1, 1);
        FakeLamp two = connect(A2, 1);
        Button turn = list.findViewById(R.id.btn_turn);
        turn.performClick();
        // Waits until each lamp's frame count reaches 3, and later 6, so that each press of
        // turn-all has reached both lamps before the last frame and the button label are checked.
        Host.await(() -> one.frames.size() == 3 && two.frames.size() == 3);
        assertEquals("FA 03 02 00 00 00 00", two.lastFrame());
        assertTrue(turn.getText().toString().startsWith("Turn On"));
        turn.performClick();
        Host.await(() -> one.frames.size() == 6 && two.frames.size() == 6);
        assertEquals("FA 03 01 00 00 00 00", one.lastFrame());
        assertTrue(turn.getText().toString().startsWith("Turn Off"));
    }

    @Test
    public void renamingFromTheListWritesTheLampAndReportsTheOutcome() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        Led_New slot = slot(list, 0, 0);
        slot.txt_name.performClick();
        answer("Desk");
        // A successful rename shows a toast with the new name, and both the lamp's name and the
        // slot's name change.
        Host.await(() -> "Lamp \"Desk\" renamed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Desk", lamp.name);
        assertEquals("Desk", slot.getName());

        // With acceptName false the lamp refuses, the app reports the failure and the slot keeps
        // the earlier name.
        lamp.acceptName = false;
        slot.txt_name.performClick();
        answer("Porch");
        Host.await(() -> "Lamp \"Porch\" could not be renamed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Desk", slot.getName());
    }

    @Test
    public void droppedLampDimsAndComesBackAndLeavingDisconnectsAll() {
        ActivityController<Main2Activity> controller = open(1);
        Main2Activity list = controller.get();
        FakeLamp lamp = new FakeLamp(A1, 1, "1234");
        // A timer the lamp reports on connect makes the slot show the green clock icon
        // light_clock_g.
        lamp.timer = new byte[]{0x7f, 1, 8, 0, 0, 0, 0, 0, 0};
        knowPassword(A1, "1234");
        lamp.advertise();
        Host.idle();
        Host.idle();
        Led_New slot = slot(list, 0, 0);
        assertEquals(R.mipmap.light_clock_g, icon(slot, R.id.led_clock));

        // Dropping the lamp sets slot status 2, tints its picture, turns the clock icon back to
        // light_clock and removes the address from list.address.
        lamp.drop();
        Host.idle();
        assertEquals(2, slot.status);
        assertTrue(tinted(slot));
        assertEquals(R.mipmap.light_clock, icon(slot, R.id.led_clock));
        assertFalse(list.address.contains(A1));

        // After 2000 ms the lamp advertises again and the app reconnects: the status returns to 1
        // and the address is listed again.
        Host.advance(2000);
        lamp.advertise();
        Host.idle();
        Host.idle();
        assertEquals(1, slot.status);
        assertTrue(list.address.contains(A1));

        lamp.fail(133); // the stack's usual connection error: the app connects anew
        Host.idle();
        Host.idle();
        assertTrue(lamp.isConnected());

        // Pausing, stopping and destroying the list disconnects the lamp it had connected.
        controller.pause().stop().destroy();
        Host.idle();
        assertFalse(lamp.isConnected());
    }
}
