/*
 * Shows the user's friends, each with a round avatar loaded from the server, a display name, a
 * dial button and a notice icon. The notice icon's drawable depends on the friend's abnormal
 * count. Tapping the avatar opens the friend's detail screen and tapping the phone icon opens the
 * dialer. Tapping the notice icon fetches the friend's devices; when at least one comes back, it
 * updates the friend's abnormal record in the local database and opens the abnormal list, and
 * otherwise it shows a toast. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.peldevo.baseapp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.activity.AbnormalListActivity;
import com.peldevo.baseapp.view.activity.FriendDetailInfoActivity;
import com.jauker.widget.BadgeView;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendModel> mFriends = null;

	public FriendListAdapter(Context context, List<FriendModel> friends) {
		this.mContext = context;
		this.mFriends = friends;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public FriendModel getItem(int arg0) {
		return mFriends.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so nothing can use getItemId to tell rows apart.
		return 0;
	}

	/**
	 * View.setBackground exists only from API 16, and this annotation silences lint's NewApi check
	 * for that call.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_friend, null);
			holder = new ViewHolder();
			holder.ivFriendHeader = (ImageView) convertView.findViewById(R.id.iv_friend_header);
			holder.tvFriendName = (TextView)convertView.findViewById(R.id.tv_friend_name);  
			holder.ivNewMsg = (ImageView) convertView.findViewById(R.id.new_msg);
			holder.ivNewPhone = (ImageView) convertView.findViewById(R.id.new_phone);
			// The badge is attached to the notice icon and starts out hidden.
			holder.bvNewMsg = new BadgeView(mContext);
			holder.bvNewMsg.setTargetView(holder.ivNewMsg);
			holder.bvNewMsg.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FriendModel friend = mFriends.get(position); 
		if (friend != null) { 
			
			// An empty avatar shows the default head, and the cleared tag keeps a load still under
			// way for the row's previous friend from showing. The inner null check always passes.
			if (!TextUtils.isEmpty(friend.getAvatar())) {
				BitmapOption option = new BitmapOption();
				option.isCircles = true;
				if (friend.getAvatar() != null) {
					// The request URL adds the user id and avatar name as query parameters; for
					// example, userId 7 and avatar a.png give the getAvatar URL followed by
					// ?userId=7&avatar=a.png. Setting isCircles asks the loader for a round
					// bitmap.
					ImageLoader.getInstance(mContext).loadImage(AppConfig.getUrlByName("getAvatar") + "?userId=" + friend.getUserId() + "&avatar=" + friend.getAvatar(), holder.ivFriendHeader, true, option);
		        }
			} else {
				holder.ivFriendHeader.setTag(null);
				holder.ivFriendHeader.setImageResource(R.drawable.icon_head_default);
			}
			
			// The listeners are attached again on every bind, so a recycled row acts on the friend
			// now at this position and not on the friend it showed before.
			holder.ivFriendHeader.setOnClickListener(new View.OnClickListener() {
	            
				@Override
				public void onClick(View v) {
					   Intent intent = new Intent(mContext, FriendDetailInfoActivity.class);
		               intent.putExtra("FriendModel", friend);
		               mContext.startActivity(intent);
				}
			});
			
			holder.ivNewPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();  
					intent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL only opens the dialer with the number filled in, so no call
					// permission is needed.
					intent.setData(Uri.parse("tel:" + friend.getTelephone()));  
					mContext.startActivity(intent);
					
				}
			});
			
			// A non-empty remark takes priority over the user name as the name shown.
			if(TextUtils.isEmpty(friend.getRemark())) {
				holder.tvFriendName.setText(StringUtil.getUtf8String(friend.getUserName()));
			} else {
				holder.tvFriendName.setText(StringUtil.getUtf8String(friend.getRemark()));
			}
			
			// Any nonzero count, negative ones included, picks the icon_notify_p drawable.
			if (friend.getAbnormalCount()!=0) {
				holder.ivNewMsg.setBackground(mContext.getResources().getDrawable(R.drawable.icon_notify_p));
			} else {
				holder.ivNewMsg.setBackgroundResource(R.drawable.icon_notify_n);
			}
			
			holder.ivNewMsg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					requestDeviceList(position);
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Asks the server for the friend's devices, using the nursing-home endpoint when the friend
	 * has a non-empty nursinghomeId. The position indexes mFriends both when the request is built
	 * and again when the response arrives, so the list must still hold the same friend at that
	 * index.
	 */
	private void requestDeviceList(final int position) {

		BaseAsyncHttpResponseHandler requestDeviceListHttpListener = new BaseAsyncHttpResponseHandler("friend:requestDeviceListHttpListener", mContext) {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void successDo(String response, Map<String, String> responMap) {
				Log.d("TAG", response);
				// A missing or empty returnObject ends the handler with no toast and no new
				// screen.
				if(TextUtils.isEmpty(responMap.get("returnObject"))){
					return;
				}
				PaserJson<DeviceModel> p = new PaserJson<DeviceModel>();
				List<DeviceModel> tempDeviceList = p.getBeanList(responMap.get("returnObject"), DeviceModel.class);
			    
				if(tempDeviceList.size() > 0){
				    FriendModel friendUser = mFriends.get(position);
					
					// The abnormal record for this friend is updated and returned. A null result
					// is only logged and is still put into the intent.
					Abnormal abnormal = DataBaseManager.getInstance(mContext).updateAbnormal(friendUser.getUserId());
					if (abnormal == null) {
						Log.v("devlog", "abnormal is null");
					}
					Intent intent = new Intent();
					intent.setClass(mContext, AbnormalListActivity.class);
					intent.putExtra("abnormal", abnormal);
					intent.putExtra("FriendModel", friendUser);
					// Only the name of the first returned device is passed on.
					intent.putExtra("deviceName", tempDeviceList.get(0).getDeviceName());
					intent.putExtra("flag", 2);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "此好友未绑定设备", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
            public void failureDo(String message) {
			    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
		};
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", mFriends.get(position).getUserId());
		if (!TextUtils.isEmpty(mFriends.get(position).getNursinghomeId())) {
			DeviceBean.getDeviceBean(mContext).requestDeviceByNursinghomeUserId(requestDeviceListHttpListener, data);
		} else {
			DeviceBean.getDeviceBean(mContext).requestDeviceByUserId(requestDeviceListHttpListener, data);
		}
	}
	
	class ViewHolder {
		ImageView ivFriendHeader;
		TextView tvFriendName;
		ImageView ivNewMsg;
		ImageView ivNewPhone;
		BadgeView bvNewMsg;
	}
}
