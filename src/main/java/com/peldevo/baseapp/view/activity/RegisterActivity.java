/*
 * Runs the sign-up screen: the user enters a phone number, requests a verification code, enters
 * the code and a password twice, accepts the protocol and submits. Requesting a code checks the
 * number against a pattern, starts a countdown on a shared Timer and posts the number. A
 * successful reply locks the phone field and enables the register button until the countdown ends.
 * Submitting validates the fields and sends the MD5 of the password with the phone and code. On
 * success it saves the user in AppPreferences and opens LoginActivity, while both HTTP handlers
 * show the server's returnObject text on failure.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.LoginAndRegisterBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends ABaseActivity implements View.OnClickListener {
    // 手机号
    private EditText etvPhone;
    // 密码
    private EditText etvPwd;
    // 确认密码
    private EditText etvConfirmPwd;
    // 验证码
    private EditText etvVerifiCode;

    private TextView txtVerifiCode;
    /**
     * Current countdown task, kept so a new code request can cancel the running one.
     */
    private ITimeTask task;
    private RelativeLayout layout;
    private final String TAG = "RegisterActivity";
    private CheckBox checkProcotol;
    // 注册
    private Button btnNext;

    private boolean isShowPwd = false;
    private boolean isShowPwd2 = false;
    public static final int INTERVAL_TIME = 30;// 获取验证码的倒计时，单位:秒
    /**
     * One timer thread for the activity's lifetime, shared by every countdown task and cancelled
     * in onDestroy.
     */
    private Timer timer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);// 注册
        // 初始化titleBar
        initTitleBar();
        // 初始化控件
        init();
    }

    /*****
     * 初始化标题
     */
    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        ImageView leftButton = (ImageView) this.findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvProtocol.setOnClickListener(this);
        txtVerifiCode = (TextView) findViewById(R.id.txt_get_verificode);
        txtVerifiCode.setOnClickListener(this);
        checkProcotol = (CheckBox) findViewById(R.id.check_protocol);
        etvPhone = (EditText) findViewById(R.id.etv_phone_register);
        btnNext = (Button) findViewById(R.id.btn_telphone_next);
        btnNext.setOnClickListener(this);
        etvPwd = (EditText) findViewById(R.id.etv_pwd);
        etvConfirmPwd = (EditText) findViewById(R.id.etv_confirm_pwd);
        etvVerifiCode = (EditText) findViewById(R.id.etv_verificode);
    }

    @Override
    public void replaceContentWith(int id, ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    @Override
    public void onClick(View v) {
        String telPhoneStr;
        switch (v.getId()) {
            case R.id.txt_get_verificode:// 获取验证码
                telPhoneStr = etvPhone.getText().toString();
                // Empty input is rejected before the pattern check; for a valid number the
                // countdown starts before the request is sent, so it runs whatever the reply.
                if (!TextUtils.isEmpty(telPhoneStr) && checkPhone(telPhoneStr)) {
                    changeState();
                    sendVerifiyCode(telPhoneStr);
                } else {
                    ToastUtils.show(this, "请输入合法手机号");
                }
                break;
            case R.id.btn_telphone_next:// 注册，输入密码等
                netRegister();
                break;
            case R.id.tv_protocol:// 注册协议
                Intent intent = new Intent(this, ProtocolActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /*********************
     * 校验输入并注册*******
     ********************/
    private void netRegister() {
        String telPhoneStr = etvPhone.getText().toString();
        // 密码
        String pwdStr = etvPwd.getText().toString();
        String confirmPwdStr = etvConfirmPwd.getText().toString();
        String verifiCodeStr = etvVerifiCode.getText().toString();
        // Checks run in the order protocol, code length, password length, confirm length, match;
        // only the first failing one shows a toast, and register is reached only when all pass.
        if (!checkProcotol.isChecked()) { // 勾选
            ToastUtils.show(this, "请同意用户协议");
        } else if (TextUtils.isEmpty(verifiCodeStr)
                || verifiCodeStr.length() < 4) { // 验证码
            ToastUtils.show(this, "验证码不能小于4位");
        } else if (TextUtils.isEmpty(pwdStr) || pwdStr.length() < 6) {// 为空或者小于6位
            ToastUtils.show(this, "密码不能小于6位");
        } else if (TextUtils.isEmpty(confirmPwdStr)
                || confirmPwdStr.length() < 6) {// 判断确认密码
            ToastUtils.show(this, "确认密码不能小于6位");
        } else if (!pwdStr.equals(confirmPwdStr)) {// 确认密码与密码不一致
            ToastUtils.show(this, "两次输入密码不一致");
        } else {
            register(pwdStr, verifiCodeStr, telPhoneStr);
        }
    }

    /**
     * 注册
     */
    private void register(final String pwdStr, final String verifiCodeStr,
                          final String telPhoneStr) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("telephone", telPhoneStr);
        // The password goes out as its MD5 hash, not as typed, under the keys telephone, password
        // and checkCode.
        map.put("password", MD5Util.MD5(pwdStr));
        map.put("checkCode", verifiCodeStr);
        // PreparWork is called on the handler before each request made with it.
        registerHttp.PreparWork();
        LoginAndRegisterBean.getLoginAndRegisterBean(this).register(
                registerHttp, map);
    }

    BaseAsyncHttpResponseHandler registerHttp = new BaseAsyncHttpResponseHandler(
            TAG, this) {

        @Override
        public void failureDo(String response) {
            // The error body is parsed into a flat key-value map and its returnObject value is
            // shown as the message.
            Map<String, String> responMap = JSONUtils
                    .parseKeyAndValueToMap(response);
            ToastUtils.show(RegisterActivity.this,
                    responMap.get("returnObject"));
        }

        @Override
        public void successDo(String response, Map<String, String> responMap) {
            PaserJson<UserModel> pJson = new PaserJson<UserModel>();
            // returnObject holds the user JSON; a null result from parsing is treated as a failed
            // registration.
            UserModel userModel = pJson.getBean(responMap.get("returnObject"),
                    UserModel.class);
            if (userModel == null) {
                Toast.makeText(RegisterActivity.this,
                        getString(R.string.register_error), Toast.LENGTH_SHORT).show();
            } else {
                // 注册成功后记录用户信息、手机号和密码
                AppPreferences.setUser(userModel);
                // The login flag, phone and password hash are stored under the user's id.
                AppPreferences.setLoginSuccess(userModel.getUserId(), true);
                AppPreferences
                        .setPhone(userModel.getUserId(), userModel.getTelephone());
                // The hash is recomputed from the password field's current text with the same MD5
                // used when the request was built.
                AppPreferences.setPwd(userModel.getUserId(), MD5Util.MD5(etvPwd.getText().toString()));
                Toast.makeText(RegisterActivity.this, "注册成功",
                        Toast.LENGTH_SHORT).show();
                // After saving, the user is sent to LoginActivity and this screen is finished, so
                // Back does not return to it.
                Intent intent = new Intent().setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 发送验证码
     *
     * @param telPhoneStr
     */
    private void sendVerifiyCode(String telPhoneStr) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("telephone", telPhoneStr);
        getVerifiCodeHttp.PreparWork();
        LoginAndRegisterBean.getLoginAndRegisterBean(this).getVerifiCode(
                getVerifiCodeHttp, map);
    }

    BaseAsyncHttpResponseHandler getVerifiCodeHttp = new BaseAsyncHttpResponseHandler(
            TAG, this) {

        @Override
        public void failureDo(String response) {
            Map<String, String> responMap = JSONUtils
                    .parseKeyAndValueToMap(response);
            ToastUtils.show(RegisterActivity.this,
                    responMap.get("returnObject"));
        }

        @Override
        public void successDo(String response, Map<String, String> responMap) {
            // A sent code locks the phone field and enables the register button; the countdown's
            // end undoes both.
            etvPhone.setEnabled(false);
            btnNext.setEnabled(true);
        }
    };

    private void changeState() {
        // Cancelling the old task before scheduling a new one keeps two countdowns from writing to
        // the same label.
        if (task != null) {
            task.cancel();
        }
        task = new ITimeTask();
        // First tick after one second, then one tick every second.
        timer.schedule(task, 1000, 1000);
    }

    private class ITimeTask extends TimerTask {
        private int interval = 0;

        public ITimeTask() {
            interval = INTERVAL_TIME;
        }

        @Override
        public void run() {
            // Timer tasks run on the Timer's own thread, so the counter and the views are handled
            // on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Decrements before display, so ticks show 29 down to 0; on the 31st tick,
                    // about 31 seconds after the tap, interval reaches -1 and the controls are
                    // restored.
                    interval--;
                    txtVerifiCode.setText(interval + "秒");
                    txtVerifiCode.setClickable(false);
                    if (interval < 0) {
                        etvPhone.setEnabled(true);
                        txtVerifiCode.setText("获取");
                        txtVerifiCode.setClickable(true);
                        btnNext.setEnabled(false);
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer also discards any countdown task still scheduled on it.
        timer.cancel();
    }

    private boolean checkPhone(String phone){
        // Requires a leading 1, one character from the bracketed class, a digit, then 4 to 8 more
        // digits, so 7 to 11 characters in all; 13812345678 matches.
        String REGEX ="^1[3|4|5|8|7][0-9]\\d{4,8}$";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
}
