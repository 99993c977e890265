package com.gallador.rgb.util;

import java.util.Arrays;

/**
 * Reads a BLE advert made of length-type-data structures.
 */
public class ParseLeAdvData {

    /**
     * Returns the data of the first structure of that type (9 is the complete local name), or an
     * empty array when there is none. Stops at a zero length or a structure that runs past the
     * end.
     */
    public static byte[] adv_report_parse(short type, byte[] adv) {
        int i = 0;
        while (i < adv.length) {
            int len = adv[i] & 0xff;
            // A structure covers bytes i to i + len, so i + len must still be an index; a cut-off
            // last structure ends the scan like a zero length does.
            if (len == 0 || i + len >= adv.length) {
                break;
            }
            if ((adv[i + 1] & 0xff) == type) {
                // len counts the type byte and the data, so the data runs from i + 2 to i + len.
                return Arrays.copyOfRange(adv, i + 2, i + 1 + len);
            }
            i += len + 1;
        }
        return new byte[0];
    }
}
