/*
 * Click callbacks keyed by list position and address. Only the long-click variant also carries an
 * attribute string and a byte array.
 */
package com.gallador.rgb.Interface;

public interface Led_newOnClicklistener {
    //每个方法的参数
    //第一个为int 类型的位置，
    // 还有一个String类型的数据


    void logoonClick(int position, String address);
    void logoonLongClick(int position,String address,String attr,byte[] barr);

    void LockonClick(int position,String address);
    void AlarmonClick(int position,String address);
    void txt_onClick(int position,String address);
}
