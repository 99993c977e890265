/*
 * Robolectric tests of two helpers. ViewPosRecord keeps a current and a backup set of four edges,
 * read and written by name or as an array. MyEditTextChangeListener caps an EditText at 20
 * characters, here all one-byte ASCII.
 */
package com.gallador.rgb.util;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void viewPosRecordKeepsCurrentAndBackupEdges() {
        // The constructor values become the current edges, and setCurrent("left", 10) replaces the
        // first of them. The backup "top" is the second value, 6, and the unknown name "middle"
        // reads 0. A two-element array is ignored. getCurrent hands out a copy, so writing 99 into
        // it leaves left at 10.
        ViewPosRecord record = new ViewPosRecord(1, 2, 3, 4);
        record.setCurrent("left", 10);
        record.setBackup(new int[]{5, 6, 7, 8});
        assertArrayEquals(new int[]{10, 2, 3, 4}, record.getCurrent());
        assertEquals(6, record.getBackup("top"));
        assertEquals(0, record.getCurrent("middle"));
        record.setCurrent(new int[]{1, 1});
        assertArrayEquals(new int[]{10, 2, 3, 4}, record.getCurrent());
        record.getCurrent()[0] = 99;
        assertEquals(10, record.getCurrent("left"));
    }

    @Test
    public void editTextIsTrimmedPast20Bytes() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new MyEditTextChangeListener(edit));
        // Twenty characters are kept whole, but a twenty-first appended one is cut off again.
        edit.setText("12345678901234567890");
        assertEquals(20, edit.getText().length());
        edit.append("x");
        assertEquals("12345678901234567890", edit.getText().toString());

        // "abc" plus a 20000-character paste ends as "abc" and 17 y's, 20 characters in all.
        StringBuilder paste = new StringBuilder();
        for (int i = 0; i < 20000; i++) {
            paste.append('y');
        }
        edit.setText("abc");
        edit.append(paste); // trimmed in one go, not a character a nested call
        assertEquals("abcyyyyyyyyyyyyyyyyy", edit.getText().toString());
    }
}
