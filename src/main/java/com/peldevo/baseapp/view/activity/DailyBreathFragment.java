/*
 * Shows one day's breathing-rate figures and a review panel, starting with yesterday and letting
 * the user pick another day. onCreateView binds views and listeners, then sends two requests for
 * that day. requestData fills the system comment and breath-level text; requestReportMonitors
 * fills max, min and average from monitor "3" through initData. The field dates holds the day on
 * display: the date picker replaces it, and the review panel reloads and posts against it. Tapping
 * the comment image swaps three layouts for the review panel, where the ok button sends a preset
 * option or typed text.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.pickerview.TimePopupWindow;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.ReportBean;
import com.peldevo.baseapp.model.ReportDataBean;
import com.peldevo.baseapp.model.ReportMonitor;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.DailyHealthUtil;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class DailyBreathFragment extends Fragment implements View.OnClickListener{
	
	private static final String TAG = "DailyBreathFragment";
	
	private RelativeLayout mLayout;
	
	/**
	 * Loaded in initView; both request methods log and return without it, leaving the screen at
	 * its layout defaults.
	 */
	private UserModel mUser;
	
	private ImageView mHeadImage;
	private TextView tvMAx;
	private TextView tvMin;
	private TextView tvAvg; 
	private TextView tvComment;
	private TextView tvTime;
	private TextView tvWeek;
	private TextView tvCancel;
	private TextView tvOk;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	
	private TextView comment;
	
	/**
	 * True while the review panel is shown and lay4 to lay6 are hidden; lay2 and cancel flip it.
	 */
	private boolean isShow;
	/**
	 * At most one of these is true after each tap: every option handler clears all four icons and
	 * the other three flags.
	 */
	private boolean clickOne, clickTwo, clickThree, clickFour;
	private EditText etComment;
	
	private ImageView btn1,btn2,btn3,btn4;
	
	private LinearLayout mLay4,mLay5,mLay6;
	/**
	 * Review panel, shown in place of lay4, lay5 and lay6.
	 */
	private RelativeLayout mTip;
	private ImageView mTimeLayout, mCommentLayout;
	
    /**
     * Day on display: set in onCreateView and by the date picker, then read when the panel reloads
     * and when a review is posted.
     */
    private Date dates;
	
	private TextView tvBreathCom; 
	private TextView myComment;
	private LinearLayout myTipLayout;
	
	/** 用于存储监测项目 */
	private ArrayList<ReportMonitor> mReportMonitors = new ArrayList<ReportMonitor>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mLayout = (RelativeLayout) inflater.inflate(R.layout.daily_breath, container, false);
		
		// initView must run first, because it loads mUser and the views that setListener and the
		// labels below use.
		initView(mLayout);
		setListener();

		/**
		 * 请求数据
		 */
		Calendar calendar = Calendar.getInstance();
		// The default date is yesterday.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date date = calendar.getTime();
		dates = date;
		// The weekday and date labels show the same day that is requested below.
		tvWeek.setText(StringUtil.DateToWeek(date));
		
		SimpleDateFormat formatCurDate = new SimpleDateFormat("MM月dd日");
		tvTime.setText(formatCurDate.format(date));
		
		SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
		// Start and end are the same day, so each request covers a single day. The first is keyed
		// by user id, the second by device name.
		requestData(formatCurDates.format(dates), formatCurDates.format(dates));
		
		requestReportMonitors(formatCurDates.format(date), formatCurDates.format(date));
		
		return mLayout;
	}
	
	private void initView(RelativeLayout mLayout) {
		mUser = AppPreferences.getUser();
		
		mHeadImage = (ImageView) mLayout.findViewById(R.id.daily_health_breath_image);
		mHeadImage.setImageResource(R.drawable.daily_health_02);
		tvMAx = (TextView) mLayout.findViewById(R.id.daily_health_max);
		tvMin = (TextView) mLayout.findViewById(R.id.daily_health_min);
		tvAvg = (TextView) mLayout.findViewById(R.id.daily_health_avg);
		mTimeLayout = (ImageView) mLayout.findViewById(R.id.lay1);
		tvTime = (TextView) mLayout.findViewById(R.id.daily_time);
		tvWeek = (TextView) mLayout.findViewById(R.id.daily_week);
		mCommentLayout = (ImageView) mLayout.findViewById(R.id.lay2);
		mLay4 = (LinearLayout) mLayout.findViewById(R.id.lay4);
		mLay5 = (LinearLayout) mLayout.findViewById(R.id.lay5);
		mLay6 = (LinearLayout) mLayout.findViewById(R.id.lay6);
		mTip = (RelativeLayout) mLayout.findViewById(R.id.tip);
		tvComment = (TextView) mLayout.findViewById(R.id.tip_text_01);
		tvOk = (TextView) mLayout.findViewById(R.id.ok);
		tvCancel = (TextView) mLayout.findViewById(R.id.cancel);
		etComment = (EditText) mLayout.findViewById(R.id.comment_edit);
		btn1 = (ImageView) mLayout.findViewById(R.id.tip_btn1);
		btn2 = (ImageView) mLayout.findViewById(R.id.tip_btn2);
		btn3 = (ImageView) mLayout.findViewById(R.id.tip_btn3);
		btn4 = (ImageView) mLayout.findViewById(R.id.tip_btn4);
		tvBreathCom = (TextView) mLayout.findViewById(R.id.sleep_comment);
		comment = (TextView) mLayout.findViewById(R.id.comment_descrip);
		myComment = (TextView) mLayout.findViewById(R.id.tip_my_comment);
		myTipLayout = (LinearLayout) mLayout.findViewById(R.id.tip_my_layout);
		tv1 = (TextView) mLayout.findViewById(R.id.tip_tv1);
		tv2 = (TextView) mLayout.findViewById(R.id.tip_tv2);
		tv3 = (TextView) mLayout.findViewById(R.id.tip_tv3);
		tv4 = (TextView) mLayout.findViewById(R.id.tip_tv4);
	}
	
	private void setListener() {
		mTimeLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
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
	
	private void requestReportMonitors(String startTime, String endTime) {
		if (mUser == null) {
			Log.e(TAG, "requestReportMonitors mUser is null");
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		
		String devicename = AppPreferences.getDeviceName(mUser.getUserId()).trim();
		// 为空的话就放弃请求了
		if(TextUtils.isEmpty(devicename))
			return;
		// The stored name may hold several devices separated by commas; only the first is sent, so
		// "A1,B2" sends "A1".
		String newdevicename = devicename.split(",")[0];
		data.put("deviceName", newdevicename);
		data.put("startTime", startTime);
    	data.put("endTime", endTime);
		
		BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler("DailyBreathFragment:requestReportMonitors", getActivity()) {
			
			@Override
			public void successDo(String response, Map<String, String> responMap) {
				Log.d("TAG", response);
				// Only the first ReportBean is read. Its monitor list is added to the shared
				// buffer, which initData shows and then empties.
				if(!TextUtils.isEmpty(responMap.get("returnObject"))){
					/** 
					 * 首先解析json，
					 * 然后获取对应的数据，最后再 显示出来
					 */
					PaserJson<ReportBean> pJson = new PaserJson<ReportBean>();
					List<ReportBean> reportBeans =
							pJson.getBeanList(responMap.get("returnObject"), ReportBean.class);
					// A null parse result, or a bean without data, leaves the labels as they were.
					if(reportBeans != null) {
						if(reportBeans.size() > 0) {
							ReportBean reportBean = reportBeans.get(0);
							if(reportBean.getData() != null) {
								mReportMonitors.addAll(reportBean.getData());
								// 根据数据进行显示
								initData(mReportMonitors);
							}
						} else {
							// An empty list, like an empty returnObject, shows zeros.
							Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
							// 清空最大值，最小值，平均值
							tvMAx.setText("0次/分");
							tvMin.setText("0次/分");
							tvAvg.setText("0次/分");
						}
					}
				} else {
					Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
					tvMAx.setText("0次/分");
					tvMin.setText("0次/分");
					tvAvg.setText("0次/分");
				}
			}
			
			// A failed request leaves the figures already on screen unchanged.
			@Override
			public void failureDo(String str) {
				
			}
		};
		HealthDataHttpApi.getInstance(getActivity()).requestReportMonitors(httpListener, data);
	}
	
	private void requestData(String beginTime, String endTime) {
		
		if (mUser == null) {
			Log.e(TAG, "requestData mUser is null");
			return;
		}
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", mUser.getUserId());
		data.put("startTime", beginTime);
    	data.put("endTime", endTime);
    	
    	BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler("DailyBreathFragment:requestData", getActivity()) {
			
			@Override
			public void successDo(String response, Map<String, String> responMap) {
				Log.d("TAG", response);
				if(!TextUtils.isEmpty(responMap.get("returnObject"))){
					/** 
					 * 首先解析json，
					 * 然后获取对应的数据，最后再 显示出来
					 */
					PaserJson<ReportDataBean> pJson = new PaserJson<ReportDataBean>();
					List<ReportDataBean> reportDataBeans =
							pJson.getBeanList(responMap.get("returnObject"), ReportDataBean.class);
					
					// Only the first bean supplies both the system comment and the breath level.
					if(reportDataBeans.size() > 0) {
						if (reportDataBeans.get(0).getSystemComment() == null) {
							tvComment.setText("暂无数据");
						} else {
							tvComment.setText(reportDataBeans.get(0).getSystemComment());//系统点评
						}
						if (reportDataBeans.get(0).getBreath() != null) {
							// Codes "1", "2" and "3" map to stable, high and low. Any other
							// non-null code leaves the previous text in place.
							if (reportDataBeans.get(0).getBreath().equals("1")) {
								comment.setText("相对稳定");
							} else if (reportDataBeans.get(0).getBreath().equals("2")) {
								comment.setText("相对偏高");
							} else if (reportDataBeans.get(0).getBreath().equals("3")) {
								comment.setText("相对偏低");
							}
						} else {
							comment.setText("暂无数据");
						}
					} else {
						tvComment.setText("暂无数据");
						comment.setText("暂无数据");
					}
				} else {
					tvComment.setText("暂无数据");
					comment.setText("暂无数据");
				}
			}
			
			@Override
			public void failureDo(String str) {
				
			}
		};
		httpListener.PreparWork();
		HealthDataHttpApi.getInstance(getActivity()).requestData(httpListener, data);
		
	}
	
	/**
	 * 根据传进来的数据进行数据显示设置
	 */
	protected void initData(ArrayList<ReportMonitor> mReportMonitors) {
		// Every entry with monitor id "3" overwrites the three labels, so with duplicates the last
		// one wins. With none, the labels keep their earlier values.
		if(mReportMonitors.size() > 0) {
			for(int index=0; index<mReportMonitors.size(); index++) {
				if(mReportMonitors.get(index).getMonitorId().equals("3")) {
					String max = StringUtil.getIntByFloat(mReportMonitors.get(index).getMaxValue());
					String min = StringUtil.getIntByFloat(mReportMonitors.get(index).getMinValue());
					String avg = StringUtil.getIntByFloat(mReportMonitors.get(index).getAvgValue());
					tvMAx.setText(max+"次/分");
					tvMin.setText(min+"次/分");
					tvAvg.setText(avg+"次/分");
				}
			}
		}
		// The parameter is the shared field itself, so clearing it here means the next response
		// starts from only its own entries.
		mReportMonitors.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay1:
			// The picker opens on today, not on the day shown. Choosing a day updates dates and
			// the labels, then reloads both requests for that day.
			TimePopupWindow pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
			pwTime.setTime(new Date());
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				@SuppressLint("SimpleDateFormat")
				public void onTimeSelect(Date date) {
					dates = date;
					SimpleDateFormat formatCurDate = new SimpleDateFormat("MM月dd日");
					tvTime.setText(formatCurDate.format(date));
					tvWeek.setText(StringUtil.DateToWeek(date));
					
					SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
					requestData(formatCurDates.format(date), formatCurDates.format(date));
					requestReportMonitors(formatCurDates.format(date), formatCurDates.format(date));
				}
			});
			pwTime.showAtLocation(mTimeLayout, Gravity.BOTTOM, 0, 0, new Date());
			break;
		case R.id.lay2:
			// Opening the panel reloads requestData for dates, so the system comment matches the
			// day shown.
			if (!isShow) {
				//请求数据
				SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
				requestData(formatCurDates.format(dates), formatCurDates.format(dates));
				
				mLay4.setVisibility(View.GONE);
				mLay5.setVisibility(View.GONE);
				mLay6.setVisibility(View.GONE);
				mTip.setVisibility(View.VISIBLE);
				// Flips the flag; here it becomes true, and the close branch below sets it back to
				// false.
				isShow = !isShow ? true : false;
			} else {
				mLay4.setVisibility(View.VISIBLE);
				mLay5.setVisibility(View.VISIBLE);
				mLay6.setVisibility(View.VISIBLE);
				mTip.setVisibility(View.GONE);
				isShow = !isShow ? true : false;
			}
			break;
		case R.id.tip_btn1:
		case R.id.tip_tv1:
			// Resets all icons and the other options first, so only the tapped option can be selected.
			resetPoint();
			clickTwo = clickThree = clickFour = false;
			// A second tap on the selected option deselects it and clears the typed comment.
			if (!clickOne) {
				btn1.setImageResource(R.drawable.tip_p);
				clickOne = !clickOne ? true : false;
			} else {
				btn1.setImageResource(R.drawable.tip_n);
				etComment.setText("");
				clickOne = !clickOne ? true : false;
			}
			break;
		case R.id.tip_btn2:
		case R.id.tip_tv2:
			resetPoint();
			clickOne = clickThree = clickFour = false;
			if (!clickTwo) {
				btn2.setImageResource(R.drawable.tip_p);
				clickTwo = !clickTwo ? true : false;
			} else {
				btn2.setImageResource(R.drawable.tip_n);
				etComment.setText("");
				clickTwo = !clickTwo ? true : false;
			}
			break;
		case R.id.tip_btn3:
		case R.id.tip_tv3:
			resetPoint();
			clickOne = clickTwo = clickFour = false;
			if (!clickThree) {
				btn3.setImageResource(R.drawable.tip_p);
				clickThree = !clickThree ? true : false;
			} else {
				btn3.setImageResource(R.drawable.tip_n);
				etComment.setText("");
				clickThree = !clickThree ? true : false;
			}
			break;
		case R.id.tip_btn4:
		case R.id.tip_tv4:
			resetPoint();
			clickOne = clickTwo = clickThree = false;
			if (!clickFour) {
				btn4.setImageResource(R.drawable.tip_p);
				clickFour = !clickFour ? true : false;
			} else {
				// Unlike options one to three, deselecting option four leaves the typed comment as
				// it is.
				btn4.setImageResource(R.drawable.tip_n);
				clickFour = !clickFour ? true : false;
			}
			break;
		case R.id.ok:
			String content = "";
			// At most one option is set. An empty content means the text box is used instead.
			if (clickOne)//感觉良好
				content = "感觉良好";
			if (clickTwo)//一般
				content = "一般";
			if (clickThree)//略感不适
				content = "略感不适";
			// Option four forces empty content, so the typed text is required and sent instead.
			if (clickFour)
				content = "";
			// When no preset text was chosen, the text box supplies the content. An empty box
			// shows a toast and returns without posting.
			if (content == "") {
				if (TextUtils.isEmpty(etComment.getText().toString())) {
					ToastUtils.show(getActivity(), "评价不能为空");
					return;
				}
				content = etComment.getText().toString();
			}
			// The review is posted for the date shown.
			DailyHealthUtil.postReview(dates, content, getActivity(), TAG, myComment, myTipLayout);
			break;
		case R.id.cancel:
			// Restores the three layouts and hides the panel, as the close branch of lay2 does,
			// flipping isShow back.
			mLay4.setVisibility(View.VISIBLE);
			mLay5.setVisibility(View.VISIBLE);
			mLay6.setVisibility(View.VISIBLE);
			mTip.setVisibility(View.GONE);
			isShow = !isShow ? true : false;
			break;
		default:
			break;
		}
	}
	
	private void resetPoint() {
		// Sets all four option icons to the unselected image; each option handler calls this
		// before marking its own icon.
		btn1.setImageResource(R.drawable.tip_n);
		btn2.setImageResource(R.drawable.tip_n);
		btn3.setImageResource(R.drawable.tip_n);
		btn4.setImageResource(R.drawable.tip_n);
	}
}
