/*
 * Shows the installed version and checks the server for a newer one as soon as the screen opens.
 * onCreate displays the last underscore-separated part of SysTools.getVersion, then checkAppUpdate
 * posts os and type to VersionHttpApi with a CheckAppUpdateCBack. On success the full local
 * version string is compared with the server's versionName. If they match, a toast says the app is
 * current; otherwise showUpdataIosDialog offers the download. A failed request shows the
 * returnObject field of the response as a toast.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.VersionHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.VersionBean;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.SysTools;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.widget.IosDialog;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateActivity extends ABaseActivity {
    private static final String TAG = "AppUpdateActivity";
    private String s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        System.out.println("any string".equals(s));
        String appStr = SysTools.getVersion(this);
        // For "a_b_1.0.2" this shows "1.0.2"; a string with no underscore is shown whole.
        String[] versionParts = appStr.split("_");
        TextView tvVersionName = (TextView) findViewById(R.id.version_name);
        tvVersionName.setText(versionParts[versionParts.length - 1]);

        initTitleBar();
        checkAppUpdate();
    }

    private void initTitleBar() {
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.setting_update));

        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void replaceContentWith(ABaseFragment arg0) {

    }

    @Override
    public void replaceContentWith(int title, ABaseFragment fragment) {

    }


    private void checkAppUpdate() {
        Map<String, String> data = new HashMap<String, String>();
        // Both fields are sent as "1"; the response arrives in CheckAppUpdateCBack.
        data.put("os", "1");
        data.put("type", "1");
        CheckAppUpdateCBack cb = new CheckAppUpdateCBack(TAG, AppUpdateActivity.this);
        cb.PreparWork();
        VersionHttpApi.getInstance(AppUpdateActivity.this).checkAppUpdate(cb, data);
    }

    class CheckAppUpdateCBack extends BaseAsyncHttpResponseHandler {
        public CheckAppUpdateCBack(String strTag, Context context) {
            super(strTag, context);
        }

        @Override
        public void successDo(String response, Map<String, String> responMap) {
            Log.d(TAG, response);
            // An empty returnObject, or one that does not parse into a VersionBean, ends the check
            // silently.
            if (!TextUtils.isEmpty(responMap.get("returnObject"))) {
                PaserJson<VersionBean> pJson = new PaserJson<VersionBean>();
                VersionBean versionBean = pJson.getBean(responMap.get("returnObject"), VersionBean.class);
                if (null != versionBean) {

                    String version = SysTools.getVersion(AppUpdateActivity.this);
                    // Compares the whole local version string, not the trimmed part on screen, so
                    // any difference from versionName, whether higher or lower, opens the dialog.
                    if (version.equals(versionBean.getVersionName())) {
                        ToastUtils.show(AppUpdateActivity.this, "当前是最新版本");
                    } else {
                        showUpdataIosDialog(versionBean);
                    }
                }
            }

        }

        @Override
        public void failureDo(String response) {
            // The failure body is parsed as JSON and its returnObject value becomes the toast
            // text.
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
            ToastUtils.show(AppUpdateActivity.this, responMap.get("returnObject"));
        }
    }

    /**
     * Builds a left-aligned dialog showing the release note as HTML; when forceUpgrade is "1",
     * either button also finishes this activity.
     */
    public void showUpdataIosDialog(final VersionBean versionBean) {
        IosDialog iosDialog = new IosDialog(AppUpdateActivity.this);
        iosDialog.builder().setMsgTextView(Gravity.LEFT)
                .setHtml(versionBean.getReleaseNote()).setTitle("新版本更新通知")
                .setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This button is labelled cancel and does not download; it finishes the
                        // activity only when the upgrade is forced.
                        if (versionBean.getForceUpgrade().equals("1"))
                            finish();
                    }
                }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the update URL to whichever app handles ACTION_VIEW for that URI.
                String url = versionBean.getUpdateUrl();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                if (versionBean.getForceUpgrade().equals("1"))
                    finish();
            }
        }).show();
    }
}
