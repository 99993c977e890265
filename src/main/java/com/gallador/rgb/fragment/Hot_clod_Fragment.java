/*
 * Lets the user pick a single brightness level on a custom slider, previews it by tinting an LED
 * image, and sends it to one device or to a group. The launching intent's "Action" extra selects
 * the target: "one" reads a device id, and "all" reads an address list. The slider callback stores
 * the values and raises a flag. A background loop turns that flag into messages for mColorhandler,
 * which builds the packet and writes it through the application's service. On resume, handler
 * moves the slider back to the device's stored level, and the slider's max is saved to preferences
 * when the view is destroyed.
 */
package com.gallador.rgb.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.SeekBar;

import java.util.ArrayList;

public class Hot_clod_Fragment extends Fragment {
	
	
	/**
	 * Slider scale read from the "led_info" preferences and used to turn a stored 0..255 level
	 * back into a knob position; 0 means nothing was saved, and in that case the knob is not
	 * moved.
	 */
	float max=0;
	SeekBar seekbar;
	float[] rgbwData=new  float[3];
	/**
	 * Shared between the UI thread, which sets it in changeColor, and the sender thread, which
	 * clears it; volatile makes each side see the other's writes.
	 */
	volatile boolean flagOfColorChange=false;
	volatile boolean run=true;
	volatile Thread sender;
	float r=0,g=0,b=0,w=0;
	/**
	 * Key into LeService.ledinfo for the current device; 0 means no device, and mColorhandler then
	 * sends nothing for "one".
	 */
	int imgVid=0;
	MyApplication application;
	Bitmap bitmap;
	Bitmap bitmap1;
	Canvas canvas;
	Paint paint;
	String action="";//动作：单个还是多个
	ArrayList<String> address=null;//群组地址列表
	String device_mac;//当前设备的地址
	ImageView ima;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_hot_cold, null);
		seekbar=(SeekBar) view.findViewById(R.id.seekbar_hot);
		//led设备状态显示
		ima=(ImageView) view.findViewById(R.id.led);	
		application=(MyApplication) getActivity().getApplication();
		
		bitmap=((BitmapDrawable)ima.getDrawable()).getBitmap();
		// A mutable copy is needed because a Canvas can only draw into a mutable bitmap, while the
		// untouched original stays the source for every redraw.
		bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	    canvas = new Canvas(bitmap1);
        paint =new Paint();
        
		Bundle bundle_H=getActivity().getIntent().getExtras();
		action=bundle_H.getString("Action", null);
		//最大比例值
		SharedPreferences sharedPreferences_1=getActivity().getSharedPreferences("led_info", getActivity().MODE_PRIVATE);
    	max=sharedPreferences_1.getFloat("max", 0);
		
		// Without an Action extra the host activity is asked to finish, but the rest of this setup
		// still runs.
		if (action==null) {
			getActivity().finish();//如果没有值则关闭当前页面
		} else {
			if (action.equals("one")) {
				imgVid=bundle_H.getInt(Main2Activity.IMGVIEW_ID,0);
				device_mac=bundle_H.getString("device", "no");
			} else if (action.equals("all")) {
				address=bundle_H.getStringArrayList("Address");
			}
		}
		seekbar.setColorChanger(new SeekBar.ColorChanger() {
			
			@Override
			public void colorchanger(int r, int g, int b, float w, boolean tag) {
				
				changeColor(r,g,b,w,tag);
			}
		});
		
		sender = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while(run && sender == Thread.currentThread()){
				
					// The slider callback only raises a flag. This loop turns it into at most one
					// send every 100 ms, so dragging does not flood the device with writes. While
					// the flag is clear the loop spins without sleeping. It ends when onDestroy
					// sets run to false or a new view starts another loop.
					if(flagOfColorChange){
						System.out.println("color change!!!");
						// The flag is cleared before sending, so a change that arrives during the
						// send or the sleep is picked up on the next pass.
						flagOfColorChange=false;
						// mColorhandler reads r, g, b and w when it handles the message, so it
						// sends the latest values rather than those present when the flag was
						// raised.
						mColorhandler.sendEmptyMessage(1);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		});
		sender.start();
		
		return view;
	}
	
	@Override
	public void onResume() {
		System.out.println("onResume");
		// Waits 50 ms on a worker thread before asking handler to restore the slider; handler
		// ignores msg.what, so this message and the 11 from update() act alike.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(50);
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
		super.onResume();
	}

	 /**
	  * One-shot guard: handler restores the slider only while this is not 1, and update() resets
	  * it so the next message restores it again.
	  */
	 int run_one=0;
	 public void update()
     {   
        	run_one=0;
        	new Thread(new Runnable() {
        		
        		@Override
        		public void run() {
        			try {
        				Thread.sleep(50);
        				handler.sendEmptyMessage(11);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        		}
        	}).start();
    	
    }
	 
	 public Handler handler=new Handler(){
	    	@Override
	    	public void handleMessage(android.os.Message msg) {
	    		super.handleMessage(msg);
	    		if (run_one!=1) {
	    			// A group has no single stored state, so the slider simply shows full white.
	    			if (action.equals("all")) {
	    				seekbar.setColors(255,255,255,255,true);
	    				run_one=1;
					} else if (action.equals("one")&&imgVid!=0) {
						System.out.println("进入这里1111111111");
						
						if (LeService.ledinfo.get(imgVid).getMode()==2) {
							System.out.println("进入这里222222222222");
							if (max!= 0) {
								System.out.println("max="+max+"---------W="+(LeService.ledinfo.get(imgVid).getW()&0xff));
								// W is masked to 0..255, and a full 255 leaves the knob where it
								// is; for example W=128 with max=300 puts the knob at 128*300/255
								// ≈ 150.6.
								if ((LeService.ledinfo.get(imgVid).getW()&0xff)!=255) {
									float w=((LeService.ledinfo.get(imgVid).getW()&0xff)*max)/255;	
									seekbar.setBtn_X(w);
								}
							} 
							seekbar.setColorsforHOT(255,255,255,LeService.ledinfo.get(imgVid).getW()&0xff,false);
						} else {
							System.out.println("进入这里333333333");							
							if (max!= 0) {
								System.out.println("max="+max+"---------W="+(LeService.ledinfo.get(imgVid).getW()&0xff));
								if ((LeService.ledinfo.get(imgVid).getW()&0xff)!=255) {
									float w=((LeService.ledinfo.get(imgVid).getW()&0xff)*max)/255;	
									seekbar.setBtn_X(w);
									}
							} 
							// Mode 4 puts the knob at the start and previews level 1.
							if(LeService.ledinfo.get(imgVid).getMode()==4){
								seekbar.setBtn_X(0);
								seekbar.setColorsforHOT(255, 255, 255, 1, false);
							}
							else{
								 seekbar.setColorsforHOT(255, 255, 255, LeService.ledinfo.get(imgVid).getW()&0xff, false);
							}
							
						}
						
						// Set only once a device id is known; otherwise later messages try again.
						run_one=1;
					}
				}
			}
		 };
		 
	    /**
	     * Brightness is the largest of r, g, b and w, snapped to the ends: r=230, g=40 gives 230,
	     * which becomes 255; 5 becomes 0; values from 11 to 219 are kept.
	     */
	    public void changeColor(float r,float g,float b,float w,boolean tag){   	

			//取r、g、b、w中的最大值作为亮度
			float change;
			if(r>g){
				change=r;
			}
			else{
				change=g;
			}
			if (change<b) {
				change=b;
			}
			if (change<w) {
				change=w;
			}
			if(change>=220){
				change=255;
				}
			else if(change<=10){
				change=0;
			}

		  this.r=r;
		  this.g=g;
		  this.b=b;
		  this.w=change;
	      System.out.println("R=="+r+"      G="+g+"       b ="+b+"           W==="+change);
			//返回值改变背景颜色
			float[] colorMatrix1 =
					{
					r/127, 0, 0, 0, 0, 
					0, g/127 , 0, 0, 0, 
					0, 0, b/127 , 0, 0, 
					0, 0, 0, 1, 0, 
					};

			paint.setColorFilter( new  ColorMatrixColorFilter(colorMatrix1));
			// Redrawing from the original each time stops tints from stacking.
			canvas.drawBitmap(bitmap, new  Matrix(), paint);
			ima.setImageBitmap(bitmap1);

			this.flagOfColorChange=tag;
			if (action.equals("one")) {
				// Runs on every slider callback, even when tag is false.
				LeService.ledinfo.get(imgVid).setR((int)r);
			}
			
			if (tag && action.equals("one")) {
				Led_info temp = LeService.ledinfo.get(imgVid);
				temp.setChange(true);
				LeService.ledinfo.put(imgVid,temp);
			}
			else if(tag && action.equals("all")){
				// Every group member is marked as changed; an address that maps to id 0 is
				// skipped. imgVid is left holding the last id that was looked up.
				for(String ad:address){
					imgVid=application.mLeService.getmMapAddressId(ad);
					if (imgVid!=0) {
						Led_info temp = LeService.ledinfo.get(imgVid);
						temp.setChange(true);
						LeService.ledinfo.put(imgVid,temp);
					}
				}
			}
			
			
	    }
	    
	    @Override
	    public void onDestroy() {
	    	Log.d("Fragment 1", "onDestroy");
	    	super.onDestroy();
	    	// The sender loop sees this on its next check and exits.
	    	run=false;
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	    	super.onActivityCreated(savedInstanceState);
	    	Log.d("Fragment 1", "onActivityCreated");
	    }

	    @Override
	    public void onStart() {
	    	super.onStart();
	    	Log.d("Fragment 1", "onStart");
	    }

	    @Override
	    public void onPause() {
	    	super.onPause();
	    	Log.d("Fragment 1", "onPause");
	    }

	    @Override
	    public void onStop() {
	    	super.onStop();
	    	Log.d("Fragment 1", "onStop");
	    }

	    @Override
	    public void onDestroyView() {
	    	super.onDestroyView();
	    	Log.d("Fragment 1", "onDestroyView");
            SharedPreferences sp = getActivity().getSharedPreferences("led_info", getActivity().MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();//获取编辑对象
			
			// Saved so the next onCreateView can map a stored level back to a knob position;
			// commit writes synchronously.
			ed.putFloat("max", seekbar.getMax());
			
			ed.commit();	    	
	    }

	    @Override
	    public void onDetach() {
	    	super.onDetach();
	    	Log.d("Fragment 1", "onDetach");
	    }
	    boolean wrgb=false;
	 
	    Handler mColorhandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (action.equals("one")&&imgVid==0) {
					//单个设备但没有id时不发送
				} else {
					switch (msg.what) {
					case 1:
						rgbwData[0]=(int)r;
						rgbwData[1]=(int)g;
						rgbwData[2]=(int)b;

						//byte的范围是-128到127
						//数据内容
						byte send[]={(byte) 0xfa,2,(byte) w,0,0,0,0};
						
						if (action.equals("one")) {
							// A single device is addressed by its id; a group is addressed by each
							// address string in turn.
							application.mLeService.writeValueToPeripheral(imgVid,send);	
						}
						else if (action.equals("all")) {
							for(String s:address){
								application.mLeService.writeValueToPeripheral(s,send);
							} 
						}				

						// This null check only guards the log output.
						if (address!=null) {
							System.out.println("长度"+address.size());							
						} else {
							System.out.println("长度空值");
						}
						break;
					default:
						break;
					}
					
					}
				}
		};
}
