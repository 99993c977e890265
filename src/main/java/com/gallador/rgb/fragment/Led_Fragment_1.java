/*
 * Shows up to four LED device slots (Led_New views) and keeps them in step with connection events
 * that the hosting activity pushes in. setType must run before onCreateView, because init reads
 * type to pick the shared slot image and then hides all four slots. setLight, lockLight and
 * deleteLight fill, refresh or dim slots by device id and address, and also add to or remove from
 * the activity's address and ids lists. Slot images are recolored through tint. Clicks on a slot
 * come back through the Led_newOnClicklistener callbacks and are forwarded to the
 * Fragment_listener, with matching slots whose id is 100 routed to sendPsw instead.
 */
package com.gallador.rgb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallador.rgb.Interface.Fragment_listener;
import com.gallador.rgb.Interface.Led_newOnClicklistener;
import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.util.StringUtils;
import com.gallador.rgb.view.Led_New;

import java.util.ArrayList;
import java.util.List;

public class Led_Fragment_1 extends Fragment implements Led_newOnClicklistener {
    View view;
    MyApplication application;
    Main2Activity activity;
    int type = 0;
    /**
     * Four fixed slots; leds holds the same views in layout order, so every loop scans light1
     * first and light4 last, and that order decides which free slot a new device takes.
     */
    Led_New led1, led2, led3, led4;
    Led_New[] leds = new Led_New[4];
    /**
     * Image resource picked by type in init, or 0 when type is not 1 to 4; passed to Led_New.clean
     * when a slot is emptied.
     */
    int sourceId = 0;
    Canvas canvas;
    Paint paint;
    Context context;
    Fragment_listener listener;
    final String Errer = "LOG_Fragment_E";
    final String W = "LOG_Fragment_W";
    /**
     * Addresses that setLight placed into a previously hidden slot; this class only ever adds to
     * it.
     */
    public List<String> list = new ArrayList<String>();
    /**
     * Opens the "led_info" preferences, read for "<address>_name" display names that fall back to
     * the address itself.
     */
    private SharedPreferences sp;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply the root's layout params.
        view = inflater.inflate(R.layout.led_fragment, null);
        application = (MyApplication) getActivity().getApplication();
        activity = (Main2Activity) getActivity();
        context = getContext();
        sp = context.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        led1 = (Led_New) view.findViewById(R.id.light1);
        led2 = (Led_New) view.findViewById(R.id.light2);
        led3 = (Led_New) view.findViewById(R.id.light3);
        led4 = (Led_New) view.findViewById(R.id.light4);
        leds[0] = led1;
        leds[1] = led2;
        leds[2] = led3;
        leds[3] = led4;
        // init runs here because it needs the slots found above and the type set earlier through
        // setType.
        init();
        return view;
    }


    /**
     * Only takes effect if called before onCreateView, since init reads type only once, when the
     * view is built.
     */
    public void setType(int type) {

        this.type = type;
    }


    private void init() {
        // Types 1 to 4 each pick one mipmap for all four slots; types 2 and 3 also call setGone on
        // every slot.
        if (type == 1) {
            sourceId = R.mipmap.light1;
            led1.setImageView(R.mipmap.light1);// 设置背景
            led2.setImageView(R.mipmap.light1);// 设置背景
            led3.setImageView(R.mipmap.light1);// 设置背景
            led4.setImageView(R.mipmap.light1);// 设置背景
        } else if (type == 2) {
            sourceId = R.mipmap.light_2;
            led1.setImageView(R.mipmap.light_2);// 设置背景
            led2.setImageView(R.mipmap.light_2);// 设置背景
            led3.setImageView(R.mipmap.light_2);// 设置背景
            led4.setImageView(R.mipmap.light_2);// 设置背景
            led1.setGone();
            led2.setGone();
            led3.setGone();
            led4.setGone();
        } else if (type == 3) {
            sourceId = R.mipmap.light3;
            led1.setImageView(R.mipmap.light3);// 设置背景
            led2.setImageView(R.mipmap.light3);// 设置背景
            led3.setImageView(R.mipmap.light3);// 设置背景
            led4.setImageView(R.mipmap.light3);// 设置背景
            led1.setGone();
            led2.setGone();
            led3.setGone();
            led4.setGone();

        } else if (type == 4) {
            sourceId = R.mipmap.light4;
            led1.setImageView(R.mipmap.light4);// 设置背景
            led2.setImageView(R.mipmap.light4);// 设置背景
            led3.setImageView(R.mipmap.light4);// 设置背景
            led4.setImageView(R.mipmap.light4);// 设置背景
        }
        // Every slot starts hidden whatever the type; a slot becomes visible only through setLight
        // or lockLight.
        led1.setVisibility(LinearLayout.GONE);
        led2.setVisibility(LinearLayout.GONE);
        led3.setVisibility(LinearLayout.GONE);
        led4.setVisibility(LinearLayout.GONE);
        led1.setListener(this);
        led2.setListener(this);
        led3.setListener(this);
        led4.setListener(this);

    }

    public void setListener(Fragment_listener listener) {
        this.listener = listener;
    }

    /**
     * Renames only the first visible slot whose id and address both match.
     */
    public void setName(int id, String ledAddress, String name) {
        for (Led_New led : leds) {
            if (led.getLed_id() == id && led.getAddress().equals(ledAddress)
                    && led.getVisibility() == LinearLayout.VISIBLE) {
                led.setName(name);
                break;
            }
        }
    }

    /**
     * Works in two passes. The first finds a visible slot already bound to address, recolors it
     * from rgb and returns; a slot that deleteLight left at status 2 is bound to the new id and
     * re-added to the activity lists on the way. Only when no visible slot holds the address does
     * the second pass look for a place for the device.
     */
    public void setLight(int id, byte[] rgb, String address) {

        for (Led_New led : leds) {
            if (led.getVisibility() == LinearLayout.VISIBLE && address.equals(led.getAddress())) {
                led.setRgb(rgb);
                if (led.status == 2) {//新连接的
                    System.out.println("ledAddress=" + led.getAddress() +
                            "Device-ID=" + led.getLed_id());
                    led.setLed_id(id);
                    activity.address.add(address);
                    activity.ids.add(id);
                    // 更新一下闹钟
                    byte[] data = getTimer(address);
                    // A stored timer counts as active when byte 1 or byte 5 equals 1; getTimer
                    // returns null for missing or wrongly sized data, and the null check keeps
                    // that from being indexed.
                    if (data != null && (data[1] == 1 || data[5] == 1)) {
                        led.setAlarm(R.mipmap.light_clock_g);
                    }
                    led.setlock(R.mipmap.locker_p);
                    led.status = 1;
                }
                // rgb[0] picks the mode: 1 uses bytes 1 to 3 as red, green and blue; 2 uses byte 1
                // as one grey level for all channels; 3 shows black; 4 shows pure red; other
                // values keep the previous image. The & 0xff turns a signed byte into 0 to 255,
                // e.g. (byte)0xC8 becomes 200 instead of -56.
                if (rgb[0] == 1) {//彩灯
                    tint(rgb[1] & 0xff, rgb[2] & 0xff, rgb[3] & 0xff, 0xff, led);
                } else if (rgb[0] == 2) {//暖白色
                    System.out.println("暖白界面");
                    tint(rgb[1] & 0xff, rgb[1] & 0xff, rgb[1] & 0xff, 0xff, led);
                } else if (rgb[0] == 3) {
                    tint(0, 0, 0, 0xff, led);// 关灯状态
                } else if (rgb[0] == 4) {
                    tint(0xff, 0, 0, 0xff, led);
                }
                return;
            }
        }
        // Slots are tried in order and the loop stops at the first one that acts: a visible slot
        // with id 100 and another address is taken over, its old address dropped via removeMap,
        // otherwise the first hidden slot is shown. Visible slots with other ids are passed over,
        // so when all four are visible with ids other than 100 the device gets no slot.
        for (Led_New led : leds) {
            if (led.getVisibility() == LinearLayout.VISIBLE && led.getLed_id() == 100 && address.equals(led.getAddress())) {
                led.clean(sourceId);
                led.setVisibility(LinearLayout.GONE);
                break;
            } else if (led.getVisibility() == LinearLayout.VISIBLE && led.getLed_id() == 100 && !address.equals(led.getAddress())) {
                application.removeMap(led.getAddress());
                led.setLed_id(id);
                led.setAddress(address);
                led.setVisibility(LinearLayout.VISIBLE);
                led.setName(sp.getString(address + "_name", address));
                activity.address.add(address);
                activity.ids.add(id);
                // 更新一下闹钟
                byte[] data = getTimer(address);
                if (data != null&&(data[1] == 1 || data[5] == 1)) {
                    led.setAlarm(R.mipmap.light_clock_g);
                }
                led.setlock(R.mipmap.locker_p);
                System.out.println("进入之而立"+led.getAddress());
                break;
            } else if (led.getVisibility() == LinearLayout.GONE) {
                Toast.makeText(context, "连接了一个", Toast.LENGTH_SHORT).show();
                led.setLed_id(id);
                led.setAddress(address);
                led.setVisibility(LinearLayout.VISIBLE);
                led.setName(sp.getString(address + "_name", address));
                activity.address.add(address);
                activity.ids.add(id);
                // 更新一下闹钟
                byte[] data = getTimer(address);
                if (data != null&&(data[1] == 1 || data[5] == 1)) {
                    led.setAlarm(R.mipmap.light_clock_g);
                }
                led.setlock(R.mipmap.locker_p);
                // Only this hidden-slot path sets status to 1 and records the address in list; the
                // takeover path above leaves status as it was.
                led.status = 1;//正常连接
                list.add(led.getAddress());
                break;
            }
        }
    }

    /**
     * Marks every slot with this id as disconnected without hiding it: status 2, a dim tint
     * (20/127, about 16% of each channel) and the plain alarm icon. A later setLight for the same
     * address then takes the status 2 branch.
     */
    public void deleteLight(Integer id) {
        for (Led_New led : leds) {
            if (led.getLed_id() == id) {
                activity.address.remove(led.getAddress());
                // id is an Integer, so if ids is a List this call removes by value rather than by
                // index.
                activity.ids.remove(id);
                led.status = 2;//设置为断开连接状态
                tint(20, 20, 20, 0xff, led);//暗色状态
                led.setAlarm(R.mipmap.light_clock);
            }
        }
    }

    /**
     * Puts a device into the first hidden slot with its id, psw and stored name, without adding it
     * to the activity lists; if all four slots are visible, nothing happens.
     */
    public void lockLight(int id, String psw, String address) {

        Log.e("LOG_Fragment_E", id + "");
        for (Led_New led : leds) {
            Log.e("LOG_Fragment_E", "进入循环");
            if (led.getVisibility() == LinearLayout.GONE) {
                led.setVisibility(LinearLayout.VISIBLE);
                led.setLed_id(id);
                led.setPsw(psw);
                led.setAddress(address);
                led.setName(sp.getString(address + "_name", address));
                Log.e("LOG_Fragment_E", "符合条件" + sp.getString(address + "_name", address));
                break;

            }
        }

    }


    public int getShowSum() {
        int n = 0;
        for (Led_New led : leds) {
            if (led.getVisibility() == LinearLayout.VISIBLE)
                n++;
        }
        return n;
    }


    @Override
    public void LockonClick(int led_id, String address) {
        // A slot with id 100 and a matching address sends the click to sendPsw and stops; with no
        // matching address the code falls through and 100 is handled like any other id.
        if (led_id == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        }
        // No break: show_menu is called once for each slot holding this id.
        for (Led_New led : leds) {
            if (led.getLed_id() == led_id) {
                listener.show_menu(led_id, address, led);
            }
        }
    }

    @Override
    public void AlarmonClick(int led_id, String address) {
        if (led_id == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        }
        listener.setAlarm(led_id, address);
    }


    @Override
    public void logoonClick(int led_id, String address) {
        Log.w(W, "点击图标");
        // Unlike the lock and alarm handlers, an id of 100 with no matching address does nothing
        // here, because the forward sits in the else branch.
        if (led_id == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        } else
            listener.sendOnOffOneLight(led_id, address);
    }

    @Override
    public void logoonLongClick(int led_id, String address, String name, byte[] rgb) {
        if (led_id == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        } else
            listener.onLongClick(led_id, address, name, rgb);
    }

    @Override
    public void txt_onClick(int led_id, String address) {
        if (led_id == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        }
        // Only the first slot with this id is passed to txt_changeName.
        for (Led_New led : leds) {

            if (led.getLed_id() == led_id) {
                listener.txt_changeName(led_id, address, led);
                break;
            }

        }
    }

    /**
     * Builds a 4x5 color matrix that scales red, green and blue by value/127 and leaves alpha as
     * is. A value of 127 keeps a channel as drawn, 0 removes it, and 255 roughly doubles it
     * (255/127 ≈ 2.01, clamped when drawn). E.g. tint(200, 0, 0, ...) multiplies red by about 1.57
     * and blacks out green and blue.
     */
    public void tint(float R, float G, float B, float W, Led_New led) {
        System.out.println("RR=" + R + " GG=" + G + " BB=" + B);
        float[] src = new float[]{
                R / 127, 0, 0, 0, 0,//R
                0, G / 127, 0, 0, 0,//G
                0, 0, B / 127, 0, 0,//B
                0, 0, 0, 1, 0// A
        };
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(src));
        // The first call caches the drawable's bitmap on the slot; later calls start from that
        // cached bitmap, so a new tint does not stack on an earlier one.
        Bitmap bitmap = led.getBitmap();
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) led.getImageView().getDrawable()).getBitmap();
            led.setBitmap(bitmap);
        }
        // A mutable copy is needed to back a Canvas; the filtered cached bitmap is drawn onto it
        // and shown, leaving the cached bitmap itself unchanged.
        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bm);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        led.setImageBitmap(bm);

    }

    //获得闹钟信息
    private byte[] getTimer(String address) {
        System.out.println("进入这里s");
        SharedPreferences sp =
                context.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        byte[] data = null;
        // Reads "<address>timer" from led_info, drops spaces and converts the hex text to bytes. A
        // missing key, an empty value or any result other than exactly 9 bytes yields null.
        String timerdata = sp.getString(address + "timer", null);
        if (timerdata != null && timerdata.length() != 0) {
            timerdata = timerdata.replaceAll(" ", "");
            System.out.println("定是信息：" + timerdata);
            data = StringUtils.HexToByteArr(timerdata);
            if (data.length == 9) {
                System.out.println("进入这里n");
            } else {
                System.out.println("进入这里u");
                data = null;
            }
        } else {
            System.out.println("进入这里g");
        }
        return data;
    }

    /**
     * id here is a drawable resource for the alarm icon, applied to the first slot bound to
     * address.
     */
    public void setAlarmLogo(String address, int id) {
        for (Led_New led : leds) {
            if (led.getAddress().equals(address)) {
                led.setAlarm(id);
                break;
            }
        }
    }
}
