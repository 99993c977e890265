/*
 * A compound view that inflates led_view into itself and exposes its name TextView and image view;
 * all three constructors run the same init(). Tapping the name shows the dialog passed to
 * setDialog and does nothing until one is set. The view also carries a password string (empty by
 * default) and a bitmap for callers, and setTextTag stores an address as the name view's tag.
 */
package com.gallador.rgb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class Led extends LinearLayout
{
    private Context context;
    public TextView txt_name;
    public ImageView ima_view;
    Dialog dialog;
    Bitmap bitmap;
    String psw = "";

    public Led(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public Led(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        init(context);
    }

    public Led(Context context)
    {
        super(context);
        init(context);
    }
    
    public void setPsw(String psw){
    	this.psw = psw;
    }
    
    public String getPsw(){
    	return psw;
    }

    private void init(Context ctx)
    {
        context = ctx;
        // Inflating with this as root attaches led_view's children to this LinearLayout, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.led_view, this);
        txt_name = (TextView) findViewById(R.id.led_name);
        ima_view = (ImageView) findViewById(R.id.led_on);
        txt_name.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (dialog != null)
                {
                    dialog.show();
                }
            }
        });
    }

    public void setText(String name)
    {
        if (txt_name != null)
        {
            txt_name.setText(name);
        }
    }

    public void setText(int id)
    {
        if (txt_name != null)
        {
            txt_name.setText(id);
        }
    }

    /**
     * Sets the image view's background, not its image source.
     */
    public void setLedColor(Drawable draw)
    {
        if (ima_view != null)
        {
            ima_view.setBackground(draw);
        }
    }

    public void setDialog(Dialog dialog)
    {
        this.dialog = dialog;
    }
    public TextView getTextView(){
        return txt_name;
    }

    public void setTextTag( String address){
        txt_name.setTag(address);
    }
    public ImageView getImageView(){
        return ima_view;
    }
    public void setBitmap(Bitmap bitmap){
        this.bitmap=bitmap;
    }
    public Bitmap getBitmap(){
        return bitmap;
    }


}
