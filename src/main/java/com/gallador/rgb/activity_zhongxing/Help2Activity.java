/*
 * Shows one help topic as a full-screen background picture, chosen from the intent action set by
 * Help1Activity and from the application's language. It has the same call, email, menu and back
 * buttons as the topic list, with the same language-dependent labels. All setup happens in
 * onCreate, and the buttons are handled by a single click listener.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gallador.rgb.R;

public class Help2Activity extends Activity implements View.OnClickListener {


	LinearLayout linear;
	Button btn_email, btn_call;
	ImageButton btn_back_new;
	ImageButton btn_menu;
	MyApplication application;
	String language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help2);

		btn_email = (Button) findViewById(R.id.btn_email);
		btn_call = (Button) findViewById(R.id.btn_call);

		// The action is the topic key set by Help1Activity, one of "how_1" to "how_7". It is read
		// once here and drives the background switch below.
		String action = getIntent().getAction();
		linear = (LinearLayout) findViewById(R.id.linear);
		btn_menu = (ImageButton) findViewById(R.id.btn_menu);
		application = (MyApplication) getApplication();
		language = application.language;
		btn_menu.setOnClickListener(this);
		btn_back_new = (ImageButton)findViewById(R.id.btn_back_new);
		btn_back_new.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_email.setOnClickListener(this);

		// The English labels come first, and the "es" or "fr" branch overwrites them. These
		// strings mirror Help1Activity's labels, with the line break placed slightly differently.
		btn_call.setText(Html.fromHtml(" <b>Call </b>Customer Service <Br />8:00am-5:00pm CST"));
		btn_email.setText(Html.fromHtml(" <b>Email</b> Customer Service"));
		if (language.equals("es")) {
			btn_call.setText(Html.fromHtml("<b>Llamar </b>a Atención al cliente<Br /> 8:00am - 5:00pm C"));
			btn_email.setText(Html.fromHtml("<b>Correo electrónico </b><Br />Atención al cliente"));
		} else if (language.equals("fr")) {
			btn_call.setText(Html.fromHtml("  <b>Appeler</b> le service à la <Br />clientèle 8h00 à 17h00 HNC"));
			btn_email.setText(Html.fromHtml(" <b>Envoyer un courriel</b><Br /> au service à la clientèle"));
		}

		// Each case first sets the English picture, then replaces it for "es" or "fr". For
		// example, action "how_3" with language "fr" ends with how_fr3, and with language "de" it
		// keeps how_3. An action that matches no case leaves the background the layout gives.
		switch (action) {
			case "how_1":
				linear.setBackgroundResource(R.mipmap.how_1);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es1);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr1);
				break;

			case "how_2":
				linear.setBackgroundResource(R.mipmap.how_2);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es2);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr2);
				break;

			case "how_3":
				linear.setBackgroundResource(R.mipmap.how_3);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es3);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr3);
				break;

			case "how_4":
				linear.setBackgroundResource(R.mipmap.how_4);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es4);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr4);
				break;

			case "how_5":
				// Unlike the other cases, the English picture for this topic is the how_5_3
				// resource, not how_5.
				linear.setBackgroundResource(R.mipmap.how_5_3);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es5);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr5);
				break;

			case "how_6":
				linear.setBackgroundResource(R.mipmap.how_6);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es6);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr6);
				break;

			case "how_7":
				linear.setBackgroundResource(R.mipmap.how_7);
				if (language.equals("es"))
					linear.setBackgroundResource(R.mipmap.how_es7);
				else if (language.equals("fr"))
					linear.setBackgroundResource(R.mipmap.how_fr7);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// There are no topic buttons here. Only the contact, menu and back buttons reach this
		// switch, and each behaves as in Help1Activity.
		switch (view.getId()) {

			case R.id.btn_call:
				call("15555550100");
				break;


			case R.id.btn_email:
				Uri uri = Uri.parse("mailto:support@shop.example");
				Intent intent_email = new Intent(Intent.ACTION_SENDTO, uri);
				// The chooser title comes from a string resource, and the subject and body extras
				// are empty, as on the topic list screen.
				String email_App = getResources().getString(R.string.email_App);
				intent_email.putExtra(Intent.EXTRA_SUBJECT, "");// 主题
				intent_email.putExtra(Intent.EXTRA_TEXT, "");// body

				startActivity(Intent.createChooser(intent_email, email_App));
				break;


			case R.id.btn_menu:
				Intent menuIntent = new Intent(this, MenuActivity.class);
				startActivity(menuIntent);
				break;

			case R.id.btn_back_new:
				// Closing returns to the previous activity, normally the topic list that launched
				// this one.
				finish();
				break;

		}
	}

	/**
	 * This opens the dialer with the number filled in, in a new task, without placing the call.
	 */
	private void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
