/*
 * Walks through the app once. It starts the activity from the package's launch intent, taps
 * btn_control, builds the MainActivity3 screen that tap asked for, and feeds it six one-second
 * rounds of lamp adverts. Host turns Bluetooth on and runs the main looper between steps. The two
 * print methods walk each window's view tree depth first.
 */
package com.gallador.rgb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.activity_zhongxing.MainActivity3;
import com.gallador.rgb.lamp.FakeLamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the app from its manifest under Robolectric with one stand-in lamp
 * advertising, and prints what the screens show (lines starting "screen>"). Not part of the test
 * suite (surefire runs *Test classes); run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws ClassNotFoundException {
        Host.bluetoothOn();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gallador.rgb");
        // The activity class is looked up by name from the launch intent, hence
        // ClassNotFoundException. setup takes the activity to resumed and visible.
        Activity setup = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Host.idle();
        print(setup);

        FakeLamp lamp = new FakeLamp("AA:BB:CC:DD:EE:01", 1, "1234");
        setup.findViewById(R.id.btn_control).performClick();
        System.out.println("screen> (tapped Control)");
        // Robolectric only records the intent the tap started, so the next activity is built from
        // that intent here.
        Activity picker = Robolectric.buildActivity(MainActivity3.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        // Each round advertises once, then moves the looper clock a second, so delayed work posted
        // by the screen runs as it would in real time.
        for (int second = 0; second < 6; second++) {
            lamp.advertise();
            Host.advance(1000);
        }
        print(picker);
    }

    private static void print(Activity activity) {
        System.out.println("screen> " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("screen>" + indent + view.getClass().getSimpleName() + " \""
                    + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println("screen>" + indent + "image " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
