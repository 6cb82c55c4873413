/*
 * Lists pending friend requests waiting for the current user's approval and lets the user accept
 * them. onCreate sets up the title bar and list, then asks FriendHttpApi for the user's friends in
 * state "3". The reply replaces mFriends, the list the adapter reads. Tapping Accept on a row
 * sends that friend's id together with the user's id. On success the friend is removed from
 * mFriends and the list redraws; on failure a toast shows the server's returnObject text.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友：等待我验证的好友请求
 */
public class NewFriendActivity extends ABaseActivity {
	private static final String TAG = "NewFriendActivity";
	/** 好友关系状态：对方已发出请求，等待我通过验证（同 FindFriendActivity 的 "3"） */
	private static final String STATE_WAIT_MY_PASS = "3";

	private ListView mListview;
	private NewFriendAdapter adapter;

	/**
	 * The adapter reads this list, and the two success handlers are the only places it changes,
	 * each followed by notifyDataSetChanged.
	 */
	private List<FriendModel> mFriends = new ArrayList<FriendModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		initTitleBar();
		initListView();
		// The request is sent after initListView so that the reply always finds the adapter in
		// place.
		requestNewFriendList();
	}

	/**
	 * initTitleBar:初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewFriendActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(R.string.new_friend_title);
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		mListview = (ListView) findViewById(R.id.new_friend_list);
		// The empty view shows while mFriends is empty, including before the first reply.
		mListview.setEmptyView(findViewById(R.id.new_friend_empty));
		adapter = new NewFriendAdapter();
		mListview.setAdapter(adapter);
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	/********************************************** Listener *******************************************************************/
	BaseAsyncHttpResponseHandler requestNewFriendHttpListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {
		@Override
		public void successDo(String response,
				Map<String, String> responMap) {
			Log.d(TAG, response);
			PaserJson<FriendModel> pJson = new PaserJson<FriendModel>();
			List<FriendModel> friends = pJson.getBeanList(
					responMap.get("returnObject"), FriendModel.class);
			// An unparsable list leaves the current rows untouched.
			if (friends != null) {
				// The list is replaced wholesale, not merged. If two rows are shown and the reply
				// holds three, exactly those three remain.
				mFriends.clear();
				mFriends.addAll(friends);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(NewFriendActivity.this,
					responMap.get("returnObject"));
		}
	};

	/**获取等待我验证的好友请求*/
	private void requestNewFriendList() {
		Map<String, String> data = new HashMap<String, String>();
		// This assumes a logged-in user: AppPreferences.getUser() must not return null here.
		data.put("user_id", AppPreferences.getUser().getUserId());
		data.put("state", STATE_WAIT_MY_PASS);

		requestNewFriendHttpListener.PreparWork();
		FriendHttpApi.getInstance(NewFriendActivity.this).requestFriendList(
				requestNewFriendHttpListener, data);
	}

	/**通过验证*/
	private void passFriend(final FriendModel friend) {
		// A new handler is made for each tap, and it captures that friend, so the reply updates
		// the row that was tapped even when several accepts are in flight.
		BaseAsyncHttpResponseHandler passFriendHttpListener = new BaseAsyncHttpResponseHandler(
				TAG, this) {
			@Override
			public void successDo(String response,
					Map<String, String> responMap) {
				// List.remove(Object) drops the first entry equal to the captured friend.
				mFriends.remove(friend);
				adapter.notifyDataSetChanged();
				ToastUtils.show(NewFriendActivity.this,
						getResources().getString(R.string.new_friend_pass_success));
			}

			@Override
			public void failureDo(String response) {
				Map<String, String> responMap = JSONUtils
						.parseKeyAndValueToMap(response);
				ToastUtils.show(NewFriendActivity.this,
						responMap.get("returnObject"));
			}
		};

		Map<String, String> data = new HashMap<String, String>();
		// The key names "firendId" and "userId" are sent exactly as written.
		data.put("firendId", friend.getUserId());
		data.put("userId", AppPreferences.getUser().getUserId());

		passFriendHttpListener.PreparWork();
		FriendHttpApi.getInstance(NewFriendActivity.this).passFriendHttpApi(
				passFriendHttpListener, data);
	}

/**  =============== ListView Adapter =============== */
	class NewFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids shift when a row above is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled. A new row is inflated and given a ViewHolder only when no
			// convertView is offered; otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewFriendActivity.this).inflate(
						R.layout.listitem_new_friend_request, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.new_friend_name);
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.new_friend_phone);
				holder.btnAccept = (Button) convertView
						.findViewById(R.id.new_friend_accept);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FriendModel friend = mFriends.get(position);
			holder.tvName.setText(StringUtil.getUtf8String(friend.getUserName()));
			holder.tvPhone.setText(friend.getTelephone());
			// The listener is set again on every bind. Otherwise a recycled row's button would
			// still accept the friend it showed before.
			holder.btnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					passFriend(friend);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvPhone;
			Button btnAccept;
		}
	}
}
