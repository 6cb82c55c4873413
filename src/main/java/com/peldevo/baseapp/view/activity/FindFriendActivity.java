/*
 * Screen that finds another user by phone number and lets the current user send them a friend
 * request or accept one they sent. Typing in the search box switches the title-bar button between
 * "cancel" and "search". Pressing it while text is present posts the number along with the current
 * user id. The search handler then replaces the shared mFriends list and refreshes the adapter.
 * Each row shows a button or a label chosen by the model's state code, and the row button posts an
 * add or accept request whose success handler clears the list and closes the screen.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.SearchFriendModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.widget.ClearEditText;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 寻找好友
 */
public class FindFriendActivity extends ABaseActivity{
	private static final String TAG = "FindFriendActivity";
	private TextView btnCancel = null;

	private ClearEditText etSearch = null;
	private ListView mListview;
	private SearchFriendAdapter adapter;
	/**
	 * Kept in step with the search box by the text watcher: true exactly when the box holds at
	 * least one character; read by the title-bar button to choose between searching and closing.
	 */
	private boolean canSearch = false;

	/**
	 * The only data source of the adapter; the search success handler replaces its contents, and
	 * the add and accept success handlers clear it.
	 */
	private List<SearchFriendModel> mFriends = new ArrayList<SearchFriendModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		initTitleBar();
		// Must follow initTitleBar, which assigns btnCancel; the text watcher installed here
		// writes that button's label.
		initView();
		initListView();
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
				FindFriendActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("添加朋友");
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One button serves two roles: with text in the box it searches, with an empty box
				// it closes the screen.
				if (canSearch) {
					searchFriend();
				} else {
					FindFriendActivity.this.finish();
				}
			}
		});
	}

	private void initView() {
		etSearch = (ClearEditText) findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both callbacks apply the same rule, so the label always matches the current
				// text; e.g. deleting the last character gives "" and switches back to cancel with
				// canSearch false.
				if (TextUtils.isEmpty(s)) {
					canSearch = false;
					btnCancel.setText("取消");
				} else {
					canSearch = true;
					btnCancel.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					canSearch = false;
					btnCancel.setText("取消");
				} else {
					canSearch = true;
					btnCancel.setText("搜索");
				}
				
			}
		});

	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		mListview = (ListView) findViewById(R.id.lv_doctors);
		adapter = new SearchFriendAdapter();
		mListview.setAdapter(adapter);

		mListview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					// Row taps do nothing; all actions go through the button inside each row.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}

				});

	}

	/**
	 * Left empty: this screen hosts no fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}
	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}
	
	/********************************************** Listener *******************************************************************/
	BaseAsyncHttpResponseHandler requestSearchUserHttpListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {
		// The list is read from the "returnObject" entry. A null list shows the not-found toast
		// and returns, keeping the old results. An empty list shows the same toast but falls
		// through, so the clear below removes earlier results and the list goes blank.
		@Override
		public void successDo(String response,
				Map<String, String> responMap) {
			Log.d("TAG", response);
			PaserJson<SearchFriendModel> pJson = new PaserJson<SearchFriendModel>();
			List<SearchFriendModel> friends = pJson.getBeanList(
					responMap.get("returnObject"), SearchFriendModel.class);
			
			if (friends != null) {
				if (friends.size()==0) {
					ToastUtils.show(FindFriendActivity.this, "没有查找到该用户");
				}
			} else {
				ToastUtils.show(FindFriendActivity.this, "没有查找到该用户");
				return;
			}
			
			mFriends.clear();
			mFriends.addAll(friends);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void failureDo(String response) {
			// On failure the raw body is parsed into a map and its "returnObject" text is shown as
			// the toast.
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(FindFriendActivity.this,
					responMap.get("returnObject"));
		}
	};
	
	BaseAsyncHttpResponseHandler addFriendHttpListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {
		@Override
		public void successDo(String response,
				Map<String, String> responMap) {
			// The request is pending on the other side, so the screen closes; clearing first
			// leaves the adapter with nothing stale.
			mFriends.clear();
			ToastUtils.show(FindFriendActivity.this, "等待好友验证");
			finish();
		}

		@Override
		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(FindFriendActivity.this,
					responMap.get("returnObject"));
		}
	};
	
	BaseAsyncHttpResponseHandler passFriendHttpListener = new BaseAsyncHttpResponseHandler(
			TAG, this) {
		@Override
		public void successDo(String response,
				Map<String, String> responMap) {
			mFriends.clear();
			ToastUtils.show(FindFriendActivity.this, "添加好友成功");
			finish();
		}

		@Override
		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(FindFriendActivity.this,
					responMap.get("returnObject"));
		}
	};
	
	/**添加好友*/
	private void addNewFriend(SearchFriendModel friend){
		// The body holds the row's user id and the logged-in user's id taken from AppPreferences.
		Map<String, String> data = new HashMap<String, String>();
		data.put("firendId", friend.getUserId());
		data.put("userId", AppPreferences.getUser().getUserId());
		
		// The same handler instance is prepared again and reused on every tap.
		addFriendHttpListener.PreparWork();
		FriendHttpApi.getInstance(FindFriendActivity.this).addFriendHttpApi(addFriendHttpListener, data);
	}
	
	/**通过验证*/
	private void passFriend(SearchFriendModel friend){
		Map<String, String> data = new HashMap<String, String>();
		data.put("firendId", friend.getUserId());
		data.put("userId", AppPreferences.getUser().getUserId());
		
		passFriendHttpListener.PreparWork();
		FriendHttpApi.getInstance(FindFriendActivity.this).passFriendHttpApi(passFriendHttpListener, data);
	}
	
	/**搜索好友*/
	private void searchFriend(){
		Map<String, String> data = new HashMap<String, String>();
		// The text goes out as typed; the only check is the non-empty rule enforced through
		// canSearch.
		data.put("telephone", etSearch.getText().toString());
		data.put("userId", AppPreferences.getUser().getUserId());
		
		requestSearchUserHttpListener.PreparWork();
		FriendHttpApi.getInstance(FindFriendActivity.this).searchUserByPhone(requestSearchUserHttpListener, data);
	}
	
