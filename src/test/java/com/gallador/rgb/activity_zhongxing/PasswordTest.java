/*
 * Uses a lamp slot's lock menu to set, list and clear lamp passwords. Each test checks what each
 * simulated lamp then holds, what the app stores under address + "psw" in led_info, and the toasts
 * that report each lamp's answer. The lamp changes first, and the stored copy follows only once
 * the lamp's status confirms it. For that reason the tests wait on the stored value or on the
 * toast count rather than checking at once.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampList.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.rgb.Host;
import com.gallador.rgb.R;
import com.gallador.rgb.lamp.FakeLamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Toast for the lamp named Light after it confirmed a change; setting and clearing both end
     * with this text.
     */
    static final String CHANGED = "Lamp \"Light\" password changed";

    /**
     * Reads the stored password for the address, or null when none was ever stored.
     */
    private static String stored(String address) {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("led_info", Context.MODE_PRIVATE);
        return sp.getString(address + "psw", null);
    }

    /** The lamp's lock icon, then an entry of the bottom menu, then the dialog it opens. */
    private static void menu(Main2Activity list, int slot, int entry, String typed) {
        // Opens the slot's lock popup and clicks one entry. When typed is not null it also fills
        // and confirms the dialog that entry opened; null is for entries such as show all that
        // open no dialog.
        slot(list, 0, slot).findViewById(R.id.led_lock).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
        if (typed != null) {
            answer(typed);
        }
    }

    /** The lamps' answers come back without the screen freezing while the app waits for them. */
    private static void awaitToasts(int count) {
        // Waits until at least count toasts have been shown in total. Callers read the count
        // before acting and add one for each lamp expected to answer.
        Host.awaitWithoutFreeze(() -> ShadowToast.shownToastCount() >= count);
    }

    @Test
    public void lockMenuSetsThisLampsPassword() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        menu(list, 0, R.id.btn_setone, "5678");
        assertEquals("5678", lamp.password);
        assertEquals("1234", stored(A1)); // kept until the lamp's status says it took it
        Host.await(() -> "5678".equals(stored(A1)));
        assertEquals(CHANGED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setPasswordWantsFourDigitsAndReportsALampsRefusal() {
        Main2Activity list = open(1).get();
        FakeLamp lamp = connect(A1, 1);
        // A three-digit password is refused with the four-digit tip, and the lamp keeps 1234.
        menu(list, 0, R.id.btn_setone, "567");
        assertEquals(list.getString(R.string.tip_4p_sw_munber), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", lamp.password);

        lamp.password = "9999"; // changed elsewhere: the app's old part no longer matches
        int toasts = ShadowToast.shownToastCount();
        // The lamp's password no longer matches the stored 1234, so the lamp refuses: it keeps
        // 9999, the stored copy stays 1234 and the failure toast appears.
        menu(list, 0, R.id.btn_setone, "5678");
        awaitToasts(toasts + 1);
        assertEquals("Lamp \"Light\" password not changed", ShadowToast.getTextOfLatestToast());
        assertEquals("9999", lamp.password);
        assertEquals("1234", stored(A1));
    }

    @Test
    public void setAllShowAllClearOneAndClearAllReachTheLamps() {
        Main2Activity list = open(1).get();
        FakeLamp one = connect(A1, 1);
        FakeLamp two = connect(A2, 1);
        int toasts = ShadowToast.shownToastCount();
        // Set all writes the new password to both connected lamps. Two toasts come back, one for
        // each lamp, and both stored copies change.
        menu(list, 0, R.id.btn_setall, "4321");
        assertEquals("4321", one.password);
        assertEquals("4321", two.password);
        awaitToasts(toasts + 2);
        assertEquals(CHANGED, ShadowToast.getTextOfLatestToast());
        assertEquals("4321", stored(A1));
        assertEquals("4321", stored(A2));

        // Show all, opened here from the second slot, starts Modify_passwordActivity. Its list has
        // one row for each lamp, in connection order, with the address, name and stored password.
        menu(list, 1, R.id.btn_showall, null);
        Intent shown = shadowOf(list).getNextStartedActivity();
        ListView rows = Robolectric.buildActivity(Modify_passwordActivity.class, shown).setup().get()
                .findViewById(R.id.list_ble);
        ListAdapter adapter = rows.getAdapter();
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, rows);
            assertEquals(i == 0 ? A1 : A2, ((TextView) row.findViewById(R.id.mac)).getText().toString());
            assertEquals("Light", ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals("4321", ((TextView) row.findViewById(R.id.psw)).getText().toString());
        }

        toasts = ShadowToast.shownToastCount();
        // Clear one with empty input resets only the first lamp to 1234 and stores an empty string
        // for it, not null.
        menu(list, 0, R.id.btn_cleanone, "");
        assertEquals("1234", one.password);
        assertEquals("4321", two.password);
        assertEquals("", stored(A1));
        awaitToasts(toasts + 1);
        assertEquals(CHANGED, ShadowToast.getTextOfLatestToast());

        toasts = ShadowToast.shownToastCount();
        // Clear all, opened from the second slot, resets both lamps to 1234 and is followed by two
        // toasts.
        menu(list, 1, R.id.btn_cleanall, "");
        assertEquals("1234", one.password);
        assertEquals("1234", two.password);
        assertEquals("", stored(A2));
        awaitToasts(toasts + 2);
        assertEquals(CHANGED, ShadowToast.getTextOfLatestToast());
    }
}
