/*
 * Shows the latest real-time readings for the first device saved for the logged-in user and
 * refreshes them every 30 seconds while visible. onResume cancels any earlier MyTimerTask and
 * schedules a new one on the shared Timer, starting at once. Each tick starts a thread that posts
 * an empty message to handler, so requestRealTimeData runs on the looper of the thread that
 * created the fragment. onPause cancels the task, stopping refreshes until the next onResume. On
 * success the monitor list is refilled, the time label is set and a new adapter is attached.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.RealTimeBean;
import com.peldevo.baseapp.model.RealTimeMonitor;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.StringUtil;
import com.peldevo.baseapp.view.adapter.RealTimeAdapter;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时数据类
 */
public class RealTimeFragment extends Fragment implements View.OnClickListener {

    private TextView name;
    private TextView time;
    private ListView list;
    private RealTimeAdapter myAdapter;

    /**
     * One Timer serves every resume. Cancelling a TimerTask leaves the Timer usable, but a
     * cancelled task cannot be scheduled again, which is why onResume creates a new task each
     * time.
     */
    private Timer timer = new Timer();
    private MyTimerTask task;

    private ArrayList<RealTimeMonitor> mRealTimeMonitors = new ArrayList<RealTimeMonitor>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.real_data, container, false);
        initView(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(LinearLayout layout) {
        list = (ListView) layout.findViewById(R.id.realtime_list);
        name = (TextView) layout.findViewById(R.id.real_time_name);
        time = (TextView) layout.findViewById(R.id.real_time_time);

        // The user's name is shown through StringUtil.getUtf8String once, when the view is built.
        name.setText(StringUtil.getUtf8String(AppPreferences.getUser().getUserName()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling the earlier task first keeps only one 30-second cycle running after repeated
        // resumes.
        if (task != null) {
            task.cancel();
        }
        task = new MyTimerTask();
        // 每30秒刷新一次实时数据
        timer.schedule(task, 0, 30000);
    }

    /**
     * The message content is ignored, so any posted message triggers one data request.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            requestRealTimeData();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        task.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 通过devicename获取实时数据
    private void requestRealTimeData() {
        Map<String, String> data = new HashMap<String, String>();
        // Device names are stored as a comma-separated string and only the first is queried:
        // "devA,devB" sends "devA". An empty stored value skips the request entirely.
        String devicename = AppPreferences.getDeviceName(AppPreferences.getUser().getUserId())
                .trim();
        if (!devicename.equals("")) {
            data.put("deviceName", devicename.split(",")[0]);

            BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(
                    "RealTimeFragment:requestRealTimeData",
                    getActivity()) {

                @Override
                public void successDo(String response, Map<String, String> responMap) {
                    Log.d("TAG", response);
                    if (!TextUtils.isEmpty(responMap.get("returnObject"))) {

                        PaserJson<RealTimeBean> pJson = new PaserJson<RealTimeBean>();
                        RealTimeBean realTimeBean = pJson.getBean(responMap.get("returnObject"),
                                RealTimeBean.class);

                        // When the bean is null or has no records, the previous rows and time stay
                        // on screen.
                        if (realTimeBean != null && realTimeBean.getRecords() != null
                                && realTimeBean.getRecords().size() != 0) {

                            // 将数据显示到适配器上

                            mRealTimeMonitors.clear();
                            mRealTimeMonitors.addAll(realTimeBean.getRecords());

                            time.setText(getRealTime(realTimeBean.getTimeStamp()));

                            // A new adapter is built on every successful refresh, rather than
                            // notifying an existing one.
                            myAdapter = new RealTimeAdapter(getActivity(), mRealTimeMonitors);
                            list.setAdapter(myAdapter);
                        }

                    } else {
                        // An empty returnObject is reported to the user as "no data".
                        Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }

                // 从时间戳中取出时:分:秒
                private CharSequence getRealTime(String timeStamp) {

                    // Characters 8 to 13 of the timestamp form hours, minutes and seconds. For
                    // example, a 14-character value ending in "093015" gives "09:30:15". Values
                    // shorter than 14 characters throw StringIndexOutOfBoundsException.
                    return timeStamp.substring(8, 10) + ":"
                            + timeStamp.substring(10, 12) + ":"
                            + timeStamp.substring(12, 14);
                }

                // Failures are ignored, and the next 30-second tick tries again.
                @Override
                public void failureDo(String response) {
                }
            };

            HealthDataHttpApi.getInstance(getActivity()).requestRealTimeData(
                    httpListener, data);
        }
    }

    private class MyTimerTask extends TimerTask {

        public MyTimerTask() {
        }

        @Override
        public void run() {

            // run executes on the Timer's background thread. It hands off to a new thread, which
            // posts to handler so the request and view updates happen on the handler's looper.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    handler.obtainMessage().sendToTarget();
                }
            }).start();

        }

    }

    @Override
    public void onClick(View v) {

    }

}
