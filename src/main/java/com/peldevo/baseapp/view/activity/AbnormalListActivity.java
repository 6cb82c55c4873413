/*
 * Shows the latest alarm for either the user kept in AppPreferences or a friend, and on demand a
 * paged history of earlier alarms. onCreate copies the intent extras into flag, abnormal, friend
 * and deviceName, which initView and getRowKey read to pick whose name, avatar and userId to use.
 * Tapping the history row clears the list and calls getRowKey. Its handler stores per-page row-key
 * ranges in hisTotalPageModel and fetches the first page through getMoreData. Each later load-more
 * picks the next range from the number of rows already in mAbnormals, and fetched rows are
 * appended there for the inner adapter to render.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.XListView;
import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.core.imageloader.BitmapOption;
import com.peldevo.baseapp.core.imageloader.ImageLoader;
import com.peldevo.baseapp.model.FriendModel;
import com.peldevo.baseapp.model.HisTotalPageModel;
import com.peldevo.baseapp.model.PageRowKeyModel;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the history row, whose clicks toggle the history list.
 */
public class AbnormalListActivity extends ABaseActivity implements View.OnClickListener {
	/**
	 * Passed to both HTTP response handlers.
	 */
	private static final String TAG = "PersonalFragment";
	private UserModel mUser;
	private Context mContext = null;
	private String deviceName;
	private TextView tvNickName,tvName, tvDate, tvTime, tvSign, tvValue, tvNormal;
	private ImageView headImage, orientionImage, abnormalImage;
	private LinearLayout nameLayout, historyLayout;
	private FriendModel friend;
	private Abnormal abnormal;
	/**
	 * True while the history list is shown; onClick flips it on every tap of the history row.
	 */
	private boolean isShow;
	/**
	 * 1 means the alarms belong to the user from AppPreferences; any other value means they belong
	 * to the FriendModel extra.
	 */
	private int flag;
	private XListView mAbnormalListView;
	private AbnormalListAdapter mAbnormalListAdapter;
	/**
	 * Backing list for the adapter; rows arrive 20 per page, and its size decides which page
	 * onLoadMore asks for next.
	 */
	private List<Abnormal> mAbnormals = new ArrayList<Abnormal>();
	/**
	 * Stays null until a row-key response carrying a page list arrives; onLoadMore treats null as
	 * nothing more to load.
	 */
	private HisTotalPageModel hisTotalPageModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_abnormal_list);
		if (getIntent() != null) {
			flag = getIntent().getIntExtra("flag", 0);
			// May be absent, leaving abnormal null; initView then shows the no-alarm placeholder
			// and getRowKey falls back to deviceName.
			abnormal = (Abnormal) getIntent().getExtras().get("abnormal");
			if(flag==1){
				// With flag 1 no friend is read, so friend stays null and only mUser may be used
				// afterwards.
				deviceName = (String) getIntent().getExtras().get("deviceName");
			}else{
				friend = (FriendModel) getIntent().getExtras().get("FriendModel");
				deviceName = (String) getIntent().getExtras().get("deviceName");
			}
		}

		// Both calls use findViewById, so they must come after setContentView.
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("报警信息");

		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		// Read here even for a friend's alarms; getRowKey uses it only when flag is 1.
		mUser = AppPreferences.getUser();
		tvNickName = (TextView) findViewById(R.id.abnormal_friend_nick);
		tvDate = (TextView) findViewById(R.id.abnormal_friend_date);
		tvName = (TextView)findViewById(R.id.abnormal_friend_name);
		tvTime = (TextView) findViewById(R.id.abnormal_friend_time);
		tvSign = (TextView) findViewById(R.id.abnormal_friend_sign);
		tvValue = (TextView) findViewById(R.id.abnormal_friend_sign_value);
		tvNormal = (TextView) findViewById(R.id.abnormal_friend_normal_value);
		orientionImage = (ImageView) findViewById(R.id.abnormal_down);
		headImage = (ImageView) findViewById(R.id.abnormal_friend_head);
		nameLayout = (LinearLayout) findViewById(R.id.abnormal_friend_name_layout);
		abnormalImage = (ImageView)findViewById(R.id.my_abnormal_image);
		BitmapOption option = new BitmapOption();
		option.isCircles = true;
		if(flag==1){
			tvNickName.setText(StringUtil.getUtf8String(mUser.getUserName()));
			tvName.setText(StringUtil.getUtf8String(mUser.getUserName()));
			//机选图片地址：协议 + 图片网址 + 图片名称
			if (mUser.getAvatar() != null) {
				// The avatar URL is the getAvatar endpoint with userId and avatar as query
				// parameters; with no avatar the request is skipped and headImage keeps whatever
				// the layout gives it.
				ImageLoader.getInstance(mContext).loadImage(
						AppConfig.getUrlByName("getAvatar") + "?userId=" + mUser.getUserId() + "&avatar=" + mUser.getAvatar(),
						headImage, true, option);
			}
		}else{
			// A friend's remark is preferred as the nickname, and the plain user name is still
			// shown in tvName.
			if(friend.getRemark()!=null){
				tvNickName.setText(friend.getRemark());
			}else{
				tvNickName.setText(StringUtil.getUtf8String(friend.getUserName()));
			}
			tvName.setText(StringUtil.getUtf8String(friend.getUserName()));
			//机选图片地址：协议 + 图片网址 + 图片名称
			if (friend.getAvatar() != null) {
				ImageLoader.getInstance(mContext).loadImage(
						AppConfig.getUrlByName("getAvatar") + "?userId=" + friend.getUserId() + "&avatar=" + friend.getAvatar(),
						headImage, true, option);
			}
		}


		if (abnormal != null) {
			// Expects a 14-digit timestamp such as the yyyyMMdd plus HHmmss form built in
			// getRowKey; any other length makes getDateString and getTimeString throw.
			tvDate.setText(getDateString(abnormal.getTimeStamp()));
			tvTime.setText(getTimeString(abnormal.getTimeStamp()));
			tvValue.setText(abnormal.getValue()+"次/分");

			tvNormal.setText(mContext.getResources().getString(
					R.string.rang_value, abnormal.getTypicalRange()));
			// tvSign is only set when a notify type is present; otherwise it keeps its layout
			// text.
			if (!TextUtils.isEmpty(abnormal.getNotifyType()))
				tvSign.setText(getTypeById(abnormal.getNotifyType()));
		} else {
			// With no current alarm every detail field is blanked, and the alarm icon is hidden
			// without giving up its space.
			tvDate.setText("当前没有告警信息");
			abnormalImage.setVisibility(View.INVISIBLE);
			tvTime.setText("");
			tvValue.setText("");
			tvNormal.setText("");
			tvSign.setText("");
		}

		historyLayout = (LinearLayout) findViewById(R.id.history_layout);
		historyLayout.setOnClickListener(this);

		mAbnormalListView = (XListView) findViewById(R.id.lv_abnormal);
		mAbnormalListAdapter = new AbnormalListAdapter();
		mAbnormalListView.setAdapter(mAbnormalListAdapter);
		// Only load-more is used, which is why onRefresh is empty.
		mAbnormalListView.setPullRefreshEnable(false);
		mAbnormalListView.setPullLoadEnable(true);

		mAbnormalListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Page number wanted next: 0 rows gives page 1, 20 rows gives page 2, 45 rows
				// gives page 3.
				int countPage = mAbnormals.size() / 20 + 1;
				// hisTotalPageModel is set only after a successful row-key response; until then
				// there is nothing more to load.
				if (AbnormalListActivity.this.hisTotalPageModel == null) {
					// Ends the footer's loading state, since no ranges are known yet.
					mAbnormalListView.stopLoadMore();
				} else if (AbnormalListActivity.this.hisTotalPageModel.getTotalPage() < countPage) {
					// For example, totalPage 3 with 60 rows loaded gives countPage 4, so load-more
					// is turned off.
					mAbnormalListView.setPullLoadEnable(false);
				} else {
					// Page n's range is at index n - 1; the entry at index 0 is loaded first.
					String[] rowKeys = AbnormalListActivity.this.hisTotalPageModel.getPageRowKeyModels().get(countPage - 1).getStartRowKeyAndendRowKey().split(",");
					// A range must be "start,end"; any other shape is ignored and no request is
					// made.
					if (rowKeys.length == 2) {
						getMoreData(rowKeys[0], rowKeys[1]);
					}
				}

			}
		});

	}

	//获取范围rowkey
	private void getRowKey(){
		Map<String, String> map = new HashMap<String, String>();
				//根据时间查询
				Calendar calendar = Calendar.getInstance();
				// Without a current alarm the query ends at 23:59:59 of the day before, written as
				// 14 digits to match the timestamp layout getTime expects.
				calendar.add(Calendar.DATE, -1);
				Date date = calendar.getTime();
				SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
				String  time = formatCurDates.format(date)+"235959";
				if(flag==1){
					map.put("userId", mUser.getUserId());
				}else{
					map.put("userId", friend.getUserId());
				}
				if (abnormal == null) {
					map.put("end_time", time);
					map.put("deviceName", deviceName);
				} else {
					// With a current alarm the query is bounded by that alarm's own timestamp and
					// device.
					map.put("end_time", abnormal.getTimeStamp());
					map.put("deviceName", abnormal.getDevice_name());
				}
				// Page size of 20, matching the divisor in onLoadMore and the last-page test in
				// asyncHttpgetMoreData.
				map.put("count", "20");
				FriendHttpApi.getInstance(mContext).queryFriendAbnormalCountHttpApi(
						asyncHttpgetRowKey, map);
	}
	/**
	 * 获取行健
	 */
	BaseAsyncHttpResponseHandler asyncHttpgetRowKey = new BaseAsyncHttpResponseHandler(
			TAG, this) {

		@Override
		public void successDo(String tag, Map<String, String> responMap) {

			// An empty or literal "null" returnObject does nothing, so hisTotalPageModel keeps any
			// value from an earlier request.
			if (TextUtils.isEmpty(responMap.get("returnObject"))
					|| responMap.get("returnObject").equals("null")) {

			} else {
				PaserJson<HisTotalPageModel> pJson = new PaserJson<HisTotalPageModel>();
				HisTotalPageModel result = pJson.getBean(
						responMap.get("returnObject"), HisTotalPageModel.class);
				// The bean is kept only if it carries a page list, because the pagination ranges
				// are appended to that list.
				if (null != result && null != result.getPageRowKeyModels()) {
					hisTotalPageModel = result;
					// The raw JSON is parsed again to reach totalPage and the pagination object,
					// whose keys are page numbers as strings.
					JSONObject jsonObject = JSONObject.parseObject(responMap.get("returnObject"));
					JSONObject paginationJson = jsonObject.getJSONObject("pagination");
					// Appends pagination keys 1 to totalPage, so page n's range ends up at index
					// n - 1.
					for(int i=1;i<=jsonObject.getInteger("totalPage");i++){
						if(paginationJson.containsKey(String.valueOf(i))){
							PageRowKeyModel pageRowKeyModel = new PageRowKeyModel();
							pageRowKeyModel.setKey(i);
							pageRowKeyModel.setStartRowKeyAndendRowKey(paginationJson.getString(String.valueOf(i)));
							hisTotalPageModel.getPageRowKeyModels().add(pageRowKeyModel);
						}
					}
					// Loads page 1 straight away; with no ranges at all the user is told there is
					// no data.
					if (hisTotalPageModel.getPageRowKeyModels().size() > 0) {
						String[] rowKeys = hisTotalPageModel.getPageRowKeyModels()
								.get(0).getStartRowKeyAndendRowKey()
								.split(",");
						if (rowKeys.length == 2) {
							getMoreData(rowKeys[0], rowKeys[1]);
						}

					} else {
						ToastUtils.show(AbnormalListActivity.this, "暂无数据");
					}

				} else {

					Log.v("yema", "pageNumber is null");
				}
			}
		}

		@Override
		public void failureDo(String str) {

		}
	};

	/**
	 * Sends one page's row-key range; the rows come back to asyncHttpgetMoreData.
	 */
	protected void getMoreData(String startRowKey, String endRowKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("startRowKey", startRowKey);
		map.put("endRowKey", endRowKey);

		FriendHttpApi.getInstance(mContext).queryFriendAbnormalHttpApi(
				asyncHttpgetMoreData, map);
	}

	BaseAsyncHttpResponseHandler asyncHttpgetMoreData = new BaseAsyncHttpResponseHandler(
			TAG, this) {
		@Override
		public void successDo(String tag, Map<String, String> responMap) {

			// An empty or literal "null" returnObject only shows a no-data toast and leaves the
			// list as it is.
			if (TextUtils.isEmpty(responMap.get("returnObject"))
					|| responMap.get("returnObject").equals("null")) {
				ToastUtils.show(AbnormalListActivity.this, "暂无数据");
			} else {
				PaserJson<Abnormal> pJson = new PaserJson<Abnormal>();
				List<Abnormal> list = pJson.getBeanList(
						responMap.get("returnObject"), Abnormal.class);
				if(list!=null&&list.size()!=0){
					// Fewer than 20 rows means this was the last page, so load-more is disabled.
					if(list.size()<20){
						mAbnormalListView.setPullLoadEnable(false);
					}
					mAbnormals.addAll(list);
					mAbnormalListAdapter.notifyDataSetChanged();
					// The footer is stopped only when rows arrived; an empty list leaves it as it
					// was.
					mAbnormalListView.stopLoadMore();
				}


			}
		}

		@Override
		public void failureDo(String str) {

		}
	};


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.history_layout:
			if (!isShow) {
				orientionImage.setImageResource(R.drawable.up);
				mAbnormalListView.setVisibility(View.VISIBLE);
				mAbnormals.clear();
				mAbnormalListAdapter.notifyDataSetChanged();
				mAbnormalListView.setPullLoadEnable(true);
				getRowKey();
				// Toggles the history list; each opening starts again from the first page with a
				// fresh row-key request.
				isShow = !isShow ? true : false;
			} else {
				// Hiding keeps the loaded rows, but the next opening clears them and reloads from
				// page 1.
				orientionImage.setImageResource(R.drawable.down);
				mAbnormalListView.setVisibility(View.INVISIBLE);

				isShow = !isShow ? true : false;
			}
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(int title, ABaseFragment fragment) {

	}

	/**
	 * Splits a 14-character timestamp into year, month, day, hour, minute and second and formats
	 * them with year_month_date; any other length returns an empty string.
	 */
	private String getTime(String time) {
		String times = "";
		if (time.length() == 14) {
			String s1 = time.substring(0, 4);
			String s2 = time.substring(4, 6);
			String s3 = time.substring(6, 8);
			String s4 = time.substring(8, 10);
			String s5 = time.substring(10, 12);
			String s6 = time.substring(12, 14);
			times = mContext.getResources().getString(R.string.year_month_date,
					s1, s2, s3, s4, s5, s6);
		}
		return times;
	}

	/**
	 * Same split as getTime but formatted with year_month_dates; used for the rows of the history
	 * list.
	 */
	private String getTimes(String time) {
		String times = "";
		if (time.length() == 14) {
			String s1 = time.substring(0, 4);
			String s2 = time.substring(4, 6);
			String s3 = time.substring(6, 8);
			String s4 = time.substring(8, 10);
			String s5 = time.substring(10, 12);
			String s6 = time.substring(12, 14);
			times = mContext.getResources().getString(R.string.year_month_dates,
					s1, s2, s3, s4, s5, s6);
		}
		return times;
	}

	/**
	 * Takes the first 10 characters of getTime's result as the date part, so it relies on that
	 * resource's layout and throws StringIndexOutOfBoundsException when getTime returns an empty
	 * string.
	 */
	private String getDateString(String time) {
		String dateTimes = getTime(time);
		return dateTimes.substring(0, 10);
	}

    /**
     * Takes characters 11 to 18 of getTime's result as the time part, with the same reliance on
     * the resource layout as getDateString.
     */
    private String getTimeString(String time){
        String dateTimes = getTime(time);
        return dateTimes.substring(11, 19);
    }

	/**
	 * Throws NumberFormatException for a non-numeric id; numeric ids outside 1 to 4 give an empty
	 * name.
	 */
	private String getTypeById(String id) {
		String name = "";
		int typeId = Integer.parseInt(id);
		switch (typeId) {
		case 1:
			name = "心率";
			break;
		case 2:
			name = "呼吸";
			break;
		case 3:
			name = "HRV";
			break;
		case 4:
			name = "睡眠";
			break;
		}

		return name;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads mAbnormals directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class AbnormalListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAbnormals.size();
		}

		@Override
		public Abnormal getItem(int position) {
			return mAbnormals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates each row once and keeps its views in a ViewHolder stored as the view's tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_list_abnormal_new, null);
				viewHolder = new ViewHolder();

				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.abnormal_friend_time);
				viewHolder.tvSign = (TextView) convertView
						.findViewById(R.id.abnormal_friend_sign);
				viewHolder.tvValue = (TextView) convertView
						.findViewById(R.id.abnormal_friend_sign_value);
				viewHolder.tvNormal = (TextView) convertView
						.findViewById(R.id.abnormal_friend_normal_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Abnormal abnormal = mAbnormals.get(position);
			// A null entry returns the row as it is, which for a recycled view still shows the
			// previous row's texts.
			if (abnormal == null)
				return convertView;

			viewHolder.tvTime.setText(getTimes(abnormal.getTimeStamp()));
			// Maps indexId "1", "2", "3" and "7" to alarm types; any other value leaves tvSign
			// untouched.
			if (!TextUtils.isEmpty(abnormal.getIndexId())) {
				if (abnormal.getIndexId().equals("1")) {
					viewHolder.tvSign.setText("心率");// 警报类型
				} else if (abnormal.getIndexId().equals("2")) {
					viewHolder.tvSign.setText("HRV");// 警报类型
				} else if (abnormal.getIndexId().equals("3")) {
					viewHolder.tvSign.setText("呼吸");// 警报类型
				} else if (abnormal.getIndexId().equals("7")) {
					viewHolder.tvSign.setText("睡眠");// 警报类型
				}
			}

			viewHolder.tvValue.setText(abnormal.getValue());// 警报值
			viewHolder.tvNormal.setText(mContext.getResources().getString(
					R.string.rang_value, abnormal.getTypicalRange()));// 范围值
			return convertView;
		}
	}

	/**
	 * Caches one list row's text views between getView calls.
	 */
	class ViewHolder {
		TextView tvTime;// 警报时间
		TextView tvSign;// 警报类型
		TextView tvValue;// 警报值
		TextView tvNormal;// 范围值
	}



}
