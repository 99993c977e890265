/*
 * Menu screen that opens help, about and legal pages, the company site and social pages, and
 * customer-service call and email actions. onCreate wires each view to onClick and shows the app's
 * version name. It also sets the call and email labels in English, then replaces them with Spanish
 * or French text when the language code from MyApplication is "es" or "fr". onClick picks the
 * action by view id.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;

	public class MenuActivity extends Activity implements View.OnClickListener{
		ImageView btn_back_new;
		TextView txt_about;
		TextView txt_help;
		TextView txt_version;
		ImageView btn_menu;
		ImageButton btn_facebook;
		ImageButton btn_twitter;
		MyApplication application;
		Button btn_call;
		Button btn_email;
		TextView txt_legal;
		TextView txt_com;
		/**
		 * Language code copied from MyApplication in onCreate.
		 */
		String language="";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Called after super.onCreate but before setContentView, which the framework requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_menu);
			btn_menu=(ImageView)findViewById(R.id.btn_menu);
			btn_back_new=(ImageView)findViewById(R.id.btn_back_new);
			txt_about=(TextView)findViewById(R.id.txt_about);
			txt_help=(TextView)findViewById(R.id.txt_help);
			txt_version=(TextView)findViewById(R.id.txt_version);
			btn_facebook=(ImageButton)findViewById(R.id.btn_facebook);
			btn_twitter=(ImageButton)findViewById(R.id.btn_twitter);
			txt_legal=(TextView)findViewById(R.id.txt_legal);
			txt_com=(TextView)findViewById(R.id.txt_com);
			btn_email=(Button) findViewById(R.id.btn_email);
			btn_call=(Button) findViewById(R.id.btn_call);
			btn_back_new.setOnClickListener(this);
			btn_call.setOnClickListener(this);
			txt_about.setOnClickListener(this);
			txt_help.setOnClickListener(this);
			txt_legal.setOnClickListener(this);
			txt_com.setOnClickListener(this);
			btn_email.setOnClickListener(this);
			application = (MyApplication) getApplication();
			language=application.language;
			txt_version.setText("Version " +getVersionName(this));
			btn_facebook.setOnClickListener(this);
			btn_twitter.setOnClickListener(this);
			btn_menu.setOnClickListener(this);
			// The labels are HTML so that the verb is bold and <Br /> breaks the line.
			btn_call.setText(Html.fromHtml(" <b>Call </b>Customer Service <Br />8:00am-5:00pm CST" ));
			btn_email.setText(Html.fromHtml(" <b>Email</b> Customer Service" ));
			if (language.equals("es")) {
				btn_call.setText(Html.fromHtml("<b>Llamar </b>a Atención al cliente<Br /> 8:00am - 5:00pm C" ));
				btn_email.setText(Html.fromHtml("<b>Correo electrónico </b><Br />Atención al cliente" ));
			}else if (language.equals("fr")) {
				btn_call.setText(Html.fromHtml("  <b>Appeler</b> le service à la<Br /> clientèle 8h00 à 17h00 HNC" ));
				btn_email.setText(Html.fromHtml(" <b>Envoyer un courriel</b> <Br />au service à la clientèle" ));

			}

		}
		@Override
		public void onClick(View v) {
			// Used only by the about and legal cases, which tell OtherActivity which page to show
			// through the intent's action string.
			Intent intent=new Intent(MenuActivity.this, OtherActivity.class);
			switch(v.getId()){


				//打开系统拨打电话界面
				case R.id.btn_call:

					call("15555550100");

					break;
				case R.id.btn_email:
					// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
					// chooser title comes from R.string.email_App, and the subject and body start
					// empty.
					Uri uri=Uri.parse("mailto:"+"CustomerService@company.example");
					Intent intent_email=new Intent(Intent.ACTION_SENDTO,uri);
					String email_App=getResources().getString(R.string.email_App);
					intent_email.putExtra(Intent.EXTRA_SUBJECT,"");
					intent_email.putExtra(Intent.EXTRA_TEXT,"");
					startActivity(Intent.createChooser(intent_email,email_App));

					break;

				case R.id.txt_help:
					Intent intent1 = new Intent(this, Help1Activity.class);
					startActivity(intent1);
					break;

				case R.id.txt_about:
					intent.setAction("about");
					startActivity(intent);
					break;

				case R.id.txt_legal:
					intent.setAction("notice");
					startActivity(intent);
					break;
				case R.id.txt_com:
					Intent intent_com=new Intent();
					intent_com.setAction(Intent.ACTION_VIEW);
					// Opens the address in whichever app handles ACTION_VIEW for it, usually a
					// browser.
					Uri content_url=Uri.parse("http://www.company.example");
					intent_com.setData(content_url);
					startActivity(intent_com);
					break;


				case R.id.btn_facebook:
					Intent intent_facebook=new Intent();
					intent_facebook.setAction(Intent.ACTION_VIEW);
					Uri iuri_facebook=Uri.parse("https://www.facebook.com/ExampleCompany");
					intent_facebook.setData(iuri_facebook);
					startActivity(intent_facebook);
					break;

				case R.id.btn_twitter:
					Intent intent_twitter=new Intent();
					intent_twitter.setAction(Intent.ACTION_VIEW);
					Uri iuri_twitter=Uri.parse("https://twitter.com/ExampleCompany");
					intent_twitter.setData(iuri_twitter);
					startActivity(intent_twitter);
					break;

				case R.id.btn_menu:
					// Starts another instance of this same menu on top of the current one.
					Intent intent2 = new Intent(MenuActivity.this, MenuActivity.class);
					startActivity(intent2);
					break;

				case R.id.btn_back_new:
					finish();
					break;
				default:
					break;
			}

		}


		/**
		 * ACTION_DIAL only fills in the number in the dialer, so no call permission is needed;
		 * FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
		 */
		private void call(String phone) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		/**
		 * Both version getters read from getPackageInfo, which returns null when the lookup fails,
		 * so dereferencing that result throws NullPointerException.
		 */
		public static String getVersionName(Context context) {
			return getPackageInfo(context).versionName;
		}

		public static int getVersionCode(Context context) {
			return getPackageInfo(context).versionCode;
		}

		/**
		 * Looks up this app's own package; GET_CONFIGURATIONS only adds configuration data, which
		 * the version getters do not read. Any exception is printed and null is returned.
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



	}
