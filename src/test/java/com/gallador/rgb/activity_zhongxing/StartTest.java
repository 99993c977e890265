/*
 * Checks that the setup screen starts, that the application's mLeService field is set once pending
 * main looper work has run, and that both choice buttons show. A Spanish run checks that the setup
 * background is swapped for its Spanish image.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsBindsServiceAndShowsChoices() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // mLeService is read only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.mLeService);
        assertEquals(View.VISIBLE, ((Button) activity.findViewById(R.id.btn_control)).getVisibility());
        assertEquals(View.VISIBLE, ((Button) activity.findViewById(R.id.btn_show)).getVisibility());
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishSwapsBackground() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Under es the setup layout's background is created from set_up_es.
        assertEquals(R.mipmap.set_up_es,
                shadowOf(activity.findViewById(R.id.linear_setup).getBackground()).getCreatedFromResId());
    }
}
