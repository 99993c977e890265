/*
 * Five-page picture guide in a ViewPager, stepped through with Next and Back buttons. onCreate
 * picks one of three image sets by the language on MyApplication, wraps each image in an ImageView
 * and gives those views to an inner adapter that adds and removes the same instances. Next on the
 * last page opens MainActivity3 and Back on the first page returns to SetupActivity; both finish
 * this screen.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.gallador.rgb.R;

public class ShowActivity extends Activity implements OnClickListener {
	
	Button btn_next,btn_back;
	private ImageView[] tips;
	private ImageView[] mImageViews;
	Context context;
	private ViewPager viewPager;
	private int[] imgIdArray;

	int this_position=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉信息栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=getApplicationContext();
		setContentView(R.layout.activity_show);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// The pager has exactly five pages. Every image array below must also have five entries,
		// because the loop indexes it by this length.
		mImageViews = new ImageView[5];
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		imgIdArray = new int[] { 
			R.mipmap.tip_11,
			R.mipmap.tip_22,
			R.mipmap.tip_33,
			R.mipmap.tip_44,
			R.mipmap.tip_55
			};
		
		MyApplication application=(MyApplication) getApplication();
		String language = application.language;
		if(language.equals("es"))
		{
			//西班牙语
			imgIdArray = new int[] { 
					R.mipmap.tip_es_1,
					R.mipmap.tip_es_2,
					R.mipmap.tip_es_3,
					R.mipmap.tip_es_4,
					R.mipmap.tip_es_5
					};
		}
		else if(language.equals("fr"))
		{
			//法语
			imgIdArray = new int[] { 
					R.mipmap.tip_fr_1,
					R.mipmap.tip_fr_2,
					R.mipmap.tip_fr_3,
					R.mipmap.tip_fr_4,
					R.mipmap.tip_fr_5
					};
		}
		
		// Each ImageView is built once here and reused whenever the pager brings its page back.
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(ShowActivity.this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}
		viewPager.setAdapter(new MyAdapter());
		
	}

	
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView imageView = mImageViews[position];
			// destroyItem must have removed the view before it is added again, because an Android
			// view can have only one parent.
			container.addView(imageView);
			// The pager also instantiates neighbouring pages, so this value is not always the
			// visible page; onClick reads getCurrentItem instead.
			this_position=position;
			System.out.println("位置=====" + this_position + "--------" + position);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.btn_next){
			//获取当前位置
			 this_position = viewPager.getCurrentItem();
			 // 4 is the index of the fifth and last page; Next there leaves the guide for the
			 // control screen.
			 if(this_position!=4){
				System.out.println("位置+++=" + this_position);
				viewPager.setCurrentItem(this_position + 1);
			 }else{
				 System.out.println("位置----=" + this_position);
				 Intent intent = new Intent(context,MainActivity3.class);
					startActivity(intent);
				 finish();
			 }
			  
		}else if(v.getId()==R.id.btn_back){
			this_position = viewPager.getCurrentItem();
			 // On the first page, Back returns to the setup screen instead of paging.
			 if(this_position!=0){
				System.out.println("位置+++=" + this_position);
				viewPager.setCurrentItem(this_position-1);
			 }else{
				 System.out.println("位置----=" + this_position);
				 Intent intent = new Intent(context,SetupActivity.class);
					startActivity(intent);
				 finish();
			 }
		}
		
	}


}
