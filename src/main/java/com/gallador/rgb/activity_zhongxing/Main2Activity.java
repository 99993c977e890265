/*
 * Shows the lamps of one group, chosen by the "type" extra, on two swipeable pages and sends them
 * commands through the application's BLE service. Results come back as local broadcasts, which the
 * receiver routes to one of the two pages by lamp id and by which page already lists the MAC
 * address. Password and name changes work in two steps: the new value is parked in pswmap or
 * namemap, the packet is written, and 500 ms later a status read is requested. The status
 * broadcast then reads the parked value back to save it. The receiver is registered only between
 * onResume and onPause, so broadcasts sent while paused are not seen here.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.Interface.Alarm_Listener;
import com.gallador.rgb.Interface.DialogInterface;
import com.gallador.rgb.Interface.Fragment_listener;
import com.gallador.rgb.R;
import com.gallador.rgb.fragment.Led_Fragment_1;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.MyEditTextChangeListener;
import com.gallador.rgb.util.StringUtils;
import com.gallador.rgb.view.Alarm_Popup;
import com.gallador.rgb.view.BottomMenu;
import com.gallador.rgb.view.Led_New;
import com.gallador.rgb.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and the BottomMenu, as the callback target of
 * both pages, and as the alarm popup's listener.
 */
public class Main2Activity extends FragmentActivity implements View.OnClickListener, Fragment_listener,Alarm_Listener {
	ImageButton btn_back_new,btn_menu;
	/**
	 * Printed and incremented on each onResume; onClick also overwrites it with 1, 2 or 3 for the
	 * bulk button last pressed.
	 */
	int n=1;
	
	/**
	 * Bundle key under which onLongClick passes the lamp id to Fragment_Activity.
	 */
	public static String IMGVIEW_ID = "device_id";
	Button btn_controlAll,btn_p1,btn_p2,btn_setAlarm,btn_turn;
	/**
	 * Static, so showAll can fill it before Modify_passwordActivity starts; each entry is
	 * {address, name, password}, and name or password is null when the application maps hold none.
	 */
	public static List<String[]> list=new ArrayList<String[]>();
	int type=0;
	MyAdapter adapter;
	/**
	 * New passwords keyed by MAC, held between the write and the ACTION_UPDATEPSWOK broadcast that
	 * confirms it.
	 */
	Map<String,String>pswmap=new HashMap<String,String>();
	/**
	 * New names keyed by MAC, held until ACTION_UPDATE_NAME_OK arrives.
	 */
	Map<String,String>namemap=new HashMap<String,String>();
	Alarm_Popup alarm;
	BottomMenu menu;
	MyApplication application;
	ViewPager led_viewpager;
	Fragment[] fragments;
	Led_Fragment_1 fragment1,fragment2;
	private SharedPreferences sp;
	TextView txt_title;
	String Set_Name,Set_Password,clean_psw,confirm,cancel;
	/**
	 * MACs and ids of the group; this class only reads them, for the bulk commands, controlAll and
	 * showAll.
	 */
	public ArrayList<String> address = new ArrayList<String>();
	public ArrayList<Integer> ids = new ArrayList<Integer>();
	Context context;
	
