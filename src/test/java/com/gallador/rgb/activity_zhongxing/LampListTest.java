package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampList.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.gallador.rgb.Host;
import com.gallador.rgb.R;
import com.gallador.rgb.lamp.FakeLamp;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.Led_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LampListTest {

    @Test
    public void knownLampConnectsAndShowsItsColourOthersLockedOrLeftOut() {
        Main2Activity list = open(1).get();
        assertEquals("String Lights", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
        FakeLamp lamp = connect(A1, 1);
        assertTrue(lamp.isConnected());
        FakeLamp locked = new FakeLamp(A2, 1, "9999");
        locked.advertise();
        new FakeLamp("AA:BB:CC:DD:EE:03", 2, "1234").advertise();
        Host.idle();

        Led_New first = slot(list, 0, 0);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(A1, first.getAddress());
        assertEquals("Light", first.getName());
        Host.await(() -> tinted(first)); // at the lamp's next report, after a heartbeat
        assertArrayEquals(lamp.state, LeService.ledinfo.get(first.getLed_id()).getRgb());
        Led_New second = slot(list, 0, 1);
        assertEquals(A2, second.getAddress());
        assertEquals(100, second.getLed_id());
        assertFalse(locked.isConnected());
        assertEquals(View.GONE, slot(list, 0, 2).getVisibility());
    }
}
