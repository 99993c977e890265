/*
 * Shows six scene buttons and sends a seven-byte scene command through the application's LeService
 * when one is tapped. onCreateView reads "Action" from the host activity's intent. With "one" it
 * targets the LED whose id is imgVid, and with "all" it targets each address in the "Address"
 * list. The button for the active scene carries the scene_background2 drawable and is remembered
 * in view; setbackground moves that highlight on each click. onCreateView must run before any
 * click, because it sets action, imgVid, address and the listeners.
 */
package com.gallador.rgb.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.Scence;

import java.util.ArrayList;

public class Scene_fragment_6  extends Fragment  {

    private Scence btnScene1,btnScene2,btnScene3,btnScene4,btnScene5,btnScene6;
    private static final String TAG = "MyLog";
    	/**
    	 * Key into LeService.ledinfo, and the target passed to writeValueToPeripheral in "one"
    	 * mode; 0 counts as a missing id.
    	 */
    	private int imgVid;
    	/**
    	 * The same six buttons in scene order, so index i holds scene i+1; setbackground walks
    	 * this array to clear every highlight.
    	 */
    	Scence[] btn=new Scence[6];
    	String action="";
    	/**
    	 * Peripheral addresses for "all" mode; stays null in the other modes.
    	 */
    	ArrayList<String> address=null;
    	MyApplication application;
    	/**
    	 * The highlighted button, set from the stored scene at creation or from the last click;
    	 * null until one of those happens.
    	 */
    	Scence view=null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_scene6, null);

			application = (MyApplication) getActivity().getApplication();
			Bundle bundle = getActivity().getIntent().getExtras();
			// Action decides the rest of setup and every later click; if it is null the activity
			// is finished, yet setup still continues below, with checks that allow a null action.
			action = bundle.getString("Action", null);
			if (action == null) {
				getActivity().finish();
			} else if (action.equals("one")) {
				imgVid = bundle.getInt(Main2Activity.IMGVIEW_ID, 0);
				Log.d(TAG, "imgVid---->" + imgVid);
				if (imgVid == 0) {
					Toast.makeText(getActivity(), "ID 错误", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			} else if (action.equals("all")) {
				address = bundle.getStringArrayList("Address");

			}

			btnScene1 = (Scence) view.findViewById(R.id.buttonScene1Id);
			btnScene2 = (Scence) view.findViewById(R.id.buttonScene2Id);
			btnScene3 = (Scence) view.findViewById(R.id.buttonScene3Id);
			btnScene4 = (Scence) view.findViewById(R.id.buttonScene4Id);
			btnScene5 = (Scence) view.findViewById(R.id.buttonScene5Id);
			btnScene6 = (Scence) view.findViewById(R.id.buttonScene6Id);
			btnScene1.setText(R.string.p1);
			btnScene2.setText(R.string.p2);
			btnScene3.setText(R.string.p3);
			btnScene4.setText(R.string.p4);
			btnScene5.setText(R.string.p5);
			btnScene6.setText(R.string.p6);
			btn[0] = btnScene1;
			btn[1] = btnScene2;
			btn[2] = btnScene3;
			btn[3] = btnScene4;
			btn[4] = btnScene5;
			btn[5] = btnScene6;
			btnScene1.setOnClickListener(new OnButtonClickListener());
			btnScene2.setOnClickListener(new OnButtonClickListener());
			btnScene3.setOnClickListener(new OnButtonClickListener());
			btnScene4.setOnClickListener(new OnButtonClickListener());
			btnScene5.setOnClickListener(new OnButtonClickListener());
			btnScene6.setOnClickListener(new OnButtonClickListener());

			// The constant comes first in this equals call because action can still be null here.
			if ("one".equals(action)) {
				int mode = LeService.ledinfo.get(imgVid).getMode();
				// Only a stored mode of 5 preselects a button; in any other mode no button starts
				// highlighted.
				if (mode == 5) {
					int scene = LeService.ledinfo.get(imgVid).getScene();
					// Scenes 1 to 6 highlight and remember the matching button, so scene 3
					// highlights btnScene3; any other value leaves none highlighted and view null.
					switch (scene) {
						case 1:
							btnScene1.setB(R.drawable.scence_background2);
							this.view=btnScene1;
							break;
						case 2:
							btnScene2.setB(R.drawable.scence_background2);
							this.view=btnScene2;
							break;
						case 3:
							btnScene3.setB(R.drawable.scence_background2);
							this.view=btnScene3;
							break;
						case 4:
							btnScene4.setB(R.drawable.scence_background2);
							this.view=btnScene4;
							break;
						case 5:
							btnScene5.setB(R.drawable.scence_background2);
							this.view=btnScene5;
							break;
						case 6:
							btnScene6.setB(R.drawable.scence_background2);
							this.view=btnScene6;
							break;
						default:
							break;
					}

				}
			}
            return view;
	}

	/**
	 * Builds a filter that matches only LeService.ACTION_DISCONNECTED.
	 */
	private IntentFilter makeLeServiceUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LeService.ACTION_DISCONNECTED);
		return intentFilter;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

	}

	/**
	 * Reapplies the highlight to the remembered button, if there is one, without touching the
	 * other five.
	 */
	public void clean(){
		super.onResume();

		if(view!=null){
			view.setB(R.drawable.scence_background2);
		}
		Log.d(TAG, "onResume");

	}
	
	public  void fromBroadcastReceivere(byte[] rgb){
		
	}
    private class OnButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
			// 场景指令：0xfa, 0x04, 场景编号, 其余补0
			byte[] data = new byte[7];
			// Puts the scene number in byte 2, so tapping buttonScene3Id yields {0xfa, 4, 3, 0, 0,
			// 0, 0}; an id not listed here leaves byte 2 at 0.
			switch (v.getId()) {
				case R.id.buttonScene1Id:
					data[2] = 1;
					break;
				case R.id.buttonScene2Id:
					data[2] = 2;
					break;
				case R.id.buttonScene3Id:
					data[2] = 3;
					break;
				case R.id.buttonScene4Id:
					data[2] = 4;
					break;
				case R.id.buttonScene5Id:
					data[2] = 5;
					break;
				case R.id.buttonScene6Id:
					data[2] = 6;
					break;
			}
			// The cast is needed because 0xfa is 250, above Java's signed byte range; it is stored
			// as -6.
			data[0] = (byte) 0xfa;
			data[1] = 4;
			data[3] = 0;
			data[4] = 0;
			data[5] = 0;
			data[6] = 0;

			// "one" writes once to imgVid; "all" writes the same array to each address in list
			// order.
			if (action.equals("one")) {
				application.mLeService.writeValueToPeripheral(imgVid, data);
			} else if (action.equals("all")) {
				for (String s : address) {
					System.out.println("这是一个没有结果");
					application.mLeService.writeValueToPeripheral(s, data);
				}
			}
			if (address != null) {

				System.out.println("长度" + address.size());

			} else {
				System.out.println("长度空值");
			}
			 view=(Scence)v;
			 setbackground((Scence) v);
        }
    }
    /**
     * Clears all six buttons with setB(0) and then highlights v, so only v shows the highlight
     * afterwards.
     */
    private  void setbackground(Scence v){
    	System.out.println("切换状态");
		for(Scence s:btn){
			s.setB(0);
		}
		v.setB(R.drawable.scence_background2);
    }
}
