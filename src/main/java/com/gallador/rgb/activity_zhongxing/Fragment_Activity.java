/*
 * Screen for controlling either one light (Action "one") or a group of lights (Action "all"),
 * using three tab buttons that swap a colour fragment, a scene fragment and a hot/cold fragment
 * inside R.id.fragment. onCreate reads the intent extras and picks the first fragment from the
 * stored mode of the light at LeService.ledinfo[imgVid]. The red and blue tabs save a new mode for
 * the light and send a seven-byte frame three times, 200 ms apart, through application.mLeService.
 * The static isRgbActivity flag lets a later tab press drop sends still pending from the other
 * tab. A rename dialog, a disconnect receiver that is live only between onResume and onPause, and
 * result code 1 carrying id, name and address complete the single-light flow.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.fragment.Color_Fragment;
import com.gallador.rgb.fragment.Hot_clod_Fragment;
import com.gallador.rgb.fragment.Scene_fragment;
import com.gallador.rgb.fragment.Scene_fragment_6;
import com.gallador.rgb.service.LeService;

import java.util.ArrayList;

public class Fragment_Activity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Fragments are created lazily and stay null until first shown, so every hide call below
	 * checks for null first.
	 */
	Color_Fragment color_fragment;
	Scene_fragment scene_fragment;
	Scene_fragment_6 scene_fragment6;
	Hot_clod_Fragment hot_clod_fragment;
	/**
	 * Assigned on every onCreate path, because the single-light branches cover mode 2, mode 5 and
	 * all other modes; onClick starts each transaction from it.
	 */
	FragmentManager manager;
	Button btn_b,btn_r,btn_g;
	/**
	 * Tracks the visible tab: 1 colour, 2 scene, 3 hot/cold. It starts at 0 and onCreate never
	 * sets it, so the first press of any tab always runs its branch.
	 */
	int flag=0;
	ImageView alarm_clock;
	ImageView backImgBtn;
	String device_mac="";
	TextView txt_previous,device_name;
	SharedPreferences sp;
	/**
	 * Index into LeService.ledinfo and the id passed to writeValueToPeripheral for the single
	 * light; defaults to 0 when the extra is absent.
	 */
	int imgVid=0;
	int run_one=0;
	MyApplication application;
	String action="";//应用场景标识   one:进入调节单盏灯   all:进入调节多盏灯
	ArrayList<String> address=null;
	/**
	 * Light ids looped over by the "all" branches of the red and blue tabs.
	 */
	ArrayList<Integer> ids=null;
	
	/**
	 * 0 when the extra is missing; values 2, 3 and 4 select Scene_fragment_6 instead of
	 * Scene_fragment.
	 */
	int type=0;
	/**
	 * Set true by the red tab and false by the blue tab. Each queued send checks it when it runs,
	 * so switching tabs within the 600 ms send window stops the other tab's remaining writes.
	 * Being static, it is shared by every instance of this activity.
	 */
	static volatile boolean isRgbActivity=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		application=(MyApplication)getApplication();
		setContentView(R.layout.control_fragment);

		sp = getSharedPreferences("led_info", Context.MODE_PRIVATE);
		device_mac=getIntent().getStringExtra("device");
		action=getIntent().getStringExtra("Action");
		address=getIntent().getStringArrayListExtra("Address");
		ids=getIntent().getIntegerArrayListExtra("ids");
		type=getIntent().getIntExtra("type", 0);
		
		// finish() only schedules the close, so the rest of onCreate still runs with type 0.
		if(type==0){
			finish();
		}
		
		imgVid=getIntent().getIntExtra(Main2Activity.IMGVIEW_ID, 0);
		txt_previous=(TextView) findViewById(R.id.txt_previous);
		device_name=(TextView) findViewById(R.id.device_name);
		
		// Must run before the branches below, which set the button backgrounds.
		init(this);
		
		// Checked null-safely, so any other value, including a missing extra, takes the group
		// path.
		if(action!=null&&action.equals("one"))
		{
			device_name.setOnClickListener(this);
			String name=getIntent().getExtras().getString("name", "");
			device_name.setText(name);
			// Mode 2 opens hot/cold and mode 5 opens scenes; any other mode, for example 1, opens
			// the colour fragment.
			if(LeService.ledinfo.get(imgVid).getMode()!=2&&LeService.ledinfo.get(imgVid).getMode()!=5)
			{//色温和场景以外的模式都进入色彩界面
				color_fragment=new Color_Fragment();
				manager=getSupportFragmentManager();
				FragmentTransaction tran=manager.beginTransaction();
				tran.add(R.id.fragment, color_fragment);
				tran.show(color_fragment);
				tran.commit();
				
				/* 按钮背景RGB变色*/
				btn_r.setBackgroundResource(R.drawable.rgb_button);
				// The selected tab gets rgb_button with white text and the others get rgb_button2
				// with black; here red marks the colour tab.
				btn_g.setBackgroundResource(R.drawable.rgb_button2);
				btn_b.setBackgroundResource(R.drawable.rgb_button2);
				btn_r.setTextColor(getResources().getColor(R.color.white));
				btn_b.setTextColor(getResources().getColor(R.color.black));
				btn_g.setTextColor(getResources().getColor(R.color.black));
			}
			else
			{
				
				if(LeService.ledinfo.get(imgVid).getMode()==2)
				{
					hot_clod_fragment=new Hot_clod_Fragment();
					manager=getSupportFragmentManager();
					FragmentTransaction tran=manager.beginTransaction();
					tran.add(R.id.fragment, hot_clod_fragment);
					tran.show(hot_clod_fragment);
					tran.commit();
					btn_b.setBackgroundResource(R.drawable.rgb_button);
					btn_g.setBackgroundResource(R.drawable.rgb_button2);
					btn_r.setBackgroundResource(R.drawable.rgb_button2);
					btn_r.setTextColor(getResources().getColor(R.color.black));
					btn_b.setTextColor(getResources().getColor(R.color.white));
					btn_g.setTextColor(getResources().getColor(R.color.black));
				}
				else if(LeService.ledinfo.get(imgVid).getMode()==5)
				{
					manager=getSupportFragmentManager();
					FragmentTransaction tran=manager.beginTransaction();
					
					// For example, type 3 loads the six-scene fragment and type 1 loads the plain
					// scene fragment.
					if(type!=2&&type!=3&&type!=4){
						scene_fragment=new Scene_fragment();
						tran.add(R.id.fragment, scene_fragment);
						tran.show(scene_fragment);
						tran.commit();
					}else{
						//类型2、3、4加载新的六个场景
						scene_fragment6=new Scene_fragment_6();
						tran.add(R.id.fragment, scene_fragment6);
						tran.show(scene_fragment6);
						tran.commit();
					} 
					
					btn_b.setBackgroundResource(R.drawable.rgb_button2);
					btn_g.setBackgroundResource(R.drawable.rgb_button);
					btn_r.setBackgroundResource(R.drawable.rgb_button2);
					btn_g.setTextColor(getResources().getColor(R.color.white));
					btn_b.setTextColor(getResources().getColor(R.color.black));
					btn_r.setTextColor(getResources().getColor(R.color.black));
				}
			}
		}else{
			// The group path always opens on the colour fragment and leaves every tab shown as
			// unselected.
			device_name.setText(R.string.light_group);
			color_fragment=new Color_Fragment();
			manager=getSupportFragmentManager();
			FragmentTransaction tran=manager.beginTransaction();
			tran.add(R.id.fragment, color_fragment);
			tran.show(color_fragment);
			tran.commit();
		}
	}

	/**
	 * The rename listener on device_name is registered only in the single-light branch of
	 * onCreate, so the group screen cannot open the rename dialog.
	 */
	private void init(Activity context) {
		btn_b=(Button) context.findViewById(R.id.btn_b);
		btn_r=(Button)context.findViewById(R.id.btn_r);
		btn_g=(Button) context.findViewById(R.id.btn_g);
		backImgBtn=(ImageView) this.findViewById(R.id.backImgBtn);
		alarm_clock=(ImageView) this.findViewById(R.id.alarm_clock);
		btn_b.setOnClickListener(this);
		btn_g.setOnClickListener(this);
		btn_r.setOnClickListener(this);
		backImgBtn.setOnClickListener(this);
		alarm_clock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, but only the tab branches add, hide, show and
		// commit on it.
		FragmentTransaction tran=manager.beginTransaction();
		switch (v.getId()) {
		case R.id.backImgBtn:
			
			// Only the single-light screen returns a result to its caller.
			if(action.equals("one"))
			{
				Intent intent=new Intent();
				intent.putExtra("id", imgVid);
				intent.putExtra("name", device_name.getText().toString());
				intent.putExtra("address", device_mac);
				setResult(1, intent);
				System.out.println("执行返回操作");
			}
			finish();
			
			break;
			
		case R.id.alarm_clock:
			// Hands the alarm screen the same device, index, address list and action that this
			// screen received.
			Intent intent =new Intent(this ,Alarm_clockActivity.class);
			intent.putExtra("device_mac", device_mac);
			intent.putExtra("ID", imgVid);
			intent.putStringArrayListExtra("Address", address);
			intent.putExtra("Action", action);
			startActivity(intent);
			break;

		case R.id.device_name:
			show(this, device_name, device_mac).show();
			break;
			
		case R.id.btn_r:
			isRgbActivity=true;
			// Re-pressing the tab already shown does nothing, so no frames are sent again.
			if(flag!=1){
				btn_r.setBackgroundResource(R.drawable.rgb_button);
				btn_g.setBackgroundResource(R.drawable.rgb_button2);
				btn_b.setBackgroundResource(R.drawable.rgb_button2);
				btn_r.setTextColor(getResources().getColor(R.color.white));
				btn_b.setTextColor(getResources().getColor(R.color.black));
				btn_g.setTextColor(getResources().getColor(R.color.black));
				if(color_fragment==null){
					color_fragment=new Color_Fragment();
					tran.add(R.id.fragment, color_fragment);
				}
				if(type==2||type==3||type==4){
					System.out.println("type="+type);
					if(scene_fragment6!=null)
						tran.hide(scene_fragment6);
				}else{
					if(scene_fragment!=null)
						tran.hide(scene_fragment);
				}
				if(hot_clod_fragment!=null)
					tran.hide(hot_clod_fragment);
				tran.show(color_fragment);
				tran.commit();
				flag=1;
				if(action.equals("one"))
				{
					// When the stored mode is 4, the tab still switches on screen, but nothing is
					// stored or sent.
					final Led_info info=LeService.ledinfo.get(imgVid);
					if(info.getMode()!=4)
					{
						byte[] rgb=info.getRgb();
						// Fallback colour when none is stored: rgb[1]=-1, which is byte 0xFF, and
						// the other two channels are 0. Index 0 is not a colour channel.
						if(rgb==null)
						{
							rgb=new byte[4];
							rgb[1]=-1;
							rgb[2]=0;
							rgb[3]=0;
							System.out.println("没有RGB值");
						}
						
						// Marks the light as colour mode, writes the same 1 into rgb[0], and saves
						// the array before the fragment refreshes from it.
						if(color_fragment!=null){
							info.setMode(1);		
							rgb[0]=1;
							info.setRgb(rgb);	
							color_fragment.update();
						}
						
						// Frame is 0xFA, 0x01, the three bytes rgb[1..3], then two zero bytes.
						// With the fallback colour it is FA 01 FF 00 00 00 00.
						final byte[] send=new byte[]{(byte)0xFA,
								0x01,
								rgb[1],
								rgb[2],
								rgb[3],
								0,0};
						
						System.out.println("R:"+rgb[1]+"  G="+rgb[2]+"   B="+rgb[3]);
						// The worker thread sleeps 200 ms and posts the write to the UI thread,
						// three times, so writes land near 200, 400 and 600 ms after the press.
						new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<3;i++){
									try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(isRgbActivity){
													application.mLeService.writeValueToPeripheral(imgVid,  send);
												}																						
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();	
						
					}
				}else if(action.equals("all"))
				{
				  // Unlike the single-light path, this loop checks no mode and stores nothing;
				  // each id gets its own thread and a frame built from its own stored colour.
				  for(final int id:ids){
					  	final Led_info info=LeService.ledinfo.get(id);
						byte[] rgb=info.getRgb();
						if(rgb==null)
						{
							rgb=new byte[4];
							rgb[1]=-1;
							rgb[2]=0;
							rgb[3]=0;
						}
						
						final byte[] send=new byte[]{(byte)0xFA,
								0x01,
								rgb[1],
								rgb[2],
								rgb[3],
								0,0};
						new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<3;i++){
									try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(isRgbActivity){
													application.mLeService.writeValueToPeripheral(id, send);	
												}																				
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();	
				  }
			  }			
		    }			
			break;
			
		case R.id.btn_g:
			// The scene tab sends nothing to the devices and leaves isRgbActivity unchanged, so
			// colour sends already pending keep running.
			if(flag!=2){
				if(type==2||type==3||type==4){
					if(scene_fragment6==null){
						scene_fragment6=new Scene_fragment_6();
						tran.add(R.id.fragment, scene_fragment6);
					}
				}else{
					if(scene_fragment==null){
						scene_fragment=new Scene_fragment();
						tran.add(R.id.fragment, scene_fragment);
					}
				}
				if(color_fragment!=null)
					tran.hide(color_fragment);
				
				if(hot_clod_fragment!=null)
					tran.hide(hot_clod_fragment);			
				
				// The same type test used when adding decides which scene fragment is shown and
				// cleaned, so the one shown here was created above if it was missing.
				if(type==2||type==3||type==4){
					tran.show(scene_fragment6);
					scene_fragment6.clean();
				}else{
					tran.show(scene_fragment);
					scene_fragment.clean();
				}
				tran.commit();
				/**
				 * 场景
				 */
				
				btn_g.setBackgroundResource(R.drawable.rgb_button);
				btn_r.setBackgroundResource(R.drawable.rgb_button2);
				btn_b.setBackgroundResource(R.drawable.rgb_button2);
				btn_g.setTextColor(getResources().getColor(R.color.white));
				btn_r.setTextColor(getResources().getColor(R.color.black));
				btn_b.setTextColor(getResources().getColor(R.color.black));
				flag=2;
			}
			break;
			
		case R.id.btn_b:
			// Cleared before the flag check, so even a repeated press of this tab cancels colour
			// sends still pending.
			isRgbActivity=false;
			if(flag!=3)
			{
				btn_b.setBackgroundResource(R.drawable.rgb_button);
				btn_b.setTextColor(getResources().getColor(R.color.white));
				btn_r.setTextColor(getResources().getColor(R.color.black));
				btn_g.setTextColor(getResources().getColor(R.color.black));
				btn_g.setBackgroundResource(R.drawable.rgb_button2);
				btn_r.setBackgroundResource(R.drawable.rgb_button2);
				if(hot_clod_fragment==null){
					hot_clod_fragment=new Hot_clod_Fragment();
					tran.add(R.id.fragment, hot_clod_fragment);
				}
				if(color_fragment!=null)
					tran.hide(color_fragment);
				
				if(type==2||type==3||type==4){
					if(scene_fragment6!=null)
						tran.hide(scene_fragment6);
				}else{
					if(scene_fragment!=null)
						tran.hide(scene_fragment);
				}
				
				tran.show(hot_clod_fragment);
				tran.commit();
				flag=3;
				
				
				if(action.equals("one"))
				{
					final Led_info info=LeService.ledinfo.get(imgVid);
					if(info.getMode()!=4)
					{
						// Saves mode 2 so that the hot/cold fragment's update reads the new state.
						LeService.ledinfo.get(imgVid).setMode(2);		
						hot_clod_fragment.update();
						// Frame is 0xFA, 0x02, the stored W byte, then four zero bytes. For
						// example, W=0x40 gives FA 02 40 00 00 00 00.
						final byte[] send=new byte[]{
								(byte)0xFA,
								0x02,
								LeService.ledinfo.get(imgVid).getW(),
								0,0,
								0,0,
								};
						new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<3;i++){
									try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The inverse check of the colour tab: the write is
												// dropped if the red tab was pressed after this one.
												if(!isRgbActivity){
													application.mLeService.writeValueToPeripheral(imgVid, send);
												}																			
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();	
					}
				}else if(action.equals("all")){
				  // Each id gets its own frame built from its own stored W value; no stored mode
				  // is changed.
				  for(final int id:ids){
					  final byte[] send=new byte[]{
								(byte)0xFA,
								0x02,
								LeService.ledinfo.get(id).getW(),
								0,0,
								0,0,
								};
						new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<3;i++){
									try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(!isRgbActivity){
													application.mLeService.writeValueToPeripheral(id, send);
												}	
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();	
				  }
				}			
			}
			break;
 
		}
	}
	
	/**
	 * Called from onResume and paired with the unregister in onPause, so the receiver only hears
	 * broadcasts while this screen is in the foreground.
	 */
	private void registerLeSerivceBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				fReceiver,
				makeLeServiceUpdateIntentFilter());

	}
	private IntentFilter makeLeServiceUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// Six actions are subscribed, but fReceiver acts only on ACTION_DISCONNECTED.
		intentFilter.addAction(LeService.ACTION_CONNECTED);
		intentFilter.addAction(LeService.ACTION_DISCONNECTED);
		intentFilter.addAction(LeService.ACTION_CONNECT_FAIL);
		intentFilter.addAction(LeService.ACTION_NOTIFICATION);
		intentFilter.addAction(LeService.ACTION_CONNECTED_BY_ADDR);
		intentFilter.addAction(LeService.ACTION_SETTIME);
		return intentFilter;
	}
	@Override
	protected void onResume() {
		super.onResume();
		registerLeSerivceBroadcastReceiver();
	}
	
	/**
	 * 对一下输入框的触发事件
	 * @param context
	 * @param txt_name
	 * @param address
	 * @return
	 */
	public Dialog show( Context context,final TextView txt_name,final String address){
		
		// Pre-filled with the current name and limited to 8 characters.
		final EditText ed=new EditText(context);
		ed.setText(txt_name.getText());
		ed.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(8)	
		});
		final AlertDialog.Builder dialog=new AlertDialog.Builder(context)
		.setTitle(R.string.rename)
		.setView(ed)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name=ed.getText().toString();
				// An empty entry leaves everything unchanged. Otherwise the name is shown, saved
				// in the "led_info" preferences under the device address, written to the device,
				// and put in application.address_name.
				if(name!=null&&name.length()>0){
					txt_name.setText(name);
					SharedPreferences.Editor edit=sp.edit();
					edit.putString(address, name);
					edit.commit();
					
					/*
					 * 改变本地设备名称，并通过蓝牙写入设备
					 */
					application.mLeService.writeNameToPeripheral(address, name.getBytes());
					application.address_name.put(address, name);
					
					/*
					 * 主动获取设备名称反馈
					 */		
					
					new Thread(new Runnable() {						
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								System.out.println("---"+e.getMessage());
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
			}
		})
		.setNegativeButton(R.string.cancel,null);
		// The cancel button has no listener, so it only dismisses the dialog.
		return dialog.create();
	}

	/**
	 * 单灯控制时设备断开则关闭界面
	 */
	private BroadcastReceiver fReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to 0, so a disconnect broadcast without EXTRA_IMGVID matches a
			// single light at index 0.
			final String action = intent.getAction();
			if (action.equals(LeService.ACTION_DISCONNECTED)) {
				System.out.println("来自Fragment");
				 
			     int id = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
			     // The group screen ignores disconnects; the single-light screen closes only for
			     // its own light.
			     if(Fragment_Activity.this.action.equals("one")&&id==imgVid){
			    	 finish();     
				 }
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Uses a null-safe comparison and sets the same result as the back paths, for the case
		// where the screen is closed by other means.
		if("one".equals(action))
		{
			Intent intent=new Intent();
			intent.putExtra("id", imgVid);
			intent.putExtra("name", device_name.getText().toString());
			intent.putExtra("address", device_mac);
			setResult(1, intent);
			System.out.println("执行返回操作"+device_name.getText().toString()+device_mac);
			finish();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press, not on key repeats. super still handles the key, so
		// the group screen closes through default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(action.equals("one"))
			{
				Intent intent=new Intent();
				intent.putExtra("id", imgVid);
				intent.putExtra("name", device_name.getText().toString());
				intent.putExtra("address", device_mac);
				setResult(1, intent);
				System.out.println("执行返回操作");
				finish();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		// Mirrors the registration in onResume; no disconnect is seen while paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(fReceiver);
		super.onPause();
	}
	
}
