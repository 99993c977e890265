/*
 * Setup screen that lets the user open the picture guide or go straight to the control screen. It
 * reads the language kept on MyApplication to pick a Spanish or French background, and each button
 * starts its target screen and then finishes this one.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.gallador.rgb.R;

public class SetupActivity extends Activity implements OnClickListener{

	Button btn_control,btn_show;
	String language="";
	MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);
	
		btn_control = (Button)findViewById(R.id.btn_control);
		btn_show = (Button)findViewById(R.id.btn_show);
		
		btn_show.setOnClickListener(this);
		btn_control.setOnClickListener(this);
		 application=(MyApplication) getApplication();
		language = application.language;
		// Only "es" and "fr" change the background; any other code keeps the image set in the
		// layout.
		if(language.equals("es"))
		{
			View ll=findViewById(R.id.linear_setup);
			ll.setBackgroundResource(R.mipmap.set_up_es);
		}
		else if(language.equals("fr"))
		{
			View ll=findViewById(R.id.linear_setup);
			ll.setBackgroundResource(R.mipmap.set_up_fr);
		}
		
	}
	@Override
	public void onClick(View v) {
		 // Both branches finish this screen after starting the next one, so Back from there does
		 // not return here.
		 if(v.getId() == R.id.btn_show){
			 Intent intent = new Intent(this,ShowActivity.class);
				startActivity(intent);
				finish();
		}else if(v.getId() == R.id.btn_control){
			Intent intent = new Intent(this,MainActivity3.class);
			startActivity(intent);
			finish();
		}
	}
}
