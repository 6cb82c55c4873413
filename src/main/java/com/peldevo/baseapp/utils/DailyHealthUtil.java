/*
 * Posts a user's self-review for one day and updates the given views when the server accepts it,
 * or shows a toast when it does not.
 */
package com.peldevo.baseapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.HealthDataHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class DailyHealthUtil {
	public static void postReview(Date date, final String content, final Context context, String TAG,
			final TextView comment, final LinearLayout layout) {
		// The day is sent as eight digits: year, then month, then day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Map<String, String> map = new HashMap<String, String>();
		map.put("timestamp", formatter.format(date));
		// Needs a stored user. getUser returns null otherwise, and this line then throws.
		map.put("userId", AppPreferences.getUser().getUserId());
		map.put("content", content);
		BaseAsyncHttpResponseHandler httpListener = new BaseAsyncHttpResponseHandler(TAG + ":requestData", context) {

			@Override
			public void successDo(String result, Map<String, String> map) {
				// Shows the review after its prefix and hides the input layout; on failure the
				// views stay as they are.
				comment.setVisibility(View.VISIBLE);
				comment.setText("自我评价：" + content);
				layout.setVisibility(View.GONE);
			}

			@Override
			public void failureDo(String result) {
				ToastUtils.show(context, "评论失败");
			}
		};
		httpListener.PreparWork();
		HealthDataHttpApi.getInstance(context).postReportReview(httpListener, map);
	}
}
