/*
 * Lets a logged-in user change their password. onCreate inflates the layout, then findView wires
 * the submit button and initTitleBar sets up the back button and title. The click handler checks
 * the three fields in a fixed order and calls modifyPwd only when every check passes. modifyPwd
 * sends MD5 hashes of the old and new passwords with the stored user id through UserHttpApi, but
 * only when NetUtils reports a connection. The shared modifyPwdHttpListener handles the reply:
 * success saves the new hash locally and closes the screen, and failure shows the server's message
 * in the hint view.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.peldevo.baseapp.api.UserHttpApi;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;
import com.peldevo.baseapp.utils.NetUtils;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码修改界面
 * 
 * */
public class PasswordModifyActivity extends ABaseActivity {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etReplyPwd;
    private Button btnModify;
    private TextView hint;

    /** 修改密码监听器 */
    BaseAsyncHttpResponseHandler modifyPwdHttpListener = new BaseAsyncHttpResponseHandler(
            "PasswordModifyActivity", this) {

        // Stores the MD5 of the new password under the current user id, so the locally kept hash
        // matches the one the server now holds. The activity then finishes and returns to the
        // previous screen.
        @Override
        public void successDo(String response, Map<String, String> responMap) {
            Log.d("TAG", response);
            AppPreferences.setPwd(AppPreferences.getUser().getUserId(),
                    MD5Util.MD5(etNewPwd.getText().toString()));

            Toast.makeText(PasswordModifyActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();

            finish();
        }

        @Override
        public void failureDo(String response) {
            // The failure body is parsed as flat JSON key/value pairs, and the value under
            // "returnObject" becomes the hint text.
            Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);

            hint.setVisibility(View.VISIBLE);
            hint.setText(responMap.get("returnObject"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);

        findView();
        initTitleBar();
    }

    private void findView() {
        etOldPwd = (EditText) findViewById(R.id.old_pwd);
        etNewPwd = (EditText) findViewById(R.id.new_pwd);
        etReplyPwd = (EditText) findViewById(R.id.new_reply_pwd);
        btnModify = (Button) findViewById(R.id.modify_sure);
        hint = (TextView) findViewById(R.id.hint);

        btnModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. For example, with old
                // "abcdef" and new "" the empty-field message shows and the length and match
                // checks never run.
                if (etOldPwd.getText().toString().equals("")
                        || etNewPwd.getText().toString().equals("")
                        || etReplyPwd.getText().toString().equals("")) {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText("密码为空，请填写");
                    return;
                }

                // Each field must hold at least 6 characters, so a 5-character entry such as
                // "12345" in any box is rejected here.
                if (etOldPwd.getText().toString().length() < 6
                        || etNewPwd.getText().toString().length() < 6
                        || etReplyPwd.getText().toString().length() < 6) {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText("密码小于6位");
                    return;
                }
                // The comparison is exact and does no trimming, so "abcdef " and "abcdef" count as
                // different.
                if (etNewPwd.getText().toString().equals(etReplyPwd.getText().toString())) {
                    modifyPwd();
                } else {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText("输入密码不一致，请重新输入");
                }
            }
        });
    }

    /**
     * 修改登录密码
     */
    public void modifyPwd() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("oldPwd", MD5Util.MD5(etOldPwd.getText().toString().toString().trim()));
        data.put("newPwd", MD5Util.MD5(etNewPwd.getText().toString().toString().trim()));
        data.put("userId", AppPreferences.getUser().getUserId());

        // A result of "NO" means there is no network, so only a toast appears and no request is
        // sent.
        if (NetUtils.getNetConnect(this).equals("NO")) {
            Toast.makeText(this, getResources().getText(R.string.net_err), Toast.LENGTH_SHORT)
                    .show();
        } else {
            UserHttpApi.getInstance(this).modifyPassword(modifyPwdHttpListener, data);
        }
    }

    /**
     * 初始化标题栏信息
     */
    private void initTitleBar() {
        // One local variable is reused for both title-bar buttons. The left one closes the screen,
        // and the right one is set to GONE so it takes no layout space.
        ImageView ImageView = (ImageView) findViewById(R.id.left_btn);
        ImageView.setVisibility(View.VISIBLE);
        ImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("修改密码");

        ImageView = (ImageView) findViewById(R.id.right_btn);
        ImageView.setImageResource(R.drawable.top_commit_but);
        ImageView.setVisibility(View.GONE);
    }

    /**
     * Both fragment-replacement hooks required by ABaseActivity are left empty for this screen.
     */
    @Override
    public void replaceContentWith(ABaseFragment fragment) {
    }

    @Override
    public void replaceContentWith(int id, ABaseFragment fragment) {
    }
}
