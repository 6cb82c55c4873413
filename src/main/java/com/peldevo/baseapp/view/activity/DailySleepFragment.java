/*
 * Shows one day's sleep report, starting with yesterday, and lets the user pick another day, read
 * a rating tip and post a short review of that day. onCreateView calls initView, which must run
 * first because it loads mUser, and then either shows a device tip or calls requestData, whose
 * HTTP handler passes the first returned report to initSleepView or writes zero placeholders. The
 * fields dates and sleepTime are shared state: the date picker rewrites both, the comment panel
 * and the review read dates, and the chart screen receives sleepTime. Click listeners for the
 * report controls are wired only once a device name is stored or the device tip is dismissed.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.pickerview.TimePopupWindow;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.ReportDataBean;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.DailyHealthUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.utils.TimeUtil;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DailySleepFragment
 * @Description: 昨日睡眠Fragment
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class DailySleepFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout mLayout; // 根布局
	private TextView tvLeave; // 离床次数
	private TextView tvAction; // 体动次数
	private TextView tvDeepPercent; // 深睡百分比
	private TextView tvDeepTime; // 深睡时长
	private TextView tvLightPercent; // 浅睡百分比
	private TextView tvLightTime; // 浅睡时长
	private TextView tvTime; // 顶部日期显示
	private TextView tvWeek; // 顶部星期显示
	private ImageView go;
	private TextView tvSleepCom;
	private EditText etComment;
	private RelativeLayout mTip;
	private TextView tvComment, tvOk, tvCancel;
	private ImageView btn1, btn2, btn3, btn4;
	private TextView tv1, tv2, tv3, tv4;
	// Rating option flags; each option handler in onClick clears the other three, and the ok case
	// maps the set flag to a fixed review text.
	private boolean clickOne, clickTwo, clickThree, clickFour;
	private UserModel mUser;
	private static final String TAG = "DailySleepFragment";
	private ImageView mTimeLayout;
	private ImageView mCommentLayout;
	private ImageView mHeadImage;
	private LinearLayout mLay4;
	private LinearLayout mLay5;
	private LinearLayout mLay6;
	private LinearLayout mLay7;
	// True while the comment tip panel is open and sections lay4 to lay7 are hidden; lay2 and
	// cancel both flip it.
	private boolean isShow;
	private Date dates;
	// Day string in yyyyMMdd followed by 2359, sent to the chart screen; it stays null until a
	// device exists or a day is picked.
	private String sleepTime;
	private TextView tvProduct, tvPhone;
	private TextView tvPurchase, tvBind;
	private ImageView tipImage;
	private LinearLayout mDeviceTip;
	private TextView myComment;
	private LinearLayout myTipLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		// The layout is not attached to the container here because the fragment returns it and the
		// system attaches it.
		mLayout = (RelativeLayout) inflater.inflate(R.layout.daily_sleep,
						container, false);
		initView(mLayout);
		Calendar calendar = Calendar.getInstance();
		// The screen opens on yesterday. dates keeps the shown day so a later comment request and
		// review use the same date.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date date = calendar.getTime();
		dates = date;
		// 格式化数据
		tvWeek.setText(StringUtil.DateToWeek(date));
		SimpleDateFormat formatCurDate = new SimpleDateFormat("MM月dd日");
		tvTime.setText(formatCurDate.format(date));
		// yyyyMMdd is the day format that the report request and sleepTime both use.
		SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");

		// An empty stored device name means the report sections are hidden and the purchase and
		// bind tip is shown instead; no request is sent in this branch.
		if (AppPreferences.getDeviceName(mUser.getUserId()).equals("")) {
			mLay5.setVisibility(View.GONE);
			mLay6.setVisibility(View.GONE);
			mLay7.setVisibility(View.GONE);
			tipImage.setVisibility(View.VISIBLE);
			mDeviceTip.setVisibility(View.VISIBLE);
			tvProduct.setOnClickListener(this);
			tvPhone.setOnClickListener(this);
			tvPurchase.setOnClickListener(this);
			tvBind.setOnClickListener(this);
			tipImage.setOnClickListener(this);
		} else {
			setListener();
			// The same day is passed as start and end, so the request covers a single day.
			requestData(formatCurDates.format(date),
							formatCurDates.format(date));
			// Appending 2359 to the yyyyMMdd day gives a yyyyMMddHHmm string for the last minute
			// of that day.
			sleepTime = formatCurDates.format(date) + "2359";
		}
		return mLayout;
	}

	private void initView(RelativeLayout mLayout) {
		// mUser comes from preferences and may be null; requestData checks for that, but
		// onCreateView reads it before any check.
		mUser = AppPreferences.getUser();
		mHeadImage = (ImageView) mLayout.findViewById(R.id.daily_health_image);
		mHeadImage.setImageResource(R.drawable.daily_health_01);
		mTimeLayout = (ImageView) mLayout.findViewById(R.id.lay1);
		mCommentLayout = (ImageView) mLayout.findViewById(R.id.lay2);
		mLay4 = (LinearLayout) mLayout.findViewById(R.id.lay4);
		mLay5 = (LinearLayout) mLayout.findViewById(R.id.lay5);
		mLay6 = (LinearLayout) mLayout.findViewById(R.id.lay6);
		mLay7 = (LinearLayout) mLayout.findViewById(R.id.lay7);
		mTip = (RelativeLayout) mLayout.findViewById(R.id.tip);

		tvLeave = (TextView) mLayout.findViewById(R.id.daily_sleep_leave);
		tvAction = (TextView) mLayout.findViewById(R.id.daily_sleep_action);
		tvDeepPercent = (TextView) mLayout
						.findViewById(R.id.daily_sleep_deep_percent);
		tvDeepTime = (TextView) mLayout.findViewById(R.id.daily_sleep_deep_time);
		tvLightPercent = (TextView) mLayout
						.findViewById(R.id.daily_sleep_light_percent);
		tvLightTime = (TextView) mLayout.findViewById(R.id.daily_sleep_light_time);
		tvTime = (TextView) mLayout.findViewById(R.id.daily_sleep_time);
		tvWeek = (TextView) mLayout.findViewById(R.id.daily_sleep_week);
		tvProduct = (TextView) mLayout.findViewById(R.id.product_descrip);
		tvPhone = (TextView) mLayout.findViewById(R.id.purchase_phone);
		tvPurchase = (TextView) mLayout.findViewById(R.id.purchase_now);
		tvBind = (TextView) mLayout.findViewById(R.id.bind_now);
		tipImage = (ImageView) mLayout.findViewById(R.id.tip_cancel);
		mDeviceTip = (LinearLayout) mLayout.findViewById(R.id.dialy_sleep_tip);
		myComment = (TextView) mLayout.findViewById(R.id.tip_my_comment);
		myTipLayout = (LinearLayout) mLayout.findViewById(R.id.tip_my_layout);
		go = (ImageView) mLayout.findViewById(R.id.go);
		tv1 = (TextView) mLayout.findViewById(R.id.tip_tv1);
		tv2 = (TextView) mLayout.findViewById(R.id.tip_tv2);
		tv3 = (TextView) mLayout.findViewById(R.id.tip_tv3);
		tv4 = (TextView) mLayout.findViewById(R.id.tip_tv4);

		// setFlags replaces every paint flag with underline only, so anti-aliasing has to be
		// switched back on right after.
		tvProduct.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvProduct.getPaint().setAntiAlias(true);
		tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvPhone.getPaint().setAntiAlias(true);
		tvComment = (TextView) mLayout.findViewById(R.id.tip_text_01);
		tvOk = (TextView) mLayout.findViewById(R.id.ok);
		tvCancel = (TextView) mLayout.findViewById(R.id.cancel);
		etComment = (EditText) mLayout.findViewById(R.id.comment_edit);
		btn1 = (ImageView) mLayout.findViewById(R.id.tip_btn1);
		btn2 = (ImageView) mLayout.findViewById(R.id.tip_btn2);
		btn3 = (ImageView) mLayout.findViewById(R.id.tip_btn3);
		btn4 = (ImageView) mLayout.findViewById(R.id.tip_btn4);
		tvSleepCom = (TextView) mLayout.findViewById(R.id.sleep_comment);
	}

	// All these views share this fragment as listener; onClick tells them apart by view id.
	private void setListener() {
		mTimeLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		go.setOnClickListener(this);
		tvSleepCom.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
	}

	/**
	 * @Title: requestData
	 * @Description: 向服务器请求数据解析显示
	 */
	private void requestData(String beginTime, String endTime) {
		// With no user, nothing is requested and the views keep whatever they showed before.
		if (mUser == null) {
			Log.e(TAG, "requestData mUser is null");
		} else {
			// 设置请求参数
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userId", mUser.getUserId());
			data.put("startTime", beginTime);
			data.put("endTime", endTime);
			BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(
							TAG + ":requestData", getActivity()) {
				@Override
				public void successDo(String response,
								Map<String, String> responMap) {
					Log.d("TAG", response);
					// returnObject holds the JSON list of reports that PaserJson turns into
					// ReportDataBean objects.
					if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
						PaserJson<ReportDataBean> pJson = new PaserJson<ReportDataBean>();
						List<ReportDataBean> reportDataBeans = pJson.getBeanList(
										responMap.get("returnObject"),
										ReportDataBean.class);
						// Only the first report is shown. An empty list, like an empty
						// returnObject, clears the previous values.
						if (reportDataBeans.size() > 0) {
							initSleepView(reportDataBeans.get(0));
						} else {
							tvComment.setText("暂无数据");
							tvLeave.setText("0次");
							tvAction.setText("0次");
							tvDeepTime.setText("0.0小时");
							tvLightTime.setText("0.0小时");
							tvDeepPercent.setText("0%,");
							tvLightPercent.setText("0%,");
							tvSleepCom.setText("暂无数据");
						}
					} else {
						tvComment.setText("暂无数据");
						tvLeave.setText("0次");
						tvAction.setText("0次");
						tvDeepTime.setText("0.0小时");
						tvLightTime.setText("0.0小时");
						tvDeepPercent.setText("0%,");
						tvLightPercent.setText("0%,");
						tvSleepCom.setText("暂无数据");
					}
				}

				// On failure nothing is cleared, so the previously shown day's values stay on
				// screen.
				@Override
				public void failureDo(String errorMessage) {
				}
			};
			// PreparWork is run on the handler before the request is handed to HealthDataHttpApi.
			httpListener.PreparWork();

			HealthDataHttpApi.getInstance(getActivity()).requestData(
							httpListener, data);
		}
	}

	// Fills every report view from one bean; the deep and light sleep strings are parsed as whole
	// minutes, and getHour shows them in hours.
	protected void initSleepView(ReportDataBean reportDataBean) {
		tvLeave.setText(String.valueOf(reportDataBean.getLeaveCount()) + "次");
		tvAction.setText(String.valueOf(reportDataBean.getMotionCount()) + "次");
		tvDeepTime.setText(String.valueOf(getHour(reportDataBean.getDeepSleep()))
						+ "小时");
		tvLightTime.setText(String.valueOf(getHour(reportDataBean.getLightSleep()))
						+ "小时");
		if (reportDataBean.getSystemComment() == null) {
			tvComment.setText("暂无数据");
		} else {
			tvComment.setText(reportDataBean.getSystemComment());
		}

		// Deep share equals deep / (deep + light + 0.1); for deep 120 and light 180 that gives 120
		// / 300.1, about 0.3999. A parse error is caught, and the share stays 0.
		float deepPercent = 0;
		try {
			deepPercent = (float) ((Integer.parseInt(reportDataBean
							.getDeepSleep())) / ((Integer.parseInt(reportDataBean
							.getDeepSleep()) + Integer.parseInt(reportDataBean
							.getLightSleep())) + 0.1));
		} catch (Exception e) {
		}

		// The cast truncates, so 0.3999 becomes 39 and light shows 100 - 39 = 61, which keeps the
		// two shown percents summing to 100.
		int per = (int) (deepPercent * 100);
		tvDeepPercent.setText(String.valueOf(per) + "%,");
		// When light sleep is "0", light shows 0%; deep then shows 99 for 120 minutes, because 120
		// / 120.1 truncates to 99.
		if (reportDataBean.getLightSleep().equals("0")) {
			tvLightPercent.setText("0%,");
		} else {
			tvLightPercent.setText(String.valueOf((100 - per)) + "%,");
		}

		// Quality 1 shows poor sleep and 2 shows good sleep; an empty value or any other number
		// shows no data.
		if (!TextUtils.isEmpty(reportDataBean.getQuality())
						&& (Integer.parseInt(reportDataBean.getQuality()) == 1)) {
			tvSleepCom.setText("睡眠较差");
		} else if (!TextUtils.isEmpty(reportDataBean.getQuality())
						&& (Integer.parseInt(reportDataBean.getQuality()) == 2)) {
			tvSleepCom.setText("睡眠良好");
		} else {
			tvSleepCom.setText("暂无数据");
		}
	}

	// Converts minutes to hours rounded to one decimal: 95 gives 95 / 60 = 1.5833, times 10 is
	// 15.833, rounded to 16, divided by 10 gives 1.6.
	private String getHour(String time) {
		double data;
		data = Math.round(((double) Integer.parseInt(time) / 60.0) * 10)/ 10.0;
		return String.valueOf(data);
	}

	@Override
	public void onClick(View v) {
		// Each rating option's label and button share one case, so tapping either acts the same.
		switch (v.getId()) {
		case R.id.lay1:
			TimePopupWindow pwTime = new TimePopupWindow(getActivity(),
							TimePopupWindow.Type.YEAR_MONTH_DAY);
			// The picker opens on today, not on the day currently shown.
			pwTime.setTime(new Date());
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onTimeSelect(Date date) {
					SimpleDateFormat formatCurDateTv = new SimpleDateFormat(
									"MM月dd日");
					// dates and sleepTime are updated before the request, so a later comment,
					// review or chart launch uses the newly picked day.
					dates = date;
					tvTime.setText(formatCurDateTv.format(date));
					tvWeek.setText(StringUtil.DateToWeek(date));
					SimpleDateFormat formatCurDate = new SimpleDateFormat(
									"yyyyMMdd");
					sleepTime = formatCurDate.format(date) + "2359";
					// 请求睡眠数据
					requestData(formatCurDate.format(date),
									formatCurDate.format(date));
				}
			});
			pwTime.showAtLocation(mTimeLayout, Gravity.BOTTOM, 0, 0,
							new Date());
			break;
		case R.id.lay2:
			// When the panel is open, this branch closes it and restores the report sections, the
			// same as the cancel case.
			if (isShow) {
				mLay4.setVisibility(View.VISIBLE);
				mLay5.setVisibility(View.VISIBLE);
				mLay6.setVisibility(View.VISIBLE);
				mLay7.setVisibility(View.VISIBLE);
				mTip.setVisibility(View.GONE);
				isShow = !isShow;
			} else {
				Long time1 = System.currentTimeMillis();
				// The previous open time is read before the current time is stored, so the
				// same-day check compares this opening with the last one.
				Long time2 = AppPreferences.getTime(mUser.getUserId());
				AppPreferences.setTime(mUser.getUserId(), time1);
				if (TimeUtil.isSameDayOfMillis(time1, time2)) {
					mTip.setVisibility(View.VISIBLE);
				} else {
					// On a new day the user's earlier comment is hidden and the rating options are
					// shown; on the same day the panel opens with its current contents.
					mTip.setVisibility(View.VISIBLE);
					myComment.setVisibility(View.INVISIBLE);
					myTipLayout.setVisibility(View.VISIBLE);
				}
				SimpleDateFormat formatCurDates = new SimpleDateFormat(
								"yyyyMMdd");
				// The shown day is requested again so the panel's system comment matches dates.
				requestData(formatCurDates.format(dates),
								formatCurDates.format(dates));
				mLay4.setVisibility(View.GONE);
				mLay5.setVisibility(View.GONE);
				mLay6.setVisibility(View.GONE);
				mLay7.setVisibility(View.GONE);
				isShow = !isShow;
			}
			break;
		case R.id.tip_tv1:
		case R.id.tip_btn1:
			// resetPoint() only resets the images; the other flags are cleared here, so at most one
			// click flag is true, the one whose button looks selected.
			resetPoint();
			clickTwo = clickThree = clickFour = false;
			// Tapping an already selected option deselects it, leaving no flag set and making the
			// free-text comment required.
			if (!clickOne) {
				btn1.setImageResource(R.drawable.tip_p);
				clickOne = !clickOne;
			} else {
				btn1.setImageResource(R.drawable.tip_n);
				clickOne = !clickOne;
			}
			break;
		case R.id.tip_tv2:
		case R.id.tip_btn2:
			resetPoint();
			clickOne = clickThree = clickFour = false;
			if (!clickTwo) {
				btn2.setImageResource(R.drawable.tip_p);
				clickTwo = !clickTwo;
			} else {
				btn2.setImageResource(R.drawable.tip_n);
				clickTwo = !clickTwo;
			}
			break;
		case R.id.tip_tv3:
		case R.id.tip_btn3:
			resetPoint();
			clickOne = clickTwo = clickFour = false;
			if (!clickThree) {
				btn3.setImageResource(R.drawable.tip_p);
				clickThree = !clickThree;
			} else {
				btn3.setImageResource(R.drawable.tip_n);
				clickThree = !clickThree;
			}
			break;
		case R.id.tip_tv4:
		case R.id.tip_btn4:
			resetPoint();
			clickOne = clickTwo = clickThree = false;
			if (!clickFour) {
				btn4.setImageResource(R.drawable.tip_p);
				clickFour = !clickFour;
			} else {
				btn4.setImageResource(R.drawable.tip_n);
				clickFour = !clickFour;
			}
			break;
		case R.id.ok:
			// At most one flag is set. If content is still empty (option four or none), the
			// free-text comment is required. The == comparison works here only because content is
			// still the same "" literal or one of the literals assigned above.
			String content = "";
			if (clickOne) {
				content = "感觉良好";
			}
			if (clickTwo) {
				content = "一般";
			}
			if (clickThree) {
				content = "略感不适";
			}
			if (clickFour) {
				content = "";
			}
			if (content == "") {
				if (TextUtils.isEmpty(etComment.getText().toString())) {
					ToastUtils.show(getActivity(), "评价不能为空");
					return;
				} else {
					content = etComment.getText().toString();
				}
			}
			// The review is posted for the date picked in the header.
			DailyHealthUtil.postReview(dates, content, getActivity(), TAG,
							myComment, myTipLayout);
			break;
		case R.id.cancel:
			// Closing restores sections lay4 to lay7; flipping isShow lets the next lay2 tap open
			// the panel again.
			mLay4.setVisibility(View.VISIBLE);
			mLay5.setVisibility(View.VISIBLE);
			mLay6.setVisibility(View.VISIBLE);
			mLay7.setVisibility(View.VISIBLE);
			mTip.setVisibility(View.GONE);
			isShow = !isShow;
			break;
		case R.id.product_descrip:
			Intent intent = new Intent(getActivity(), ProductIntroActivity.class);
			startActivity(intent);
			break;
		case R.id.purchase_phone:
			Intent intentDial = new Intent();
			// ACTION_DIAL only opens the dialer with the fixed number filled in; the user still
			// has to place the call.
			intentDial.setAction("android.intent.action.DIAL");
			intentDial.setData(Uri.parse("tel:10086"));
			startActivity(intentDial);
			break;
		case R.id.bind_now:
			Intent intentBind = new Intent(getActivity(),DeviceManagerActivity.class);
			startActivity(intentBind);
			break;
		case R.id.tip_cancel:
			// Dismissing the device tip wires the report listeners and shows the sections but
			// sends no request, so the report keeps its layout values and sleepTime stays null
			// until a day is picked.
			setListener();
			mLay5.setVisibility(View.VISIBLE);
			mLay6.setVisibility(View.VISIBLE);
			mLay7.setVisibility(View.VISIBLE);
			tipImage.setVisibility(View.GONE);
			mDeviceTip.setVisibility(View.GONE);
			break;
		case R.id.sleep_comment:
		case R.id.go:
			Intent sleepIntent = new Intent(getActivity(),
							SleepChartActivity.class);
			// Without a picked or requested day, the chart screen is started with no time extra.
			if (sleepTime != null) {
				sleepIntent.putExtra("time", sleepTime);
			}
			startActivity(sleepIntent);
			break;
		}
	}

	// Only the button images are reset; each option handler clears the other click flags.
	private void resetPoint() {
		btn1.setImageResource(R.drawable.tip_n);
		btn2.setImageResource(R.drawable.tip_n);
		btn3.setImageResource(R.drawable.tip_n);
		btn4.setImageResource(R.drawable.tip_n);
	}
}
