/*
 * Callback for reporting an alarm request with a list position, an attribute, an address and a
 * byte array.
 */
package com.gallador.rgb.Interface;

public  interface Alarm_Listener {
    // 子传父
    void setAlarm(int position,String attr,String address,byte[] barr);

}
