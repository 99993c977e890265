/*
 * Edits a nine-byte on/off timer for LED devices and writes it over the application's mLeService.
 * On creation it reads the saved hex timer for device_mac from the "led_info" preferences and
 * fills in the weekday buttons, the two switches and the start and stop labels. The day buttons,
 * the switches and the time-picker callbacks update the shared fields: is_select, start, stop and
 * the hour and minute bytes. Confirming the save dialog packs those fields with getCMD and passes
 * them to sendCMD. sendCMD writes either one device by ID or every listed address, storing the hex
 * after each successful write.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.util.StringUtils;

import java.util.ArrayList;

public class Alarm_clockActivity extends  Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    Switch    switch_start,switch_stop;
    RelativeLayout  relat_start,relat_stop;
    Button    btn_day1, btn_day2, btn_day3, btn_day4, btn_day5,btn_day6,btn_day7, btn_save;
    ImageView  btn_back;
    TextView   txt_stop, txt_start;
    /**
     * Bit weight for each weekday slot: slot i is 1 shifted left by i. d7 = 64 still fits in a
     * signed byte, and all seven ORed together give 127.
     */
    byte    d1 = 1, d2 = 2, d3 = 4, d4 = 8, d5 = 16, d6 = 32, d7 = 64;
    /**
     * Switch-on hour and minute. Both the picker callback and the restore in init write them, and
     * getCMD copies them into bytes 2 and 3.
     */
    byte   start_h = 0, start_m = 0 ;
    /**
     * Switch-off hour and minute, copied into bytes 6 and 7. They stay 0 when no stop time is
     * restored.
     */
    byte   stop_h = 0, stop_m = 0;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    final int START = 1;
    final int STOP = 0;
    final int SAVE = 2;
    /**
     * Enable flags for the two times, kept in step with the switches and written as 1 or 0 into
     * bytes 1 and 5.
     */
    boolean  start = false, stop = false;
    /**
     * Selection state of each weekday slot, toggled by setBackground and read by getCMD. Its index
     * matches day and btns.
     */
    boolean[] is_select = new boolean[7];
    byte[] day = new byte[7];
    /**
     * Target addresses, used only when action is "all".
     */
    ArrayList<String> address = null;
    /**
     * Device ID from the "ID" extra, used only when action is "one".
     */
    int  imgVid;
    /**
     * Chooses the send mode in sendCMD: "all" or "one". Any other value sends nothing.
     */
    String  action = "";
    String  device_mac = "";
    Button[] btns = new Button[7];
    MyApplication  application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        application = (MyApplication)getApplication();

        //得到设备的mac地址作为唯一标识
        device_mac = getIntent().getStringExtra("device_mac");
        System.out.println("设备哦地址"+device_mac);

        imgVid = getIntent().getIntExtra("ID", 0);
        //地址集合
        address = getIntent().getStringArrayListExtra("Address");
        //动作
        action = getIntent().getStringExtra("Action");
        // finish() only schedules closing and does not return from onCreate, so the arrays below
        // are still filled and init still runs.
        if (imgVid == 0 && action == null) {
            //既没有ID也没有动作时关闭页面
            finish();
        }
        // Copies the weights into an array so getCMD can OR them by slot index.
        day[0] = d1;
        day[1] = d2;
        day[2] = d3;
        day[3] = d4;
        day[4] = d5;
        day[5] = d6;
        day[6] = d7;
        // Every slot must start unselected: setBackground toggles, and the restore in init relies
        // on one toggle meaning selected.
        for (int i = 0; i < 7; i++) {
            //默认点击按钮设置false,表示未点击、
            is_select[i] = false;
        }
        init();
    }


    private void init() {

        relat_start =(RelativeLayout)findViewById(R.id.relat_start);
        relat_stop = (RelativeLayout)findViewById(R.id.relat_stop);
        btn_day1 = (Button) findViewById(R.id.btn_day1);
        btn_day2 = (Button) findViewById(R.id.btn_day2);
        btn_day3 = (Button) findViewById(R.id.btn_day3);
        btn_day4 = (Button) findViewById(R.id.btn_day4);
        btn_day5 = (Button) findViewById(R.id.btn_day5);
        btn_day6 = (Button) findViewById(R.id.btn_day6);
        btn_day7 = (Button) findViewById(R.id.btn_day7);
        btns[0] = btn_day1;
        btns[1] = btn_day2;
        btns[2] = btn_day3;
        btns[3] = btn_day4;
        btns[4] = btn_day5;
        btns[5] = btn_day6;
        btns[6] = btn_day7;

        txt_stop = (TextView) findViewById(R.id.txt_stoptime);
        txt_start = (TextView) findViewById(R.id.txt_starttime);

        switch_start = (Switch) findViewById(R.id.switch_start);
        switch_stop = (Switch) findViewById(R.id.switch_stop);

        btn_save = (Button) findViewById(R.id.btn_save);

        btn_back = (ImageView)findViewById(R.id.backImgBtn );


        btn_back.setOnClickListener(this);

        relat_start.setOnClickListener(this);

        relat_stop.setOnClickListener(this);

        btn_day1.setOnClickListener(this);
        btn_day2.setOnClickListener(this);
        btn_day3.setOnClickListener(this);
        btn_day4.setOnClickListener(this);
        btn_day5.setOnClickListener(this);
        btn_day6.setOnClickListener(this);
        btn_day7.setOnClickListener(this);
        txt_stop.setOnClickListener(this);
        txt_start.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        switch_stop.setOnCheckedChangeListener(this);
        switch_start.setOnCheckedChangeListener(this);

        // Restores the saved timer. getTimer returns null unless exactly nine bytes were stored,
        // so this length check repeats that guarantee.
        byte[] data = getTimer();
        if (data != null) {
            if(data.length==9) {
                String week = StringUtils.binary2(data[0]);

                // Character i selects slot 7 - i, so character 1 maps to slot 6 and character 7 to
                // slot 0. Character 0 is skipped.
                char[] ch = week.toCharArray();
                for (int i = 1; i < ch.length; i++) {

                    //根据01情况决定是否选中

                    if (ch[i] == '1') {
                        setBackground(6 - i + 1, btns[6 - i + 1]);

                    }
                }
                // The switch listeners are already registered, and setChecked reports only actual
                // changes. start is therefore also set directly, covering the case where the state
                // does not change. Any value other than 1 counts as off.
                if (data[1] == 1) {
                    switch_start.setChecked(true);
                    start=true;
                } else {
                    switch_start.setChecked(false);
                    start=false;
                }
                if (data[5] == 1) {
                    switch_stop.setChecked(true);
                    stop = true;
                } else {
                    switch_stop.setChecked(false);
                    stop = false;
                }

                // Bytes are signed, so a value above 127 arrives negative, matches none of the
                // branches and leaves that part empty. Otherwise 7 becomes "07", 0 becomes "00"
                // and 15 stays "15".
                int h = data[2] ;
                int m = data[3] ;
                String sh = "";
                String sm = "";
                if (h < 10&&h>0) {
                    sh = "0" + h;

                }else if(h>=10) {
                    sh=h+"";
                }else if(h==0) {
                    sh = "00";
                }
                if (m < 10&&m>0) {
                    sm = "0" + m;
                }else if(m>=10) {
                    sm=m+"";
                }else if(m==0) {
                    sm="00";
                }



                // onCreateDialog splits this "HH:MM" text on the colon to seed the time picker.
                String time=sh+":"+sm;

                //显示进入页面的时间、
                txt_start.setText(time);
                start_h=data[2];
                start_m=data[3];

                // A stop time of 00:00 is treated as unset: the label keeps its layout text, and
                // stop_h and stop_m stay 0.
                if(data[6]!=0||data[7]!=0) {
                    h=data[6];
                    m=data[7];
                    sh="";
                    sm="";

                    // Prints the signed and the unsigned reading of the stop hour.
                    System.out.println("AAA="+h+"    A="+( data[6]&0xff));
                    if (h < 10&&h>0) {
                        sh = "0" + h;
                    }else if(h>=10) {
                        sh=h+"";
                    }else if(h==0) {
                        sh="00";
                    }
                    if (m < 10&&m>0) {
                        sm = "0" + m;
                    }else if(m>=10) {
                        sm=m+"";
                    }else if(m==0) {
                        sm="00";
                    }

                    time=sh+":"+sm;
                    //显示进入页面的时间、
                    txt_stop.setText(time);
                    stop_h=data[6];
                    stop_m=data[7];
                }

            }

        }
    }

    /**
     * Reads the hex string stored under device_mac + "timer", removes spaces and converts it with
     * HexToByteArr. Returns null when nothing or an empty string is stored, or when the result is
     * not nine bytes long.
     */
    private byte[] getTimer() {
        System.out.println("进入这里s");
        SharedPreferences sp = application.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        String timerdata = sp.getString(device_mac + "timer", null);
        byte[] data = null;
        if (timerdata == null || timerdata.length() == 0) {
            System.out.println("进入这里g");
            return null;
        } else {
            timerdata = timerdata.replaceAll(" ", "");
            System.out.println("定是信息：" + timerdata);

            data = StringUtils.HexToByteArr(timerdata);
            if (data.length == 9) {//判断data的长度是否和字节相同
                System.out.println("进入这里n");
            } else {
                System.out.println("进入这里u");
                data = null;
            }
        }
        return data;
    }
    @Override
    public void onClick(View view) {
        // The row and the label of each time open the same picker, and each day button toggles the
        // slot matching its position.
        switch (view.getId( )) {
            case R.id.backImgBtn:
                Alarm_clockActivity.this.finish();
                break;
            case R.id.btn_save:



                // Nothing is sent here; sending happens on the confirm button of the SAVE dialog.
                showDialog(SAVE);


                break;

            case R.id.relat_start:
            case R.id.txt_starttime:
                showDialog(START);
                break;
            case R.id.relat_stop:
            case R.id.txt_stoptime:
                showDialog(STOP);
                break;
            case R.id.btn_day1:
                  setBackground(0,(Button)view);
                break;
            case R.id.btn_day2:
                  setBackground(1,(Button)view);
                break;
            case R.id.btn_day3:
                setBackground(2,(Button)view);
                break;
            case R.id.btn_day4:
                setBackground(3,(Button)view);
                break;
            case R.id.btn_day5:
                setBackground(4,(Button)view);
                break;
            case R.id.btn_day6:
                setBackground(5,(Button)view);
                break;
            case R.id.btn_day7:
                setBackground(6,(Button)view);
                break;

        }
    }



    /**
     * Stores the picked switch-on time and shows it without zero padding: 7 and 5 give "7:5",
     * which still splits into two numbers for the picker. The byte casts lose nothing, since hours
     * run 0 to 23 and minutes 0 to 59.
     */
    private TimePickerDialog.OnTimeSetListener timeStart  = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {

            String time = hourOfDay +":"+ minute;
            start_h = (byte) hourOfDay;
            start_m = (byte) minute;
            txt_start.setText(time);

        }
    };
    /**
     * Same as timeStart, but for the switch-off fields and label.
     */
    private TimePickerDialog.OnTimeSetListener timeStop = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String time = hourOfDay +":"+ minute;
            stop_h = (byte) hourOfDay;
            stop_m = (byte) minute;
            txt_stop.setText(time);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch (id){

            case  START:
                //分割出时间的小时和分钟
                String data[]=txt_start.getText().toString().split(":");
                dialog=new TimePickerDialog(Alarm_clockActivity.this, timeStart, Integer.parseInt(data[0]),Integer.parseInt(data[1]), true);
                break;
            case STOP:
                String  stopdata[]=txt_stop.getText().toString().split(":");

                dialog = new TimePickerDialog(Alarm_clockActivity.this, timeStop, Integer.parseInt(stopdata[0]),Integer

                        .parseInt(stopdata[1]), true);
                break;
            case  SAVE:
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(Alarm_clockActivity.this);
                normalDialog.setTitle(R.string.set_timing);
                normalDialog.setMessage(R.string.set_context);
                normalDialog.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The command is built at confirm time, so it reflects the
                                // switches, days and times as they are at that moment.
                                byte cmdb[] = getCMD();
                                //发送定时器数据
                                sendCMD(cmdb);
                            }
                        });
                normalDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });


                dialog= normalDialog.create();
                break;
        }
        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mirrors each switch into its flag for getCMD.
        switch (compoundButton.getId( )){
            case R.id.switch_start:
                System.out.println("状态="+isChecked);
                start=isChecked;
                break;
            case R.id.switch_stop:
                stop=isChecked;
                System.out.println("状态="+isChecked);
                break;
        }

    }
   //设置周几开启，点击一个按钮背景图片发生变化
    private void setBackground(int index,Button btn_day){

        if (is_select [index]){
            btn_day.setBackgroundResource(R.drawable.day_off);
        }else{
            btn_day.setBackgroundResource(R.drawable.day_on);

        }
        is_select[index]=!is_select[index];
    }

    /**
     * Packs the shared fields into the same nine-byte layout that init restores. Example: with
     * slots 0 and 2 selected, byte 0 is 1 | 4 = 5. With the start time enabled at 7:30, bytes 1 to
     * 3 are 1, 7 and 30.
     */
    private byte[] getCMD() {
        byte cmd[]=new byte[9];
        if(start){
            cmd[1] = 1;//第一个开始	         0关    1开
        }else{
            cmd[1] =0;
        }
        byte start_time = 0x00;
        for (int a = 0; a < 7; a++) {
            if (is_select[a]) {
                start_time = (byte) (start_time | day[a]);
            }
        }

        cmd[0] = start_time;//重复日期 0x00(0b00000000):无作用
        cmd[2] = start_h;//点亮小时
        cmd[3] = start_m;//点亮分钟
        cmd[4] = 0;//点亮秒，无效，为0
        if(stop){
            cmd[5] = 1;//第二个开
        }else{
            cmd[5] =0;
        }
        cmd[6] = stop_h;//熄灭时间小时
        cmd[7] = stop_m;//熄灭时间分钟
        cmd[8] = 0;//熄灭时间秒，无效，为0
        return cmd;
    }

    /**
     * In "all" mode each address is written and a toast shows every result. On success, the hex is
     * saved under that address. In "one" mode the device is written by ID, and the hex is saved
     * under device_mac.
     */
    public void sendCMD(byte[] cmd){

        SharedPreferences sp=application.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        Editor edit=sp.edit();
        if(action.equals("all")){
            // Three full passes, so each address receives the command up to three times, and its
            // key may be committed on every successful pass.
            for (int a = 0; a < 3; a++) {
                for (int i = 0; i < address.size(); i++) {

                    boolean status=application.mLeService.writeValueTosetTimer(address.get(i), cmd);
                    if (status) {
                        Toast.makeText( this, "succeed",Toast.LENGTH_SHORT ).show();
                        edit.putString(address.get(i)+"timer", StringUtils.ByteArrToHex(cmd));
                        edit.commit();
                    } else {
                        Toast.makeText( this, "failed",Toast.LENGTH_SHORT ).show();
                    }
                    try {
                        // Pauses 100 ms after each write. Thread.sleep blocks the calling thread,
                        // which here is the one handling the dialog click.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }else if(action.equals("one")){
            // The result is stored under device_mac, the same key getTimer reads on the next
            // visit.
            boolean status=application.mLeService.writeValueTosetTimer(imgVid, cmd);
            if (status) {
                edit.putString(device_mac+"timer", StringUtils.ByteArrToHex(cmd));
                edit.commit();
                Toast.makeText( this, "succeed",Toast.LENGTH_SHORT ).show();
            } else {
                Toast.makeText( this, "failed",Toast.LENGTH_SHORT ).show();
                }
         }
    }

}
