package com.gallador.rgb.activity_zhongxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import com.gallador.rgb.Host;
import com.gallador.rgb.R;
import com.gallador.rgb.lamp.FakeLamp;
import com.gallador.rgb.view.Led_New;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The lamp list as a user reaches it, with stand-in lamps to connect to it. */
final class LampList {

    /**
     * Fixed addresses for the first two lamps. Other tests build more in the same pattern, so the
     * final digit pair must stay unique within a test.
     */
    static final String A1 = "AA:BB:CC:DD:EE:01";
    static final String A2 = "AA:BB:CC:DD:EE:02";
    /**
     * Four slots a page, so the fifth lamp lands on page 1 at index 0.
     */
    static final int[] SLOTS = {R.id.light1, R.id.light2, R.id.light3, R.id.light4};

    private LampList() {
    }

    /** The password a user entered earlier for the lamp, as the app stores it. */
    static void knowPassword(String address, String psw) {
        // Same file and key (address followed by "psw") that the app reads. commit writes before
        // returning, so the app sees the value at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("led_info", Context.MODE_PRIVATE)
                .edit().putString(address + "psw", psw).commit();
    }

    /**
     * setup runs create, start and resume. The idle then runs what the list posted while starting,
     * before a test looks at it.
     */
    static ActivityController<Main2Activity> open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class)
                .putExtra("type", type).putExtra("type_name", "lamps");
        ActivityController<Main2Activity> controller =
                Robolectric.buildActivity(Main2Activity.class, intent).setup();
        Host.idle();
        return controller;
    }

    /** A lamp whose password the app knows, connected to the open list; it reports state if given. */
    static FakeLamp connect(String address, int type, byte... state) {
        // The same password on both sides is what lets the app connect without asking.
        knowPassword(address, "1234");
        FakeLamp lamp = new FakeLamp(address, type, "1234");
        // With no state given, the lamp keeps its own default report.
        if (state.length > 0) {
            lamp.state = state;
        }
        lamp.advertise();
        Host.idle();
        Host.idle();
        Host.advance(2000);
        return lamp;
    }

    /** Types into the dialog (a MyDialog) the app just opened and confirms it. */
    static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    static Led_New slot(Main2Activity list, int page, int index) {
        // index must be 0 to 3, and the chosen page must already have a view.
        Led_New slot = (page == 0 ? list.fragment1 : list.fragment2).getView().findViewById(SLOTS[index]);
        return slot;
    }

    /**
     * Whether the lamp's picture shows a tinted copy (Robolectric's legacy graphics, the mode on
     * both machine kinds, records the filter but leaves the pixels as they are).
     */
    static boolean tinted(Led_New slot) {
        return shadowOf(((BitmapDrawable) slot.ima_view.getDrawable()).getBitmap()).getDescription()
                .contains("ColorMatrixColorFilter");
    }
}
