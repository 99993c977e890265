/*
 * Sets lamp timers in three ways: from a slot's clock popup, from the list's all-lamps timer
 * button, and from the control screen's timer screen. Each test checks the nine bytes the
 * simulated lamp holds, the hex copy the app stores under address + "timer", the clock icon and
 * the toasts. Times typed into the popup go through a dialog with hour, minute and am/pm fields,
 * which rejects bad input and then stays open. Reopening the popup or the timer screen rebuilds
 * the days, switches and times from the stored timer, so the tests also read that state back.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampList.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.Host;
import com.gallador.rgb.R;
import com.gallador.rgb.lamp.FakeLamp;
import com.gallador.rgb.view.Led_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * The led_info preferences, the same ones LampList writes passwords to.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("led_info", Context.MODE_PRIVATE);
    }

    /**
     * Resource id a drawable was created from. It tells selected (p2) day icons from unselected
     * (p1) ones, and the green clock icon from the plain one.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Resource id of the slot's clock icon.
     */
    private static int clock(Led_New slot) {
        return res(((ImageView) slot.findViewById(R.id.led_clock)).getDrawable());
    }

    /** The lamp's clock icon opens the popup, the latest popup window. */
    private static View popup(Led_New slot) {
        slot.findViewById(R.id.led_clock).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    /** Taps a time, types it into the popup's time dialog and saves there; returns the dialog. */
    private static Dialog typeTime(View popup, int time, String h, String m, int amPm) {
        // time is the popup text view to tap, and amPm is the id of the am or pm button clicked
        // before saving. The dialog is returned so a caller can check that it stayed open after
        // rejected input.
        popup.findViewById(time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_h)).setText(h);
        ((TextView) d.findViewById(R.id.edit_m)).setText(m);
        d.findViewById(amPm).performClick();
        d.findViewById(R.id.btn_save_dialog).performClick();
        return d;
    }

    private static int day(View popup, int id) {
        // Index 1 of getCompoundDrawables is the top drawable, which carries the day's selected or
        // unselected icon.
        return res(text(popup, id).getCompoundDrawables()[1]);
    }

    @Test
    public void clockIconPopupSetsTheLampsTimerAndShowsItAgain() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        Led_New slot = slot(list, 0, 0);
        View popup = popup(slot);
        // Days 0 and 1 and the start switch are selected, and 07:30 pm becomes hour 19 in the
        // timer.
        popup.findViewById(R.id.txt_day0).performClick();
        popup.findViewById(R.id.txt_day1).performClick();
        popup.findViewById(R.id.switch_on).performClick();
        typeTime(popup, R.id.starttime, "07", "30", R.id.btn_pm);
        assertEquals("07:30pm", text(popup, R.id.starttime).getText().toString());
        popup.findViewById(R.id.btn_save_new).performClick();

        // In order the bytes are: day bits 0x41 (day 0 gives 0x40 and day 1 gives 0x01), start
        // switch 1, start 19:30, 0, stop switch 0, stop 20:00, 0.
        assertArrayEquals(new byte[] {0x41, 1, 19, 30, 0, 0, 20, 0, 0}, lamp.timer); // stop as shown: 08:00pm
        // The stored copy is the same bytes as upper-case hex, so 19 shows as 13 and 30 as 1E.
        assertEquals("41 01 13 1E 00 00 14 00 00", prefs().getString(A1 + "timer", null));
        assertEquals(R.mipmap.light_clock_g, clock(slot));
        assertEquals("Succeeded", ShadowToast.getTextOfLatestToast());

        // Reopening the popup rebuilds it from the saved timer.
        popup = popup(slot);
        assertEquals(R.mipmap.p2, day(popup, R.id.txt_day0));
        assertEquals(R.mipmap.p2, day(popup, R.id.txt_day1));
        assertEquals(R.mipmap.p1, day(popup, R.id.txt_day2));
        assertTrue(((CompoundButton) popup.findViewById(R.id.switch_on)).isChecked());
        assertFalse(((CompoundButton) popup.findViewById(R.id.switch_off)).isChecked());
        assertEquals("07:30pm", text(popup, R.id.starttime).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // as the back key
        // After the popup is dismissed, the list window's alpha is back at 1.
        assertEquals(1f, list.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void popupChecksTypedTimesAndRestoresTheLampsStoredTimer() {
        Main2Activity list = open(1).get();
        knowPassword(A1, "1234");
        FakeLamp lamp = new FakeLamp(A1, 1, "1234");
        lamp.timer = new byte[] {0x22, 0, 6, 5, 0, 1, 22, 45, 0}; // Tue (0x02) and Sat (0x20)
        lamp.advertise();
        Host.idle();
        Host.idle();
        Led_New slot = slot(list, 0, 0);
        // A timer the lamp reports on connect already turns the clock icon green.
        assertEquals(R.mipmap.light_clock_g, clock(slot));
        View popup = popup(slot);
        int[] days = {R.id.txt_day0, R.id.txt_day1, R.id.txt_day2, R.id.txt_day3, R.id.txt_day4,
                R.id.txt_day5, R.id.txt_day6};
        // Day index i stands for bit 1<<(i-1), and index 0 for 0x40, so 0x22 lights indexes 2 and
        // 6.
        for (int i = 0; i < 7; i++) {
            assertEquals("day " + i, i == 2 || i == 6 ? R.mipmap.p2 : R.mipmap.p1, day(popup, days[i]));
        }
        assertFalse(((CompoundButton) popup.findViewById(R.id.switch_on)).isChecked());
        assertTrue(((CompoundButton) popup.findViewById(R.id.switch_off)).isChecked());
        // Hours 6 and 22 show as 06:05am and 10:45pm. switch_on is unchecked because byte 1 is 0,
        // and switch_off is checked because byte 5 is 1.
        assertEquals("06:05am", text(popup, R.id.starttime).getText().toString());
        assertEquals("10:45pm", text(popup, R.id.stoptime).getText().toString());

        // An empty hour gives the format toast. Hour 12 or minute 60 gives format_time, and the
        // dialog stays open with the stop time unchanged. 11:59 am is accepted and closes the
        // dialog.
        typeTime(popup, R.id.stoptime, "", "10", R.id.btn_am);
        assertEquals(list.getString(R.string.format), ShadowToast.getTextOfLatestToast());
        Dialog d = typeTime(popup, R.id.stoptime, "12", "10", R.id.btn_am);
        assertEquals(list.getString(R.string.format_time), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d = typeTime(popup, R.id.stoptime, "11", "60", R.id.btn_am);
        assertEquals(list.getString(R.string.format_time), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("10:45pm", text(popup, R.id.stoptime).getText().toString());
        typeTime(popup, R.id.stoptime, "11", "59", R.id.btn_am);
        assertFalse(d.isShowing());
        popup.findViewById(R.id.btn_save_new).performClick();
        // Only the stop time changed, to hours 11 and minutes 59; the days and the start come
        // unchanged from the lamp's timer.
        assertArrayEquals(new byte[] {0x22, 0, 6, 5, 0, 1, 11, 59, 0}, lamp.timer);
    }

    @Test
    public void timerForAllReachesEveryLampAndTheClockIconOnPageTwo() {
        Main2Activity list = open(1).get();
        FakeLamp[] lamps = new FakeLamp[5];
        for (int i = 0; i < 5; i++) {
            // Five lamps fill the four slots of page one, so the fifth lands in slot 0 of page
            // two, with no timer yet.
            lamps[i] = connect("AA:BB:CC:DD:EE:0" + (i + 1), 1);
        }
        Led_New fifth = slot(list, 1, 0);
        assertEquals("AA:BB:CC:DD:EE:05", fifth.getAddress());
        assertEquals(R.mipmap.light_clock, clock(fifth));

        // The list's set-alarm button opens the same popup for all lamps. Day 3 (bit 0x04), the
        // stop switch and 09:15 pm (21:15) are chosen.
        list.findViewById(R.id.btn_setAlarm).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.txt_day3).performClick();
        popup.findViewById(R.id.switch_off).performClick();
        typeTime(popup, R.id.stoptime, "09", "15", R.id.btn_pm);
        int toasts = ShadowToast.shownToastCount();
        long start = System.currentTimeMillis();
        popup.findViewById(R.id.btn_save_new).performClick();
        // The click must return within Host.FREEZE_MILLIS of wall time; the lamps' answers arrive
        // later and are awaited below.
        assertTrue("the screen froze", System.currentTimeMillis() - start < Host.FREEZE_MILLIS);

        Host.await(() -> ShadowToast.shownToastCount() == toasts + 5); // one a lamp, not one a write
        byte[] timer = {0x04, 0, 8, 0, 0, 1, 21, 15, 0}; // start as shown: 08:00am
        for (FakeLamp lamp : lamps) {
            assertArrayEquals(timer, lamp.timer);
        }
        // Stored copy for the fifth lamp, with 21 as 15 and 15 as 0F in hex.
        assertEquals("04 00 08 00 00 01 15 0F 00", prefs().getString("AA:BB:CC:DD:EE:05timer", null));
        // The fourth lamp on page one and the fifth on page two both switch to the green clock.
        assertEquals(R.mipmap.light_clock_g, clock(slot(list, 0, 3)));
        assertEquals(R.mipmap.light_clock_g, clock(fifth));
    }

    @Test
    public void controlScreenClockOpensTimerScreenWhichSavesAndRestores() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        // A long press on the slot picture starts Fragment_Activity, which is built here from the
        // started intent.
        slot(list, 0, 0).ima_view.performLongClick();
        ActivityController<Fragment_Activity> control = Robolectric.buildActivity(
                Fragment_Activity.class, shadowOf(list).getNextStartedActivity()).setup();
        control.get().findViewById(R.id.alarm_clock).performClick();
        Intent intent = shadowOf(control.get()).getNextStartedActivity();
        control.pause().stop().destroy();
        // The timer intent carries the lamp's address as device_mac, ID 1, Action "one" and an
        // Address extra.
        assertEquals(Alarm_clockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(A1, intent.getStringExtra("device_mac"));
        assertEquals(1, intent.getIntExtra("ID", 0));
        assertEquals("one", intent.getStringExtra("Action"));
        assertTrue(intent.hasExtra("Address"));

        Activity timer = Robolectric.buildActivity(Alarm_clockActivity.class, intent).setup().get();
        timer.findViewById(R.id.btn_day1).performClick();
        timer.findViewById(R.id.btn_day7).performClick();
        timer.findViewById(R.id.switch_start).performClick();
        timer.findViewById(R.id.switch_stop).performClick();
        // pickTime takes 24-hour values. Right after picking, the start shows as 6:15 with no
        // leading zero.
        pickTime(timer, R.id.txt_starttime, 6, 15);
        pickTime(timer, R.id.txt_stoptime, 22, 45);
        assertEquals("6:15", ((TextView) timer.findViewById(R.id.txt_starttime)).getText().toString());
        timer.findViewById(R.id.btn_save).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Save first asks for confirmation, and the lamp's timer stays all zeros until the
        // positive button is pressed.
        assertArrayEquals(new byte[9], lamp.timer); // nothing written before the confirm
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The two day buttons give 0x41, both switches give 1, the start is 6:15 and the stop is
        // 22:45; stored in hex, these times are 06 0F and 16 2D.
        assertArrayEquals(new byte[] {0x41, 1, 6, 15, 0, 1, 22, 45, 0}, lamp.timer);
        assertEquals("41 01 06 0F 00 01 16 2D 00", prefs().getString(A1 + "timer", null));
        assertEquals("succeed", ShadowToast.getTextOfLatestToast());

        // A second timer screen built from the same intent restores days 1 and 7 as day_on, both
        // switches checked and two-digit hours such as 06:15.
        Activity again = Robolectric.buildActivity(Alarm_clockActivity.class, intent).setup().get();
        int[] days = {R.id.btn_day1, R.id.btn_day2, R.id.btn_day3, R.id.btn_day4, R.id.btn_day5,
                R.id.btn_day6, R.id.btn_day7};
        for (int i = 0; i < 7; i++) {
            int bg = res(again.findViewById(days[i]).getBackground());
            assertEquals("day " + (i + 1), i == 0 || i == 6, bg == R.drawable.day_on);
        }
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_start)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_stop)).isChecked());
        assertEquals("06:15", ((TextView) again.findViewById(R.id.txt_starttime)).getText().toString());
        assertEquals("22:45", ((TextView) again.findViewById(R.id.txt_stoptime)).getText().toString());
    }

    /**
     * Taps the time text to open the time picker, sets the hour and minute, and confirms with the
     * positive button.
     */
    private static void pickTime(Activity screen, int id, int h, int m) {
        screen.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(h, m);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }
}
