/*
 * Shows one day's heart-rate summary and lets the user post a self-rating for that day. On
 * creation it selects yesterday and sends two requests: requestData fetches the system comment and
 * heartbeat level, and requestReportMonitors fetches device monitor values; their success handlers
 * write into the text views. Choosing a date in the picker replaces dates and repeats both
 * requests, while the comment toggle swaps the stats rows for a rating panel and reloads the
 * comment for dates. Four rating options share one click handler, and their boolean flags decide
 * at OK which text goes to DailyHealthUtil.postReview along with dates. Both requests need mUser,
 * which initView reads, so initView must run before them.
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

/**
 * 简介 ： 自定义界面(每日心率)
 */
@SuppressLint("SimpleDateFormat")
public class DailyHeartFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag and also passed to postReview.
     */
    private static final String TAG = "DailyHeartFragment";
    private ImageView mHeadImage;
    private TextView tvMAx, tvMin, tvAvg;
    private ImageView mTimeLayout, mCommentLayout;
    private RelativeLayout mLayout;
    private LinearLayout mLay4, mLay5, mLay6;
    private TextView tvTime, tvWeek;
    private TextView myComment;
    private RelativeLayout mTip;
    private TextView tvComment;// 系统评价
    private TextView tvHeartCom;
    private ImageView btn1, btn2, btn3, btn4;
    private EditText etComment;
    private TextView tvOk, tvCancel;
    /**
     * Tracks whether the rating panel is open; the lay2 tap and the cancel tap both flip it, and
     * lay2 uses it to choose between opening and closing.
     */
    private boolean isShow = false;
    private UserModel mUser;
    /**
     * Scratch list that is filled by one monitor response and emptied again by initData, so values
     * never carry over between requests.
     */
    private ArrayList<ReportMonitor> mReportMonitors = new ArrayList<ReportMonitor>();
    /**
     * The currently selected day; it is set at creation and on each picker selection, and read
     * when the panel opens and when a review is posted.
     */
    private Date dates;
    private TextView tv1, tv2, tv3, tv4;
    private TextView comment;
    private LinearLayout myTipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast requires the layout's root to be a RelativeLayout; initView and setListener
        // must follow in this order, because the listeners go on views that initView looks up.
        mLayout = (RelativeLayout) inflater.inflate(R.layout.daily_breath, container, false);
        initView(mLayout);
        setListener();
        // The default date is yesterday. It is stored in dates because opening the comment panel
        // later reloads the comment, and a review is posted, for whatever dates holds.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        dates = date;
        tvWeek.setText(StringUtil.DateToWeek(date));
        // The short month-and-day pattern is only for display; the request parameters use the
        // separate eight-digit year, month and day pattern below.
        SimpleDateFormat formatCurDate = new SimpleDateFormat("MM月dd日");
        tvTime.setText(formatCurDate.format(date));
        SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
        // Both requests use the same day as start and end, so each asks for a single day.
        requestData(formatCurDates.format(dates), formatCurDates.format(dates));
        requestReportMonitors(formatCurDates.format(date), formatCurDates.format(date));
        return mLayout;
    }

    private void initView(RelativeLayout mLayout) {
        // mUser is read here, before any request. Both requests stop early when it is null.
        mUser = AppPreferences.getUser();
        mHeadImage = (ImageView) mLayout.findViewById(R.id.daily_health_breath_image);
        mHeadImage.setImageResource(R.drawable.daily_health_03);
        tvMAx = (TextView) mLayout.findViewById(R.id.daily_health_max);
        tvMin = (TextView) mLayout.findViewById(R.id.daily_health_min);
        tvAvg = (TextView) mLayout.findViewById(R.id.daily_health_avg);
        mTimeLayout = (ImageView) mLayout.findViewById(R.id.lay1);
        mCommentLayout = (ImageView) mLayout.findViewById(R.id.lay2);
        tvTime = (TextView) mLayout.findViewById(R.id.daily_time);
        tvWeek = (TextView) mLayout.findViewById(R.id.daily_week);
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
        tvHeartCom = (TextView) mLayout.findViewById(R.id.sleep_comment);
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

    // 请求设备监测数据（心率最大、最小、平均值）
    private void requestReportMonitors(String startTime, String endTime) {
        // Without a user there is no device to look up, so the stats stay as the layout shows
        // them.
        if (mUser == null) {
            Log.e(TAG, "requestReportMonitors mUser is null");
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        // Only the first comma-separated entry is sent; a stored value of "a,b" sends deviceName
        // "a". A name that is empty after trimming shows the unbound-device toast instead of
        // sending a request.
        String devicename = AppPreferences.getDeviceName(mUser.getUserId()).trim();
        if (!devicename.isEmpty()) {
            data.put("deviceName", devicename.split(",")[0]);
            data.put("startTime", startTime);
            data.put("endTime", endTime);
            BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(
                    "DailyHeartFragment:requestReportMonitors",
                    getActivity()) {

                @Override
                public void successDo(String response, Map<String, String> responMap) {
                    Log.d("TAG", response);
                    // An empty or absent returnObject resets all three values to zero.
                    if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                        PaserJson<ReportBean> pJson = new PaserJson<ReportBean>();
                        List<ReportBean> reportBeans = pJson.getBeanList(
                                responMap.get("returnObject"),
                                ReportBean.class);

                        // A null list from the parser changes nothing on screen.
                        if (null != reportBeans) {
                            if (reportBeans.size() > 0) {
                                ReportBean reportBean = reportBeans.get(0);
                                if (null != reportBean.getData()) {
                                    // Only the first bean is used; its monitors go into the shared
                                    // list, and initData both displays and clears them.
                                    mReportMonitors.addAll(reportBean.getData());
                                    initData(mReportMonitors);
                                }
                            } else {
                                // An empty list, like an empty returnObject, resets the values to
                                // zero. A first bean with null data leaves whatever was shown
                                // before.
                                tvMAx.setText("0次/分");
                                tvMin.setText("0次/分");
                                tvAvg.setText("0次/分");
                            }
                        }
                    } else {
                        tvMAx.setText("0次/分");
                        tvMin.setText("0次/分");
                        tvAvg.setText("0次/分");
                    }

                }

                // Failures are ignored, so the previously shown values stay.
                @Override
                public void failureDo(String message) {

                }
            };

            // The request runs asynchronously, so the views update only when successDo runs later.
            HealthDataHttpApi.getInstance(getActivity()).requestReportMonitors(httpListener, data);
        } else {
            Toast.makeText(getActivity(), "用户未绑定设备", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries by user id rather than by device, so it runs even when no device is bound.
     */
    private void requestData(String beginTime, String endTime) {
        if (mUser == null) {
            Log.e(TAG, "requestData mUser is null");
            return;
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userId", mUser.getUserId());
            data.put("startTime", beginTime);
            data.put("endTime", endTime);
            BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(
                    "DailyHeartFragment:requestData",
                    getActivity()) {

                @Override
                public void successDo(String response, Map<String, String> responMap) {
                    Log.d("TAG", response);
                    // Any empty response, or a list with no beans, sets both the system comment
                    // and the heartbeat text to the no-data message.
                    if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                        PaserJson<ReportDataBean> pJson = new PaserJson<ReportDataBean>();
                        List<ReportDataBean> reportDataBeans = pJson.getBeanList(
                                responMap.get("returnObject"),
                                ReportDataBean.class);
                        // Only the first bean is read. A null systemComment shows the no-data
                        // message.
                        if (reportDataBeans.size() > 0) {
                            if (null == reportDataBeans.get(0).getSystemComment()) {
                                tvComment.setText("暂无数据");
                            } else {
                                tvComment.setText(reportDataBeans.get(0).getSystemComment());
                            }
                            // Heartbeat codes "1", "2" and "3" map to stable, high and low; any
                            // other non-null code leaves the previous text unchanged.
                            if (null!= reportDataBeans.get(0).getHeartbeat()) {
                                if (reportDataBeans.get(0).getHeartbeat().equals("1")) {
                                    comment.setText("相对稳定");
                                } else if(reportDataBeans.get(0).getHeartbeat().equals("2")){
                                    comment.setText("相对偏高");
                                }else if(reportDataBeans.get(0).getHeartbeat().equals("3")){
                                    comment.setText("相对偏低");
                                }
                            }else {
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
                public void failureDo(String message) {

                }
            };
            // This request calls PreparWork on the handler before sending; requestReportMonitors
            // sends without it.
            httpListener.PreparWork();
            HealthDataHttpApi.getInstance(getActivity()).requestData(httpListener, data);
        }
    }

    /**
     * Scans every monitor and displays only those whose monitorId is "1"; if several match, the
     * last one's values remain on screen. No match leaves the previous values.
     */
    protected void initData(ArrayList<ReportMonitor> mReportMonitors) {
        if (mReportMonitors.size() > 0) {
            for (int i = 0; i < mReportMonitors.size(); i++) {
                if (mReportMonitors.get(i).getMonitorId().equals("1")) {
                    // Each value goes through StringUtil.getIntByFloat before the per-minute unit
                    // is appended.
                    String max = StringUtil.getIntByFloat(mReportMonitors.get(i).getMaxValue()); // 最大值
                    String min = StringUtil.getIntByFloat(mReportMonitors.get(i).getMinValue()); // 最小值
                    String avg = StringUtil.getIntByFloat(mReportMonitors.get(i).getAvgValue()); // 平均值
                    tvMAx.setText(max + "次/分");
                    tvMin.setText(min + "次/分");
                    tvAvg.setText(avg + "次/分");
                }
            }
        }
        // The clear runs even when the list was empty, so the next response starts from nothing.
        mReportMonitors.clear();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // 设置选定时间
            case R.id.lay1:
                // The picker opens on today's date, not on the currently selected day.
                TimePopupWindow pwTime = new TimePopupWindow(getActivity(),
                        TimePopupWindow.Type.YEAR_MONTH_DAY);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onTimeSelect(Date date) {
                        // 记录选中的日期
                        dates = date;
                        // The selection updates the shown date and weekday, then reloads both
                        // requests for that single day.
                        SimpleDateFormat formatCurDateTv = new SimpleDateFormat("MM月dd日");
                        tvTime.setText(formatCurDateTv.format(date));
                        tvWeek.setText(StringUtil.DateToWeek(date));
                        SimpleDateFormat formatCurDate = new SimpleDateFormat("yyyyMMdd");
                        requestData(formatCurDate.format(date), formatCurDate.format(date));
                        requestReportMonitors(formatCurDate.format(date),
                                formatCurDate.format(date));
                    }
                });
                // The popup is anchored to the date icon, at the bottom of the screen.
                pwTime.showAtLocation(mTimeLayout, Gravity.BOTTOM, 0, 0,
                        new Date());
                break;
            case R.id.lay2:
                // Opening reloads the comment for dates and hides the three stats rows behind the
                // rating panel; closing reverses this. Each branch flips isShow, so the toggle
                // alternates.
                if (!isShow) {
                    SimpleDateFormat formatCurDates = new SimpleDateFormat("yyyyMMdd");
                    requestData(formatCurDates.format(dates), formatCurDates.format(dates));
                    mLay4.setVisibility(View.GONE);
                    mLay5.setVisibility(View.GONE);
                    mLay6.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    // The expression equals !isShow; in this branch it always sets true.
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
                // resetPoint clears every option's image, and the other options' flags are cleared
                // too, so only the tapped option can count at OK. Its own flag is toggled.
                resetPoint();
                // For example, tapping the first option twice sets clickOne true and then false,
                // clearing the typed text on the second tap.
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
                // Same pattern as the first option; deselecting also clears the typed text.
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
                // Unlike options one and two, deselecting this option leaves the typed text as it
                // is.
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
                if (!clickFour) {
                    // Selecting the free-text option clears the field, so the user starts typing
                    // from empty.
                    etComment.setText("");
                    btn4.setImageResource(R.drawable.tip_p);
                    clickFour = !clickFour ? true : false;
                } else {
                    btn4.setImageResource(R.drawable.tip_n);
                    clickFour = !clickFour ? true : false;
                }
                break;

            // At most one flag is set. The fourth option leaves content empty, so the typed text
            // is used. Empty typed text shows a toast, and break skips posting.
            case R.id.ok:
                // Options one to three supply fixed text in place of the typed text.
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
                        break;
                    } else {
                        content = etComment.getText().toString();
                    }
                }
                // The review is posted for the date selected in dates.
                DailyHealthUtil.postReview(dates, content, getActivity(), TAG, myComment,
                        myTipLayout);
                break;
            case R.id.cancel:
                // Restores the stats rows and hides the panel, like a second lay2 tap, and flips
                // isShow so the next lay2 tap opens the panel again.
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

    /**
     * These flags record which rating option is toggled on; at most one is set. They persist for
     * the fragment's lifetime and are read when OK is pressed.
     */
    private boolean clickOne, clickTwo, clickThree, clickFour;

    /**
     * 将评价选项重置为未选中
     */
    private void resetPoint() {
        // Only the images are reset; the onClick cases clear the flags themselves, so callers must
        // keep images and flags in step.
        btn1.setImageResource(R.drawable.tip_n);
        btn2.setImageResource(R.drawable.tip_n);
        btn3.setImageResource(R.drawable.tip_n);
        btn4.setImageResource(R.drawable.tip_n);
    }

}
