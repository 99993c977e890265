/*
 * Runs the app-wide Bluetooth LE auto-connect loop. onCreate binds LeService, and onResume
 * registers for its local broadcasts and starts a filtered scan; each scan window lasts
 * SCAN_LE_PERIOD and is then restarted, so scanning repeats until a device is chosen. For each
 * advert, the scan callback records a name and a derived password by address. It connects when
 * that password equals the one saved in the "led_info" preferences, and otherwise broadcasts
 * ACTION_UPDATE once per address. onResume, onPause and onDestroy here are not Application
 * lifecycle callbacks, so they run only when other code calls them.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.ParseLeAdvData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class MyApplication extends Application {
    private static final String TAG = "MyLog";
    /**
     * Opened on "led_info" in onCreate; the scan callback writes "<address>_name" keys into it.
     */
    SharedPreferences sp;
    public final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID"; // 存储图片ID值的关键字
    private BluetoothAdapter mBluetoothAdapter;
    private boolean bServiceConnected = false; // 标记是否服务连接
    /**
     * Retry counter for failed set-time writes. Starting from 0, failures at counts 0 to 3 each
     * resend, and the fifth failure in a row resets the counter without resending, so there are at
     * most four retries.
     */
    int send_count;
    /* Activity Timer定义 */

    private final long SCAN_LE_PERIOD = 10 * 1000 ;
    /**
     * Scan results are handled only while this is APP_AUTOCONN_STATE_SCANNING; it switches to
     * CONNECTING when a connect attempt starts.
     */
    private int appAutoConnRgbwDevStepState = 1;
    private final int APP_AUTOCONN_STATE_SCANNING = 1;
    private final int APP_AUTOCONN_STATE_CONNECTING = 2;
    /**
     * The bytes that the set-time retry in the broadcast receiver sends again.
     */
    byte[] time=new byte[4];
    /**
     * Overwritten with the saved password for each advert whose byte 6 matches type.
     */
    String this_psw="";//当前用户选择的设备密码
    Map<String, String> address_name = new HashMap<String, String>();//蓝牙mac  对应的名字
    Map<String, String> address_psw = new HashMap<String, String>();//蓝牙mac  对应的密码
    public String language="";
    Handler mHandler = new Handler(); // 定时器
    /**
     * Ends the current scan window and at once opens a new one, which posts this runnable again.
     * Scanning therefore continues in 10-second windows until appAutoConnScannerCall(false)
     * removes it.
     */
    private Runnable appAutoConnStopScanLeThread = new Runnable() {
        @Override
        public void run() {
            stopScan();
            Log.d(TAG, "MainActivity->appAutoConnStopScanLeThread.....");
            appAutoConnScannerCall(true);
        }
    };

    /**
     * Resets the state to scanning before restarting, so that onScanResult accepts results again.
     */
    private Runnable appAutoConnRestartScanThread = new Runnable() {
        public void run() {
            appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING;
            appAutoConnScannerCall(true);
        }
    };

    private BluetoothGatt connectDevGattTmp = null;   // 记录当前自动连接LEDRGBW设备返回的GATT
    /**
     * Holds every non-null GATT from a connect attempt; stopscan disconnects them and clears the
     * list.
     */
    private List<BluetoothGatt> gattlist = new ArrayList<BluetoothGatt>();//记录所有连接这的GATT

    /* 客户端蓝牙主服务类定义 */
    public LeService mLeService = null;

    /* Service连接调用函数 */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The process exits if LeService fails to initialise. bServiceConnected decides whether
        // onDestroy unbinds.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.d(TAG, "MainActivity->onServiceConnected");

            /* rawBinder 实际上是LocalBinder的一个对象 */
            mLeService = ((LeService.LocalBinder) rawBinder).getService();
            if (!mLeService.initializeLeSerivce()) {
                Log.e(TAG, "MainActivity->Unable to initialize Bluetooth");
                System.exit(0);
            }

            bServiceConnected = true;
        }

        public void onServiceDisconnected(ComponentName classname) {
            Log.d(TAG, "MainActivity->onServiceDisconnected");
            mLeService = null; // 最后将mLeService置空
            bServiceConnected = false;
            System.out.println("断开连接");
        }
    };
    /**
     * Only ACTION_SETTIME has its own handling; the other actions match empty branches. Every
     * received action, ACTION_NOTIFICATION included, still reaches the restart check at the end.
     */
    private BroadcastReceiver leSerivceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String leSerivceAction = intent.getAction();

            if (leSerivceAction.equals(LeService.ACTION_CONNECT_FAIL)) {

            } else if (leSerivceAction.equals(LeService.ACTION_CONNECTED)) {

            } else if (leSerivceAction.equals(LeService.ACTION_CONNECTED_BY_ADDR)) {
                String address = intent.getStringExtra("address");
            } else if (leSerivceAction.equals(LeService.ACTION_DISCONNECTED)) {
                String address = intent.getStringExtra("address");  // 得到当前是哪个设备断开了LeSerice
            } else if (leSerivceAction.equals(LeService.ACTION_SETTIME)){//设置时间接收
                System.out.println("设置时间回调");
                int status = intent.getIntExtra(LeService.EXTRA_STATUS, 0);
                int ImgVid = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
                // A successful write clears the retry counter. A failed one resends the same
                // ImgVid and time bytes while fewer than four retries have been made.
                if (status==BluetoothGatt.GATT_SUCCESS){
                    send_count=0;
                }
                else
                {

                        if(send_count<4)
                        {
                            send_count++;
                            mLeService.writeValueTosetTime(ImgVid,time);
                        }
                        else
                        {
                            send_count=0;
                        }
                    }
                }


            System.out.println("当前状态"+appAutoConnRgbwDevStepState);
            /* 如果是状态回到扫描阶段的话，马上启动快速扫描来连接设备 1秒延时是等待当前连接上来的GATT状态稳定， */
            if (appAutoConnRgbwDevStepState == APP_AUTOCONN_STATE_CONNECTING) {
                // Removing first keeps at most one restart pending, so a burst of broadcasts moves
                // the restart to one second after the last one.
                mHandler.removeCallbacks(appAutoConnRestartScanThread); // one pending restart at most
                mHandler.postDelayed(appAutoConnRestartScanThread, 1000);  // 延迟一下再起动开始自动快速扫描
            }
        }
    };
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            // Locks the ScanCallback instance, so results are handled one at a time.
            synchronized (this) {
                    BluetoothDevice tmpDev = result.getDevice();
                // Addresses already in map have been reported through RefreshView and are skipped.
                // Results that arrive while the state is not SCANNING are skipped too.
                if (map.get(tmpDev.getAddress())==null&&appAutoConnRgbwDevStepState == APP_AUTOCONN_STATE_SCANNING) //判断之前是否有扫到设备
                 {
                    // Only adverts whose parsed text equals "SKLight" go further.
                    String adv_name= new String(ParseLeAdvData.adv_report_parse((short) 9, result.getScanRecord().getBytes()));
                      if(adv_name!=null)
                      {
                          if(adv_name.equals("SKLight"))
                          {
                              // Two manufacturer-specific blocks are read. An advert without the
                              // second block is dropped here, even when the first block is
                              // present.
                              byte[] manifactur_datas = result.getScanRecord().getManufacturerSpecificData(12561);
                              byte[] manifactur_f= result.getScanRecord().getManufacturerSpecificData(0x4360);
                              if(manifactur_f==null||manifactur_f.length==0)
                              {

                                  return;
                              }
                              else
                              {
                                  String s=new String(manifactur_f);
                                  // "Light" is localised for Spanish and French, and any other
                                  // text is kept as is. The preference gets the localised text,
                                  // while address_name gets the raw text.
                                  if(s!=null&&s.equals("Light"))
                                  {
                                      if(language.equals("es"))
                                      {

                                          System.out.println("");
                                          s="Serie de Luces";
                                      }
                                      else if(language.equals("fr"))
                                      {
                                          s="Guirlande Lumineuse";
                                        }

                                  }
                                  address_name.put(tmpDev.getAddress(),  new String(manifactur_f));
                                  // commit writes to storage before it returns.
                                  sp.edit().putString(tmpDev.getAddress()+"_name",s).commit();
                              }

                              // The password needs exactly 12 bytes, because getPsw reads indices
                              // 2–5 and 8–11. Byte 6 must equal the type chosen through setType.
                              if (manifactur_datas != null && manifactur_datas.length == 12) {
                                  address_psw.put(tmpDev.getAddress(),  getPsw(manifactur_datas));

                                  if(manifactur_datas[6]==type)
                                  {
                                      String address = result.getDevice().getAddress();
                                      SharedPreferences sp = getSharedPreferences("led_info", Context.MODE_PRIVATE);
                                      this_psw=sp.getString(address+"psw","");
                                      System.out.println("当前设备"+address+"当前设备密码"+this_psw);
                                      // A device whose password matches the saved one is
                                      // connected. Any other device is reported once through
                                      // RefreshView and then marked in map.
                                      if (getPsw(manifactur_datas).equals(this_psw)) {
                                          System.out.println("连接当前设备"+address+"当前设备密码"+this_psw);
                                          // The state changes before scanning stops, so any
                                          // results still in flight are ignored.
                                          appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_CONNECTING;
                                          appAutoConnScannerCall(false); // 发现蓝牙设备,停止扫描
                                          connectDevGattTmp = leStartConnByAddr(result.getDevice());   // 通过BluetoothDevice连接设备，返回GATT
                                          // If no GATT comes back, the state returns to scanning
                                          // and a fresh scan starts, so another device can still
                                          // be tried.
                                          if (connectDevGattTmp == null) {   // 没有返回GATT说明无法再连接蓝牙设备了
                                              appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING; // 回到扫描阶段，因为有可能还能有别的设备来连接
                                              appAutoConnScannerCall(true);  // 再次启动快速扫描
                                          } else gattlist.add(connectDevGattTmp);
                                      }
                                      else
                                      {
                                          // The address goes into map, so repeated adverts from it
                                          // are not broadcast again until removeMap or
                                          // removeMapAll clears it.
                                          RefreshView(100,result.getDevice().getAddress(),getPsw(manifactur_datas));
                                          map.put(result.getDevice().getAddress(),"1");
                                      }


                                  }




                              } else System.out.print("数据类型不符合");
                          }
                      }
                }

                return;
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
        }

    };

    /**
     * Sends ACTION_UPDATE with the address, id, password and current type through
     * LocalBroadcastManager, so only receivers registered in this process get it.
     */
    public void RefreshView(int ImgVid, String address, String psw) {
        Log.d(TAG, "MyApplication->psw." + psw);
        Intent updateIntent = new Intent(LeService.ACTION_UPDATE);
        updateIntent.putExtra("address", address);
        updateIntent.putExtra("id", ImgVid);
        updateIntent.putExtra("psw", psw);
        updateIntent.putExtra("type", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
        System.out.println("发送广播包");

    }

    /* Service注册 */
    private void leService_Init() {
        // BIND_AUTO_CREATE starts the service if needed. mLeService stays null until
        // onServiceConnected runs.
        Intent bindIntent = new Intent(this, LeService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "MainActivity->Service Init...");
    }


    /**
     * Matches only adverts that carry the one service UUID. It scans in low-latency mode with
     * filtering done in software, and any exception from startScan is caught and only printed.
     */
    public void startScan() {
        ParcelUuid DEFAULT_UUID = ParcelUuid.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // Set up scan settings
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//低延迟/高功耗扫描模式
                .setUseHardwareFilteringIfSupported(false)
                .build();

        // 只扫描带有该服务UUID的设备
        final List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(DEFAULT_UUID).build());
        try {
            scanner.startScan(filters, settings, scanCallback);
        } catch (Exception e) {
            System.out.println("已经处于扫描状态哦");
        }

    }

    public void stopScan() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(scanCallback);
    }

    @Override
    // 这个函数首先被调用
    public void onCreate() {
        super.onCreate();
         // The language code, such as "es" or "fr", is read once here, so a later change of locale
         // is not seen.
         language=Locale.getDefault().getLanguage();
        System.out.println("系统语言="+language);
        System.out.println("穿件");
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        sp=this.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 根本无蓝牙设备功能
        if (mBluetoothAdapter == null) {
            showDebugMsgOnScreen("mBluetoothAdapter error..");
            System.exit(0); //结束当前程序
        } else {

            /* LeService启动 */
            leService_Init();
            Log.d(TAG, "MainActivity->Start Activity..");


        }
    }





    /**
     * When true, it starts a scan and schedules the stop runnable for 10 s later. When false, it
     * stops the scan and cancels that pending stop. It never cancels appAutoConnRestartScanThread.
     */
    private void appAutoConnScannerCall(boolean en) {
        if (en) {
            startScan();
            mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
        } else {
            stopScan();
            mHandler.removeCallbacks(appAutoConnStopScanLeThread);
        }
    }
    /**
     * Exits the process if the service is not bound. It returns LeService's GATT, or null when the
     * connection could not be started.
     */
    private BluetoothGatt leStartConnByAddr(BluetoothDevice dev) {
        BluetoothGatt retGatt = null;
        System.out.println("在这里连接");
        if (mLeService == null)
        {
           System.out.println("死机了");
            System.exit(0); //结束当前程序
        }
        retGatt = mLeService.connectPeripheral(dev);
        if (retGatt != null) {
            Log.e(TAG, "MainActivity-> Connecting to " + dev.getAddress());
        } else Log.d(TAG, "MainActivity->connection fail to" + dev.getAddress());
        return retGatt;
    }

    private void registerLeSerivceBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(leSerivceBroadcastReceiver, makeLeServiceUpdateIntentFilter());
    }

    /**
     * Lists the six LeService actions that onReceive is registered for.
     */
    private IntentFilter makeLeServiceUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LeService.ACTION_CONNECTED);
        intentFilter.addAction(LeService.ACTION_DISCONNECTED);
        intentFilter.addAction(LeService.ACTION_CONNECT_FAIL);
        intentFilter.addAction(LeService.ACTION_NOTIFICATION);
        intentFilter.addAction(LeService.ACTION_CONNECTED_BY_ADDR);
        intentFilter.addAction(LeService.ACTION_SETTIME);
        return intentFilter;
    }

    /**
     * Any failure here is only logged.
     */
    private void unregisterLeSerivceBroadcastReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(leSerivceBroadcastReceiver);
            System.out.println("进行注销广播");
        } catch (Exception e) {
            Log.e(TAG, e.toString());

        }
    }


    /**
     * Builds the password by XOR-ing bytes 8–11 with bytes 2–5. For example, bytes 2–5 of 0x01
     * 0x02 0x03 0x04 and bytes 8–11 of 0x30 0x30 0x30 0x30 give 0x31 0x32 0x33 0x34, which is
     * "1234". The array must hold at least 12 bytes, and the text is decoded with the platform's
     * default charset.
     */
    private String getPsw(byte[] manifactur_data) {
        byte[] hashpsw = new byte[4];
        byte[] psw = new byte[4];
        hashpsw[0] = manifactur_data[8];
        hashpsw[1] = manifactur_data[9];
        hashpsw[2] = manifactur_data[10];
        hashpsw[3] = manifactur_data[11];
        for (int i = 0; i < 4; i++) {
            psw[i] = (byte) (hashpsw[i] ^ manifactur_data[i + 2]);
        }
        return new String(psw);

    }
    /**
     * Stops scanning, which also cancels the pending stop runnable, then unregisters the receiver.
     */
    public void onPause() {
         appAutoConnScannerCall(false);
         unregisterLeSerivceBroadcastReceiver();

    }
    /*用于扫描到设备后不重复设置psw*/
    Map<String,String> map =new HashMap<String,String>();
    public void removeMap(String address)
    {
        map.remove(address);
    }
    public void removeMapAll()
    {
        map.clear();
    }

    /**
     * The receiver is registered before scanning starts, so LeService broadcasts caused by a
     * connection are not missed.
     */
    public void onResume() {
        registerLeSerivceBroadcastReceiver();
        appAutoConnScannerCall(true);
    }

    /**
     * Unbinds and stops the service only if it was connected, then drops the reference.
     */
    public void onDestroy() {

        if (bServiceConnected) {
            unbindService(mServiceConnection);
            mLeService.stopSelf();
        }
        mLeService = null;
        Log.d(TAG, "mLeService.stopSelf....");
        Log.d(TAG, "onDestroy");

    }

    private void showDebugMsgOnScreen(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Compared with manufacturer byte 6 to pick which adverts qualify, and sent in every
     * ACTION_UPDATE. It defaults to 0.
     */
    int type=0;
    public void setType(int type)
    {
       this.type=type;
    }
    public int getType()
    {
        return type;
    }
    /**
     * Puts the state back to scanning, so the next scan accepts results. It then stops scanning,
     * asks LeService to disconnect everything, and disconnects and forgets each recorded GATT.
     * mLeService must not be null here.
     */
    public void stopscan()
    {   appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING;
        appAutoConnScannerCall(false);
        mLeService.disConectedAll();
        for(BluetoothGatt gatt:gattlist)
        {
           gatt.disconnect();

        }
        gattlist.clear();
    }
}
