/*
 * Shows a list of saved devices, one row per map, reading each map by the keys "name" and "state".
 * getView inflates device_item_save only when there is no recycled row, keeping its two text views
 * in a ViewHolder tag. It then fills in the name and a connected or not-connected label.
 */
package com.sh.xlshouhuan.hp_view.device_mag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.evnerix.common_util.tlog.TLog;

import java.util.List;
import java.util.Map;

public class SaveDeviceAdapter extends BaseAdapter{  
	  
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> listName;  
    private Context context;  
  
    public SaveDeviceAdapter(List<Map<String, String>> list, Context c) {  
        super();  
        this.listName = list;  
        context = c;  
    }  
  
    @Override  
    public int getCount() {  
  
        return listName.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
  
        return listName.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
  
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder viewHodler;  
        if (convertView == null) {  
            viewHodler = new ViewHolder();  
            convertView = LayoutInflater.from(context).inflate(  
                    R.layout.device_item_save, null);  
            viewHodler.textName = (TextView) convertView  
                    .findViewById(R.id.saveDeviceName);  
            viewHodler.textStatus = (TextView) convertView
                    .findViewById(R.id.connecteStatus);
            convertView.setTag(viewHodler);  
        } else {  
            viewHodler = (ViewHolder) convertView.getTag();  
        }  
        viewHodler.textName.setText(listName.get(position).get("name"));  
        // Only the exact string "1" counts as connected, and any other state value gives the
        // no_connected label. A map without a "state" key throws a NullPointerException here.
        viewHodler.textStatus.setText(listName.get(position).get("state").equals("1")?context.getString(R.string.yes_connected):context.getString(R.string.no_connected));
        TLog.i("", "状态值是："+listName.get(position).get("state"));
        return convertView;  
    }  
  
    class ViewHolder {  
        TextView textName;  
        TextView textStatus;
    }  
  
}
