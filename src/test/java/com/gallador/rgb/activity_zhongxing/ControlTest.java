/*
 * Tests the control screen, Fragment_Activity, as started from the lamp list, Main2Activity. A
 * long press on a slot, or the control-all button, records an intent, and screen builds the
 * control activity from it. The tests then drive its wheel, sliders, scene and warm/cold tabs and
 * name field, checking the frames each FakeLamp last received. open, connect, slot and the
 * addresses come from LampList. Work the screens do off the main thread is awaited through
 * Host.await, which fails after 5 s.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampList.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /**
     * All nine scene button ids; a tab counts as offering a scene when its view contains that id.
     */
    static final int[] SCENES = {R.id.buttonScene1Id, R.id.buttonScene2Id, R.id.buttonScene3Id,
            R.id.buttonScene4Id, R.id.buttonScene5Id, R.id.buttonScene6Id, R.id.buttonScene7Id,
            R.id.buttonScene8Id, R.id.buttonScene9Id};

    /** The control screen the list started, in front of the paused list. */
    private static ActivityController<Fragment_Activity> screen(ActivityController<Main2Activity> list,
            Intent intent) {
        assertEquals(Fragment_Activity.class.getName(), intent.getComponent().getClassName());
        // The list is paused first, as it would be when the new screen comes to the front.
        list.pause();
        ActivityController<Fragment_Activity> screen =
                Robolectric.buildActivity(Fragment_Activity.class, intent).setup();
        Host.idle();
        return screen;
    }

    /** The colour tab shows the lamp's colour: its delayed first update has run. */
    private static void colourShown(Fragment_Activity control) {
        ImageView picture = control.findViewById(R.id.imaa);
        // The picture starts as light1, and any other drawable there shows the delayed first
        // update has run.
        Host.await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.light1);
    }

    private static Intent longPress(Main2Activity list, int index) {
        assertTrue(slot(list, 0, index).ima_view.performLongClick());
        return shadowOf(list).getNextStartedActivity();
    }

    private static void touch(View v, int action, float x) {
        // The y at half the view height keeps the point inside the view; only x differs between
        // callers.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap at the wheel's left edge: cyan. */
    private static void tapCyan(View wheel) {
        // The wheel is centred with a radius of half the shorter side, so this x at mid height is
        // its leftmost point. That gives angle 180 and saturation 1, which HSV maps to cyan.
        float edge = wheel.getWidth() / 2f - Math.min(wheel.getWidth(), wheel.getHeight()) / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, edge);
        touch(wheel, MotionEvent.ACTION_UP, edge);
    }

    private static int scenes(Fragment tab) {
        int n = 0;
        for (int id : SCENES) {
            n += tab.getView().findViewById(id) == null ? 0 : 1;
        }
        return n;
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static long warmFrames(FakeLamp lamp) {
        // Counts frames whose second byte is 2, the frames the warm/cold check waits for.
        return lamp.frames.stream().filter(f -> f[1] == 2).count();
    }

    @Test
    public void longPressControlsOneLampAndRenamesIt() {
        ActivityController<Main2Activity> listCtl = open(1);
        Main2Activity list = listCtl.get();
        FakeLamp lamp = connect(A1, 1);
        Intent intent = longPress(list, 0);
        assertEquals("one", intent.getStringExtra("Action"));
        assertEquals(A1, intent.getStringExtra("device"));
        assertEquals("Light", intent.getStringExtra("name"));
        assertEquals(1, intent.getIntExtra(Main2Activity.IMGVIEW_ID, 0));
        assertEquals(1, intent.getIntExtra("type", 0));
        ActivityController<Fragment_Activity> ctl = screen(listCtl, intent);
        Fragment_Activity control = ctl.get();

        // colour tab: the slider's far end, the wheel, the slider's near end
        View wheel = control.findViewById(R.id.cpv), bar = control.findViewById(R.id.seekBar1);
        colourShown(control);
        assertTrue(wheel.getWidth() > 0 && bar.getWidth() > 0);
        // A press at the full width puts the slider knob at the end of its travel, since SeekBar
        // clamps x less half its height to its maximum.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        Host.await(() -> "FA 01 FF 00 00 00 00".equals(lamp.lastFrame()));
        tapCyan(wheel);
        Host.await(() -> "FA 01 00 FF FF 00 00".equals(lamp.lastFrame()));
        // Releasing at x 0 clamps the knob to its left end, brightness 0 on SeekBar's scale.
        touch(bar, MotionEvent.ACTION_UP, 0);
        Host.await(() -> "FA 01 00 00 00 00 00".equals(lamp.lastFrame()));

        // scene tab: nine scenes for type 1
        control.btn_g.performClick();
        Host.idle();
        assertTrue(control.scene_fragment.isVisible());
        assertEquals(9, scenes(control.scene_fragment));
        control.scene_fragment.getView().findViewById(R.id.buttonScene3Id).performClick();
        // Checked straight after the click, with no wait, so the scene frame must reach the lamp
        // before performClick returns.
        assertEquals("FA 04 03 00 00 00 00", lamp.lastFrame());

        // warm/cold tab: it sends the lamp's warm level three times, then the slider half way
        control.btn_b.performClick();
        Host.await(() -> warmFrames(lamp) == 3);
        View hot = control.findViewById(R.id.seekbar_hot);
        touch(hot, MotionEvent.ACTION_DOWN, 0);
        touch(hot, MotionEvent.ACTION_UP, hot.getWidth() / 2f);
        Host.await(() -> "FA 02 7F 00 00 00 00".equals(lamp.lastFrame()));

        // the name renames the lamp; back returns it to the list
        control.device_name.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Desk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Desk", lamp.name);
        control.backImgBtn.performClick();
        assertTrue(control.isFinishing());
        ShadowActivity result = shadowOf(control);
        assertEquals(1, result.getResultCode());
        ctl.pause().stop().destroy();
        // Robolectric does not pass the control screen's result to the list by itself, so the
        // result code and intent set on finishing are handed over here before the list resumes.
        shadowOf(list).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        listCtl.resume();
        Host.idle();
        assertEquals("Desk", slot(list, 0, 0).getName());
    }

    @Test
    public void controlOpensOnTheReportedModeAndClosesWhenItsLampDrops() {
        ActivityController<Main2Activity> listCtl = open(4);
        Main2Activity list = listCtl.get();
        // The extra bytes set what each lamp reports. The checks below expect the second lamp's
        // screen to open on the warm/cold tab, and the first lamp's to open on the six-scene tab
        // with scene 2 marked.
        FakeLamp scene = connect(A1, 4, (byte) 4, (byte) 2);
        connect(A2, 4, (byte) 2, (byte) 64);

        ActivityController<Fragment_Activity> ctl = screen(listCtl, longPress(list, 1));
        Fragment_Activity control = ctl.get();
        assertTrue(control.hot_clod_fragment.isVisible());
        // The rgb_button background marks the tab that opened.
        assertEquals(R.drawable.rgb_button, background(control.btn_b));
        ctl.pause().stop().destroy();
        listCtl.resume();

        ctl = screen(listCtl, longPress(list, 0));
        control = ctl.get();
        assertTrue(control.scene_fragment6.isVisible());
        assertEquals(R.drawable.rgb_button, background(control.btn_g));
        assertEquals(6, scenes(control.scene_fragment6)); // six scenes for types other than 1
        assertEquals(R.drawable.scence_background2,
                background(control.scene_fragment6.getView().findViewById(R.id.buttonScene2Id)));
        // Losing the lamp whose screen is open must finish that screen with no tap.
        scene.drop();
        Host.idle();
        assertTrue(control.isFinishing());
        ctl.pause().stop().destroy();
    }

    @Test
    public void aLampOnPageTwoTakesItsNewNameAndIsDimmedThere() {
        ActivityController<Main2Activity> listCtl = open(1);
        Main2Activity list = listCtl.get();
        FakeLamp[] lamps = new FakeLamp[5];
        for (int i = 0; i < 5; i++) {
            lamps[i] = connect("AA:BB:CC:DD:EE:0" + (i + 1), 1);
        }
        // The fifth connected lamp is expected in the first slot of page 1.
        Led_New fifth = slot(list, 1, 0);
        assertTrue(fifth.ima_view.performLongClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<Fragment_Activity> ctl = screen(listCtl, intent);
        colourShown(ctl.get());
        // The name is set on the field directly, with no dialog; the check below shows back still
        // carries it to the list.
        ctl.get().device_name.setText("Porch");
        ctl.get().backImgBtn.performClick();
        ShadowActivity result = shadowOf(ctl.get());
        ctl.pause().stop().destroy();
        shadowOf(list).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        listCtl.resume();
        Host.idle();
        assertEquals("Porch", fifth.getName());

        // it comes back with id 1, a first-page id, and drops again
        lamps[0].drop();
        lamps[4].drop();
        Host.idle();
        Host.advance(2000);
        lamps[4].advertise();
        Host.idle();
        // A second idle lets work posted during the first one run as well.
        Host.idle();
        assertEquals(1, fifth.getLed_id());
        assertEquals(1, fifth.status);
        lamps[4].drop();
        Host.idle();
        assertEquals(2, fifth.status);
        listCtl.pause().stop().destroy(); // the app stops scanning, so it takes no later test's lamps
    }

    @Test
    public void aScreenStartedWithoutActionClosesWithoutCrashing() {
        for (int type : new int[] {1, 2}) { // nine scenes, six scenes
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fragment_Activity.class)
                    .putExtra("type", type);
            ActivityController<Fragment_Activity> ctl =
                    Robolectric.buildActivity(Fragment_Activity.class, intent).create().start();
            ctl.get().btn_g.performClick();
            Host.idle();
            assertTrue(ctl.get().isFinishing());
            ctl.destroy();
        }
    }

    @Test
    public void controlAllSendsToEveryConnectedLampOnlyWhenThereAreSome() {
        ActivityController<Main2Activity> listCtl = open(1);
        Main2Activity list = listCtl.get();
        list.findViewById(R.id.btn_controlAll).performClick();
        // With no lamp connected, the control-all button starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());

        FakeLamp a = connect(A1, 1), b = connect(A2, 1);
        list.findViewById(R.id.btn_controlAll).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("all", intent.getStringExtra("Action"));
        ActivityController<Fragment_Activity> ctl = screen(listCtl, intent);
        Fragment_Activity control = ctl.get();
        View wheel = control.findViewById(R.id.cpv);
        // The wheel must be laid out before tapCyan can place its touch, and lamp b must already
        // have the screen's first frame.
        Host.await(() -> wheel.getWidth() > 0 && "FA 01 FF 00 00 00 00".equals(b.lastFrame()));
        tapCyan(wheel);
        Host.await(() -> "FA 01 00 FF FF 00 00".equals(a.lastFrame())
                && "FA 01 00 FF FF 00 00".equals(b.lastFrame()));
        control.btn_g.performClick();
        Host.idle();
        control.scene_fragment.getView().findViewById(R.id.buttonScene3Id).performClick();
        // With control-all, the scene frame reaches every connected lamp before the click returns.
        assertEquals("FA 04 03 00 00 00 00", a.lastFrame());
        assertEquals("FA 04 03 00 00 00 00", b.lastFrame());
        ctl.pause().stop().destroy();
    }
}
