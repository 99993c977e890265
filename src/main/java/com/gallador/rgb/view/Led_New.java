package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.gallador.rgb.Interface.Led_newOnClicklistener;
import com.gallador.rgb.R;

/**
 * One lamp slot of the list: Led's name and picture plus the lock and clock icons of led_view.
 * Every tap goes to the listener with the slot's id and address.
 */
public class Led_New extends Led implements View.OnClickListener, View.OnLongClickListener {
    /**
     * 0 empty, 1 connected, 2 dropped (set by the list).
     */
    public int status;
    int led_id;
    String address = "";
    String name = "";
    byte[] rgb;
    ImageView ima_lock, ima_clock;
    Led_newOnClicklistener listener;

    public Led_New(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Led_New(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Led_New(Context context) {
        super(context);
        init();
    }

    private void init() {
        ima_lock = (ImageView) findViewById(R.id.led_lock);
        ima_clock = (ImageView) findViewById(R.id.led_clock);
        // ima_view, txt_name, psw and bitmap are fields of Led.
        ima_view.setOnClickListener(this);
        ima_view.setOnLongClickListener(this);
        ima_lock.setOnClickListener(this);
        ima_clock.setOnClickListener(this);
        // Replaces Led's dialog listener on the name.
        txt_name.setOnClickListener(this);
    }

    public void setListener(Led_newOnClicklistener listener) {
        this.listener = listener;
    }

    public int getLed_id() {
        return led_id;
    }

    public void setLed_id(int led_id) {
        this.led_id = led_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Keeps the stored name and the shown text in step; clean relies on it to blank the label.
        txt_name.setText(name);
    }

    public void setRgb(byte[] rgb) {
        this.rgb = rgb;
    }

    /**
     * A new picture also drops the cached bitmap, so the next tint starts from it.
     */
    public void setImageView(int resId) {
        ima_view.setImageResource(resId);
        bitmap = null;
    }

    public void setImageBitmap(Bitmap bm) {
        ima_view.setImageBitmap(bm);
    }

    public void setAlarm(int resId) {
        ima_clock.setImageResource(resId);
    }

    public void setlock(int resId) {
        ima_lock.setImageResource(resId);
    }

    public void setGone() {
        ima_clock.setVisibility(View.GONE);
    }

    /**
     * Back to an empty slot showing that picture.
     */
    public void clean(int resId) {
        // Every field a tap or long press hands to the listener goes back to its empty value.
        led_id = 0;
        address = "";
        setName("");
        psw = "";
        rgb = null;
        status = 0;
        ima_clock.setImageResource(R.mipmap.light_clock);
        // Last, so the cached bitmap is dropped after the slot is reset.
        setImageView(resId);
    }

    @Override
    public void onClick(View v) {
        if (v == ima_view) {
            // setListener must have been called before the first tap or long press.
            listener.logoonClick(led_id, address);
        } else if (v == ima_lock) {
            listener.LockonClick(led_id, address);
        } else if (v == ima_clock) {
            listener.AlarmonClick(led_id, address);
        } else if (v == txt_name) {
            // A tap on the name goes here rather than to Led's own dialog, since init replaced
            // that listener.
            listener.txt_onClick(led_id, address);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // rgb stays null until setRgb, and clean sets it back to null, so the listener gets null
        // for an empty slot.
        listener.logoonLongClick(led_id, address, name, rgb);
        return true;
    }
}
