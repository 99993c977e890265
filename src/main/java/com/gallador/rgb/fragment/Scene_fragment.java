/*
 * Shows nine scene buttons; a tap sends a 7-byte scene command through LeService and highlights
 * the tapped button. The hosting activity's "Action" extra sets the target: "one" addresses the
 * single device keyed by the IMGVIEW_ID extra, and "all" loops over the "Address" list. For "one",
 * the scene stored in LeService.ledinfo for that device is highlighted at startup when its mode is
 * 5. The field view remembers the highlighted button, so clean can reapply the highlight.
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

public class Scene_fragment extends Fragment {

	private static final String TAG = "MyLog";
	private Scence btnScene1;// Program1
	private Scence btnScene2;// Program2
	private Scence btnScene3;
	private Scence btnScene4;
	private Scence btnScene5;
	private Scence btnScene6;
	private Scence btnScene7;
	private Scence btnScene8;
	private Scence btnScene9;
	/**
	 * Device key from the IMGVIEW_ID extra; 0 is the getInt default and is treated as an error.
	 */
	private int imgVid;
	/**
	 * The same nine buttons in layout order, used by setbackground to clear every highlight.
	 */
	Scence[] btn = new Scence[9];

	/**
	 * Value of the "Action" extra: "one", "all" or null when absent; only "one" and "all" lead to
	 * a send.
	 */
	String action = "";

	MyApplication application;

	/**
	 * Filled only when action is "all"; it stays null otherwise, which onClick reports in its
	 * length log.
	 */
	ArrayList<String> address = null;

	/**
	 * Button currently highlighted; set at startup from the stored scene and again on each tap.
	 */
	Scence view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =
		inflater.inflate(R.layout.fragment_scene, null);
		application = (MyApplication) getActivity().getApplication();
		// Get start address
		Bundle bundle = this.getActivity().getIntent().getExtras();
		action = bundle.getString("Action", null);
		if (action == null) {
			// finish() does not stop this method, so inflating and wiring still run and the view
			// is still returned; the checks below allow a null action.
			getActivity().finish();
		} else if (action.equals("one")) {
			imgVid = bundle.getInt(Main2Activity.IMGVIEW_ID, 0);
			Log.d(TAG, "imgVid---->" + imgVid);
			if (imgVid == 0) {
				Toast.makeText(getActivity(), "Unknown Error ",
						Toast.LENGTH_SHORT).show();

				getActivity().finish();
			}
		} else if (action.equals("all")) {
			address = bundle.getStringArrayList("Address");
		}

		// 初始化界面组件
		btnScene1 = (Scence) view.findViewById(R.id.buttonScene1Id);
		btnScene2 = (Scence) view.findViewById(R.id.buttonScene2Id);
		btnScene3 = (Scence) view.findViewById(R.id.buttonScene3Id);
		btnScene4 = (Scence) view.findViewById(R.id.buttonScene4Id);
		btnScene5 = (Scence) view.findViewById(R.id.buttonScene5Id);
		btnScene6 = (Scence) view.findViewById(R.id.buttonScene6Id);
		btnScene7 = (Scence) view.findViewById(R.id.buttonScene7Id);
		btnScene8 = (Scence) view.findViewById(R.id.buttonScene8Id);
		btnScene9 = (Scence) view.findViewById(R.id.buttonScene9Id);
		btnScene1.setText(R.string.p1);
		btnScene2.setText(R.string.p2);
		btnScene3.setText(R.string.p3);
		btnScene4.setText(R.string.p4);
		btnScene5.setText(R.string.p5);
		btnScene6.setText(R.string.p6);
		btnScene7.setText(R.string.p7);
		btnScene8.setText(R.string.p8);
		btnScene9.setText(R.string.p9);
		btn[0] = btnScene1;
		btn[1] = btnScene2;
		btn[2] = btnScene3;
		btn[3] = btnScene4;
		btn[4] = btnScene5;
		btn[5] = btnScene6;
		btn[6] = btnScene7;
		btn[7] = btnScene8;
		btn[8] = btnScene9;
		// 按钮的事件监听
		btnScene1.setOnClickListener(new OnButtonClickListener());
		btnScene2.setOnClickListener(new OnButtonClickListener());
		btnScene3.setOnClickListener(new OnButtonClickListener());
		btnScene4.setOnClickListener(new OnButtonClickListener());
		btnScene5.setOnClickListener(new OnButtonClickListener());
		btnScene6.setOnClickListener(new OnButtonClickListener());
		btnScene7.setOnClickListener(new OnButtonClickListener());
		btnScene8.setOnClickListener(new OnButtonClickListener());
		btnScene9.setOnClickListener(new OnButtonClickListener());
		if ("one".equals(action)) {
			// A stored scene is shown only in mode 5; a scene value outside 1 to 9 highlights
			// nothing and leaves view null.
			if (LeService.ledinfo.get(imgVid).getMode() == 5) {

				// 颜色的改变
				int scene = LeService.ledinfo.get(imgVid).getScene();
				switch (scene) {
				case 1:
					btnScene1.setB(R.drawable.scence_background2);
					this.view = btnScene1;
					break;
				case 2:
					btnScene2.setB(R.drawable.scence_background2);
					this.view = btnScene2;
					break;
				case 3:
					btnScene3.setB(R.drawable.scence_background2);
					this.view = btnScene3;
					break;
				case 4:
					btnScene4.setB(R.drawable.scence_background2);
					this.view = btnScene4;
					break;
				case 5:
					btnScene5.setB(R.drawable.scence_background2);
					this.view = btnScene5;
					break;
				case 6:
					btnScene6.setB(R.drawable.scence_background2);
					this.view = btnScene6;
					break;
				case 7:
					btnScene7.setB(R.drawable.scence_background2);
					this.view = btnScene7;
					break;
				case 8:
					btnScene8.setB(R.drawable.scence_background2);
					this.view = btnScene8;
					break;
				case 9:
					btnScene9.setB(R.drawable.scence_background2);
					this.view = btnScene9;
					break;

				default:
					break;
				}
			}
		}

		return view;
	}

	private IntentFilter makeLeServiceUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(LeService.ACTION_DISCONNECTED);
		return intentFilter;
	}

	public void fromBroadcastReceivere(byte[] data) {

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reapplies the highlight to the remembered button; before any highlight exists, view is null
	 * and nothing is redrawn.
	 */
	public void clean() {
		super.onResume();
		if (view != null)
			view.setB(R.drawable.scence_background2);
		Log.d(TAG, "onResume");
	}

	// 改变按钮背景色，以判断当前是哪一个模式
	private void setbackground(Scence scene) {
		System.out.println("切换状态");
		// Clears all nine with setB(0) first, so exactly one button ends up highlighted.
		for (Scence s : btn) {
			s.setB(0);
		}
		scene.setB(R.drawable.scence_background2);
	}

	// 按钮的监听函数
	private class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Packet layout: byte 0 is 0xfa, byte 1 is 4, byte 2 is the scene number 1 to 9 and
			// bytes 3 to 6 are 0; e.g. the third button gives fa 04 03 00 00 00 00. An
			// unrecognized view id leaves byte 2 at 0, and the packet is still sent.
			byte[] data = new byte[7];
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
			case R.id.buttonScene7Id:
				data[2] = 7;
				break;
			case R.id.buttonScene8Id:
				data[2] = 8;
				break;
			case R.id.buttonScene9Id:
				data[2] = 9;
				break;
			default:
				break;
			}
			data[0] = (byte) 0xfa;
			data[1] = 4;
			data[3] = 0;
			data[4] = 0;
			data[5] = 0;
			data[6] = 0;
			// With "one" the packet goes to a single device by imgVid; with "all" there is one
			// write per address in the list.
			if (action.equals("one")) {
				application.mLeService.writeValueToPeripheral(imgVid, data);
			} else if (action.equals("all")) {
				for (String mac : address) {

					System.out.println("这是一个没有结果");
					application.mLeService
							.writeValueToPeripheral(mac, data);
				}
			}
			if (address != null) {
				System.out.println("长度" + address.size());
			} else {
				System.out.println("长度空值");
			}
			// The tapped button becomes view and is highlighted even when action matched neither
			// case and nothing was sent.
			view = (Scence) v;
			setbackground((Scence) v);

		}
	}
}
