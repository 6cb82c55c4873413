/*
 * Shows real-time monitoring readings as key/value rows, one row per RealTimeMonitor. The index
 * name picks the unit added to the value: a count unit for heart rate and breathing, degrees
 * Celsius for temperature, a percent sign for battery, and a level unit for any other name. In
 * every branch, a null value shows the no-data text. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.peldevo.baseapp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevo.baseapp.model.RealTimeMonitor;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;

public class RealTimeAdapter extends BaseAdapter {
    private ArrayList<RealTimeMonitor> mRealTimeMonitors = new ArrayList<>();
    private Context mContext;

    public RealTimeAdapter(Context context, ArrayList<RealTimeMonitor> realTimeMonitors) {
        // Keeps the caller's list reference, replacing the empty list the field starts with.
        mRealTimeMonitors = realTimeMonitors;
        this.mContext = context;
    }
    @Override
    public int getCount() {
        return mRealTimeMonitors.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mRealTimeMonitors.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.real_time_item, null);
            holder = new ViewHolder();
            holder.key = (TextView) convertView.findViewById(R.id.real_time_key);
            holder.value = (TextView ) convertView.findViewById(R.id.real_time_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each name is matched exactly by calling equals on the literal, so a null name fails
        // every named check without throwing and falls through to the last branch.
        if ("心率".equals(mRealTimeMonitors.get(position).getIndexName()) ||
                "呼吸".equals(mRealTimeMonitors.get(position).getIndexName())) {
            holder.key.setText(mRealTimeMonitors.get(position).getIndexName());
            if (mRealTimeMonitors.get(position).getValue() != null) {
                // For example, a heart-rate value of 72 shows as 72 followed by the count unit.
                holder.value.setText(mRealTimeMonitors.get(position).getValue() + "次");
            } else {
                holder.value.setText("无数据");
            }
        } else if ("温度".equals(mRealTimeMonitors.get(position).getIndexName())) {
            holder.key.setText(mRealTimeMonitors.get(position).getIndexName());
            if (mRealTimeMonitors.get(position).getValue() != null) {
                holder.value.setText(mRealTimeMonitors.get(position).getValue() + "℃");
            } else {
                holder.value.setText("无数据");
            }

        } else if ("电量".equals(mRealTimeMonitors.get(position).getIndexName())) {
            holder.key.setText(mRealTimeMonitors.get(position).getIndexName());
            if (mRealTimeMonitors.get(position).getValue() != null) {
                holder.value.setText(mRealTimeMonitors.get(position).getValue() + "%");
            } else {
                holder.value.setText("无数据");
            }
        } else {
            // Only this branch can receive a null name, so only here does the key show the no-data
            // text.
            if (mRealTimeMonitors.get(position).getIndexName() != null) {
                holder.key.setText(mRealTimeMonitors.get(position).getIndexName());
            } else {
                holder.key.setText("无数据");
            }
            if (mRealTimeMonitors.get(position).getValue() != null) {
                // Every name that none of the branches above matched gets the level unit.
                holder.value.setText(mRealTimeMonitors.get(position).getValue() + "级");
            } else {
                holder.value.setText("无数据");
            }

        }
        return convertView;
    }

    class ViewHolder {
        TextView key;
        TextView value;
    }
}
