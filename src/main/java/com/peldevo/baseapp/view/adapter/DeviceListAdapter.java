/*
 * Binds a list of DeviceModel entries to list rows, reusing each inflated row through a ViewHolder
 * kept in the row's tag. Each row shows the device alias, the device's monitoring names joined by
 * spaces, and an icon that appears only while the public isIcon flag is true when getView runs.
 */
package com.peldevo.baseapp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.MonitoringModel;
import com.jalbelio.healthapp.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DeviceModel> mDevices = null;
	
	/**
	 * Read on each getView call, so changing it shows only after the rows are bound again, for
	 * example after notifyDataSetChanged.
	 */
	public boolean isIcon = false;
	
	public DeviceListAdapter(Context context, List<DeviceModel> devices) {
		this.mContext = context;
		this.mDevices = devices;
	} 

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public DeviceModel getItem(int arg0) {
		return mDevices.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_device, null);
			holder = new ViewHolder();
			holder.tvDeviceAlias = (TextView)convertView.findViewById(R.id.tv_device_alias);  
			holder.tvMonitoringName = (TextView)convertView.findViewById(R.id.tv_device_monitoring);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.device_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DeviceModel device = mDevices.get(position); 
		if (device != null) {  
			holder.tvDeviceAlias.setText(device.getDeviceAlias()); 
			String monitoringStr = "";
			// Each name gets a trailing space, so monitorings named A and B give "A B ", and no
			// monitorings give an empty string; getMonitorings must not return null here.
			for (MonitoringModel monitor : device.getMonitorings()) {
				monitoringStr += (monitor.getMonitoringName() + " ");
			}
			holder.tvMonitoringName.setText(monitoringStr);
			
			if (isIcon) {
				holder.iconImage.setVisibility(View.VISIBLE);
				
				// getConfigTypes must parse as a decimal integer, or Integer.valueOf throws
				// NumberFormatException; both branches set bcg_icon.
				switch (Integer.valueOf(device.getConfigTypes())) {

				case 1:
					holder.iconImage.setBackgroundResource(R.drawable.bcg_icon);
					
					break;

				default:
					holder.iconImage.setBackgroundResource(R.drawable.bcg_icon);
					break;
				}
				
				
			} else {
				holder.iconImage.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tvMonitoringName;
		TextView tvDeviceAlias;
		ImageView iconImage;
	}

}
