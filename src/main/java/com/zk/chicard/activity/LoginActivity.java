/*
 * Runs the login screen. It restores the remembered account, password and checkbox states, checks
 * the phone number and password locally, and then posts the credentials with a device id through a
 * Volley queue. The success listener first stores the remember choices and then parses the JSON
 * reply. On a success code it puts the result in the application object, clears the old cached
 * user info and moves to MainActivity. If the application already reports a logged-in state,
 * onCreate forwards straight to MainActivity. The request queue and progress dialog are created in
 * initData and released in onDestroy, where pending login requests are cancelled by tag.
 */
package com.zk.chicard.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.zk.chicard.R;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.login.LoginReqDto;
import com.zk.chicard.dto.login.LoginResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.utils.DtoUtil;
import com.zk.chicard.utils.ProgressDialogUtils;
import com.zk.chicard.utils.PublicTools;
import com.zk.chicard.utils.RegexUtils;

import java.util.Map;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set on every login request so that onDestroy can cancel all pending ones in one call.
     */
    private static final String LOGIN_REQ_TAG = "LOGIN_REQ_TAG";
    private static final String TAG = LoginActivity.class.getSimpleName();
    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    private ChicardApplication chicardApplication;
    private Button submitBtn;
    private Button registerBtn;
    private EditText account;
    private EditText password;
    private CheckBox remAutoLoginCb;
    private CheckBox remPasswordCb;

    /**
     * Keys in the LOGIN_SHAREDPREFERENCES file. The same names are read in setRememberValues and
     * written in saveRememberValues, saveLoginSuccessResult and onClick.
     */
    public final String IS_REMEMBER_AUTO_LOGIN = "IS_REMEMBER_AUTO_LOGIN"; // 是否记住自动登录
    public final String IS_REMEMBER_PASSWORD = "IS_REMEMBER_PASSWORD"; // 是否记住密码
    public final String REMEMBER_ACCOUNT = "REMEMBER_ACCOUNT"; // 记住的登录账号
    public final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD"; // 记住的登录密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Order matters: the views and the application object must exist before checkLogin and
        // setRememberValues use them.
        initViews();
        initData();
        initListeners();
        // checkLogin may call finish, but onCreate still runs the remaining steps afterwards.
        checkLogin();
        setRememberValues();
        super.initBase(this, "登录");
    }
    
    /**
     * 
     * @description 检测是否已经登录过，如果已经登陆过则直接到主页面
     */
    private void checkLogin(){
        if (chicardApplication.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 
     * @description 读取SharedPreferences中记住的数据，并将它们设置到相关View中
     */
    private void setRememberValues() {
        SharedPreferences sp = getSharedPreferences(Constant.LOGIN_SHAREDPREFERENCES, MODE_PRIVATE);
        String accountText = sp.getString(REMEMBER_ACCOUNT, "");
        account.setText(accountText);
        password.setText(sp.getString(REMEMBER_PASSWORD, ""));
        remPasswordCb.setChecked(sp.getBoolean(IS_REMEMBER_PASSWORD, false));
        remAutoLoginCb.setChecked(sp.getBoolean(IS_REMEMBER_AUTO_LOGIN, false));
        // Puts the cursor after the restored account text; an empty account gives position 0.
        account.setSelection(accountText.length());
    }

    /**
     * 
     * @description 将记住的数据存储到SharedPreferences中
     */
    private void saveRememberValues() {
        SharedPreferences sp = getSharedPreferences(Constant.LOGIN_SHAREDPREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_REMEMBER_AUTO_LOGIN, remAutoLoginCb.isChecked());
        editor.putBoolean(IS_REMEMBER_PASSWORD, remPasswordCb.isChecked());
        editor.putString(REMEMBER_ACCOUNT, account.getText().toString());
        // Stores an empty password when remember-password is unchecked, so the next
        // setRememberValues fills the field with an empty string.
        editor.putString(REMEMBER_PASSWORD, remPasswordCb.isChecked() ? password.getText().toString() : "");
        // commit writes synchronously, so the auto-login flag is stored before
        // saveLoginSuccessResult reads it back.
        editor.commit();
    }

    /**
     * 
     * @description 保存登录返回结果到SharedPreferences中
     */
    private boolean saveLoginSuccessResult(String result) {
        // Starts true, so only a parse exception or a non-success code makes the method return
        // false.
        boolean flag = true;
        SharedPreferences loginSp = getSharedPreferences(Constant.LOGIN_SHAREDPREFERENCES, MODE_PRIVATE);
        BaseResDto<LoginResDto> tmpLoginResDto = null;
        try {
            // The anonymous TypeReference keeps the generic type, so the data is parsed as
            // LoginResDto rather than as a plain map.
            tmpLoginResDto = JSON.parseObject(result, new TypeReference<BaseResDto<LoginResDto>>() {
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            flag = false;
            Toast.makeText(this, "响应的JSON格式不符合要求！", Toast.LENGTH_SHORT).show();
        }
        if (null != tmpLoginResDto) {
            if (tmpLoginResDto.getCode().intValue() == Constant.RESPONSE_CODE_SUCCESS) {
                // Removes cached user details from any earlier account before the new login result
                // is stored.
                CacheManager.deletePersonalUserInfoDto(this);//删除旧的账号信息的缓存
                chicardApplication.setLoginResDto(tmpLoginResDto);
                flag = true;
                Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                flag = false;
                Toast.makeText(this, tmpLoginResDto.getReason(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "登录返回结果解析出来的结果为null");
        }
        // Reads the auto-login flag that saveRememberValues has just committed. The raw JSON is
        // kept in the user preferences file only when auto-login is on and no failure was
        // recorded.
        if (loginSp.getBoolean(IS_REMEMBER_AUTO_LOGIN, false) && flag) {
            SharedPreferences userSp = getSharedPreferences(Constant.USER_SHAREDPREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = userSp.edit();
            editor.putString(Constant.LOGIN_RESULT, result);
            editor.commit();
        }
        return flag;
    }

    private StringRequest loginRequest(final Map<String, String> params) {
        // Shows the dialog while the request is built; both listeners dismiss it when the request
        // ends.
        ProgressDialogUtils.show(progressDialog);
        StringRequest tmpStringRequest = new StringRequest(Request.Method.POST, URLEnum.LOGIN.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Persists the checkbox states and account before the reply is examined,
                        // so they are saved even when the server rejects the login.
                        saveRememberValues();
                        saveLoginSuccessResult(response);
                        ProgressDialogUtils.dismiss(progressDialog);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                        // Network failures are also sent to CrashReport as caught exceptions,
                        // alongside the toast.
                        CrashReport.postCatchedException(error);
                        ProgressDialogUtils.dismiss(progressDialog);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        tmpStringRequest.setTag(LOGIN_REQ_TAG);
        return tmpStringRequest;
    }

    /**校验登录账号*/
    private boolean checkAccount() {
        boolean flag = true;
        String text = account.getText().toString();
        if (text != null) {
            // Validation uses the trimmed text, but onClick sends the untrimmed account text.
            flag = RegexUtils.isPhoneNumber(text.trim());
        }
        if (!flag) {
            Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**校验登录密码*/
    private boolean checkPassword() {
        boolean flag = true;
        String text = password.getText().toString();
        // Length is measured after trimming: "  abc12  " counts as 5 characters and is rejected,
        // while anything from 6 to 18 characters passes.
        if (text == null || text.trim().equals("")) {
            flag = false;
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (text.trim().length() < 6 || text.trim().length() > 18) {
            flag = false;
            Toast.makeText(this, "密码长度不符！", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any login still in flight so its listeners do not run against this activity,
        // then stops the queue created in initData.
        requestQueue.cancelAll(LOGIN_REQ_TAG);
        requestQueue.stop();
        ProgressDialogUtils.dismiss(progressDialog);
    }

    @Override
    protected void initViews() {
        account = (EditText) findViewById(R.id.et_account_input);
        password = (EditText) findViewById(R.id.et_password_input);
        submitBtn = (Button) findViewById(R.id.login_submit_btn);
        remAutoLoginCb = (CheckBox) findViewById(R.id.cb_login_auto);
        remPasswordCb = (CheckBox) findViewById(R.id.cb_login_rem_password);
        registerBtn = (Button) findViewById(R.id.iv_login_register);
    }

    @Override
    protected void initData() {
        chicardApplication = (ChicardApplication) getApplication();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));
        // Not cancelable, so the user cannot close it while the login request is pending.
        progressDialog.setCancelable(false);
        // 创建一个请求队列
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void initListeners() {
        registerBtn.setOnClickListener(this);
        // The checkboxes use click listeners, so their handlers see the state after the click has
        // toggled it.
        remAutoLoginCb.setOnClickListener(this);
        remPasswordCb.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == registerBtn) {
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity.class);
            startActivity(intent);
        } else if (v == remAutoLoginCb) {
            boolean checked = remAutoLoginCb.isChecked();
            // Auto-login implies a remembered password, so checking it also checks
            // remember-password.
            if (checked) {
                remPasswordCb.setChecked(true);
            } else {
                // Unchecking removes only the stored flag; the next successful response rewrites
                // it through saveRememberValues.
                SharedPreferences sp = getSharedPreferences(Constant.LOGIN_SHAREDPREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(IS_REMEMBER_AUTO_LOGIN);
                editor.commit();
            }
        } else if (v == remPasswordCb) {
            boolean checked = remPasswordCb.isChecked();
            // Unchecking remember-password also clears auto-login and deletes the stored password
            // at once. setChecked does not fire the click listener, so the stored auto-login flag
            // stays until saveRememberValues runs.
            if (!checked) {
                remAutoLoginCb.setChecked(false);
                SharedPreferences sp = getSharedPreferences(Constant.LOGIN_SHAREDPREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(REMEMBER_PASSWORD);
                editor.commit();
            }
        } else if (v == submitBtn) {
            // The && short-circuits, so a bad account shows only its own toast and the password is
            // not checked.
            boolean checkFlag = checkAccount() && checkPassword();
            if (checkFlag) {
                LoginReqDto loginReqDto = new LoginReqDto();
                loginReqDto.setPhoneNumber(account.getText().toString());
                loginReqDto.setPassword(password.getText().toString());
                loginReqDto.setDeviceId(PublicTools.getDeviceId(this));
                // DtoUtil turns the DTO into the string map that getParams later returns as the
                // POST body.
                Map<String, String> params = DtoUtil.getPostParams(loginReqDto);
                requestQueue.add(loginRequest(params));
            }
        }

    }
}
