/*
 * Shows one full-screen image page, chosen by the launching intent's action, with a version label
 * and two buttons. onCreate reads the language from MyApplication. For each of the nine known
 * actions, it sets the default image, then swaps in the Spanish or French variant when the
 * language is "es" or "fr". An unknown action leaves the background as the layout sets it. The
 * version label shows the package's versionName, and the buttons open MenuActivity or close this
 * page.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class OtherActivity extends Activity implements View.OnClickListener {
    ImageView btn_menu;
    ImageView btn_back_new;
    RelativeLayout linear;
    TextView txt_version;
    MyApplication application;
    String language="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which is the order the platform
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 直接设置为没有标题
        setContentView(R.layout.activity_other);
        // Switching on a String dereferences it, so an intent with no action throws
        // NullPointerException at the switch.
        String action=getIntent().getAction();
        linear=(RelativeLayout)findViewById(R.id.linear);
        txt_version=(TextView)findViewById(R.id.txt_version);
        application=(MyApplication)getApplication();
        // The language is copied once, so a later change to the application field does not affect
        // this page.
        language=application.language;
        txt_version.setText("Version"+" "+getVersionName(OtherActivity.this));
        switch (action)
        {
            // Each case follows the same pattern: set the default image first, then replace it
            // only for "es" or "fr", so every other language keeps the default.
            case "how_1":
                linear.setBackgroundResource(R.mipmap.how_1);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es1);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr1);
                }

                break;
            case "how_2":
                linear.setBackgroundResource(R.mipmap.how_2);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es2);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr2);
                }
                break;
            case "how_3":
                linear.setBackgroundResource(R.mipmap.how_3);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es3);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr3);
                }
                break;
            case "how_4":
                linear.setBackgroundResource(R.mipmap.how_4);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es4);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr4);
                }
                break;
            case "how_5":
                linear.setBackgroundResource(R.mipmap.how_5);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es5);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr5);
                }
                break;
            case "how_6":
                linear.setBackgroundResource(R.mipmap.how_6);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es6);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr6);
                }
                break;
            case "how_7":
                linear.setBackgroundResource(R.mipmap.how_7);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.how_es7);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.how_fr7);
                }
                break;
            case "notice":
                linear.setBackgroundResource(R.mipmap.notice);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.notice_es);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.notice_fr);
                }
                break;
            case "about":
                linear.setBackgroundResource(R.mipmap.about);
                if(language.equals("es"))
                {
                    linear.setBackgroundResource(R.mipmap.about_es);
                }
                else if(language.equals("fr"))
                {
                    linear.setBackgroundResource(R.mipmap.about_fr);
                }
                break;
        }

        btn_menu=(ImageView)findViewById(R.id.btn_menu);
        btn_back_new=(ImageView)findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The menu button opens MenuActivity on top and leaves this page in the back stack. The
        // back button finishes this page.
        switch (v.getId())
        {
            case R.id.btn_menu:
                Intent intent2 = new Intent(OtherActivity.this, MenuActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_back_new:
                finish();
                break;
        }
    }

    /**
     * 获取包信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

}