	String language;
	// Activity 相关
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main2);
		confirm=this.getResources().getString(R.string.confirm);
		cancel=this.getResources().getString(R.string.cancel);
		Set_Password=this.getResources().getString(R.string.Set_Password);
		Set_Name=this.getResources().getString(R.string.Set_Name);
		clean_psw=this.getResources().getString(R.string.clean_psw);
		fragments=new Fragment[2];
		context=this;
		btn_back_new=(ImageButton)findViewById(R.id.btn_back_new);
		btn_menu=(ImageButton)findViewById(R.id.btn_menu);
		led_viewpager=(ViewPager)findViewById(R.id.led_viewpager);
		btn_turn=(Button)findViewById(R.id.btn_turn);
		btn_controlAll=(Button)findViewById(R.id.btn_controlAll);
		btn_setAlarm=(Button)findViewById(R.id.btn_setAlarm);
		txt_title=(TextView)findViewById(R.id.txt_title);
		btn_p1=(Button)findViewById(R.id.btn_p1);
		btn_p2=(Button)findViewById(R.id.btn_p2);
		btn_setAlarm.setOnClickListener(this);
		btn_controlAll.setOnClickListener(this);
		btn_turn.setOnClickListener(this);
		sp=this.getSharedPreferences("led_info", MODE_PRIVATE);
		// Both pages are the same fragment class; the adapter hands out these two instances, so
		// the receiver and the callbacks always talk to the pages on screen.
		fragments[0]=fragment1=new Led_Fragment_1();
		fragments[1]=fragment2=new Led_Fragment_1();
		menu=new BottomMenu(this, this);
		btn_back_new.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		alarm=new Alarm_Popup(this);
		alarm.setListener(this);
		application=(MyApplication)getApplication();
		FragmentManager fm=getSupportFragmentManager();
		adapter=new MyAdapter(fm);
		led_viewpager.setAdapter(adapter);
		// The group type from the launching intent; 0 (missing) ends the activity below.
		type=this.getIntent().getIntExtra("type", 0);
		Locale locale=getResources().getConfiguration().locale;	 
		 language=locale.getLanguage();
		// Only English gets the two-line HTML labels; other languages keep the layout's text.
		if(language.contains("en")){
			btn_turn.setText(Html.fromHtml(" <b>Turn Off </b><Br />All Lights"));
			btn_setAlarm.setText(Html.fromHtml(" <b>Set Timer</b><Br />For All <Br />String Lights"));
			btn_controlAll.setText(Html.fromHtml(" <b>Control</b><Br />All Lights"));
		}
		// finish() only schedules closing, so the rest of onCreate still runs with type 0.
		if(type==0)
			this.finish();
		switch (type) {
		case 1:
			txt_title.setText(R.string.select_type1);
			break;
		case 2:
			txt_title.setText(R.string.select_type2);
			// Types 2 and 3 hide all three bulk buttons; types 1 and 4 keep them.
			btn_setAlarm.setVisibility(View.GONE);
			btn_turn.setVisibility(View.GONE);
			btn_controlAll.setVisibility(View.GONE);
			break;
		case 3:
			txt_title.setText(R.string.select_type3);
			btn_setAlarm.setVisibility(View.GONE);
			btn_turn.setVisibility(View.GONE);
			btn_controlAll.setVisibility(View.GONE);
			break;
		case 4:
			txt_title.setText(R.string.select_type4);
			break;
		default:
			break;
		}
		
		// Stored in the application so other code can read the current group; onDestroy resets it
		// to 0.
		application.setType(type);
		led_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Two-dot page indicator: the dot of the selected page gets the "point" drawable,
				// the other "point2".
				if (position == 0) {
					btn_p1.setBackgroundResource(R.drawable.point);
					btn_p2.setBackgroundResource(R.drawable.point2);
				} else {
					btn_p2.setBackgroundResource(R.drawable.point);
					btn_p1.setBackgroundResource(R.drawable.point2);
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		// Type and listener are set again on every resume, before the receiver is registered, so
		// the pages are ready when broadcasts arrive.
		super.onResume();
		fragment2.setType(type);
		fragment1.setType(type);
		fragment1.setListener(this);
		fragment2.setListener(this);
		System.out.println("注册"+n);
		n++;
		 System.out.println();
		registerLeSerivceBroadcastReceiver();
		application.onResume();
	}

	private void registerLeSerivceBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mReceiver, this.makeLeServiceUpdateIntentFilter());
	}

	/**
	 * Nine LeService actions are subscribed; ACTION_CONNECTED, ACTION_CONNECTED_BY_ADDR,
	 * ACTION_CONNECT_FAIL and ACTION_SETTIME have no branch in the receiver and are dropped.
	 */
	private IntentFilter makeLeServiceUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(LeService.ACTION_CONNECTED);
		 intentFilter.addAction(LeService.ACTION_DISCONNECTED);
		 intentFilter.addAction(LeService.ACTION_CONNECT_FAIL);
		 intentFilter.addAction(LeService.ACTION_NOTIFICATION);
		 intentFilter.addAction(LeService.ACTION_CONNECTED_BY_ADDR);
		 intentFilter.addAction(LeService.ACTION_SETTIME);
		 intentFilter.addAction(LeService.ACTION_UPDATE);
		 intentFilter.addAction(LeService.ACTION_UPDATEPSWOK);
		 intentFilter.addAction(LeService.ACTION_UPDATE_NAME_OK);
		 return intentFilter;
	}

	/**
	 * Runs on the main thread, so it can touch both pages and show toasts directly.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String leSerivceAction = intent.getAction();
			if (leSerivceAction.equals(LeService.ACTION_NOTIFICATION)) {
				Log.w("WW", "通知数据");
				byte[] rgb_data = intent
						.getByteArrayExtra(LeService.EXTRA_DATA);
				int id = intent.getIntExtra("ID", 0);
				String this_mac=intent.getStringExtra("address");
				// Ids 1 to 4 go to the first page unless the second page already lists the MAC;
				// ids above 4 go to the second unless the first lists it. A missing "ID" extra
				// defaults to 0 and takes the first branch. Example: id 6 whose MAC is in
				// fragment1.list updates fragment1.
				if (id <=4 ) {
					if(fragment2.list.contains(this_mac)){
						fragment2.setLight(id, rgb_data,this_mac);
					}else{
						fragment1.setLight(id, rgb_data,this_mac);
					}
				} else if(id > 4){
					if(fragment1.list.contains(this_mac)){
						fragment1.setLight(id, rgb_data,this_mac);
					}else{
						fragment2.setLight(id, rgb_data,this_mac);
					}
				}
			} else if (leSerivceAction.equals(LeService.ACTION_DISCONNECTED)) {
				int id = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
				String mac=intent.getStringExtra("address");
				// Routed like notifications, to the fragment that lists the lamp.
				if (id <=4) {
					if(fragment2.list.contains(mac)){
						fragment2.deleteLight(id);
					}else{
						fragment1.deleteLight(id);
					}
				} else if(id > 4) {
					if(fragment1.list.contains(mac)){
						fragment1.deleteLight(id);
					}else{
						fragment2.deleteLight(id);
					}
				}
			} else if (leSerivceAction.equals(LeService.ACTION_UPDATE)) {
				// Broadcasts for another group type, or with no type (0), are ignored.
				int type_s = intent.getIntExtra("type", 0);
				if (type_s != 0) {
					if (type_s == type) {
						int id = intent.getIntExtra("id", 0);
						String psw = intent.getStringExtra("psw");
						String address=intent.getStringExtra("address");
						int n=fragment1.getShowSum();
						// Fills the first page before the second: if fragment1 already shows 4
						// lamps the lamp is added to fragment2, else to fragment1.
						if(n==4){
							fragment2.lockLight(id, psw, address);
						}else{
							fragment1.lockLight(id, psw, address);
						}
					}
				}

			} else if (leSerivceAction.equals(LeService.ACTION_UPDATEPSWOK)) {
				String address = intent.getStringExtra("address");
				// Status arrives in the EXTRA_IMGVID extra; only 1 counts as success.
				int status = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
				String name = application.address_name.get(address);
				if (status == 1) {
					// Reads the value setOne, setAll, cleanOne or cleanAll parked before writing;
					// it is saved under "<MAC>psw" in preferences and in the application map only
					// on success.
					String psw = pswmap.get(address);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString(address + "psw", psw);
					application.address_psw.put(address, psw);
					ed.commit();
					String ok = getResources().getString(R.string.change_psw_success);
					String light = getResources().getString(R.string.lamp);
					Toast.makeText(context, light + "\"" + name + "\"" + ok, Toast.LENGTH_LONG).show();

				} else {
					String fail = getResources().getString(R.string.change_psw_failed);
					String light = getResources().getString(R.string.lamp);
					Toast.makeText(context, light + "\"" + name + "\"" + fail, Toast.LENGTH_LONG).show();
				}
			}
			else if(leSerivceAction.equals(LeService.ACTION_UPDATE_NAME_OK)){
				String address = intent.getStringExtra("address");
				int status = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
				int id=intent.getIntExtra("ID", 0);
				String name = namemap.get(address);
				if (status == 1) {
				
					// A successful change still counts as failed when the id is 0 or negative, and
					// then neither the application name map nor a page is updated.
					if(id!=0&&id<=4){
						fragment1.setName(id, address, name);
					}else if(id>4){
						fragment2.setName(id, address, name);
					}else{
						String fail = getResources().getString(R.string.change_name_failed);
						String light = getResources().getString(R.string.lamp);
						Toast.makeText(context, light+ "\"" + name + "\"" + fail,
								Toast.LENGTH_LONG).show();
						return;
					}
					// The preferences copy was already written in txt_changeName; only the
					// application map waits for confirmation.
					application.address_name.put(address, name);
					String success = getResources().getString(R.string.change_name_success);
					String light = getResources().getString(R.string.lamp);
					Toast.makeText(context, light + "\"" + name + "\"" + success,
							Toast.LENGTH_LONG).show();
				} else {
					String fail = getResources().getString(R.string.change_name_failed);
					String light = getResources().getString(R.string.lamp);
					Toast.makeText(context, light + "\"" + name + "\"" + fail,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Ids from the BottomMenu's buttons reach this switch too, because the menu was built with
		// this activity as its listener.
		switch (view.getId()) {
		case R.id.btn_turn:
			n=1;
			turnAll();
			break;
		case R.id.btn_setAlarm:
			n=2;
			alarm.setType("all");
			alarm.show();
			break;
		case R.id.btn_controlAll:
			n=3;
			controlAll();
			break;
		case R.id.btn_menu:
			Intent intent=new Intent(Main2Activity.this, MenuActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_setone:
			menu.dismiss();
			// Id and address were stored in the menu by show_menu when it was opened for a lamp.
			int id=menu.getId();
			String address=menu.getAddress();
			setOne(id, address, Set_Password);
			break;
		case R.id.btn_setall:
			setAll(Set_Password);
			menu.dismiss();
			break;
		case R.id.btn_cleanone:
			id=menu.getId();
			address=menu.getAddress();
			cleanOne(id, address, clean_psw);
			menu.dismiss();
			break;
		case R.id.btn_cleanall:
			cleanAll(clean_psw);
			menu.dismiss();
			break;
		case R.id.btn_showall:
			showAll();
			menu.dismiss();
			break;
		case R.id.btn_back_new:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setAlarm(int id, String address) {
		alarm.setId(id);
		alarm.setAddress(address);
		alarm.setType("one");
		alarm.show();
		
	}

	/**
	 * Timer result from the popup; the type string picks sendCMD's branch, and any value other
	 * than "all" or "one" does nothing.
	 */
	@Override
	public void setAlarm(int id, String address, String type, byte[] data) {
		sendCMD(id, address, type, data);
	}
	/**
	 * Changes one lamp's password, writing and reading back by id.
	 */
	public void setOne(final int id, final String address, String content) {
		MyDialog view=new MyDialog(this);
		view.setTitle(content);
		view.setInput_Number();
		view.setListener(new DialogInterface() {
			
			@Override
			public void save(EditText ed) {
				String psw = ed.getText().toString();
				// Empty input closes silently; any other length than 4 only shows a tip and sends
				// nothing.
				if (psw == null || !(psw.length() > 0)) {
					return;
				}
				if(psw.length()!=4){
					String tip=getResources().getString(R.string.tip_4p_sw_munber);
					Toast.makeText(context, tip,Toast.LENGTH_SHORT).show();
				}else{
					
					SharedPreferences sp = getSharedPreferences("led_info", MODE_PRIVATE);
					String oldpsw = sp.getString(address + "psw", "1234");
					// a cleared password is stored as "", the lamp then uses the default
					if (oldpsw.equals("")) {
						oldpsw = "1234";
					}

					// Packet layout: old password in bytes 0 to 3, new password in 4 to 7 and
					// repeated in 8 to 11. Example: old "1234", new "5678" gives the characters 1
					// 2 3 4 5 6 7 8 5 6 7 8. Each 4-character password must give at least 4 bytes
					// from getBytes, as digits do.
					byte[] send = new byte[12];
					byte[] old = oldpsw.getBytes();
					byte[] newpsw = psw.getBytes();
					send[0] = old[0];
					send[1] = old[1];
					send[2] = old[2];
					send[3] = old[3];
					send[4] = newpsw[0];
					send[5] = newpsw[1];
					send[6] = newpsw[2];
					send[7] = newpsw[3];
					send[8] = newpsw[0];
					send[9] = newpsw[1];
					send[10] = newpsw[2];
					send[11] = newpsw[3];
					// Parked before the write so the confirmation broadcast can find it;
					// preferences change only after that broadcast reports success.
					pswmap.put(address, psw);
					application.mLeService.writeVpswToPeripheral(id, send);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The 500 ms wait runs on this thread; only the status read is
							// requested on the UI thread.
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								System.out.print(e.getMessage());
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									application.mLeService.readPsw_status(id);
								}
							});
						}
					}).start();
				}
			}
			
			@Override
			public void cancel() {
				
			}
		});
		AlertDialog dialog=new AlertDialog.Builder(context)
		.setView(view).create();
		view.setDialog(dialog);
		dialog.show();
	}

	/**
	 * True means the next turnAll sends 0x02; it starts true and flips on every press, whatever
	 * the lamps report.
	 */
	boolean led_status = true;

	public void turnAll() {
		// Seven-byte command: 0xfa, 0x03, a mode byte, then four zeros.
		final byte[] send = new byte[7];
		send[0] = (byte) 0xfa;
		send[1] = 0x03;
		if (led_status) {
			send[2] = 0x02;
			// In English, after sending 0x02 the label changes to "Turn On", and after 0x01 back
			// to "Turn Off".
			if(language.contains("en")){
				btn_turn.setText(Html.fromHtml(" <b>Turn On </b><Br />All Lights"));
			}
		} else {
			send[2] = 0x01;
			if(language.contains("en")){
				btn_turn.setText((Html.fromHtml(" <b>Turn Off </b><Br />All Lights")));
			}
		}
		send[3] = 0x00;
		send[4] = 0x00;
		send[5] = 0x00;
		send[6] = 0x00;
		led_status = !led_status;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Three rounds over all MACs on a background thread, with no pause and no result
				// check.
				for (int i = 0; i < 3; i++) {
					for(String mac :address){
						application.mLeService.writeValueToPeripheral(mac, send);
					}
				}
			}
		}).start();

	}

	/**
	 * Does nothing while either list is empty; otherwise Fragment_Activity gets the whole group
	 * with Action "all".
	 */
	public void controlAll() {
		if(address.size()!=0&&ids.size()!=0){
			Intent intent=new Intent(this, Fragment_Activity.class);
			intent.putExtra("Action", "all");
			intent.putExtra("type", type);
			intent.putStringArrayListExtra("Address", address);
			intent.putIntegerArrayListExtra("ids", ids);
			startActivity(intent);
		}
	}
	
	/**
	 * Same packet and two-step confirmation as setOne, for each MAC of the group, addressed by MAC
	 * instead of id.
	 */
	public void setAll(final String content) {
		MyDialog view=new MyDialog(this);
		view.setTitle(content);
		view.setInput_Number();
		view.setListener(new DialogInterface() {
			
			@Override
			public void save(EditText ed) {
				String psw = ed.getText().toString();
				if (psw == null || !(psw.length() > 0)) {
					return;
				}
				if(psw.length()!=4){
					String tip=getResources().getString(R.string.tip_4p_sw_munber);
					Toast.makeText(context, tip,Toast.LENGTH_SHORT).show();
				}else{
					for(final String mac:address){
						// Each lamp's own stored old password is used, so lamps with different
						// passwords all get the same new one.
						String oldpsw = sp.getString(mac + "psw", "1234");
						if (oldpsw.equals("")) {
							oldpsw = "1234";
						}
						byte[] send = new byte[12];
						byte[] old = oldpsw.getBytes();
						byte[] newpsw = psw.getBytes();
						send[0] = old[0];
						send[1] = old[1];
						send[2] = old[2];
						send[3] = old[3];
						send[4] = newpsw[0];
						send[5] = newpsw[1];
						send[6] = newpsw[2];
						send[7] = newpsw[3];
						send[8] = newpsw[0];
						send[9] = newpsw[1];
						send[10] = newpsw[2];
						send[11] = newpsw[3];
						pswmap.put(mac, psw);
						application.mLeService.writeVpswToPeripheral(mac, send);
						
						// One delayed status read is started per MAC; the threads run side by
						// side, each about 500 ms after its own write.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (Exception e) {
									System.out.print(e.getMessage());
								}
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										application.mLeService.readPsw_status(mac);
									}
								});
							}
						}).start();
					}
				}
			}
			
			@Override
			public void cancel() {}
		});
		AlertDialog dialog=new AlertDialog.Builder(context)
		.setView(view).create();
		view.setDialog(dialog);
		dialog.show();
	}

	/**
	 * Resets one lamp's password to "1234"; the text entered in the dialog is ignored.
	 */
	public void cleanOne(final int id, final String address, String content) {
		MyDialog view=new MyDialog(this);
		view.setTitle(content);
		view.setListener(new DialogInterface() {
			
			@Override
			public void save(EditText ed) {
				
				String oldpsw = sp.getString(address + "psw", "1234");
				if (oldpsw.equals("")) {
					oldpsw = "1234";
				}

				byte[] send = new byte[12];
				byte[] old = oldpsw.getBytes();
				byte[] newpsw = "1234".getBytes();
				send[0] = old[0];
				send[1] = old[1];
				send[2] = old[2];
				send[3] = old[3];
				send[4] = newpsw[0];
				send[5] = newpsw[1];
				send[6] = newpsw[2];
				send[7] = newpsw[3];
				send[8] = newpsw[0];
				send[9] = newpsw[1];
				send[10] = newpsw[2];
				send[11] = newpsw[3];
				// Preferences get "" at once, which the password readers treat as "1234"; after a
				// confirmed success the receiver overwrites it with the parked "1234".
				SharedPreferences.Editor ed2=sp.edit();
				ed2.putString(address + "psw", "");
				pswmap.put(address, "1234");
				ed2.commit();
				application.mLeService.writeVpswToPeripheral(id, send);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							System.out.print(e.getMessage());
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								application.mLeService.readPsw_status(id);
							}
						});
					}
				}).start();
			}
			
			@Override
			public void cancel() {
				
			}
		});
		AlertDialog dialog=new AlertDialog.Builder(context).setView(view).create();
		view.setDialog(dialog);
		view.setGone();
		dialog.show();
	}

	/**
	 * cleanOne for each MAC of the group, addressed by MAC.
	 */
	public void cleanAll(final String content) {
		MyDialog view=new MyDialog(this);
		view.setTitle(content);
		view.setListener(new DialogInterface() {
			
			@Override
			public void save(EditText ed) {
				for(final String mac:address){
					String oldpsw = sp.getString(mac + "psw", "1234");
					if (oldpsw.equals("")) {
						oldpsw = "1234";
					}
					byte[] send = new byte[12];
					byte[] old = oldpsw.getBytes();
					byte[] newpsw = "1234".getBytes();
					// The empty value is committed per lamp before its packet is sent.
					SharedPreferences.Editor ed2=sp.edit();
					ed2.putString(mac + "psw", "");
					ed2.commit();
					send[0] = old[0];
					send[1] = old[1];
					send[2] = old[2];
					send[3] = old[3];
					send[4] = newpsw[0];
					send[5] = newpsw[1];
					send[6] = newpsw[2];
					send[7] = newpsw[3];
					send[8] = newpsw[0];
					send[9] = newpsw[1];
					send[10] = newpsw[2];
					send[11] = newpsw[3];
					application.mLeService.writeVpswToPeripheral(mac, send);
					pswmap.put(mac, "1234");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								System.out.print(e.getMessage());
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									application.mLeService.readPsw_status(mac);
								}
							});
						}
					}).start();
				}
			}
			
			@Override
			public void cancel() {
				
			}
		});
		
		AlertDialog dialog=new AlertDialog.Builder(context)
		.setView(view).create();
		view.setDialog(dialog);
		view.setGone();
		dialog.show();
	}

	/**
	 * Rebuilds the static list from this group's MACs and the application maps, then opens the
	 * password screen that reads it.
	 */
	private void showAll() {
		list.clear();
		for(String add:address){
			String[] s={add,application.address_name.get(add),application.address_psw.get(add)};
			list.add(s);
		}
		Intent intent=new Intent(context, Modify_passwordActivity.class);
		startActivity(intent);
	}

	/**
	 * 输入灯的密码并保存
	 */
	private void showpsw(final String address,final Led_New led) {
		// Asks for a lamp's password before use and keeps it in preferences.
		String content = getResources().getString(R.string.enter_psw);
		MyDialog view=new MyDialog(this);
		view.setTitle(content);
		view.setInput_Number();
		view.setListener(new DialogInterface() {
			
			@Override
			public void save(EditText ed) {
				String psw = ed.getText().toString();
				if (psw == null || !(psw.length() > 0)) {
					return;
				}
				System.out.println("旧的密码="+led.getPsw());
				// Rejects the entry only when the lamp has a known password that differs; with no
				// known password any non-empty entry is accepted.
				if (led.getPsw() != null && !led.getPsw().equals(psw)) {
					String error = getResources().getString(R.string.psw_error);
					Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
				} else {
					// On acceptance the lamp's view is hidden, the entry is saved under
					// "<MAC>psw", and application.removeMap is called for the address.
					led.setVisibility(View.GONE);
					SharedPreferences sp = getSharedPreferences("led_info",MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(address + "psw", psw);
					editor.commit();
					application.removeMap(address);
					String connecting = getResources().getString(R.string.connecting);
					Toast.makeText(context,connecting,Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void cancel() {
				
			}
		});
		AlertDialog dialog=new AlertDialog.Builder(context)
		.setView(view).create();
		view.setDialog(dialog);
		dialog.show();
		
	}

	

	/**
	 * Fixed two pages; getItem returns the prebuilt instances from the fragments array rather than
	 * new ones.
	 */
	class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

	}

	/**
	 * Toggles one lamp from its state in LeService.ledinfo: mode 4 sends 0x01, any other mode
	 * 0x02. The lamp id must have an entry there, or the lookup fails.
	 */
	@Override
	public void sendOnOffOneLight(int id, String address) {
		byte[]  send = new byte[7];
		send[0] = (byte) 0xfa;
		send[1] = 0x03;
		if (LeService.ledinfo.get(id).getMode() != 4)// 判断灯播放状态
			send[2] = 0x02;
		else
			send[2] = 0x01;
		send[3] = 0x00;
		send[4] = 0x00;
		send[5] = 0x00;
		send[6] = 0x00;
		// Written once by MAC, unlike turnAll's three rounds.
		application.mLeService.writeValueToPeripheral(address, send);
		Log.w("WW", "发送单个开关");

	}

	@Override
	public void sendOnOffAllLight(int id, String address) {
		
	}

	/**
	 * Opens Fragment_Activity for one lamp with its current colour bytes; a rename made there
	 * comes back through onActivityResult.
	 */
	@Override
	public void onLongClick(int id,String address,String name,byte[] rgb) {
		Log.d("WW", "MainActivity->Start ColorPicker..");
		Bundle bundle = new Bundle();
		bundle.putString("device", address);
		bundle.putString("Action", "one");
		bundle.putString("name", name);
		bundle.putInt(IMGVIEW_ID, id);
		bundle.putInt("type", type);
		bundle.putByteArray("RGB", rgb);
		Intent intent = new Intent(context,
				Fragment_Activity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 123);
	}

	/**
	 * Renames one lamp, pre-filling the dialog with its current name.
	 */
	@Override
	public void txt_changeName(final int id,final String address,final Led_New led) {
		MyDialog view=new MyDialog(this);
		view.setTitle(Set_Name);
		final SharedPreferences sp =getSharedPreferences("led_info",MODE_PRIVATE);
		EditText ed=view.getEd();
		ed.setText(led.getName());
		ed.addTextChangedListener(new MyEditTextChangeListener(ed));
		view.setListener(new DialogInterface() {
			
			@Override
			public void save(EditText ed) {
				String name = ed.getText().toString();
				if (name == null || !(name.length() > 0)) {
					return;
				}
				namemap.put(address, name);
				SharedPreferences.Editor edit = sp.edit();
				// The name is saved in preferences under the bare MAC at once, before the lamp
				// confirms it.
				edit.putString(address, name);
				edit.commit();
				// Name bytes come from getBytes with the platform charset; the status read follows
				// 500 ms later on the UI thread.
				application.mLeService.writeNameToPeripheral(address, name.getBytes());
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							System.out.println("---" + e.getMessage());
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								application.mLeService.readName_status(address);
							}
						});
					}
				}).start();
			}
			
			@Override
			public void cancel() {
				
			}
		});
		AlertDialog dialog=new AlertDialog.Builder(context)
		.setView(view).create();
		view.setDialog(dialog);

		dialog.show();
	}

	/**
	 * Remembers the lamp in the BottomMenu so its one-lamp buttons in onClick know what to act on.
	 */
	@Override
	public void show_menu(int id, String address, Led_New led) {
		menu.setId(id);
		menu.setAddress(address);
		menu.show();
	}

	/**
	 * Callback from a page when a lamp needs its password entered.
	 */
	@Override
	public void sendPsw(String address , Led_New led) {
		showpsw(address,led);
	}

	/**
	 * Pairs with onResume: the receiver is removed here, so any status broadcast arriving while
	 * another screen is in front is lost.
	 */
	@Override
	protected void onPause() {
		Log.w("WW", "进入到暂停扫描");
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mReceiver);
		application.onPause();
	}

	/**
	 * Sends a timer command and, on success, stores it in preferences as hex under "<MAC>timer"
	 * and updates the clock icon.
	 */
	public void sendCMD(int id, String device_mac, String action, final byte[] cmd) {
		final String succeed = getResources().getString(R.string.succeed);
		final String failed = getResources().getString(R.string.failed);
		// The preferences come from the application context but use the same "led_info" file as
		// the rest of the class.
		SharedPreferences sp = application.getSharedPreferences("led_info", MODE_PRIVATE);
		final SharedPreferences.Editor ed = sp.edit();
		if (action.equals("all")) {
			// The "all" path writes to each lamp three times with a 100 ms pause, on its own
			// thread so that the screen does not freeze. Each result is handled on the UI thread;
			// only the last round shows a toast, one per lamp.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int n = 0; n < 3; n++) {
						for (int i = 0; i < address.size(); i++) {
							final String mac = address.get(i);
							final boolean status = application.mLeService.writeValueTosetTimer(mac, cmd);
							final boolean toast = n == 2;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (status) {
										if (toast)
											Toast.makeText(context,succeed,Toast.LENGTH_SHORT).show();
										ed.putString(mac + "timer",StringUtils.ByteArrToHex(cmd));
										// Both pages are asked; only the one that shows the lamp changes its icon.
										setAlarmLogo(mac, cmd);
										ed.commit();
									} else if (toast) {
										Toast.makeText(context,failed,Toast.LENGTH_SHORT).show();
									}
								}
							});
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();

		} else if (action.equals("one")) {
			// The single-lamp path writes once, by id, synchronously on the calling thread, and
			// always toasts the result.
			boolean status = application.mLeService.writeValueTosetTimer(id, cmd);
			if (status) {
				
				ed.putString(device_mac + "timer",StringUtils.ByteArrToHex(cmd));
				ed.commit();
				setAlarmLogo(device_mac, cmd);
				Toast.makeText(context, succeed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, failed, Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Picks the clock icon from the command bytes: the green one when byte 1 or byte 5 equals 1,
	 * else the plain one. The command must be at least 6 bytes long.
	 */
	private void setAlarmLogo(String mac, byte[] cmd) {
		int logo = (cmd[1] == 1 || cmd[5] == 1) ? R.mipmap.light_clock_g : R.mipmap.light_clock;
		fragment1.setAlarmLogo(mac, logo);
		fragment2.setAlarmLogo(mac, logo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked, not the request code 123 used by onLongClick.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("结果吗"+resultCode);
		// Only result code 1 carries a rename back from Fragment_Activity; an id of 0 means none
		// was made. The rename reaches the page that shows the lamp.
		switch (resultCode) {
		case 1:
			// Both pages get the new name; the call changes only the page that shows that lamp.
			int id=data.getIntExtra("id", 0);
			if(id!=0){
				System.out.println("数据"+data.getStringExtra("address")+data.getStringExtra("name"));
				fragment1.setName(id, data.getStringExtra("address"), data.getStringExtra("name"));
				fragment2.setName(id, data.getStringExtra("address"), data.getStringExtra("name"));
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Clears the group type, calls the application's removeMapAll, and stops scanning when the
	 * screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("有就不");
		super.onDestroy();
		application.setType(0);
		application.removeMapAll();
		application.stopscan();
	}

}
