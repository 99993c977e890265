/*
 * Robolectric tests of the tour screen. From the setup screen, the show button starts
 * ShowActivity, whose pager has five pages and moves on with the next button. Next on the last
 * page starts the type picker (MainActivity3) and finishes the tour, and back on the first page
 * starts the setup screen again. A run under the fr qualifier checks the first page's image. Each
 * getNextStartedActivity call takes the intent it returns off the shadow's queue, so a later null
 * means nothing new was started.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    @Test
    public void showOpensTourAndNextOnLastPageOpensTypePicker() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_show).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), started.getComponent().getClassName());

        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, started).setup().get();
        ViewPager pager = show.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // Four clicks move from page 0 to page 4, the last of five, and the null check below shows
        // that none of them started an activity.
        for (int i = 0; i < 4; i++) {
            show.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(4, pager.getCurrentItem());
        assertNull(shadowOf(show).getNextStartedActivity());
        // Only this fifth click, made on the last page, starts the picker and finishes the tour.
        show.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity3.class.getName(),
                shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());
    }

    @Test
    public void backOnFirstPageReturnsToSetup() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        // Next then back returns to page 0 without starting anything; only a second back, made on
        // page 0, starts SetupActivity.
        show.findViewById(R.id.btn_next).performClick();
        show.findViewById(R.id.btn_back).performClick();
        assertNull(shadowOf(show).getNextStartedActivity());
        show.findViewById(R.id.btn_back).performClick();
        assertEquals(SetupActivity.class.getName(),
                shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchTourShowsFrenchTips() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        ViewPager pager = show.findViewById(R.id.viewpager);
        // The pager's child 0 is taken as the first page's ImageView, and under the fr qualifier
        // its background must come from the tip_fr_1 mipmap.
        ImageView first = (ImageView) pager.getChildAt(0);
        assertEquals(R.mipmap.tip_fr_1, shadowOf(first.getBackground()).getCreatedFromResId());
    }
}
