/*
 * Shows a help menu of seven topic buttons plus call, email, menu and back buttons, with
 * contact-button labels chosen from the application's language setting. A topic click opens
 * Help2Activity and passes the topic as the intent action string; Help2Activity uses that string
 * to pick its picture. The call and email buttons hand off to the system dialer and to a chooser
 * of mail apps. The menu button opens MenuActivity, and the back button closes this screen.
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

import com.gallador.rgb.R;

public class Help1Activity extends Activity implements View.OnClickListener {


	Button how_1;
	Button how_2;
	Button how_3;
	Button how_4;
	Button how_5;
	Button how_6;
	Button how_7;
	Button btn_email;
	Button btn_call;
	ImageButton btn_back_new;
	ImageButton btn_menu;
	MyApplication application;
	/**
	 * Copied once from MyApplication in onCreate. The values "es" and "fr" replace the
	 * contact-button labels; any other value keeps the English labels.
	 */
	String language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help1);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_call = (Button) findViewById(R.id.btn_call);

		how_1 = (Button) findViewById(R.id.how_1);
		how_2 = (Button) findViewById(R.id.how_2);
		how_3 = (Button) findViewById(R.id.how_3);
		how_4 = (Button) findViewById(R.id.how_4);
		how_5 = (Button) findViewById(R.id.how_5);
		how_6 = (Button) findViewById(R.id.how_6);
		how_7 = (Button) findViewById(R.id.how_7);
		btn_back_new = (ImageButton)findViewById(R.id.btn_back_new);
		// The English labels are set first as the default. The language branch below overwrites
		// them only for "es" or "fr".
		btn_call.setText(Html.fromHtml(" <b>Call </b>Customer Service <Br />8:00am-5:00pm CST"));
		btn_email.setText(Html.fromHtml(" <b>Email</b> Customer Service"));

		how_7.setOnClickListener(this);
		how_6.setOnClickListener(this);
		how_5.setOnClickListener(this);
		how_4.setOnClickListener(this);
		how_3.setOnClickListener(this);
		how_2.setOnClickListener(this);
		how_1.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_back_new.setOnClickListener(this);

		btn_menu = (ImageButton) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);

		// The language is read only here, so a language change made elsewhere shows up only when
		// this activity is created again.
		application = (MyApplication) getApplication();
		language = application.language;
		if (language.equals("es")) {
			btn_call.setText(Html.fromHtml("<b>Llamar </b>a Atención al cliente <Br />8:00am - 5:00pm C"));
			btn_email.setText(Html.fromHtml("<b>Correo electrónico </b><Br />Atención al cliente"));
		} else if (language.equals("fr")) {
			btn_call.setText(Html.fromHtml("  <b>Appeler</b> le service à la <Br />clientèle 8h00 à 17h00 HNC"));
			btn_email.setText(Html.fromHtml(" <b>Envoyer un courriel</b> <Br />au service à la clientèle"));
		}


	}

	@Override
	public void onClick(View view) {
		// The intent is built on every click, but only the how_N cases start it. Each action
		// string must match a case label in Help2Activity's switch, or that screen keeps its
		// layout's background.
		Intent intent = new Intent(this, Help2Activity.class);
		switch (view.getId()) {
			case R.id.how_1:
				intent.setAction("how_1");
				startActivity(intent);
				break;
			case R.id.how_2:
				intent.setAction("how_2");
				startActivity(intent);
				break;

			case R.id.how_3:
				intent.setAction("how_3");
				startActivity(intent);
				break;

			case R.id.how_4:
				intent.setAction("how_4");
				startActivity(intent);
				break;
			case R.id.how_5:
				intent.setAction("how_5");
				startActivity(intent);
				break;

			case R.id.how_6:
				intent.setAction("how_6");
				startActivity(intent);
				break;

			case R.id.how_7:
				intent.setAction("how_7");
				startActivity(intent);
				break;

			case R.id.btn_call:
				// The call and email cases use the same number, address and chooser setup as
				// Help2Activity, so a change to the contact details must be made in both files.
				call("15555550100");
				break;

			case R.id.btn_email:
				Uri uri = Uri.parse("mailto:support@shop.example");
				Intent intent_email = new Intent(Intent.ACTION_SENDTO, uri);
				// The chooser's title comes from a string resource, so it follows the device
				// locale rather than the language field.
				String email_App = getResources().getString(R.string.email_App);
				// Subject and body are deliberately left empty.
				intent_email.putExtra(Intent.EXTRA_SUBJECT, "");// 主题
				intent_email.putExtra(Intent.EXTRA_TEXT, "");// body

				// ACTION_SENDTO with a mailto URI offers only apps that handle that scheme. The
				// chooser lets the user pick among them each time.
				startActivity(Intent.createChooser(intent_email, email_App));
				break;

			case R.id.btn_menu:
				// MenuActivity is started on top, and this screen stays on the back stack beneath
				// it.
				Intent menuIntent = new Intent(this, MenuActivity.class);
				startActivity(menuIntent);
				break;

			case R.id.btn_back_new:
				// Closing returns to whichever activity started this one.
				finish();
				break;


		}
	}


	/**
	 * ACTION_DIAL opens the dialer with the number already filled in but does not place the call.
	 * FLAG_ACTIVITY_NEW_TASK launches the dialer in its own task.
	 */
	private void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


}
