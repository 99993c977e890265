/*
 * Callback contract for per-item actions, each keyed by list position and address. Some methods
 * also carry a Led_New item, and sendPsw passes a password string along with one.
 */
package com.gallador.rgb.Interface;

import com.gallador.rgb.view.Led_New;

public  interface Fragment_listener {
    // 子传父
    void  sendOnOffAllLight(int position, String address);

    void  sendOnOffOneLight(int position,String address);

    void  setAlarm(int position, String  address);

    void  onLongClick(int position,String address,String attr,byte[] barr);

    void  show_menu(int position,String address, Led_New led_new);

    void  txt_changeName(final int position, final String address,final Led_New led_new);

    void  sendPsw(String psw, Led_New led_new);

}
