/*
 * Fills rows that describe device types: an icon picked by config type, the type name, its
 * monitoring names, and a note held in both a short and a full text view. A label in each row
 * switches between those two note views. The label's own current text records whether the row is
 * expanded. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.peldevo.baseapp.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.baseapp.model.DeviceTypeModel;
import com.peldevo.baseapp.model.MonitoringModel;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;

public class DeviceTypeAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Overwritten by the constructor with the caller's list reference, so later changes the caller
	 * makes to that list show here once the adapter is notified.
	 */
	private ArrayList<DeviceTypeModel> deviceTypeModels = new ArrayList<DeviceTypeModel>();
	private Handler handler;
	private ListView forScrollView;
	
	public  DeviceTypeAdapter (Context context, ArrayList<DeviceTypeModel> deviceTypeModels, Handler handler, ListView forScrollView){
		this.context = context;
		this.deviceTypeModels = deviceTypeModels;
		this.handler = handler;
		this.forScrollView = forScrollView;
	}

	@Override
	public int getCount() {
		return deviceTypeModels.size();
	}

	@Override
	public Object getItem(int arg0) {
		return deviceTypeModels.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null parent, the layout parameters declared on the item layout's root are not
			// applied.
			convertView = View.inflate(context, R.layout.device_type_list_item, null);
			holder = new ViewHolder();
			holder.deviceType = (ImageView)convertView.findViewById(R.id.image_device_type);
			holder.typeName = (TextView)convertView.findViewById(R.id.tv_type_name);
			holder.typeMonitor = (TextView)convertView.findViewById(R.id.tv_type_mointir);
			holder.typeDescribe = (TextView)convertView.findViewById(R.id.tv_type_describe);
			holder.tvOpen = (TextView)convertView.findViewById(R.id.tv_type_open);
			holder.typeDescribeOpen = (TextView)convertView.findViewById(R.id.tv_type_describe_open);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
    
	    DeviceTypeModel deviceTypeModel = deviceTypeModels.get(position);
	    
	    // Config type 1 gets bcg_icon and any other integer gets device_default; a string that
	    // does not parse as a decimal integer makes Integer.valueOf throw NumberFormatException.
	    switch (Integer.valueOf(deviceTypeModel.getConfigType())) {

		case 1:
			holder.deviceType.setBackgroundResource(R.drawable.bcg_icon);
			break;

		default:
			holder.deviceType.setBackgroundResource(R.drawable.device_default);
			break;
		}
	    
	    // setFlags replaces all of the paint's flags with the underline flag alone, and this runs
	    // on every bind of the row.
	    holder.tvOpen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
	    
	    holder.typeName.setText(deviceTypeModel.getTypeName());
	    String monitorStr = "";
	    // When the list is null, the monitoring text is not set and the view keeps whatever text
	    // it held before.
	    if (deviceTypeModel.getMonitorIdxs() != null) {
			for (MonitoringModel monitor : deviceTypeModel.getMonitorIdxs()) {
				monitorStr += (monitor.getMonitoringName() + " ");
			}
		    holder.typeMonitor.setText(monitorStr);
	    } 
	    holder.typeDescribe.setText(deviceTypeModel.getNote());
	    holder.typeDescribeOpen.setText(deviceTypeModel.getNote());
	    
	    
	    // The anonymous listener needs an effectively final reference. The listener is set again
	    // on each bind, replacing the one left from the row's earlier position.
	    final ViewHolder finalHolder = holder;
	    // Toggles between the short and the full description
	    holder.tvOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check compares the label's current text against the expand string. On a
				// match the full note is shown and the label changes to the collapse string. Any
				// other text collapses the row, so the label's text is the only state the toggle
				// keeps.
				if(finalHolder.tvOpen.getText().equals("展开")) {
					finalHolder.typeDescribe.setVisibility(View.GONE);
					finalHolder.typeDescribeOpen.setVisibility(View.VISIBLE);
					finalHolder.tvOpen.setText("收起");
				} else {
					finalHolder.typeDescribeOpen.setVisibility(View.GONE);
					finalHolder.typeDescribe.setVisibility(View.VISIBLE);
					finalHolder.tvOpen.setText("展开");
				}
			}
		}); 
		return convertView;
	}
	
 
    class ViewHolder {
    	ImageView deviceType;
    	TextView typeName;
    	TextView typeMonitor;
    	TextView typeDescribe;
    	TextView typeDescribeOpen;
    	TextView tvOpen;
    }
}
