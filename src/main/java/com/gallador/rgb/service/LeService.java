/*
 * Runs the Bluetooth LE link to one or more LED controllers and binds locally, so activities can
 * connect, send commands and get results back as local broadcasts. A connection walks a chain of
 * GATT callbacks: connect, discover services, give the device a small numeric id, enable
 * notifications, read a random value, answer it with a MAC-derived auth block, write the current
 * weekday and time, then read the stored timer into shared preferences. Five maps tie device
 * addresses, GATT handles and ids together, and a background thread writes a heartbeat to every
 * id-mapped handle every two seconds. The characteristic fields are shared by all devices, so each
 * synchronized write first re-resolves them from its target handle. Notification values are parsed
 * into the static ledinfo map and then rebroadcast. initializeLeSerivce must run before any
 * connect or write, because it creates the maps and the adapter reference.
 */
package com.gallador.rgb.service;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class LeService extends Service {

	private final static String TAG = "MyLog";
	
	/**
	 * Action strings for the LocalBroadcastManager intents this service sends. Receivers read the
	 * device id from EXTRA_IMGVID, and some actions also carry "address", "ID" or EXTRA_STATUS,
	 * depending on which serviceBroadcastUpdate overload sent them.
	 */
	public static final String ACTION_CONNECTED = "com.gallador.rgb.LeService.ACTION_CONNECTED";
	public static final String ACTION_CONNECT_FAIL= "com.gallador.rgb.LeService.ACTION_CONNECT_FAIL";
	public static final String ACTION_DISCONNECTED = "com.gallador.rgb.LeService.ACTION_DISCONNECTED";
	public static final String ACTION_SETTIME = "com.gallador.rgb.LeService.ACTION_AETTIME";
	public static final String ACTION_NOTIFICATION = "com.gallador.rgb.LeService.ACTION_NOTIFICATION";
	public static final String ACTION_CONNECTED_BY_ADDR = "com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR";
	public static final String ACTION_UPDATE_GB = "com.gallador.rgb.LeService.ACTION_UPDATE_GB";//更新调节界面
	public static final String ACTION_UPDATE= "com.gallador.rgb.LeService.ACTION_UPDATE";//更新控制界面
	public static final String ACTION_UPDATEPSWOK= "com.gallador.rgb.LeService.ACTION_UPDATEPSWOK";//用于读取是否需要密码
	public static final String ACTION_UPDATE_NAME_OK= "com.gallador.rgb.LeService.ACTION_UPDATE_NAME_OK";//用于读取是否更新name
	public static final String ACTION_ERROR= "com.gallador.rgb.LeService.ACTION_ERROR";
	
	
	/**
	 * EXTRA_DATA carries the raw notification bytes, EXTRA_IMGVID the id (or a 1/0 result for
	 * password and name checks), and EXTRA_STATUS the GATT status of the time write.
	 */
	public final static String EXTRA_DATA = "com.gallador.rgb.LeService.EXTRA_DATA";
	public final static String EXTRA_IMGVID = "com.gallador.rgb.LeService.EXTRA_IMGVID";
	public final static String EXTRA_STATUS= "com.gallador.rgb.LeService.EXTRA_STATUS";
	/**
	 * Last known state per device id, filled by putInfo from notifications. It is static, so it
	 * outlives the service instance, and only disConectedAll empties it.
	 */
	public static Map<Integer,Led_info> ledinfo = new HashMap<Integer, Led_info>(); //设备状态
		
	
	//关于蓝牙模块服务
	 private final static UUID UUIDOfService = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");//服务
	 private final static UUID UUIDOfWriteChar = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");//写入
	 private final static UUID UUIDOfNotifyChar = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");//通知

	 private final static UUID UUIDOfAuthChar = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");//随机鉴权码

	 /**
	  * Client Characteristic Configuration descriptor of the notify characteristic; writing the
	  * enable value to it lets the device push notifications.
	  */
	 private final static UUID UUIDOfNotifyCCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	 //心跳包
	 private final static UUID UUIDOfBeatService = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");//服务
	 private final static UUID UUIDOfBeatWriteChar = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");//特征
	
	 //设置时间 
	 private final static UUID UUIDOfsetTime = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	 //定时
	 private final static UUID UUIDOfsetTimer = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");

	//设置与读取密码
	 private final static UUID UUIDOf_setpsw= UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
	 //设置蓝牙名称
	 private final static UUID UUIDOf_setname= UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
	
	 private BluetoothGattCharacteristic mbeatChar ; //beat服务
	 /**
	  * Single-byte heartbeat payload, set once in onCreate and sent unchanged to every device.
	  */
	 byte[] beatPayload = new byte[1];//心跳包
	 
	 private BluetoothManager mBluetoothManager;
	 private BluetoothAdapter mBluetoothAdapter;
	
	 private String remoteDeviceAddress;
	
	 private BluetoothGatt mBluetoothGatt ;//普通GATT
	 /**
	  * These characteristic fields describe only the handle most recently passed to
	  * getPeripheralSerivce. With several devices connected they are overwritten constantly, which
	  * is why every write method re-resolves them under the service lock before using them.
	  */
	 private BluetoothGattService mTargetService; //普通GATT服务
	 private BluetoothGattCharacteristic mWriteChar;//普通GATT写特征
	 private BluetoothGattCharacteristic mNotifyChar;//普通GATT 通知
	 private BluetoothGattCharacteristic mAuthChar ;//随机鉴权码
	 private BluetoothGattCharacteristic msetTimeChar;//设置时间
	 private BluetoothGattCharacteristic msetTimerChar;//设置定时
	 private BluetoothGattCharacteristic msetPswChar;
	 private BluetoothGattCharacteristic msetNameChar;	 //设置蓝牙名称



	 /**
	  * The heartbeat, time, timer, password and name characteristics are all looked up inside this
	  * second service, not the fff0 one.
	  */
	 private BluetoothGattService mBeatService;//心跳包GATT服务


	 /**
	  * The three handle maps are written together by addOperationGattImgVid and cleared together
	  * by mGattReset.
	  */
	 HashMap<String, BluetoothGatt> mMapAddrGatt;//设备地址和Gatt的映射
	 HashMap<BluetoothGatt, Integer> mMapGattId;//Gatt和ImgViewId的映射
	 ConcurrentHashMap<Integer, BluetoothGatt> mMapIdGatt;//ImgViewId和Gatt的映射 (also read by the heartbeat thread)
	 
	 /**
	  * Filled only by setmMapIdAddress during service discovery, so an address keeps its id across
	  * reconnects until reMoveOperationGattImgVid drops it. mGattReset leaves these two maps
	  * untouched.
	  */
	 HashMap<Integer, String> mMapIdAddress;//ID到address的映射
	 HashMap<String, Integer> mMapAddrId;//address到ID的映射
	 
	 
	 /**
	  * Supplies getType(), which decides whether a device is disconnected after each notification,
	  * and the shared preferences used for timer data.
	  */
	 MyApplication application;
	 /**
	  * Scratch reference reused by putInfo; after a call it points at the entry just stored in
	  * ledinfo.
	  */
	 Led_info info ;
	 
	@Override //tip 每次实例化该服务自动调用
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Service onCreate");
		beatPayload[0] = 0x11;
		// The cast requires the app's Application class to be MyApplication.
		application = (MyApplication) getApplication();
	}
	/**
	 * Clients in the same process call getService to get this instance directly, so their calls
	 * run on the caller's thread while GATT events arrive on callback threads.
	 */
	public class LocalBinder extends Binder {
		public LeService getService() {
			return LeService.this;
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "Service onBind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		
		// Clearing run ends the heartbeat loop after its current sleep. mGattClose then closes
		// every mapped handle and empties the handle maps.
		run = false;
		mGattClose();
		Log.d(TAG, "Service onUnbind");
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		Log.d(TAG, "on Destory...");
		System.out.println("结束服务运行");
		super.onDestroy();
	}

	
	private final IBinder mBinder = new LocalBinder();
	
	/** * 1---- 初始蓝牙服务 */
	public boolean initializeLeSerivce() {
		// Returns false when no Bluetooth manager or adapter is available. In that case the maps
		// are not created and the heartbeat thread is not started, so connect and write calls must
		// not follow.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null)
				return false;
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		} //启动心跳包线程
		// The maps must exist before the thread starts, because the loop reads mMapIdGatt on its
		// first pass.
		initMapGatt();
		// Heartbeat thread: every 2000 ms it writes beatPayload to each handle in mMapIdGatt,
		// keyed by id. An interrupt is only printed, and the loop keeps going while run is true.
		final Thread thread = new Thread(new Runnable() {
	
			@Override
			public void run() {
				while(run)//用来判断是否已经退出这个服务了
				{
					try {
						// Iterating the concurrent map tolerates additions and removals made by
						// callbacks. Each writeValueToBeat call takes the service lock and
						// re-resolves the heartbeat characteristic for its handle.
						for(Entry<Integer, BluetoothGatt> entry:mMapIdGatt.entrySet())
						{
							writeValueToBeat(entry.getKey(), beatPayload);
						}
							 Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		thread.start();
		
		return true;
	}
	 //下面的操作都属于连接和查找服务
	 private void mGattReset() {
		 // Clears the three handle maps and the cached target, write and notify fields. The id
		 // assignments in mMapIdAddress and mMapAddrId, and the other characteristic fields, are
		 // kept.
		 mMapAddrGatt.clear();
		 mMapGattId.clear();
		 mMapIdGatt.clear();
		 mBluetoothGatt = null;
		 mTargetService = null;
		 mWriteChar = null;
		 mNotifyChar = null;
	 }

	 private void initMapGatt() {
		 mMapAddrGatt = new HashMap<String, BluetoothGatt>();
		
		 mMapGattId = new HashMap<BluetoothGatt, Integer>();
		 
		 mMapIdGatt = new ConcurrentHashMap<Integer, BluetoothGatt>();
		 mMapIdAddress = new HashMap<Integer, String>();
		 mMapAddrId = new HashMap<String, Integer>();//通过地址来找蓝牙设备id
	 }
	
	 /**
	  * Maps one device into all three handle maps. Returns false and changes nothing when the
	  * device, handle or address is null. A later call with the same address or id replaces that
	  * key's handle.
	  */
	 private boolean addOperationGattImgVid(BluetoothDevice dev, BluetoothGatt gatt, int ImgVid) {
		 boolean result = false;
		 if (dev == null) {
		 } else if (gatt == null) {
		 } else {
			 String address = dev.getAddress();
			 if (address == null) {
			 } else {
				 mMapAddrGatt.put(address, gatt);
				 mMapGattId.put(gatt, ImgVid);
				 mMapIdGatt.put(ImgVid, gatt);
			result = true;
			 }
		 }
		 return result;
	 }
	
	/**
	 * Removes one device from all five maps, including its id assignment, so a later reconnect may
	 * receive a different id from setmMapIdAddress.
	 */
	public boolean reMoveOperationGattImgVid(BluetoothDevice dev, BluetoothGatt gatt, int ImgVid) {
		boolean result = false;
		if (dev == null) {
		} else if (gatt == null) {
		} else {
			String address = dev.getAddress();
			if (address == null) {
			} else {
				mMapAddrGatt.remove(address);
				mMapGattId.remove(gatt);
				mMapIdGatt.remove(ImgVid);
				mMapAddrId.remove(address);
				mMapIdAddress.remove(ImgVid);
				
				
				result = true;
			}
		}
		return result;
	}
	
	
	 
	public void addGattImgVid(BluetoothDevice dev, BluetoothGatt gatt, int ImgVid) {
		addOperationGattImgVid(dev, gatt, ImgVid);
	}
	
	
	
	/**
	 * Looks up by the address string, so any BluetoothDevice object with the same address finds
	 * the handle. Returns null and logs when the device or its address is null.
	 */
	private BluetoothGatt getOperationGattByDevAddr(BluetoothDevice dev) {
		BluetoothGatt result = null;
		if (dev == null) {
			Log.d(TAG, "lE_Service-->getOperationGattByDevAddr dev is null");
		} else {
			String address = dev.getAddress();
			if (address == null) {
				Log.d(TAG, "lE_Service-->getOperationGattByDevAddr address is null");
			} else {
				result = mMapAddrGatt.get(address);
			}
		}
		return result;
	}
	
	/**
	 * Returns null for an id that has no mapped handle.
	 */
	private BluetoothGatt getOperationGattByImgVid(int ImgVid) {
		return mMapIdGatt.get(ImgVid);
	}
	
	/***
	 * 连接设备
	 */
	public boolean connectPeripheral(BluetoothDevice dev, int ImgVid) {
		// Starts a direct connection (autoConnect false) and maps the returned handle under the
		// caller's ImgVid right away, before any callback. Returns true once the request is
		// issued, not once the device is connected. In onServicesDiscovered the handle is mapped
		// again under the id from setmMapIdAddress, which replaces its entry in mMapGattId.
		boolean result = false;
		if (dev == null) {
		} else {
			String address = dev.getAddress();
			if (address == null) {
			} else {
				// getRemoteDevice rebuilds the device from its address through the adapter, so
				// initializeLeSerivce must have set mBluetoothAdapter.
				BluetoothDevice mbDevice = mBluetoothAdapter.getRemoteDevice(address);
				if (mbDevice == null) {
					Log.d(TAG, "LeService->No found the device");
				} else {
					BluetoothGatt gatt = mbDevice.connectGatt(LeService.this, false, mBluetoothGattCallback);
					addOperationGattImgVid(dev, gatt, ImgVid);
					
					Log.d(TAG, "LeService->start connecting..");
					isConnByDevAddress = false;
					result = true;
				}
			}
		}
		return result;
	}

	private boolean isConnByDevAddress = false;
	/***
	 * 已知设备地址，连接设备（自动连接）
	 */
	public BluetoothGatt  connectPeripheral(BluetoothDevice dev) {
		// Uses autoConnect true and leaves the maps alone; the handle is mapped only when
		// onServicesDiscovered assigns an id. The callback uses this overload to reconnect after
		// failed or unexpected states. Returns null when the device or address is null.
		BluetoothGatt   gatt = null;
		if (dev == null) {
		} else {
			String address = dev.getAddress();
			if (address == null) {
			} else {
				BluetoothDevice mbDevice = mBluetoothAdapter.getRemoteDevice(address);
				if (mbDevice == null) {
					Log.d(TAG, "LeService->No found the device");
				} else {
					gatt = mbDevice.connectGatt(LeService.this, true, mBluetoothGattCallback);
					
					Log.d(TAG, "LeService->start connecting by dev address..");
					isConnByDevAddress = true;
				}
			}
		}
		return gatt;
	}
	

	/**
	 * One callback object serves every connection, so each method identifies the device through
	 * the gatt argument and the maps.
	 */
	private BluetoothGattCallback  mBluetoothGattCallback = new BluetoothGattCallback() {
		
		/**
		 * 连接状态变化：status 为 133 时关闭后重新连接
		 */
		@Override 
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);// newState =2 或者 0，status
			// Step 1: a successful connect starts service discovery. A connected state with a
			// non-success status is broadcast as ACTION_CONNECT_FAIL, and the handle is
			// disconnected and closed.
			if(newState == BluetoothProfile.STATE_CONNECTED){
				if(status == BluetoothGatt.GATT_SUCCESS)  //连接结果,异步  0: 成功   
				{
						Log.d(TAG, "LeService->Connected!");
						discoverPeripheralService(gatt);
				}
				else
				{
					Log.d(TAG, "LeService->Connect fail........................");
					
						System.out.println("成功后直接连接失败");
						serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
						disconnectPeripheral(gatt);
						gatt.close();			
				}
			}else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				System.out.println("旧的状态值"+status);
				// Status 133 on disconnect is handled as a failed connect: the handle is closed, a
				// failure is broadcast, and a new autoConnect attempt starts for the same device.
				if(status == 133) //连接失败
				{
					gatt.close();
					System.out.println("直接连接失败");
					serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
					connectPeripheral(gatt.getDevice()); // a closed gatt cannot connect again
				}else{
					Log.d(TAG, "LeService->Disconnected!");
					String address  = gatt.getDevice().getAddress();
					try {
						// Unboxing throws when the handle is not in mMapGattId, for example an
						// autoConnect handle that dropped before service discovery; the catch then
						// reports ACTION_CONNECT_FAIL and closes it.
						int ImgVid = mMapGattId.get(gatt);
						// With a non-zero id, receivers get ACTION_DISCONNECTED with the id and
						// address before the device leaves every map. An id of 0 skips the
						// broadcast, the removal and the close.
						if(ImgVid!=0)
						{
							serviceBroadcastUpdate(ACTION_DISCONNECTED,ImgVid, address);
							reMoveOperationGattImgVid(gatt.getDevice(), gatt, ImgVid); //移除该设备
							
							gatt.close();
						}
					} catch (Exception e) {
						serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
						System.out.println("onConnectionStateChange在断开连接处"+e.getMessage());
						gatt.close();
					}
				}
			}else{
				// Any other new state, such as connecting or disconnecting, is handled as a
				// failure: close, broadcast, then reconnect with autoConnect.
				serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
				gatt.close();
				connectPeripheral(gatt.getDevice());
				System.out.println("其他不知名状态失败");
			}
		}
		
		/***
		 * GATT发现服务后每个id 为一张景图
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// Step 2: after discovery the address gets an id, the handle is mapped under it, and
			// notification enabling begins. With id 0 the chain stops here and the link stays up.
			if(status == BluetoothGatt.GATT_SUCCESS){
				Log.d(TAG, "LeService->onServicesDiscovered Gatt = "+gatt);
				//进行使能
				String address = gatt.getDevice().getAddress();
				int ImgVid = setmMapIdAddress(address);
				if(ImgVid!=0)
				{
					addGattImgVid(gatt.getDevice(), gatt, ImgVid);
					System.out.println("进行使能通知");
					enablePeripheralNotify(gatt);
				}
				
		}else{
			System.out.println("onServicesDiscovered在断发现服务处失败");
			// A failed discovery ends the attempt with a disconnect, a failure broadcast and a
			// close.
			disconnectPeripheral(gatt);
			Log.d(TAG, "LeService->Disconnected!");
			serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
			gatt.close();
		}
	}
		// Returns the id this address already holds. Otherwise it claims the first free id
		// counting up from 1 and records it in both id-address maps. Example: with ids 1 and 2
		// taken, the loop stops at i = 3, stores 3 and returns it. A stop at i = 9 returns 0 and
		// records nothing.
		private int setmMapIdAddress(String address) {
			for(Entry<Integer, String> entry:mMapIdAddress.entrySet())  //遍历原来的集合
			{
				if(entry.getValue().equals(address)) 
				{
					return entry.getKey();//返回原来的数值
				}
			}
			
			int i = 1;//找出第一个未被占用的，返回是多少
			for(;i<10;i++)
			{
				System.out.println("当前ID="+i);
				if(mMapIdAddress.get(i)==null)
				{
					break;
				}
			}
			if(i ==9) return 0;
			
	        mMapIdAddress.put(i, address);
	        mMapAddrId.put(address, i);
			return  i;
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// Step 3: once the descriptor write succeeds, the random value is read from the auth
			// characteristic. A failed descriptor write disconnects, and the outcome then arrives
			// in onConnectionStateChange.
			if(status == BluetoothGatt.GATT_SUCCESS){
				Log.d(TAG, "LeService->onDescriptorWrite Success");
				// The id is only logged, but unboxing still requires the handle to be mapped.
				int ImgVid = mMapGattId.get(gatt);
				Log.e(TAG, "LeService->ImgVid:"+ImgVid);
				 
				System.out.println("获取数据");
				readRandData(gatt);
			}else{
				Log.d(TAG, "LeService->onDescriptorWrite fail.."+status);
				disconnectPeripheral(gatt);
			}
		}
		
		/**
		 * 写入回调，判断是否有写入成功
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// Every write completion passes through here, including heartbeat and command writes,
			// and the id is unboxed first, so the handle must be in mMapGattId. Only time and auth
			// writes lead to further steps.
			int ImgVid = mMapGattId.get(gatt);
			// Step 5: the time write's status is broadcast with the id whatever its value, then
			// the timer is read, which continues in onCharacteristicRead.
			if(characteristic.getUuid().toString().equals(UUIDOfsetTime.toString()))
			{
				 serviceBroadcastUpdate(LeService.ACTION_SETTIME,ImgVid,status);
				    System.out.println("设置时间的状态"+status);
					
					System.out.println("设置时间成功吗"+StringUtils.ByteArrToHex(characteristic.getValue()));
					readTimer(gatt); //去读取定时
			}else if(characteristic.getUuid().toString().equals(UUIDOfAuthChar.toString()))
			{
				// After the auth reply succeeds, the current weekday and time from getTime are
				// written. writeValueToAuth is called three times in onCharacteristicRead, so this
				// branch can run once for each of those writes that succeeds.
				if(status==BluetoothGatt.GATT_SUCCESS)
				{
					System.out.println("处于读写回调中"+characteristic.getUuid().toString());
					writeValueTosetTime(ImgVid,getTime());
				}
				
			}
			
		}
		
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			if(mMapGattId==null)
			{
				System.out.println("这是控制");
			}
				// The id is unboxed, so the notifying handle must be mapped. When the application
				// type is 0, each notification triggers a disconnect, but the value is still
				// parsed and broadcast.
				int id = mMapGattId.get(gatt);

			//类型为0时收到通知后断开
				if(application.getType()==0)
				{
					gatt.disconnect();
				}
				// Only values from the notify characteristic are kept; serviceBroadcastUpdate
				// forwards them to putInfo.
				serviceBroadcastUpdate(ACTION_NOTIFICATION, characteristic, id, gatt.getDevice().getAddress());
			
			
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
			
			// Reads are told apart by UUID string. Anything that is not the timer, password or
			// name characteristic is taken as the random auth value.
			if(characteristic.getUuid().toString().equals(UUIDOfsetTimer.toString()))
			{
				// Timer bytes are stored as hex with the spaces removed, under the key address +
				// "timer" in the "led_info" preferences. commit writes synchronously on the
				// callback thread.
				SharedPreferences sp = application.getSharedPreferences("led_info",Activity.MODE_PRIVATE); 
				Editor editor = sp.edit();
				    //使用sp实时保存数据
					editor.putString(gatt.getDevice().getAddress()+"timer", StringUtils.ByteArrToHex(characteristic.getValue()).replaceAll(" ", ""));
					editor.commit();
				System.out.println("输出当前时间定时信息"+StringUtils.ByteArrToHex(characteristic.getValue()));
			}else if(characteristic.getUuid().toString().equals(UUIDOf_setpsw.toString())){ //密码状态值
				 byte[] data  = characteristic.getValue();
				 // A password or name result counts as success only when the read worked and
				 // returned exactly one byte equal to 1. A null value, any other length or byte,
				 // or a failed read sends 0.
				 if(null!= data&&data.length==1 && data[0]==1&& status==BluetoothGatt.GATT_SUCCESS)
				 {
					 serviceBroadcastUpdate(ACTION_UPDATEPSWOK,1,gatt.getDevice().getAddress()); 
					 
				 }else {
					 serviceBroadcastUpdate(ACTION_UPDATEPSWOK,0,gatt.getDevice().getAddress()); 
				}
			     
			}else if(characteristic.getUuid().toString().equals(UUIDOf_setname.toString())){ //命令状态值
				 byte[] data  = characteristic.getValue();
				 if(null!= data&&data.length==1 && data[0]==1&& status==BluetoothGatt.GATT_SUCCESS)
				 {
					 //成功 更新名称
					 serviceBroadcastUpdate(ACTION_UPDATE_NAME_OK,1,gatt.getDevice().getAddress(),mMapGattId.get(gatt)); 
					 
				 }else{
					 //失败
					 serviceBroadcastUpdate(ACTION_UPDATE_NAME_OK,0,gatt.getDevice().getAddress(),mMapGattId.get(gatt)); 
				 }
			}else{
				// Step 4: answer the random value. Values shorter than four bytes are dropped,
				// because the auth block reads rand[0] to rand[3]. The id is unboxed before that
				// length check.
				byte[] data  = characteristic.getValue();
				int ImgVid = mMapGattId.get(gatt);
				if(data==null||data.length<4)
				{
					return;
				}
				// Colons are removed before hex parsing, so a 17-character address becomes 12 hex
				// digits. getAuthenticationData reads six bytes from the result.
				byte[] mac = StringUtils.HexToByteArr(gatt.getDevice().getAddress().replace(":", ""));
				byte[] auth = getAuthenticationData(mac,data);
				// The same block is sent three times in a row. Each call only issues a request and
				// does not wait for the previous write's callback.
				writeValueToAuth(ImgVid,auth);
				writeValueToAuth(ImgVid,auth);
				writeValueToAuth(ImgVid,auth); //这里多发几次
			}
		}
		
	};
	
	
			
	/**
	 * Disconnects through the address lookup; the outcome arrives in onConnectionStateChange,
	 * which broadcasts and removes the mappings. Only logs when the adapter was never set or the
	 * address is not mapped.
	 */
	public void disconnectPeripheral(BluetoothDevice dev) {
		if (mBluetoothAdapter == null) {
			Log.d(TAG, "LeService-->disconnectPeripheral mBluetoothAdapter is null......");
		} else {
			BluetoothGatt gatt = getOperationGattByDevAddr(dev);
			if(gatt==null){
				Log.d(TAG, "LeService-->disconnectPeripheral gatt is null......");
			}else {
				Log.d(TAG, "disconecting......");
				gatt.disconnect();
			}
		}
	}
	
	/**
	 * Same as the address form, for a handle already in hand; the callbacks use it on failure
	 * paths.
	 */
	public void disconnectPeripheral(BluetoothGatt gatt) {
		if (mBluetoothAdapter == null || gatt == null) {
			Log.d(TAG, "mBluetoothGatt || mBluetoothAdapter is null......");
		} else {
			Log.d(TAG, "disconecting......");
			gatt.disconnect();
		}
	}
	
	/**
	 * Disconnects the handle mapped to an id; an unknown id only logs.
	 */
	public void disconnectPeripheral(int  ImgVid) {
		BluetoothGatt gatt = getOperationGattByImgVid(ImgVid);
		if (mBluetoothAdapter == null || gatt == null) {
			Log.d(TAG, "mBluetoothGatt || mBluetoothAdapter is null......");
		} else {
			Log.d(TAG, "disconecting......");
			gatt.disconnect();
		}
	}

	//2 发现服务
	private void discoverPeripheralService(BluetoothGatt gatt) {
		if (mBluetoothAdapter == null || gatt == null) {
			Log.d(TAG, "mBluetoothGatt || mBluetoothAdapter is null......");
		} else {
			Log.d(TAG, "discoverring......");
			gatt.discoverServices();		//会触发onServiceDiscovered(BluetoothGatt gatt, int status)回调.
		}
	}
	/***
	 * 获取服务
	 */
	private boolean getPeripheralSerivce(BluetoothGatt gatt) {
		// Resolves both services and all eight characteristics from this handle in a fixed order
		// and stops at the first one missing, so fields past that point keep whatever an earlier
		// handle left in them. Returns true only when every one was found; callers here check just
		// the field they need. A null handle returns false and changes nothing.
		boolean status = false;
		if (gatt == null) {
		} else { //发现服务会打开各个服务
			mTargetService = gatt.getService(UUIDOfService);
			if (mTargetService == null) {
				Log.d(TAG, "Target service not found!");
			} else {
				mWriteChar = mTargetService.getCharacteristic(UUIDOfWriteChar);	//得到写特征
				if (mWriteChar == null) {
					Log.d(TAG, "Write charateristic not found!");
				} else {
					mNotifyChar = mTargetService.getCharacteristic(UUIDOfNotifyChar);
					if (mNotifyChar == null) {
						Log.d(TAG, "Notify charateristic not found!");
					} else {
						mAuthChar = mTargetService.getCharacteristic(UUIDOfAuthChar);		//随机鉴权码
						if (mAuthChar == null) {
							Log.d(TAG, "mAuthChar charateristic not found!");
						} else {
							mBeatService = gatt.getService(UUIDOfBeatService);
							if (mBeatService == null) {
								Log.d(TAG, "mBeatService mBeatService not found!");
							} else {
								mbeatChar = mBeatService.getCharacteristic(UUIDOfBeatWriteChar);//发送心跳包
								if (mbeatChar == null) {
									Log.d(TAG, "mbeatChar charateristic not found!");
								} else {
									msetTimeChar = mBeatService.getCharacteristic(UUIDOfsetTime);//设置时间
									if (msetTimeChar == null) {
										Log.d(TAG, "msetTimeChar charateristic not found!");
									} else {
										msetTimerChar = mBeatService.getCharacteristic(UUIDOfsetTimer);//设置定时
										if (msetTimerChar == null) {
											Log.d(TAG, "msetTimerChar charateristic not found!");
										} else {
											msetPswChar = mBeatService.getCharacteristic(UUIDOf_setpsw);//设置密码
											if (msetPswChar == null) {
												Log.d(TAG, "msetTimerChar charateristic not found!");
											} else {
												msetNameChar = mBeatService.getCharacteristic(UUIDOf_setname);//设置名称
												if (msetNameChar == null) {
													Log.d(TAG, "msetTimerChar charateristic not found!");
												} else {
													status = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return status;
	}	

	private boolean enablePeripheralNotify(BluetoothGatt gatt) {
		// Step 3: turns on local notification delivery and writes the enable value to the
		// descriptor. true means the descriptor write was issued; its result continues in
		// onDescriptorWrite.
		boolean status = false;
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (mNotifyChar == null) {
			} else {
				Log.d(TAG, "enable Notify operation....");
				gatt.setCharacteristicNotification(mNotifyChar, true);//告诉GATT 我们想接受通知
				BluetoothGattDescriptor descriptor = mNotifyChar.getDescriptor(UUIDOfNotifyCCCD);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);//允许通知
				status = gatt.writeDescriptor(descriptor);
				if(status)
				{
					System.out.println("使能完成");
				}else{
					System.out.println("使能失败");
				}
			}
		}
		return status;
	}
	
	
/******************************************************************************
 * 把值写入外围设备中去
 *******************************************************************************/

	public synchronized void writeValueToPeripheral(BluetoothGatt gatt,byte[] data) {
		// All write methods follow one pattern under the service lock: find the handle (directly,
		// by address or by id), re-resolve characteristics from it, set the value on the shared
		// characteristic object, then issue the write. The lock keeps the heartbeat thread from
		// re-resolving between another caller's setValue and its write. A missing handle or
		// characteristic makes the call do nothing.
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (mWriteChar == null) {
			} else {
				mWriteChar.setValue(data);
				boolean status = gatt.writeCharacteristic(mWriteChar); //写入数据成功或者失败是否返回数据
				 Log.d(TAG, "mWriteChar data to device="+status);
			}
		}
	}
	/*******************************************************************************
	 * 把值写入外围设备中去
	 ********************************************************************************/
	
		public synchronized void writeValueToPeripheral(String address,byte[] data) {
			// mMapAddrGatt has entries from connectPeripheral(dev, ImgVid) at once and from either
			// connect path after service discovery.
			BluetoothGatt gatt = mMapAddrGatt.get(address);
			if (gatt == null) {
			} else {
				getPeripheralSerivce(gatt);
				if (mWriteChar == null) {
				} else {
					mWriteChar.setValue(data);
					boolean status = gatt.writeCharacteristic(mWriteChar); //写入数据成功或者失败是否返回数据
					 Log.d(TAG, "writeValueToPeripheral address device="+status);
				}
			}
		}
	
	public synchronized void writeValueToPeripheral(int ImgVid,byte[] data) {
		// Only a failure to issue the write is logged.
		BluetoothGatt gatt = getOperationGattByImgVid(ImgVid);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (mWriteChar == null) {
			} else {
				mWriteChar.setValue(data);
				boolean status = gatt.writeCharacteristic(mWriteChar); //写入数据成功或者失败是否返回数据
				if(!status)
				{
					Log.d(TAG, "writeValueToPeripheral  id device="+status);
				}
			}
		}
	}
	
	/**
	 * Returns whether the password write was issued; the device's verdict is fetched separately
	 * with readPsw_status.
	 */
	public synchronized boolean  writeVpswToPeripheral(int ImgVid,byte[] data) {
		boolean status=false;
		BluetoothGatt gatt = getOperationGattByImgVid(ImgVid);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (msetPswChar == null) {
			} else {
				msetPswChar.setValue(data);
				status = gatt.writeCharacteristic(msetPswChar); //写入数据成功或者失败是否返回数据
				if(!status)
				{
					Log.d(TAG, "writeValueToPeripheral  id device="+status);
				}
			}
		}
		return status;
	}
	/**
	 * Address form of the password write; it issues the request but reports nothing back.
	 */
	public synchronized void  writeVpswToPeripheral(String address,byte[] data) {
		boolean status=false;
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (msetPswChar == null) {
			} else {
				msetPswChar.setValue(data);
				status = gatt.writeCharacteristic(msetPswChar); //写入数据成功或者失败是否返回数据
				if(!status)
				{
					Log.d(TAG, "writeValueToPeripheral  id device="+status);
				}
			}
		}
	
	}
	
	/**
	 * Writes the name bytes; readName_status later reads the outcome, which is broadcast as
	 * ACTION_UPDATE_NAME_OK.
	 */
	public synchronized void  writeNameToPeripheral(String address,byte[] data) {
		boolean status=false;
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (msetNameChar == null) {
			} else {
				msetNameChar.setValue(data);
				status = gatt.writeCharacteristic(msetNameChar); //写入数据成功或者失败是否返回数据
				if(!status)
				{
					Log.d(TAG, "writeValueToPeripheral  id device="+status);
				}
			}
		}
	
	}
	/*****************************************************************************************************
	 * 发送心跳包
	 * @param ImgVid
	 * @param data
	 *******************************************************************************************************/
	public synchronized void writeValueToBeat(int ImgVid, byte[] data) {
		// Called from the heartbeat thread every two seconds for each mapped id. The write result
		// is ignored, but its completion still reaches onCharacteristicWrite.
		BluetoothGatt gatt = getOperationGattByImgVid(ImgVid);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (mbeatChar == null) {
			} else {
				mbeatChar.setValue(data);
				gatt.writeCharacteristic(mbeatChar); //请求写入数据	
			}
		}
	}
	

	public synchronized void writeValueToAuth(int id,byte[] data) {
		// Called from onCharacteristicRead with the auth reply; the completion of a successful
		// write triggers the time write.
		BluetoothGatt gatt =getOperationGattByImgVid(id);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (mAuthChar == null) {
			} else {
				mAuthChar.setValue(data);  //应答数据
				boolean status =gatt.writeCharacteristic(mAuthChar); //写入数据成功，会进入回调中
				
				Log.e(TAG, "writeValueToAuth device="+status);
			}
		}
	}
	
	/*****************************************************************************************************
	 * 向设备中写入时间
	 * @param id
	 * @param data
	 *******************************************************************************************************/
	public synchronized void writeValueTosetTime(int id,byte[] data) {
		// Data follows getTime's layout: weekday, hour, minute, second. The completion broadcasts
		// ACTION_SETTIME and reads the timer.
		BluetoothGatt gatt = getOperationGattByImgVid(id);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (msetTimeChar == null) {
			} else {
				msetTimeChar.setValue(data);
				boolean status = gatt.writeCharacteristic(msetTimeChar);
				Log.e(TAG, "write msetTimeChar to device="+status);
			}
		}
	}
	

	/**
	 * Returns whether the timer write was issued. The saved timer in preferences changes only when
	 * the timer is read again.
	 */
	public synchronized boolean writeValueTosetTimer(int id,byte[] data) {
		boolean status = false;
		BluetoothGatt gatt = getOperationGattByImgVid(id);
		if (gatt == null) {
		} else {
			getPeripheralSerivce(gatt);
			if (msetTimerChar == null) {
			} else {
				msetTimerChar.setValue(data);
				status = gatt.writeCharacteristic(msetTimerChar);
				Log.e(TAG, "write msetTimerChar to device="+status);
			}
		}
		return status;
	}
	
		public synchronized boolean writeValueTosetTimer(String address,byte[] data) {
			boolean status = false;
			// Address form of the timer write, with the same result.
			BluetoothGatt gatt = mMapAddrGatt.get(address);
			if (gatt == null) {
			} else {
				getPeripheralSerivce(gatt);
				if (msetTimerChar == null) {
				} else {
					msetTimerChar.setValue(data);
					status = gatt.writeCharacteristic(msetTimerChar);
					Log.e(TAG, "write msetTimerChar to device="+status);
				}
			}
			return status;
		}
	
	

	public void readRandData(BluetoothGatt gatt) {
		// Unlike the write methods, this is not synchronized and does not re-resolve; it reads the
		// auth characteristic that getPeripheralSerivce stored last.
		if (gatt != null && mAuthChar != null) {
			gatt.readCharacteristic(mAuthChar); //请求读数据
		}
	}
	public void readTimer(BluetoothGatt gatt)
	{
		// Same approach as readRandData; the result is saved to preferences in
		// onCharacteristicRead.
		if (gatt != null && msetTimerChar != null) {
		gatt.readCharacteristic(msetTimerChar); //请求读数据
		}
	}
		
	
	public synchronized void readPsw_status(int id)
	{
		// Re-resolves before the null check, which is harmless because getPeripheralSerivce
		// ignores a null handle. The result is broadcast as ACTION_UPDATEPSWOK with 1 or 0.
		BluetoothGatt gatt =getOperationGattByImgVid(id);
		getPeripheralSerivce(gatt);
		if (gatt != null && msetPswChar != null) {
			gatt.readCharacteristic(msetPswChar); //请求读数据

		}
	}
	
	public synchronized void readPsw_status(String address)
	{
		// Address form; the broadcast carries the same address.
		BluetoothGatt gatt =mMapAddrGatt.get(address);
		getPeripheralSerivce(gatt);
		if (gatt != null && msetPswChar != null) {
			gatt.readCharacteristic(msetPswChar); //请求读数据

		}
	}
	   //读取名称设置状态
		public synchronized void  readName_status(String address)
		{
			// The result arrives in onCharacteristicRead and is broadcast as ACTION_UPDATE_NAME_OK
			// together with the device id.
			BluetoothGatt gatt =mMapAddrGatt.get(address);
			getPeripheralSerivce(gatt);
			if (gatt != null && msetNameChar != null) {
				gatt.readCharacteristic(msetNameChar); //请求读数据
			}
		}
	private void mGattClose() {
		// Closes every handle in mMapAddrGatt, then mGattReset empties the maps. Called from
		// onUnbind, so unbinding drops all links. The maps must have been created by
		// initializeLeSerivce.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		for (BluetoothGatt gatt : mMapAddrGatt.values()) { // every mapped device
			gatt.close();
		}
		mBluetoothGatt = null;
		remoteDeviceAddress = null;
		mGattReset();
	}

	
/**
 * Four-byte buffer filled and returned by getTime. setTime swaps in a caller's array, which
 * getTime then overwrites in place, so that array must hold at least four bytes.
 */
byte[] time=new byte[4];
public void setTime(byte[] t) {
	time = t;
}

	
	
	/**
	 * Heartbeat loop flag, cleared only in onUnbind.
	 */
	boolean run =true;
	
	
	
	
	/******************************************************************* 
	 * 发出本地广播
	 ********************************************************************/
	private void serviceBroadcastUpdate(final String action) {
		// Delivered only within this app through LocalBroadcastManager, so receivers must register
		// with the same manager.
		final Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	
	/**
	 * Carries the id and a status; used for ACTION_SETTIME with the GATT status of the time write.
	 */
	private void serviceBroadcastUpdate(final String action, int ID,int status) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_IMGVID, ID); 
		intent.putExtra(EXTRA_STATUS, status); 
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Puts the int in EXTRA_IMGVID next to the address. Disconnects put the device id there, while
	 * password results put 1 or 0 there.
	 */
	private void serviceBroadcastUpdate(final String action, int ID,String address) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_IMGVID, ID); 
		intent.putExtra("address", address);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
  
	/**
	 * Name results put 1 or 0 in EXTRA_IMGVID and the device id in "ID".
	 */
	private void serviceBroadcastUpdate(final String action, int ID,String address,int id) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_IMGVID, ID); 
		intent.putExtra("ID", id); 
		
		intent.putExtra("address", address);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	 /**
	  * Values from any characteristic other than the notify one are dropped.
	  */
	 private void serviceBroadcastUpdate(final String action,BluetoothGattCharacteristic characteristic,int id,String address) {
			//直接保存至缓存中去
			if (UUIDOfNotifyChar.equals(characteristic.getUuid())) {
				putInfo(characteristic,id,action,address);
			}
		}
	 
	 private synchronized void putInfo(BluetoothGattCharacteristic characteristic,int id,String action,String address)
	 {
		    // Gets or creates the device's entry, updates it from the first byte, stores it back
		    // and rebroadcasts. Example: [0x03, 0x01] sets mode 3 and [0x03, 0x00] sets mode 4;
		    // [0x02, 0x40] sets W to 0x40 with mode 2; a value starting 0x01 is stored whole as
		    // rgb with mode 1. Empty or unknown values, and one-byte 0x02 to 0x04 values, leave
		    // the entry unchanged, but it is still stored and broadcast.
		    info = ledinfo.get(id);
	  		byte[] rgb = characteristic.getValue();
	  		 System.out.println("Notify data:"+ StringUtils.ByteArrToHex(rgb)+"ID==="+id);
	  		 System.out.println("设备地址:"+address+"---ID="+id);
	  		if(null==info)
	  		{
	  			info =new Led_info();
	  		}
	  		    if(rgb==null||rgb.length==0)
	  		    {
	  		    }else if(rgb[0]==0x01)
				{
					info.setRgb(rgb);
					info.setMode(1);	
				}else if(rgb[0]==0x02&&rgb.length>1)
				{
					info.setW(rgb[1]);
					info.setMode(2);	
				}
				else if(rgb[0]==0x03&&rgb.length>1)
				{
					if(rgb[1]==0x01)
					{
						info.setMode(3);	
					}else{
						info.setMode(4);	
					}
				}
				else if(rgb[0]==0x04&&rgb.length>1)
				{
					info.setMode(5);	
					info.setScene(rgb[1]);	
			}
	  		   ledinfo.put(id, info);
	  		   
	  		// The broadcast carries the raw bytes under EXTRA_DATA, plus "ID" and "address".
	  		final Intent intent = new Intent(action);
	  		    intent.putExtra(EXTRA_DATA, characteristic.getValue());
	  			intent.putExtra("ID", id); 
	  			intent.putExtra("address", address); 
	  			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	 }
	 
	 
	 
	 
	 public byte[] getAuthenticationData(byte[] mac,byte[] rand)
	 {
		 // Builds the 14-byte reply. Byte 0 XORs MAC bytes 0 to 2 with random bytes 0 and 1, byte
		 // 1 XORs MAC bytes 3 to 5 with random bytes 2 and 3, and the other twelve bytes are 0xFF.
		 // Example: MAC 11 22 33 44 55 66 with random 01 02 03 04 gives 0x03 and 0x70. Needs at
		 // least six MAC bytes and four random bytes.
		 byte[] auth_data = new byte[14];
		 int idex=0;
		 auth_data[idex++] =(byte) (mac[0]^mac[1]^mac[2]^rand[0]^rand[1]);
		 auth_data[idex++] =(byte) (mac[3]^mac[4]^mac[5]^rand[2]^rand[3]);
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 auth_data[idex++] = (byte) 0xff;
		 return auth_data;
	 }
	 
	 private byte[] getTime() {
	        // Fills time as {weekday, hour, minute, second} from the device clock in the default
	        // time zone, counting Monday as 0 through Sunday as 6. Example: Wednesday 14:05:09
	        // gives {2, 14, 5, 9}. The returned array is the time field itself, not a copy.
	        long time_l = System.currentTimeMillis();
	        Date date = new Date(time_l);
	        SimpleDateFormat fHour = new SimpleDateFormat("HH");
	        String h = fHour.format(date);
	        int ih=Integer.parseInt(h);
	        time[1]=(byte) ih;
	        SimpleDateFormat fMinute = new SimpleDateFormat("mm");
	        String M = fMinute.format(date);
	        int iM=Integer.parseInt(M);
	        time[2]=(byte) iM;
	        SimpleDateFormat Second = new SimpleDateFormat("ss");
	        String s = Second.format(date);
	        int is=Integer.parseInt(s);
	        time[3]=(byte) is;
	        SimpleDateFormat Day = new SimpleDateFormat("E", Locale.ENGLISH); // matched against the English names below
	        String day = Day.format(date);
	        // Each check asks whether the English short day name appears inside a label, so "Wed"
	        // matches only "周三Wed". If none match, time[0] keeps its previous value.
	        if("周一Mon".contains(day))
	        {
	        	time[0] = 0;
	        }else if("周二Tue".contains(day))
	        {
	        	time[0] = 1;
	        }else if("周三Wed".contains(day))
	        {
	        	time[0] = 2;
	        }else if("周四Thu".contains(day))
	        {
	        	time[0] = 3;
	        }else if("周五Fri".contains(day))
	        {
	        	time[0] = 4;
	        }else if("周六Sat".contains(day))
	        {
	        	time[0] = 5;
	        }else if("周日Sun".contains(day))
	        {
	        	time[0] = 6;
	        }
	       
	        System.out.println("输出周几呢="+day+"选择="+time[0]);
	        return time;
	    } 
	 
	 
	 public  String getmMapIdAddress(int id)
		{
			 // Returns null for an id with no address.
			 return mMapIdAddress.get(id);
				
			}
	 public  int getmMapAddressId(String address)
		{
		 // Unboxing a missing entry throws and is caught, so an unknown address yields 0, the same
		 // value setmMapIdAddress uses for no id.
		 int i =0;
		 try {
			 i = mMapAddrId.get(address);
		} catch (Exception e) {
		}
		 return i;
				
			}
	 
	 public void disConectedAll()
	 {
		 // Clears ledinfo, copies the handles into an array with room for ten, then disconnects
		 // them in a second loop. The mappings are removed later by onConnectionStateChange, not
		 // here.
		 BluetoothGatt[] b = new BluetoothGatt[10];
		 int i=0;
		 ledinfo.clear();
		 System.out.println("还有设备存在吗"+ledinfo.size());
		 for(Entry<String, BluetoothGatt>  entry:mMapAddrGatt.entrySet())
		 {
			 b[i]=entry.getValue();
		
			 i++;
			 System.out.println("断开所有连接");
		 }
		for(BluetoothGatt bb:b)
		{
			if(bb!=null)
			{
				bb.disconnect();
			}
		 }
	 }
	 
	 
	 }