/**  =============== ListView Adapter =============== */	
	class SearchFriendAdapter extends BaseAdapter {

		public SearchFriendAdapter() {
		}

		// 获取自己中数据的大小
		@Override
		public int getCount() {
			// Count follows mFriends, which is why the handlers call notifyDataSetChanged after
			// changing that list.
			return mFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		// 返回一个视图对象（容器布局LinearLayout）以便ListView直接显示
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// 创建布局管理器
			if (convertView == null) {

				convertView = LayoutInflater.from(FindFriendActivity.this).inflate(
						R.layout.listitem_contacts_new_friend, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.telephone);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.name);
				holder.ivHeader = (ImageView) convertView
						.findViewById(R.id.header_img);
				holder.btnRelation = (Button) convertView
						.findViewById(R.id.btn_relation);
				holder.tvRelation = (TextView) convertView
						.findViewById(R.id.tv_relation);

			} else {
				// 有就直接获取
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置布局里面控件需要显示的内容

			final SearchFriendModel friend = mFriends.get(position);
			holder.tvPhone.setText(friend.getTelephone());
			holder.tvName.setText(friend.getUserName());
				String headerImg = friend.getAvatar();
				// With an avatar, the URL is the "getAvatar" endpoint plus query parameters, e.g.
				// base + "?userId=7&avatar=a.png", loaded with circular cropping. Without one, the
				// default icon is set explicitly, since a recycled row would otherwise keep the
				// previous user's picture.
				if (!TextUtils.isEmpty(headerImg)) {
					BitmapOption option = new BitmapOption();
					option.isCircles = true;
					ImageLoader.getInstance(FindFriendActivity.this).loadImage(
							AppConfig.getUrlByName("getAvatar") + "?userId="+friend.getUserId()+"&avatar="+friend.getAvatar(), holder.ivHeader,
							true, option);

				} else {
					holder.ivHeader.setTag(null);
					holder.ivHeader.setImageResource(R.drawable.icon_head_default);
				}
				
				// State codes: "0" shows an add button, "1" a waiting label, "2" an already-friend
				// label, "3" an accept button. Any other value changes none of these widgets, so a
				// recycled row keeps whatever the previous row set.
				if (friend.getState().equals("0")) { // 添加朋友
					holder.tvRelation.setVisibility(View.GONE);
					holder.btnRelation.setVisibility(View.VISIBLE);
					holder.btnRelation.setBackgroundResource(R.drawable.btn_add_friend_selector);
					holder.btnRelation.setText(getResources().getString(R.string.addFriend));
				}else if (friend.getState().equals("1")) {	// 等待通过
					holder.tvRelation.setVisibility(View.VISIBLE);
					holder.btnRelation.setVisibility(View.GONE);
					holder.tvRelation.setText(getResources().getString(R.string.waitPass));
				}else if (friend.getState().equals("2")) {	// 已经是好友
					holder.tvRelation.setVisibility(View.VISIBLE);
					holder.btnRelation.setVisibility(View.GONE);
					holder.tvRelation.setText(getResources().getString(R.string.isFriend));
				}else if (friend.getState().equals("3")) {	// 待通过验证
					holder.tvRelation.setVisibility(View.GONE);
					holder.btnRelation.setVisibility(View.VISIBLE);
					holder.btnRelation.setBackgroundResource(R.drawable.btn_add_friend_selector);
					holder.btnRelation.setText(getResources().getString(R.string.passFriend));
				}
				
				// The listener is replaced on every bind so a recycled button acts on this row's
				// friend; only states "0" and "3" send a request, and taps in other states do
				// nothing.
				holder.btnRelation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (friend.getState().equals("0")) {
							addNewFriend(friend);
						}
						if (friend.getState().equals("3")) {
							passFriend(friend); //通过验证
						}
					}
				});

			return convertView;
		}

		/**
		 * Cached child views of one row, stored in the row's tag so recycling skips findViewById.
		 */
		class ViewHolder {

			TextView tvPhone;
			TextView tvName;
			ImageView ivHeader;
			Button btnRelation;
			TextView tvRelation;

		}
	}
}
