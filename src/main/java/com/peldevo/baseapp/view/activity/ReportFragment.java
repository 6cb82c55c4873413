/*
 * Shows a health report for the day before the current date: sleep split, heart and breath
 * min/max/average, an HRV label, a system comment and the user's self-evaluation. The Android
 * lifecycle runs onCreateView first, which inflates rootView. onActivityCreated then binds the
 * views, sets the dated title, loads the user, and starts the device-list request and the
 * report-data request for that one day. The callback and listener objects are all built with a
 * reference to this fragment, so the package-private final methods here are the entry points they
 * can call back into. The devices, deviceMonitors and reportMonitors lists are the state shared
 * between those steps: buildMonitors expands devices into deviceMonitors, and updateMonitors
 * routes reportMonitors entries to the heart and breath sections.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.HttpCallbackTask;
import com.peldevo.baseapp.model.DeviceModel;
import com.peldevo.baseapp.model.DeviceMonitor;
import com.peldevo.baseapp.model.MonitorEnum;
import com.peldevo.baseapp.model.MonitoringModel;
import com.peldevo.baseapp.model.ReportDataBean;
import com.peldevo.baseapp.model.ReportMonitor;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.UserManager;
import com.peldevo.baseapp.view.widget.RoundProgressBar;
import com.jalbelio.healthapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFragment extends Fragment {
    /**
     * Also used as the prefix of the label given to each callback, for example
     * "TodayDataFragment:requestData".
     */
    private static final String TAG = "TodayDataFragment";
    /**
     * Set to the hosting activity in onActivityCreated and null before that, which is why
     * requestDevices checks it.
     */
    Context context;
    /**
     * Inflated in onCreateView; every view lookup in this class goes through it, so nothing here
     * may run before onCreateView.
     */
    private LinearLayout rootView = null;
    /**
     * Loaded in onActivityCreated; requestData2 and requestDevices return early while it is null,
     * but startHealthStatistics reads it without a check.
     */
    UserModel user;
    TextView tvSelfEvaluation;
    LinearLayout layHint;
    TextView tvHint;
    RelativeLayout layReview;
    LinearLayout laySleep;
    TextView tvDeepPer;
    TextView tvLightPer;
    TextView tvLightValue;
    TextView tvDeepValue;
    TextView tvLeaveCount;
    TextView tvActCount;
    private RoundProgressBar sleepBar;
    RelativeLayout layBreath;
    TextView tvBreathMax;
    TextView tvBreathMin;
    TextView tvBreathAvg;
    LinearLayout layHeart;
    TextView tvHeartMax;
    TextView tvHeartMin;
    TextView tvHeartAvg;
    TextView tvHrvValue;
    LinearLayout layMonitors;
    /**
     * Built on the first showEvaluateDialog call and reused by later calls.
     */
    Dialog evaluateDialog;
    /**
     * Per-monitor summaries that updateMonitors matches by monitor id to the heart and breath
     * sections.
     */
    ArrayList<ReportMonitor> reportMonitors = new ArrayList<>();
    /**
     * The reported day as a yyyyMMdd string, used as both ends of the report-data range and as the
     * review timestamp in submitReview.
     */
    String today = "";

    /**
     * Names are joined by requestReportMonitors2, and each device's monitorings are expanded by
     * buildMonitors.
     */
    List<DeviceModel> devices = new ArrayList<>();
    /**
     * Holds one entry per device and monitoring pair, and the whole list is passed as an extra to
     * the statistics screen.
     */
    ArrayList<DeviceMonitor> deviceMonitors = new ArrayList<>();
    /**
     * Set by showHrv to the first deviceMonitors entry with the HRV monitor id; when no entry
     * matches, it keeps whatever value it had before.
     */
    DeviceMonitor hrvMonitor;

    private void showPopup(View anchorView, String item) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_popuindow, null);
        TextView tvOption = (TextView) popupView.findViewById(R.id.tv_option);
        tvOption.setText(item);

        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // On older Android releases a PopupWindow only dismisses on outside touches when it has a
        // background drawable, so an empty one is set here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the back key dismiss the popup; update() applies these settings before it
        // is shown below the anchor.
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(anchorView);

    }

    /**
     * Opens HealthStatisticsActivity for one monitor, with the user id and the full deviceMonitors
     * list as extras so that screen can offer the other monitors too.
     */
    private void startHealthStatistics(DeviceMonitor deviceMonitor) {
        Intent intent = new Intent();
        intent.setClass(context, HealthStatisticsActivity.class);
        intent.putExtra("device_monitor", deviceMonitor);
        intent.putExtra("user_id", user.getUserId());
        intent.putExtra("device_monitors", deviceMonitors);
        context.startActivity(intent);
    }

    /**
     * Searches deviceMonitors before binding the HRV click listener, so hrvMonitor is current by
     * the time the listener can fire; the label then comes from the hrv code in the report.
     */
    private void showHrv(ReportDataBean reportData) {
        if (reportData != null) {
            for (DeviceMonitor deviceMonitor : deviceMonitors) {
                // Monitor ids are strings, so the enum value is turned into a string before
                // comparing.
                if (deviceMonitor.monitorId.equals(String.valueOf(MonitorEnum.HRV_MONITOR.getValue()))) {
                    hrvMonitor = deviceMonitor;
                    Log.v("hehehehe", "hrvDeviceMonitor is not null");
                    break;
                } else {
                    Log.v("hahahaha", "hrvDeviceMonitor is null");
                }
            }
            LinearLayout layHrv = (LinearLayout) rootView.findViewById(R.id.linearlay_hrv);
            layHrv.setOnClickListener(null);
            layHrv.setOnClickListener(new HrvClickListener(this));

            // Codes "1", "2" and "3" each replace this with one of three labels; any other code,
            // for example "0", leaves "--". getHrv() must not be null, because equals is called on
            // it.
            String hrv = "--";
            if (reportData.getHrv().equals("1")) {
                hrv = "稳定";
            }

            if (reportData.getHrv().equals("2")) {
                hrv = "偏高";
            }

            if (reportData.getHrv().equals("3")) {
                hrv = "偏低";
            }
            tvHrvValue.setText(hrv);
        } else {
            tvHrvValue.setText("--");
        }
    }

    /**
     * With null data it shows dashes and attaches no listener; with data it attaches a listener
     * bound to this monitor.
     */
    private void showHeartData(ReportMonitor heartMonitor) {
        if (heartMonitor == null) {
            tvHeartMin.setText("--");
            tvHeartMax.setText("--");
            tvHeartAvg.setText("--");
        } else {
            layHeart.setOnClickListener(new HeartMonitorClickListener(this, heartMonitor));
            tvHeartMin.setText(heartMonitor.getMinValue());
            tvHeartMax.setText(heartMonitor.getMaxValue());
            // The average must be a numeric string; it is truncated, not rounded, so "72.8" shows
            // as "72".
            double heartAvg = Double.parseDouble(heartMonitor.getAvgValue());
            int heartRate = (int) heartAvg;
            tvHeartAvg.setText(String.valueOf(heartRate));
        }
    }
    /**
     * 设置标题
     */
    private void setTitle(String date) {

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(date + " " + "健康报告");

        ImageView btnHistory = (ImageView) rootView.findViewById(R.id.btn_history);
        // The history listener receives both the button and the title view.
        btnHistory.setOnClickListener(new HistoryClickListener(this, btnHistory, title));
    }

    /**
     * The user id comes from UserManager rather than the user field, and the timestamp is the
     * report day held in today. PreparWork always runs before the post here, while the request
     * methods run it only on request.
     */
    private void submitReview(String reviewContent, TextView tvSelfEvaluation) {
        Map<String, String> param = new HashMap<>();
        param.put("timestamp", today);
        param.put("userId", UserManager.getInstance(context).getUser().getUserId());
        param.put("content", reviewContent);
        HttpCallbackTask reviewRequestCallback = new ReviewRequestCallback(this, TAG + ":requestData", context, tvSelfEvaluation, reviewContent);
        reviewRequestCallback.PreparWork();
        HealthDataHttpApi.getInstance(context).postReportReview(reviewRequestCallback, param);
    }

    /**
     * Fetches per-monitor summaries for all of the user's devices in one request; it does nothing
     * when there are no devices.
     */
    final void requestReportMonitors2(String startTime, String endTime, boolean showProgress) {

        if (devices == null || devices.size() == 0) {
            Log.i(TAG, "requestReportMonitors  no device");
            return;
        }
        // comma-separated list of all device names
        String deviceName = "";
        for (DeviceModel device : devices) {
            deviceName += device.getDeviceName() + ",";
        }
        // Removes the trailing comma, so "A,B," becomes "A,B"; the size check above ensures there
        // is at least one name and one comma.
        deviceName = deviceName.substring(0, deviceName.length() - 1);

        HashMap<String, String> map = new HashMap<>();

        map.put("deviceName", deviceName);
        map.put("startTime", startTime);
        map.put("endTime", endTime);

        HttpCallbackTask reportMonitorsCallback = new ReportMonitorsCallback(this, TAG + ":requestReportMonitors", context);
        // PreparWork runs only when a progress indicator is wanted; without it the request goes
        // out directly.
        if (showProgress) {
            reportMonitorsCallback.PreparWork();
        }
        HealthDataHttpApi.getInstance(context).requestReportMonitors(reportMonitorsCallback, map);

    }

    /**
     * Entries whose id is neither heart nor breath are ignored; if two entries share an id, the
     * later one wins because it overwrites the same views.
     */
    final void updateMonitors() {
        for (int i = 0; i < reportMonitors.size(); ++i) {

            final ReportMonitor monitor = reportMonitors.get(i);
            if (monitor.getMonitorId().equals(String.valueOf(MonitorEnum.HEART_MONITOR.getValue()))) {
                showHeartData(monitor);
            } else if (monitor.getMonitorId().equals(String.valueOf(MonitorEnum.BREATH_MONITOR.getValue()))) {
                showBreathData(monitor);
            }
        }
    }

    /**
     * With null data every field shows "--". Otherwise the deep share is deep / (deep + light +
     * 0.1). For example, 120 and 360 minutes give 120 / 480.1 ≈ 0.2499, shown as 24% deep and 76%
     * light.
     */
    private void showSleepData(ReportDataBean reportData) {

        if (reportData == null) {
            tvDeepPer.setText("--");
            tvLightPer.setText("--");
            tvDeepValue.setText("--");
            tvLightValue.setText("--");
            tvLeaveCount.setText("--");
            tvActCount.setText("--");
        } else {
            laySleep.setVisibility(View.VISIBLE);

            float deepSleepPer = 0;

            // If either value fails to parse, deepSleepPer stays 0, so the bar shows 0% and the
            // light share shows 100%.
            try {
                double deepSleep = Integer.parseInt(reportData.getDeepSleep());
                // 0.1 keeps the divisor non-zero
                deepSleep = deepSleep / (Integer.parseInt(reportData.getDeepSleep()) + Integer.parseInt(reportData.getLightSleep()) + 0.1);
                deepSleepPer = (float) deepSleep;
            } catch (Exception e) {

            }
            // Quality 1 and 2 each pick a circle label; an empty quality or any other number
            // leaves the circle text unchanged.
            if (!TextUtils.isEmpty(reportData.getQuality()) && Integer.parseInt(reportData.getQuality()) == 1) {
                sleepBar.setDrawCricleText("睡眠较差");
            } else if (!TextUtils.isEmpty(reportData.getQuality()) && Integer.parseInt(reportData.getQuality()) == 2) {
                sleepBar.setDrawCricleText("睡眠良好");
            }

            // Truncation together with the 0.1 term means that even 100 deep and 0 light minutes
            // gives 100 / 100.1 and shows 99%.
            int deepSleepPerNum = (int) (deepSleepPer * 100.0f);
            sleepBar.setProgress(deepSleepPerNum);

            tvDeepPer.setText(deepSleepPerNum + "%");
            tvLightPer.setText((100 - deepSleepPerNum) + "%");
            tvDeepValue.setText(reportData.getDeepSleep() + context.getResources().getString(R.string.minute_str));
            tvLightValue.setText(reportData.getLightSleep() + context.getResources().getString(R.string.minute_str));
            tvLeaveCount.setText(reportData.getLeaveCount());
            tvActCount.setText(reportData.getMotionCount());
        }
    }

    /**
     * Unlike the heart section, this one is made visible and given a listener even when the
     * monitor is null.
     */
    private void showBreathData(ReportMonitor breathMonitor) {
        layBreath.setVisibility(View.VISIBLE);
        layBreath.setOnClickListener(new BreathMonitorClickListener(this, breathMonitor));
        if (breathMonitor == null) {
            tvBreathMax.setText("--");
            tvBreathMin.setText("--");
            tvBreathAvg.setText("--");
        } else {
            tvBreathMax.setText(breathMonitor.getMaxValue());
            tvBreathMin.setText(breathMonitor.getMinValue());
            double breathAvg = Double.parseDouble(breathMonitor.getAvgValue());
            int breathRate = (int) breathAvg;
            tvBreathAvg.setText(String.valueOf(breathRate));
        }
    }

    /**
     * Requests the report for the range for the current user; without a user it only logs. The
     * result reaches the fragment through ReportDataCallback.
     */
    final void requestData2(String startTime, String endTime, boolean showProgress) {

        if (user == null) {
            Log.e(TAG, "requestData mUser is null");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", user.getUserId());
        map.put("startTime", startTime);
        map.put("endTime", endTime);

        HttpCallbackTask reportDataCallback = new ReportDataCallback(this, TAG + ":requestData", context);
        if (showProgress) {
            reportDataCallback.PreparWork();
        }
        HealthDataHttpApi.getInstance(context).requestData(reportDataCallback, map);
    }

    /**
     * Both branches send the same userId map; a non-empty nursing-home id selects the nursing-home
     * lookup instead of the plain user lookup.
     */
    private void requestDevices() {
        if (context == null) {
            Log.e(TAG, "mContext == null");
            return;
        }

        if (user == null) {
            Log.e(TAG, "user is null");
            return;
        }

        DeviceListCallback deviceListCallback = new DeviceListCallback(this, TAG + ":requestDeviceListHttpListener", context);

        Map<String, String> map = new HashMap<>();
        map.put("userId", user.getUserId());
        if (!TextUtils.isEmpty(user.getNursingHomeId())) {
            DeviceBean.getDeviceBean(context).requestDeviceByNursinghomeUserId(deviceListCallback, map);
        } else {
            DeviceBean.getDeviceBean(context).requestDeviceByUserId(deviceListCallback, map);
        }
    }

    /**
     * The hint area is hidden both when there is no report and when the report's system comment is
     * empty.
     */
    final void showComment(ReportDataBean reportData) {
        if (reportData == null) {
            layHint.setVisibility(View.GONE);
        } else {

            if (TextUtils.isEmpty(reportData.getSystemComment())) {
                layHint.setVisibility(View.GONE);
            } else {
                layHint.setVisibility(View.VISIBLE);
                // The text is parsed as HTML so markup in the system comment is rendered.
                tvHint.setText(Html.fromHtml(reportData.getSystemComment()));
            }
        }
    }

    /**
     * These listeners are placeholders until data arrives: showHeartData, showBreathData and
     * showHrv later replace the heart, breath and HRV listeners with ones bound to real monitors.
     */
    private void initViews() {
        tvSelfEvaluation = (TextView) rootView.findViewById(R.id.tv_self_evaluation);
        tvHint = (TextView) rootView.findViewById(R.id.tv_hint);

        layHint = (LinearLayout) rootView.findViewById(R.id.lay_hint);
        layReview = (RelativeLayout) rootView.findViewById(R.id.lay_review);

        tvSelfEvaluation.setOnClickListener(new SelfEvaluationClickListener(this));

        layReview.setOnClickListener(new ReviewClickListener(this));

        laySleep = (LinearLayout) rootView.findViewById(R.id.lay_sleep);
        tvDeepPer = (TextView) rootView.findViewById(R.id.tv_deep_per);
        tvLightPer = (TextView) rootView.findViewById(R.id.tv_light_per);
        tvLightValue = (TextView) rootView.findViewById(R.id.tv_light_value);
        tvDeepValue = (TextView) rootView.findViewById(R.id.tv_deep_value);
        tvLeaveCount = (TextView) rootView.findViewById(R.id.tv_leave_count);
        tvActCount = (TextView) rootView.findViewById(R.id.tv_act_count);
        sleepBar = (RoundProgressBar) rootView.findViewById(R.id.sleepBar);
        // getResources needs the fragment to be attached, which holds when this runs from
        // onActivityCreated.
        sleepBar.setCricleProgressColor(getResources().getColor(R.color.purple));
        sleepBar.setCricleColor(getResources().getColor(R.color.gray));
        sleepBar.setOnClickListener(new SleepBarClickListener(this));

        layBreath = (RelativeLayout) rootView.findViewById(R.id.lay_breath);
        tvBreathMax = (TextView) rootView.findViewById(R.id.tv_value_breath_max);
        tvBreathMin = (TextView) rootView.findViewById(R.id.tv_value_breath_min);
        tvBreathAvg = (TextView) rootView.findViewById(R.id.tv_value_breath_avg);

        layHeart = (LinearLayout) rootView.findViewById(R.id.lay_heart);
        layHeart.setOnClickListener(new HeartLayClickListener(this));

        rootView.findViewById(R.id.lay_breath).setOnClickListener(new BreathLayClickListener(this));

        rootView.findViewById(R.id.linearlay_hrv).setOnClickListener(new HrvLayClickListener(this));

        tvHeartMin = (TextView) rootView.findViewById(R.id.tv_value_heart_min);
        tvHeartMax = (TextView) rootView.findViewById(R.id.tv_value_heart_max);
        tvHeartAvg = (TextView) rootView.findViewById(R.id.tv_value_heart_avg);

        ImageView ivHrvLegend = (ImageView) rootView.findViewById(R.id.iv_hrv_legend);
        ivHrvLegend.setOnClickListener(new HrvLegendClickListener(this));
    }

    /**
     * The text stays clickable only while no review is stored, so a review can only be started
     * from an empty state; with null data it behaves like an empty review.
     */
    final void showSelfEvaluation(ReportDataBean reportData) {
        if (reportData == null) {
            tvSelfEvaluation.setText("您可以对自身的健康状态进行评价");
            tvSelfEvaluation.setClickable(true);
        } else {
            String review = reportData.getReview();
            if (TextUtils.isEmpty(review)) {
                tvSelfEvaluation.setText("您可以对自身的健康状态进行评价");
                tvSelfEvaluation.setClickable(true);
            } else {
                tvSelfEvaluation.setText(review);
                tvSelfEvaluation.setClickable(false);
            }
        }
    }

    /**
     * A new dialog is inflated on each call, and its button listener gets this fragment.
     */
    final void showNoDeviceDialog() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View dlg = inflater.inflate(R.layout.dialog_no_device, null);

        Dialog noDeviceDialog = new Dialog(context, R.style.AlertDialogStyle);
        noDeviceDialog.setContentView(dlg);

        dlg.findViewById(R.id.btn_no_device).setOnClickListener(new NoDeviceClickListener(this));

        noDeviceDialog.show();

    }

    /**
     * Appends one DeviceMonitor for each monitoring of each device, so two devices with 3 and 1
     * monitorings add 4 entries, and then refreshes the heart and breath views.
     */
    public void buildMonitors() {
        for (DeviceModel device : devices) {
            for (MonitoringModel monitoringModel : device.getMonitorings()) {
                DeviceMonitor deviceMonitor = new DeviceMonitor();
                deviceMonitor.deviceId = device.getDeviceId();
                deviceMonitor.deviceName = device.getDeviceName();
                deviceMonitor.deviceAlias = device.getDeviceAlias();
                deviceMonitor.monitorId = monitoringModel.getMonitoringId();
                deviceMonitor.monitorName = monitoringModel.getMonitoringName();
                deviceMonitors.add(deviceMonitor);
            }
        }

        updateMonitors();
    }
    /**
     * Margins apply only when the view's layout params support them; otherwise the call changes
     * nothing.
     */
    public void setViewMargins(View v, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
    /**
     * Only the first call builds the dialog, so the text view captured by the positive-button
     * listener is the one passed on that first call; later arguments only reopen the same dialog.
     */
    protected void showEvaluateDialog(final TextView tvSelfEvaluation) {
        if(evaluateDialog == null){
            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            evaluateDialog = new Dialog(context,R.style.AlertDialogStyle);
            final View dialog_view = View.inflate(context, R.layout.evaluate_dialog, null);
            evaluateDialog.setContentView(dialog_view);
            LinearLayout linearLayout = (LinearLayout)dialog_view.findViewById(R.id.lLayout_bg);
            // The content is 85% of the display width, for example 918 pixels on a 1080-pixel-wide
            // screen, with height wrapping the content.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(display.getWidth()*0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            final TextView title_etv = (TextView)dialog_view.findViewById(R.id.title_etv);
            // One listener serves all three options and is given the title view.
            View.OnClickListener onClickListener = new EvaluateOptionClickListener(this, title_etv);
            dialog_view.findViewById(R.id.title_one).setOnClickListener(onClickListener);
            dialog_view.findViewById(R.id.title_two).setOnClickListener(onClickListener);
            dialog_view.findViewById(R.id.title_three).setOnClickListener(onClickListener);

            dialog_view.findViewById(R.id.btn_neg).setOnClickListener(new EvaluateNegClickListener(this));
            dialog_view.findViewById(R.id.btn_pos).setOnClickListener(new EvaluatePosClickListener(this, title_etv, tvSelfEvaluation));
            evaluateDialog.show();
        }else {
            evaluateDialog.show();
        }
    }

    /**
     * The order matters: the context must be set before any request, and the user must be loaded
     * before requestDevices and requestData2, because both return early without it.
     */
    @SuppressLint("SimpleDateFormat") @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initViews();

        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the month and year back correctly, so the first day of a month yields
        // the last day of the previous one.
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();

        // The title uses the slash-separated pattern, while the request value in today uses the
        // compact yyyyMMdd pattern for the same day.
        setTitle(new SimpleDateFormat("yyyy/MM/dd").format(yesterday));

        user = UserManager.getInstance(context).getUser();

        requestDevices();

        today = new SimpleDateFormat("yyyyMMdd").format(yesterday);
        // Start and end are the same day, and no progress indicator is shown for this first load.
        requestData2(today, today, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the view itself; the cast
        // requires the layout's root to be a LinearLayout.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_report_new, container, false);
        // The HRV value and monitors container are bound here instead of in initViews, so they
        // exist as soon as the view is created.
        tvHrvValue = (TextView) rootView.findViewById(R.id.tv_hrv_value);
        layMonitors = (LinearLayout) rootView.findViewById(R.id.lay_monitors);
        return rootView;
    }

}
