/*
 * Shows a scrolling list of devices, one row per String[] in the static list field of
 * Main2Activity, with the address, name and password of each. onCreate removes the title bar, sets
 * the layout and calls init, which takes that list, creates the inflater and attaches the adapter
 * to the ListView. The adapter reads the shared list on every getCount and getView call, so init
 * must set the list before the first row is drawn.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.rgb.R;

import java.util.List;

public class Modify_passwordActivity extends Activity {

    private LayoutInflater mInflater;
    private MyAdapter adapter;
    ListView  listView;
     List<String[]> list;
    @Override

    // 主程序设计
    protected void onCreate(final Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 直接设置为没有标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypassword_layout);
        init();
    }
    private  void init()
    {
        // Only the reference is taken, so the adapter always reads whatever the shared list
        // currently holds; a null list fails on the size call just below.
        list=Main2Activity.list;
        System.out.println("数据长度"+list.size());
        // mInflater has to exist before the adapter's first getView call, which is why it is set
        // before the adapter is attached.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new MyAdapter();
        listView = (ListView) findViewById(R.id.list_ble);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Modify----------------------------------回调的名字");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    public class MyAdapter extends BaseAdapter {



        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_tem, null);
                convertView.setTag(holder);
                holder.txt_name = (TextView) convertView
                        .findViewById(R.id.name);
                holder.txt_psw = (TextView) convertView
                        .findViewById(R.id.psw);
                holder.txt_mac =(TextView) convertView
                        .findViewById(R.id.mac);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            System.out.println("当前位置"+ position+"-----------"+list.get(position)[1]);
            holder.txt_psw.setText(list.get(position)[2]);
            holder.txt_name.setText(list.get(position)[1]);
            holder.txt_mac.setText(list.get(position)[0]);
            return convertView;
        }

        class ViewHolder {

            TextView txt_name;
            TextView txt_psw;
            TextView txt_mac;
        }

    }
}
