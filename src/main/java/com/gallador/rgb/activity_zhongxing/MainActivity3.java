/*
 * Shows four light-type icons, each with a badge counting the nearby Bluetooth LE devices of that
 * type, and opens a detail screen for a type that has any. onCreate checks for BLE support and an
 * adapter, then either asks to enable Bluetooth or requests runtime permissions, and wires the
 * views in init. onActivityResult starts a repeating scan once Bluetooth is on. Scan callbacks
 * fill devAddrTotype, which maps each device address to the type byte from its advertisement, and
 * RefreshView turns that map into badge counts and bright or dimmed icons. onPause stops the scan
 * and both runnables, and onResume starts them again.
 */
package com.gallador.rgb.activity_zhongxing;

import android.Manifest.permission;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.util.ParseLeAdvData;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

//图标显示RGB灯的数量
public class MainActivity3 extends Activity implements View.OnClickListener{

	public final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
	private final int REQUEST_ENABLE_BT = 1;
	/**
	 * Length of one scan window in milliseconds: 1000*10 = 10000, so appAutoConnStopScanLeThread
	 * stops and restarts the scan every 10 s.
	 */
	private final long SCAN_LE_PERIOD = 1000*10;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Maps a device address to its light type, the byte at index 6 of its manufacturer data;
	 * keying by address makes repeated advertisements from one device count once, and RefreshView
	 * counts only the values 1 to 4.
	 */
	public HashMap<String, Integer> devAddrTotype=new HashMap<String, Integer>();
	ImageView imav1;
	ImageView imav2;
	ImageView imav3;
	ImageView imav4;
	TextView txt_type1;
	TextView txt_type2;
	TextView txt_type3;
	TextView txt_type4;
	BadgeView badgev1;
	BadgeView badgev2;
	BadgeView badgev3;
	BadgeView badgev4;
	ImageButton btn_menu;
	private static final String TAG = "MyLog";
	/**
	 * Created along with the activity, so it posts to the main thread's looper; both runnables and
	 * the scan cycle run through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Both are replaced on every setDimmed call and are not used elsewhere.
	 */
	Canvas canvas;
	Paint paint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.led_type);

		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			showDebugMsgOnScreen("Your Phone not supports BLE..");
			// finish only schedules the close, so the code below still runs.
			finish();
		}

		BluetoothManager mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		if(mBluetoothAdapter==null){
			showDebugMsgOnScreen("mBluetoothAdapter error..");
			System.exit(0);
		}
		else{
			// When Bluetooth is off, the system dialog is shown; permissions and the scan cycle
			// then come from onActivityResult instead of here.
			if(!mBluetoothAdapter.isEnabled ()){
				Intent intentForEnableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intentForEnableBluetooth, REQUEST_ENABLE_BT);
			}else{
				//判断手机系统是否为安卓6.0及以上
				System.out.println("系统版本号"+getSystemVersion());

				// Runtime permissions are asked from Android 6.0 (SDK 23) on.
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
					System.out.println("输出日志");
					// Grant results come back through onRequestPermissionsResult, which
					// PermissionGen routes to the methods annotated with request code 100.
					PermissionGen.with(this)
							.addRequestCode(100)
							.permissions(
									permission.BLUETOOTH,
									permission.BLUETOOTH_PRIVILEGED,
									permission.BLUETOOTH_ADMIN,
									permission.ACCESS_FINE_LOCATION,
									permission.ACCESS_COARSE_LOCATION
							)
							.request();
				}


			}

			// init runs in both branches, so the badges and icons exist before onResume, a scan
			// callback or show_runable calls RefreshView.
			init();
			Log.d(TAG, "MainActivity->Start Activity..");
		}

	}



	/**
	 * 获取手机的系统版本号
	 */
	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}


	//动态获取权限
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//把授权的结果回传给PermissionGen
		PermissionGen.onRequestPermissionsResult(MainActivity3.this, requestCode, permissions, grantResults);
	}
	//同意申请权限
	@PermissionSuccess(requestCode = 100)
	public void doSomething(){

	}
	//拒绝申请权限
	@PermissionFail(requestCode = 100)
	public void doFailSomething(){
	}










	/**
	 * Looks up the four icons, draws each at full brightness, attaches a transparent badge to each
	 * icon's bottom right corner, and routes clicks on the icons and the menu button to onClick.
	 * The first setDimmed call on each icon also stores its original bitmap in the view tag for
	 * later calls.
	 */
	private void init(){

		imav1 = (ImageView) findViewById(R.id.type1);
		imav2 = (ImageView) findViewById(R.id.type2);
		imav3 = (ImageView) findViewById(R.id.type3);
		imav4 = (ImageView) findViewById(R.id.type4);
		setDimmed(imav1, false);
		setDimmed(imav2, false);
		setDimmed(imav3, false);
		setDimmed(imav4, false);

		badgev1 = new BadgeView(this);
		badgev1.setTargetView(imav1);
		badgev1.setTextSize(15f);
		badgev1.setPadding(0,0,30,30);
		badgev1.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);
		badgev1.setBackground(null);

		badgev2 = new BadgeView(this);
		badgev2.setTargetView(imav2);
		badgev2.setTextSize(15f);
		badgev2.setPadding(0,0,30,30);
		badgev2.setBackground(null);
		badgev2.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);

		badgev3 = new BadgeView(this);
		badgev3.setTextSize(15f);
		badgev3.setPadding(0,0,30,30);
		badgev3.setTargetView(imav3);
		badgev3.setBackground(null);
		badgev3.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);


		badgev4 = new BadgeView(this);
		badgev4.setTargetView(imav4);
		badgev4.setTextSize(15f);
		badgev4.setPadding(0,0,30,30);
		badgev4.setBackground(null);
		badgev4.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);

		//显示的文字
		txt_type1= (TextView) findViewById(R.id.txt_type1);
		txt_type2= (TextView) findViewById(R.id.txt_type2);
		txt_type3= (TextView) findViewById(R.id.txt_type3);
		txt_type4= (TextView) findViewById(R.id.txt_type4);

		imav4.setOnClickListener(this);
		imav3.setOnClickListener(this);
		imav2.setOnClickListener(this);
		imav1.setOnClickListener(this);

		btn_menu=(ImageButton)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
	}


	/**
	 * Only REQUEST_ENABLE_BT is handled: on success, permissions are requested on API 23 and above
	 * and the 10 s scan cycle starts; if the user declines, the activity closes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		System.out.println("回调函数");
		switch(requestCode){
			case REQUEST_ENABLE_BT:
				if(resultCode == Activity.RESULT_OK){//BT 開啟成功

					System.out.println("系统版本号"+getSystemVersion());

					if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
						System.out.println("输出日志");


						PermissionGen.with(MainActivity3.this)
								.addRequestCode(100)
								.permissions(
										permission.BLUETOOTH,
										permission.BLUETOOTH_PRIVILEGED,
										permission.BLUETOOTH_ADMIN,
										permission.ACCESS_COARSE_LOCATION,
										permission.ACCESS_FINE_LOCATION
								)
								.request();
					}

					// This start also sets scanCycle, so later onResume calls keep the cycle
					// going.
					appAutoConnScannerCall(true);
				}else{
					finish();
				}//else
				break;
			default:
				break;
		}//switch
	}//onActivityResult

	/**
	 * Restarting also queues the stop runnable, which stops and then calls this again. Once
	 * started, the scan cycles in 10 s windows; onPause removes that runnable and onResume queues
	 * it again.
	 */
	private void appAutoConnScannerCall(boolean startOrStop){

		if(startOrStop){
			scanCycle=true;
			startScan();
			mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
			Log.d(TAG, "MainActivity->scanning BLE......");

		}

		else{
			stopScan();
		}
	}



	// 创建一个新的搜索设置
	public void startScan() {
		// Does nothing while the adapter is off. Scans at low latency with one service UUID filter
		// applied in software, so only matching advertisements reach scanCallback.
		if (mBluetoothAdapter.isEnabled()) {
			BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			ParcelUuid uuid = ParcelUuid
					.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
			final ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.setUseHardwareFilteringIfSupported(false).build();
			final List<ScanFilter> filters = new ArrayList<>();
			// 过滤器集
			filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());

			// onResume and the scan cycle can both start a scan with the same callback; an
			// exception from startScan is printed and ignored, and any scan already running is
			// left as it is.
			try {
				scanner.startScan(filters, settings, scanCallback);
			}catch(Exception e){
				System.out.println("已经运行");
			}
		}

	}


	/**
	 * Stops the scan bound to scanCallback; onPause, the end of each window and the false branch
	 * of appAutoConnScannerCall all call it.
	 */
	public void stopScan() {
		BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat
				.getScanner();
		scanner.stopScan(scanCallback);

	}




	/**
	 * Every 6 s it redraws the badges from the map and then empties it, so the next redraw counts
	 * only devices seen since then; it reposts itself until onPause removes it.
	 */
	private Runnable show_runable = new Runnable() {
		@Override
		public void run() {
			RefreshView();

			devAddrTotype.clear();

			mHandler.postDelayed(this, 1000 * 6);
		}
	};


	/**
	 * Counts map entries by type value and ignores values outside 1 to 4. Example: {A:1, B:1, C:3,
	 * D:7} gives badges 2, 0, 1, 0, so icons 1 and 3 stay bright and icons 2 and 4 are dimmed.
	 */
	public void RefreshView() {
		Integer lightType = 0;
		Integer lightType1=0;
		Integer lightType2=0;
		Integer lightType3=0;
		Integer lightType4=0;

		for (Map.Entry<String, Integer> p : devAddrTotype.entrySet()) {
			lightType=p.getValue();
			switch (lightType) {
				case 1:
					lightType1++;
					break;
				case 2:
					lightType2++;
					break;
				case 3:
					lightType3++;
					break;
				case 4:
					lightType4++;
					break;
				default:
					break;
			}
		}
		//每次扫描中灯的数量
		badgev1.setBadgeCount(lightType1);
		badgev2.setBadgeCount(lightType2);
		badgev3.setBadgeCount(lightType3);
		badgev4.setBadgeCount(lightType4);

		//蓝灰色显示
		show(imav1,lightType1);
		show(imav2,lightType2);
		show(imav3,lightType3);
		show(imav4,lightType4);

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("MainActivity3----------------------------------回调的名字");

		// Scanning starts at once, even before a cycle exists; the first redraw by show_runable
		// comes 6 s later.
		startScan();
		mHandler.postDelayed(show_runable, 1000*6);
		// removeCallbacks comes first so that a runnable still queued is not posted twice.
		if(scanCycle){
			mHandler.removeCallbacks(appAutoConnStopScanLeThread);
			mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops scanning and both runnables while the screen is hidden; scanCycle stays set, so
		// onResume restarts the cycle.
		stopScan();
		mHandler.removeCallbacks(show_runable);
		mHandler.removeCallbacks(appAutoConnStopScanLeThread);
	}

	/**
	 * Set once the 10 s scan cycle has started, so that onResume queues it again.
	 */
	boolean scanCycle=false;

	private void showDebugMsgOnScreen(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}


	/**
	 * Ends a 10 s window by stopping the scan and starting a new one at once, which queues this
	 * runnable again.
	 */
	private Runnable appAutoConnStopScanLeThread = new Runnable(){
		public void run(){
			stopScan();
			Log.d(TAG, "MainActivity->appAutoConnStopScanLeThread.....");
			appAutoConnScannerCall(true);

		}
	};




	/**
	 * Both result callbacks share count and accept an advertisement only when its parsed name
	 * equals SKLight and its manufacturer data under ID 12561 has the expected length.
	 */
	private ScanCallback scanCallback = new ScanCallback() {
		public void onScanResult(int callbackType, ScanResult result) {
			 count++;
			// The name is text that ParseLeAdvData extracts from the raw record with type 9.
			String dev_NAME  = new String( ParseLeAdvData.adv_report_parse((short) 9,
					result.getScanRecord().getBytes()) );
			final byte[] scanRecords = result.getScanRecord().getManufacturerSpecificData(12561);
			if (scanRecords == null ||scanRecords.length != 12) {
				System.out.print("数据类型不符合");

			} else {
				if (dev_NAME != null && dev_NAME.equals("SKLight") ) {


					// The type byte is signed, so a value above 127 becomes negative and falls
					// into RefreshView's default case.
					devAddrTotype.put(result.getDevice().getAddress(), (int) scanRecords[6]);
					// Only every third accepted result redraws the badges. The count is shared
					// with onBatchScanResults and also counts rejected results, so it may pass 3.
					if(count>=3){
						RefreshView();
						count=0;
					}
				}

			}

		};


@Override
public void onBatchScanResults(List<ScanResult> results) {
// count grows once per batch, not once per result.
count++;
		System.out.println("第几次"+count);


		for(ScanResult result : results){

			//判断是否新设备

			String dev_NAME  = new String( ParseLeAdvData.adv_report_parse((short) 9,
					result.getScanRecord().getBytes()) );
			System.out.println("名字" + dev_NAME);
			final byte[] scanRecords = result.getScanRecord().getManufacturerSpecificData(12561);
			System.out.println("输出数据" + result.getTimestampNanos());
			// Batch results expect 8 bytes of manufacturer data, while single results expect 12.
			// An entry that does not match is skipped; the rest of the batch is still read.
			if (scanRecords == null || scanRecords.length != 8) {
				System.out.print("数据类型不符合");
				continue;
			} else {
				// 如果名字不对，跳过
				if ( dev_NAME == null ||!dev_NAME.equals("SKLight") )
					continue;
				else {
					System.out.println("扫描到新设备");
					devAddrTotype.put(result.getDevice().getAddress(), (int)scanRecords[6]);
				}

			}
		}

		// After six batches the map is drawn and then cleared; show_runable also clears it on its
		// own 6 s schedule, so a badge can reflect fewer batches.
		if(count>=6){
			RefreshView();
			devAddrTotype.clear();
			count=0;
		}
		};

	@Override
	public void onScanFailed(int errorCode) {
		// On failure the map is emptied and redrawn, so every badge reads 0 and every icon is
		// dimmed.
		devAddrTotype.clear();
		Toast.makeText(MainActivity3.this,
				"Cannot start Bluetooth scan", Toast.LENGTH_SHORT).show();
		RefreshView();
	};


};

	/**
	 * Number of scan callbacks since a callback last redrew the badges.
	 */
	int count=0;

	//点击图片显示灯
	@Override
	public void onClick(View v) {
		// A type icon opens Main2Activity only while its badge is above 0, passing the type number
		// (1 to 4) and its label text; that badge is then set to 0 until the next redraw. The menu
		// button opens MenuActivity.
		Intent intent=new Intent(MainActivity3.this, Main2Activity.class);
		int tag=0;
		switch (v.getId()) {

			case R.id.btn_menu:
				Intent intn=new Intent(MainActivity3.this, MenuActivity.class);
				startActivity(intn);
				break;

			case R.id.type1:
				//若不为0则跳转
				if(badgev1.getBadgeCount()>0){
					intent.putExtra("type",1);
					intent.putExtra("type_name",txt_type1.getText().toString());
					startActivity(intent);
					tag=1;

				}

				break;
			case R.id.type2:
				if(badgev2.getBadgeCount()>0){
					intent.putExtra("type",2);
					intent.putExtra("type_name",txt_type2.getText().toString());
					startActivity(intent);
					tag=2;
				}

				break;
			case R.id.type3:
				if(badgev3.getBadgeCount()>0){
					intent.putExtra("type",3);
					intent.putExtra("type_name",txt_type3.getText().toString());
					startActivity(intent);
					tag=3;
				}

				break;
			case R.id.type4:
				if(badgev4.getBadgeCount()>0){
					intent.putExtra("type",4);
					intent.putExtra("type_name",txt_type4.getText().toString());
					startActivity(intent);
					tag=4;
				}

				break;
			default:
				break;
		}
		if(tag!=0){
			if(tag==1){
				badgev1.setBadgeCount(0);
			}
			else if(tag==2){
				badgev2.setBadgeCount(0);
			}
			else if(tag==3){
				badgev3.setBadgeCount(0);
			}
			else if(tag==4){
				badgev4.setBadgeCount(0);
			}

		}



	}



	/**
	 * 图片的显示状态
	 * dimmed时图片变暗，否则变亮
	 */
	public void setDimmed(ImageView led,boolean dimmed) {
		// Scales R, G and B by one factor through a colour matrix and leaves alpha as it is:
		// 200/127 ≈ 1.57 brightens and 100/127 ≈ 0.79 darkens. Example: a channel value of 100
		// becomes about 157 when bright or about 79 when dimmed.
		float red=200;
		float green=200;
		float blue=200;
		if(dimmed){
			red=100;
			green=100;
			blue=100;
		}

		float[] src = new float[] { red/127, 0, 0, 0, 0, //R
				0, green/127, 0, 0, 0, //G
				0, 0, blue/127, 0, 0, //B
				0, 0, 0, 1, 0 //A
		};
		paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(src));

		// The first call caches the layout's original bitmap in the view tag; later calls filter
		// that original rather than the image already shown, so repeated calls never compound the
		// effect.
		Bitmap bitmap=(Bitmap) led.getTag();
		if(bitmap==null){
			bitmap =  ((BitmapDrawable)led.getDrawable()).getBitmap();
			led.setTag(bitmap);
		}


		// Draws onto a mutable ARGB_8888 copy so that the cached original stays unchanged.
		Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		canvas = new Canvas(bitmap2);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
		led.setImageBitmap(bitmap2);
	}
	/***
	 * 根据灯的数量切换图片的亮暗显示
	 */
	private  void show(ImageView ima, int count){
		if(count>0){
			setDimmed(ima,false);
		}else{
			setDimmed(ima,true);
		}
	}
}
