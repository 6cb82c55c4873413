/*
 * Shows one day's report on a screen that opens on yesterday: it writes the date and weekday and
 * asks the server for that day's report, and the response fills a system comment and a level text.
 * Tapping the calendar icon opens a year-month-day picker that replaces the kept day in dates and
 * requests again. The comment icon switches between the three data sections and a tip panel,
 * requesting data for dates again each time the panel opens. In the panel, four options act as
 * one-of-four flags, and OK posts either the chosen option's text or the typed text as a review
 * for dates.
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

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.pickerview.TimePopupWindow;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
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

/**
 * One click listener serves every clickable view, and onClick dispatches by view id, so each view
 * wired in setListener needs a matching case there.
 */
public class DailyHrvFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout mLayout;
    private TextView tvMAx;
    private TextView tvMin;
    private TextView tvAvg;
    private ImageView mTimeLayout;
    private ImageView mCommentLayout;
    private TextView tvTime;
    private TextView tvWeek;
    private RelativeLayout mTip;
    private TextView tvOk;
    private TextView tvCancel;
    private ImageView btn1;
    private ImageView btn2;
    private ImageView btn3;
    private ImageView btn4;
    private LinearLayout mLay4;
    private LinearLayout mLay5;
    private LinearLayout mLay6;
    private UserModel mUser;
    private EditText etComment;
    private ImageView mHeadImage;
    /**
     * True while the tip panel is showing and the three data sections are hidden; the comment icon
     * and cancel flip it.
     */
    private boolean isShow;
    /**
     * Flags for the four options in the tip panel; each option's handler clears the other three,
     * so at most one is true at any time.
     */
    private boolean clickOne;
    private boolean clickTwo;
    private boolean clickThree;
    private boolean clickFour;

    /**
     * The day on screen: yesterday at first, then each day picked in the time popup.
     */
    private Date dates;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tvBreathCom;
    private TextView tvComment;
    private TextView comment;
    private TextView myComment;
    private LinearLayout myTipLayout;
    private static final String TAG = "DailyBreathFragment";
    /**
     * Buffer for monitor rows; initData empties whatever list it is given, so passing this field
     * leaves it empty afterwards.
     */
    private ArrayList<ReportMonitor> mReportMonitors = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners set before the first request, because the response
        // handler writes into tvComment and comment.
        mLayout = (RelativeLayout) inflater.inflate(R.layout.daily_breath, container, false);
        initView(mLayout);
        setListener();
        // One day is taken off the current time, so opening on the 5th shows the 4th; on the 1st,
        // Calendar.add rolls back into the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        // The chosen date is kept in dates so that opening the comment panel later asks for, and
        // a review is posted for, the same day that is on screen.
        dates = date;
        tvWeek.setText(StringUtil.DateToWeek(date));
        // The display format puts the month and day with their suffixes, so month 7 day 9 shows as
        // 07月09日. The request format is an eight-digit yyyyMMdd key, sent as both start and end,
        // so the request covers one day.
        SimpleDateFormat formatCurDate = new SimpleDateFormat("MM月dd日");
        tvTime.setText(formatCurDate.format(date));
        SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
        requestData(formatCurDates.format(date) ,formatCurDates.format(date));
        return mLayout;
    }


    private void initView(RelativeLayout mLayout) {
        // If no user is stored this stays null, and every later requestData call only logs and
        // sends nothing.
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

    /**
     * Each option's icon and its text label go through the same case in onClick, so tapping either
     * one has the same effect.
     */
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

    //请求服务器上的日报教据
    private void requestData(String beginTime, String endTime) {
        // Without a user nothing is sent, and the texts keep whatever they showed before.
        if (mUser == null) {
            Log.e(TAG, "requestData mUser is null");
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userId", mUser.getUserId());
            data.put("startTime", beginTime);
            data.put("endTime", endTime);
            // successDo reads the "returnObject" entry from the parsed response map. failureDo
            // leaves the screen unchanged.
            BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(TAG + ":requestData", getActivity()) {

                @Override
                public void successDo(String response, Map<String, String> responMap) {
                    Log.d("TAG", response);
                    // An empty or missing returnObject, like a parsed list that is empty, writes
                    // the "no data" texts.
                    if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                        PaserJson<ReportDataBean> pJson = new PaserJson<ReportDataBean>();
                        List<ReportDataBean> reportDataBeans = pJson.getBeanList(responMap.get("returnObject"), ReportDataBean.class);
                        // Only the first bean in the list is used. Its sv code maps "1", "2" and
                        // "3" to stable, relatively high and relatively low. Any other value, null
                        // included, gives the no-data text; equals is called on the literal, so a
                        // null sv does not throw.
                        if (reportDataBeans.size()>0){
                            if (reportDataBeans.get(0).getSystemComment() == null) {
                                tvComment.setText("暂无数据");
                            } else {
                                tvComment.setText(reportDataBeans.get(0).getSystemComment());
                            }
                            if("1".equals(reportDataBeans.get(0).getSv())){
                                comment.setText("相对稳定");
                            }else if("2".equals(reportDataBeans.get(0).getSv())){
                                comment.setText("相对偏高");
                            }else if("3".equals(reportDataBeans.get(0).getSv())){
                                comment.setText("相对偏低");
                            }else {
                                comment.setText("暂无数据");
                            }
                        }else {
                            tvComment.setText("暂无数据");
                            comment.setText("暂无数据");
                        }
                    } else {
                        tvComment.setText("暂无数据");
                        comment.setText("暂无数据");
                    }
                }
                @Override
                public void failureDo(String message) {

                }

            };
            // The handler is prepared, then passed to the API singleton together with the userId,
            // startTime and endTime map.
            httpListener.PreparWork();
            HealthDataHttpApi.getInstance(getActivity()).requestData(httpListener, data);
        }
    }

    /**
     * Looks for rows whose monitor id is "3" and shows their max, min and avg, each rounded by
     * StringUtil.getIntByFloat and given a per-minute suffix. If several rows match, the last one
     * wins. An empty list leaves the texts as they are.
     */
    protected void initData(ArrayList<ReportMonitor> mReportMonitors) {
        if (mReportMonitors.size() > 0) {
            for (int i = 0; i < mReportMonitors.size(); i++) {
                if (mReportMonitors.get(i).getMonitorId().equals("3")) {
                    String max = StringUtil.getIntByFloat(mReportMonitors.get(i).getMaxValue());
                    String min = StringUtil.getIntByFloat(mReportMonitors.get(i).getMinValue());
                    String avg = StringUtil.getIntByFloat(mReportMonitors.get(i).getAvgValue());
                    tvMAx.setText(max + "次/分");
                    tvMin.setText(min + "次/分");
                    tvAvg.setText(avg + "次/分");
                }
            }
        }
        // The list passed in is emptied even when nothing matched.
        mReportMonitors.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay1:
                // The picker opens on the current time, not on the day already kept in dates.
                TimePopupWindow pwTime = new TimePopupWindow(this.getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onTimeSelect(Date date) {
                        dates = date;
                        SimpleDateFormat formatCurDateTv = new SimpleDateFormat("MM月dd日");
                        tvTime.setText(formatCurDateTv.format(date));
                        tvWeek.setText(StringUtil.DateToWeek(date));
                        SimpleDateFormat formatCurDate = new SimpleDateFormat("yyyyMMdd");
                        requestData(formatCurDate.format(date),formatCurDate.format(date));
                    }
                });
                pwTime.showAtLocation(mTimeLayout, Gravity.BOTTOM, 0, 0, new Date());
                break;
            // Opening the panel requests the kept day again, hides the three sections and shows
            // the tip. Closing it does the reverse without a request.
            case R.id.lay2:
                if (!isShow) {
                    SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
                    requestData(formatCurDates.format(dates) ,formatCurDates.format(dates));
                    mLay4.setVisibility(View.GONE);
                    mLay5.setVisibility(View.GONE);
                    mLay6.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    // The ternary equals !isShow, so this branch always sets isShow to true and
                    // the else branch always sets it to false.
                    isShow = !isShow ? true : false;
                } else {
                    mLay4.setVisibility(View.VISIBLE);
                    mLay5.setVisibility(View.VISIBLE);
                    mLay6.setVisibility(View.VISIBLE);
                    mTip.setVisibility(View.GONE);
                    isShow = !isShow ? true : false;
                }
                break;
            // OK does not close the panel. It only builds the review text and posts it.
            case R.id.ok:
                // At most one flag is set. clickFour means free text and falls through to the
                // edit box.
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
                // Content is empty when no option is set or option four is set. The typed text is
                // then used, and an empty box shows a "review cannot be empty" toast and posts
                // nothing. Example: option two set gives "一般", which is posted while the box is
                // ignored.
                if (content == "") {
                    if (TextUtils.isEmpty(etComment.getText().toString())) {
                        ToastUtils.show(getActivity(), "评价不能为空");
                        break;
                    } else {
                        content = etComment.getText().toString();
                    }
                }
                // The review is posted for the date in dates.
                DailyHealthUtil.postReview(dates, content, getActivity(), TAG, myComment, myTipLayout);
                break;
            // Cancel restores the sections and hides the panel. It flips isShow, which gives false
            // when the panel was open.
            case R.id.cancel:
                mLay4.setVisibility(View.VISIBLE);
                mLay5.setVisibility(View.VISIBLE);
                mLay6.setVisibility(View.VISIBLE);
                mTip.setVisibility(View.GONE);
                isShow = !isShow ? true : false;
                break;
            // The icons are reset first, then the other flags are cleared and this flag toggles.
            // Tapping a chosen option again deselects it, shows tip_n, and here also clears the
            // text box.
            case R.id.tip_btn1:
            case R.id.tip_tv1:
                // resetPoint only changes the icons; the other three click flags are cleared here.
                resetPoint();
                clickTwo = clickThree = clickFour = false;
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
            // Unlike options one and two, option three leaves the text box alone when it is
            // selected and when it is deselected.
            case R.id.tip_btn3:
            case R.id.tip_tv3:
                resetPoint();
                clickOne = clickTwo = clickFour = false;
                if (!clickThree) {
                    btn3.setImageResource(R.drawable.tip_p);
                    clickThree = !clickThree ? true : false;
                } else {
                    btn3.setImageResource(R.drawable.tip_n);
                    clickThree = !clickThree ? true : false;
                }
                break;
            case R.id.tip_btn4:
            case R.id.tip_tv4:
                resetPoint();
                clickOne = clickTwo = clickThree = false;
                // Choosing option four clears the box so the free text starts empty. Its flag
                // makes OK use the typed text.
                if (!clickFour) {
                    etComment.setText("");
                    btn4.setImageResource(R.drawable.tip_p);
                    clickFour = !clickFour ? true : false;
                } else {
                    btn4.setImageResource(R.drawable.tip_n);
                    clickFour = !clickFour ? true : false;
                }
                break;
        }
    }
    /**
     * Sets all four icons to tip_n; each caller then sets the chosen icon to tip_p when the tap
     * selects it.
     */
    private void resetPoint() {
        btn1.setImageResource(R.drawable.tip_n);
        btn2.setImageResource(R.drawable.tip_n);
        btn3.setImageResource(R.drawable.tip_n);
        btn4.setImageResource(R.drawable.tip_n);
    }
}
