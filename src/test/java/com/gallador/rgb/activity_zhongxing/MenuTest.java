/*
 * Checks the menu screen and the screens it reaches, reading each entry's click back as the intent
 * it starts. Backgrounds are compared with the mipmap resource they were created from. Runs with
 * language qualifiers check that Spanish and French resources replace the default images and
 * labels. Help topics are followed from the list screen into Help2Activity, whose image depends on
 * the action string of its intent.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Clicks the view and returns the next intent the activity started, or null if none. Each call
     * takes that intent off Robolectric's queue, so clicks are read back one at a time, in order.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Resource id that the view's background drawable was created from.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void menuShowsVersionAndOpensEachEntry() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) menu.findViewById(R.id.txt_version)).getText().toString());

        // Call starts a dial intent carrying the phone number. Email wraps a mail intent in a
        // chooser, so the address is read from EXTRA_INTENT.
        Intent call = click(menu, R.id.btn_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:15555550100", call.getDataString());
        Intent email = click(menu, R.id.btn_email);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:CustomerService@company.example", mail.getDataString());
        // Help starts Help1Activity by class, while about and notice start screens chosen only by
        // their action string.
        assertEquals(Help1Activity.class.getName(), click(menu, R.id.txt_help).getComponent().getClassName());
        assertEquals("about", click(menu, R.id.txt_about).getAction());
        assertEquals("notice", click(menu, R.id.txt_legal).getAction());
        // The web and social entries start view intents with their page as data.
        assertEquals("http://www.company.example", click(menu, R.id.txt_com).getDataString());
        assertEquals(Intent.ACTION_VIEW, click(menu, R.id.btn_facebook).getAction());
        assertEquals("https://twitter.com/ExampleCompany", click(menu, R.id.btn_twitter).getDataString());
        // The back button finishes the menu.
        menu.findViewById(R.id.btn_back_new).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    @Config(qualifiers = "es")
    public void aboutAndNoticeFollowLanguage() {
        // OtherActivity picks its background from the intent action, so under es about and notice
        // use the _es images; the version text is the same as in the default language.
        Activity about = Robolectric.buildActivity(OtherActivity.class, new Intent("about")).setup().get();
        assertEquals(R.mipmap.about_es, background(about, R.id.linear));
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        Activity notice = Robolectric.buildActivity(OtherActivity.class, new Intent("notice")).setup().get();
        assertEquals(R.mipmap.notice_es, background(notice, R.id.linear));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(((Button) menu.findViewById(R.id.btn_call)).getText().toString().startsWith("Llamar"));
    }

    @Test
    public void helpTopicsOpenTheirImages() {
        Help1Activity help = Robolectric.buildActivity(Help1Activity.class).setup().get();
        // Topic i starts the action "how_" + (i + 1), and a Help2Activity built from that intent
        // shows images[i]; topic 5 uses how_5_3.
        int[] topics = {R.id.how_1, R.id.how_2, R.id.how_3, R.id.how_4, R.id.how_5, R.id.how_6, R.id.how_7};
        int[] images = {R.mipmap.how_1, R.mipmap.how_2, R.mipmap.how_3, R.mipmap.how_4, R.mipmap.how_5_3,
                R.mipmap.how_6, R.mipmap.how_7};
        for (int i = 0; i < topics.length; i++) {
            Intent topic = click(help, topics[i]);
            assertEquals("how_" + (i + 1), topic.getAction());
            Activity page = Robolectric.buildActivity(Help2Activity.class, topic).setup().get();
            assertEquals(images[i], background(page, R.id.linear));
        }
        // A help page offers the same call, email and menu entries as the menu, and its back
        // button finishes it.
        Activity page = Robolectric.buildActivity(Help2Activity.class, new Intent("how_2")).setup().get();
        assertEquals(Intent.ACTION_DIAL, click(page, R.id.btn_call).getAction());
        assertEquals(Intent.ACTION_CHOOSER, click(page, R.id.btn_email).getAction());
        assertEquals(MenuActivity.class.getName(), click(page, R.id.btn_menu).getComponent().getClassName());
        page.findViewById(R.id.btn_back_new).performClick();
        assertTrue(page.isFinishing());
        assertEquals(MenuActivity.class.getName(), click(help, R.id.btn_menu).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchHelpImages() {
        // Under fr, topic 5 shows how_fr5 in place of the default image.
        Activity page = Robolectric.buildActivity(Help2Activity.class, new Intent("how_5")).setup().get();
        assertEquals(R.mipmap.how_fr5, background(page, R.id.linear));
    }
}
