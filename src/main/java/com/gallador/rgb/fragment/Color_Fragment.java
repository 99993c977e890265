/*
 * Colour-picker screen that turns wheel and slider input into colour packets for one light or a
 * list of lights. The picker view sets the slider colour, and the slider reports back through
 * changeColor. changeColor snaps the dominant channel, tints the preview image and raises a shared
 * flag. A background thread polls that flag and posts to mColorhandler, which builds a seven-byte
 * packet and writes it through the app's LeService. On resume or update, a one-shot handler sets
 * the slider from the light's stored Led_info, and the slider maximum is kept in preferences
 * between views.
 */
package com.gallador.rgb.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.ColorPickerView;
import com.gallador.rgb.view.SeekBar;

import java.util.ArrayList;

public class Color_Fragment extends Fragment{

	Bitmap bitmap, bitmap1;
	ImageView imaa;
	Canvas canvas;
	Paint paint;
	ColorPickerView cpv;
	private SeekBar seekBar = null;
	/**
	 * Set on the UI thread by changeColor and cleared by the sender thread. It is static, so every
	 * instance of this fragment shares it.
	 */
	public static volatile boolean flagOfColorChange = false;
	volatile boolean run=true;
	volatile Thread sender;
	private static final String TAG = "MyLog";
	Context context;
	MyApplication application;
	String name="";
	float r=0;
	float g=0;
	float b=0;
	int rgbwData[]=new int[4];
	private static final int COLOR_CHANGE = 1;
	boolean isRgbMode = true;
	/**
	 * Slider maximum that onDestroyView saves in the "led_info" preferences. While it is 0, getS
	 * returns 0 and the handler never moves the slider.
	 */
	float max=0;
	String device_mac;
	private int imgVid;
	int run_one=0;
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// msg.what is not checked, so any message runs this sync, but only once until update
			// sets run_one back to 0.
			if(run_one!=1){
				// With all lights there is no single stored state, so the slider is set to full
				// red.
				if(action.equals("all")){
					seekBar.setColors(255, 0, 0 , 1 ,true);
					run_one = 1;
				}else{
					System.out.println("==================id="+imgVid);
					// For a single light, the state stored under its id sets the slider. rgb[1],
					// rgb[2] and rgb[3] are red, green and blue; rgb[0] is not read here.
					Led_info ledinfo = LeService.ledinfo.get(imgVid);
					byte[] rgb = ledinfo.getRgb();
					if(ledinfo.getMode() == 1){
						// A mode 1 light with no colour yet leaves the slider as it is.
						if(rgb == null){
							// This return skips setting run_one, so the next onResume or update
							// tries again.
							return;
						}
						int w = getS(rgb);
						System.out.println("测试到第一种情况" + w);
						if(max != 0 && (w&0xff) != 255){
							seekBar.setBtn_X((w&0xff)*max/255);
						}
						if(w == 0){//w为0时 
							seekBar.setColors(255.0, 0.0, 0.0 ,255.0  ,false);
						}else{
							// Scales so the brightest channel reaches 255. For bytes 100, 50, 0, w
							// is 100 and per is 2.55, so the slider gets 255, 127.5, 0.
							double per = 255.0/(w&0xff);
							seekBar.setColors((rgb[1]&0xff)*per, (rgb[2]&0xff)*per, (rgb[3]&0xff)*per, per ,false);
						}				
					}else if(ledinfo.getMode() == 4){
						System.out.println("测试到第4种情况");
						seekBar.setBtn_X(0);
						seekBar.setColors(255.0 , 0.0 , 0.0 , 255.0 ,false);
					}else{
						if(rgb != null){
							int w = getS(rgb);
							System.out.println("测试到第二种情况" + w);
							if(max != 0 && (w&0xff) != 255){
								seekBar.setBtn_X((w&0xff)*max/255);
							}
							if(w == 0){  //w为0时 
								seekBar.setColors(255.0, 0.0, 0.0, 255.0 ,false);
							}else{
								double per =255.0/(w&0xff);  //由于 255 不确定是否有符号，因此为了兼容性 ，转成int 在运算 
								seekBar.setColors((rgb[1]&0xff)*per, (rgb[2]&0xff)*per, (rgb[3]&0xff)*per, per ,false);
							}
						}else{
							// With no stored colour, the slider shows pure red at scale 1.
							seekBar.setColors(255, 0, 0 , 1 ,false);
						}
					}
					run_one = 1;
					super.handleMessage(msg);
				}
			}
		
		}
	};
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_color_picker,null);
		SharedPreferences sp2 = getActivity().getSharedPreferences("led_info", Activity.MODE_PRIVATE);
		max = sp2.getFloat("max", 0);
		context = getActivity();
		application = (MyApplication)getActivity().getApplication();
		Bundle bundle = getActivity().getIntent().getExtras();
		imgVid =  bundle.getInt(Main2Activity.IMGVIEW_ID, 0);
		action = bundle.getString("Action", null);
		// finish() does not stop this method, so the checks below must allow a null action.
		if (action == null) {
			getActivity().finish();
		}
		type = bundle.getInt("type",0);
		if (type == 0) {
			getActivity().finish();
		}
		System.out.println("Action" + action);
		device_mac = bundle.getString("device", "no");
		
		if ("one".equals(action)) {
			name = bundle
					.getString("name",
							"");
			Log.d(TAG, "imgVid---->" + imgVid);
			if (imgVid == 0) {
				Toast.makeText(context, "ID 错误",
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		} else if("all".equals(action)){
			address = bundle.getStringArrayList("Address");
		}
		System.out.println("MainActivity onCreate........");
		// Polling thread: whenever a touch sets flagOfColorChange, it posts one send and then
		// waits 100 ms, or 150 ms for type 2 or 3, to limit the write rate. It runs until
		// onDestroy clears run or a new view starts another, and it spins without sleeping while
		// the flag is false.
		sender = new Thread(new Runnable(){
			int time = 100;
			@Override
			public void run() {
				while(run && sender == Thread.currentThread()) {
					if (flagOfColorChange == true) {
						System.out.println("color change!!!");
						flagOfColorChange = false;
						System.out.println("100毫秒一次");
						if (type == 3  || type == 2) {
							time = 150;
						}else{
							time = 100;
						}
						mColorhandler.sendEmptyMessage(COLOR_CHANGE);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

				}
			}
		});
		sender.start();
		
		cpv = (ColorPickerView) view.findViewById(R.id.cpv);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		imaa = (ImageView)cpv.findViewById(R.id.imaa);

		// The layout image must be a BitmapDrawable. Its bitmap stays the untouched source, and
		// the mutable ARGB copy is what the canvas draws into.
		BitmapDrawable bmpDraw = (BitmapDrawable) imaa.getDrawable();
		bitmap = bmpDraw.getBitmap();
		bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(bitmap1);
	
		paint = new Paint();
		cpv.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener(){
			@Override
			public void onColorChanged(int r, int g, int b) {
				// Pure black is ignored, so the slider keeps its last colour when the picker
				// reports 0, 0, 0.
				if(r != 0 || g != 0 || b != 0){
					seekBar.setColor(r, g, b);
				}
				
			}
			@Override
			public void onMoveColor(int r, int g, int b) {
				if(r != 0 || g != 0 || b != 0){
					seekBar.setColor(r, g, b);
				}
				
			}
			
		});
		
		
		seekBar.setColorChanger(new SeekBar.ColorChanger() {
			
			@Override
			public void colorchanger(int r, int g, int b,float w,boolean tag) {
					System.out.println("R:"+r+" G:"+g+" B:"+b);
					System.out.println("RGB");
					changeColor(r,g,b,tag);
			}
		});
		return view;
	}
	
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}
	
	
	@Override
	public void onResume() {
		System.out.println("onResume");
		super.onResume();
		// After 50 ms this thread posts to handler, which runs the one-time slider sync on the UI
		// thread.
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
	String action="";
	int type =0;
	public void update(){
		// Re-arms the one-shot sync in handler and triggers it the same way onResume does.
		run_one = 0;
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
	
	/**
	 * Returns the largest of the three colour bytes, read as 0 to 255, or 0 when the saved max is
	 * 0. For example, bytes 30, 200, 90 give 200.
	 */
	public int getS(byte rgb[]){
		int s= 0;
		int r = (rgb[1]&0xff);
		int g = (rgb[2]&0xff);
		int b = (rgb[3]&0xff);
		System.out.println("R=" +  (rgb[1] & 0xff) + "  G=" + (rgb[2] & 0xff) + "   B=" + (rgb[3]&0xff));
		if( max != 0){
			if(r > g){
				s = r;
			}else{
				s = g;
			}
			if( s < b){
				s = b;
			}
			System.out.println("max=" + max + "---------W=" + (s & 0xff));
		}
		return s;
	}
	
	ArrayList<String> address = new ArrayList<String>();
	Handler mColorhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COLOR_CHANGE:
				isRgbMode = true;
				// The floats from changeColor are cut to ints here. The byte casts below keep the
				// low 8 bits, so 255 goes out as 0xff.
				rgbwData[0] = (int) r;
				rgbwData[1] = (int) g;
				rgbwData[2] = (int) b;
				//当 非所有灯 的时候 在写特定的 id
				Log.d(TAG, "r=" + rgbwData[0] + ",g=" + rgbwData[1] + ",b="
						+ rgbwData[2]);
				
				// Packet layout: 0xfa, 0x01, red, green, blue, then two zero bytes. The same
				// packet goes to the one id or to every saved address.
				byte[] send = new byte[] {(byte) 0xfa,0x01,(byte) rgbwData[0],(byte) rgbwData[1],(byte) rgbwData[2], 0x00, 0x00 };
				if (action != null  && action.equals("one")) {
					application.mLeService.writeValueToPeripheral(imgVid,send); 
				}  else if (action.equals("all")) {
					for(String mac :address){
						application.mLeService.writeValueToPeripheral(mac,send); 
					}
				}

				break;
			default:
				break;
			}
		};
	};

	public void changeColor(float r , float g,float b ,boolean tag) {
		// This local max hides the field of the same name; here it is the largest channel, not the
		// slider maximum.
		float max = r;
		int key = 1;
		// In a tie between red and green, green is picked. In a tie with blue, the earlier channel
		// stays.
		if (r > g) {
			max = r;
			key = 1;
		} else {
			max = g;
			key = 2;
		}
		if (max < b) {
			max = b;
			key = 3;
		}
		// Only the dominant channel is snapped: 230, 100, 50 becomes 255, 100, 50, and 8, 5, 2
		// becomes 0, 5, 2.
		if (max >= 220) {
			max = 255;
		} else if (max <= 10) {
			max = 0;
		}
		switch (key) {
		case 1:
			r = max;
			break;
		case 2:
			g = max;
			break;
		case 3:
			b = max;
			break;
		default:
			break;
		}
		
		this.r = r;
		this.g = g;
		this.b = b;
		// Each channel is multiplied by its value over 127, so 127 leaves that image channel
		// unchanged and 255 roughly doubles it.
		float colorTransform[] = { 
				r / 127, 0, 0, 0  , 0, 
				0, g / 127, 0, 0,  0, 
				0, 0, b / 127, 0,  0, 
				0, 0, 0, 1f, 0 };
		// 将矩阵加入到画笔中
		paint.setColorFilter(new ColorMatrixColorFilter(colorTransform));
		// 将bitmap按照矩阵颜色绘制出来
		canvas.drawBitmap(bitmap, new Matrix(), paint);
		System.out.println("这事是一个测试而已");
		// The untouched source bitmap is redrawn on every call, so earlier tints do not build up
		// in bitmap1.
		imaa.setImageBitmap(bitmap1);
		System.out.println("跑到这里");
		// When tag is false, only the preview and the stored r, g, b change, and no packet is
		// sent.
		flagOfColorChange = tag;
		if (tag == true &&  action.equals("one")){
			Led_info ledinfo = LeService.ledinfo.get(imgVid);
			ledinfo.setChange(true);
			LeService.ledinfo.put(imgVid, ledinfo);
		} else if (tag == true && action.equals("all")) {
			for (String mac : address) {
				// imgVid is reused as the loop variable, so after an "all" change it holds the id
				// of the last mapped address.
				imgVid = application.mLeService.getmMapAddressId(mac);
				if (imgVid != 0) {
					Led_info ledinfo = LeService.ledinfo.get(imgVid);
					if (ledinfo != null) {
						ledinfo.setChange(true);
						LeService.ledinfo.put(imgVid, ledinfo);
					}
				} // an address that has no id is skipped; later devices are still marked
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("Fragment 1", "onDestroyView");
				SharedPreferences sp = getActivity().getSharedPreferences("led_info", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// The next onCreateView reads this value back as max.
				ed.putFloat("max", seekBar.getMax());
				ed.commit();
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Ends the sender loop at its next check.
		run = false;
	}
}
