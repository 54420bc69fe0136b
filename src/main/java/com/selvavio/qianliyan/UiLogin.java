/*
 * Collects an account and password and sends them, with the device's Android release and model, to
 * the login endpoint. onCreate restores a remembered account from preferences and the password
 * from the launching intent, and reads whether a login has succeeded before. onTaskComplete treats
 * a returned customer with a nickname as logged in. It stores the customer in BaseAuth, writes the
 * account and flags to preferences, starts three background services, and picks the next screen by
 * the secondTime flag and the API level. A customer without a nickname is stored but left logged
 * out, and both fields are cleared.
 */
package com.selvavio.qianliyan;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseService;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Customer;
import com.selvavio.service.LevelService;
import com.selvavio.service.LocationService;
import com.selvavio.service.NoticeServices;
import com.selvavio.util.AppExit;

import java.util.HashMap;

public class UiLogin extends BaseUi {

    private String TAG = "UiLogin";
    private String mToast;
    private EditText mEditAccount;
    private EditText mEditPass;
    private Button loginButton;
    private Button registerButton;
    private String account, password, customerId;
    private String androidVersion, phoneModel;
    /**
     * Replaced in onCreate by the stored value, which defaults to false and is written as true
     * only after a successful login.
     */
    private Boolean secondTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        mEditAccount = (EditText) findViewById(R.id.login_account);
        mEditPass = (EditText) findViewById(R.id.login_pass);
        loginButton = (Button) findViewById(R.id.login_submit);
        registerButton = (Button) findViewById(R.id.register_submit);
        loginButton.setOnClickListener(mOnClickListener);
        registerButton.setOnClickListener(mOnClickListener);
        boolean remember = settings.getBoolean("remember", false);
        if (remember) {
            mEditAccount.setText(settings.getString("account", ""));
            // The password comes from an intent extra, not from preferences, because a successful
            // login removes the stored one.
            mEditPass.setText(getIntent().getStringExtra("password"));
        }
        secondTime = settings.getBoolean("secondTime", false);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_submit:
                    doTaskLogin();
                    break;
                case R.id.register_submit:
                    forward(UiRegister.class);
                    break;
            }
        }
    };

    private void doTaskLogin() {
        androidVersion = android.os.Build.VERSION.RELEASE;
        phoneModel = android.os.Build.MODEL;
        // Both values are trimmed first, so input made only of spaces counts as empty and gets the
        // prompt toast.
        account = mEditAccount.getText().toString().trim();
        password = mEditPass.getText().toString().trim();
        if (account.length() > 0 && password.length() > 0) {
            try {
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("phnumber", account);
                urlParams.put("password", password);
                urlParams.put("version", androidVersion);
                urlParams.put("model", phoneModel);
                doTaskAsync(1001, "/index/login", urlParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mToast = getString(R.string.login_message);
            toast(mToast);
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1001:
                if(message.getCode().equals("10000")) {
                    try {
                        Customer customer = (Customer) message.getResult("Customer");
                        // The customer is stored either way, but only one with a nickname sets the
                        // login flag, and only then does the block below run.
                        if (customer.getNickname() != null) {
                            BaseAuth.setCustomer(customer);
                            BaseAuth.setLogin(true);
                        } else {
                            BaseAuth.setCustomer(customer);
                            BaseAuth.setLogin(false);
                            mEditAccount.setText("");
                            mEditPass.setText("");
                        }
                        if (BaseAuth.isLogin()) {
                            BaseAuth.setGame("1");
                            customerId = customer.getId();
                            SharedPreferences.Editor editors = settings.edit();
                            editors.putBoolean("login", true);
                            editors.putBoolean("remember", true);
                            editors.putBoolean("secondTime", true);
                            editors.putString("account", account);
                            // Removes the password key, so only the account is remembered on disk.
                            editors.remove("password");
                            editors.putString("customerId", customerId);
                            editors.apply();
                            // Services are started after the customer is set in BaseAuth and the
                            // preferences are applied.
                            BaseService.start(this, NoticeServices.class);
                            BaseService.start(this, LocationService.class);
                            BaseService.start(this, LevelService.class);
                            Bundle params = new Bundle();
                            params.putString("fromUi", "0");
                            // With secondTime true: API 23 and up goes to RecordPermission, API 21
                            // or 22 to UiRecordd, API 20 or lower to UiRecord, each with fromUi
                            // "0". With it false: API 23 and up goes to LocationPermission,
                            // otherwise UiVideos, neither with params.
                            if (secondTime) {
                                // KITKAT_WATCH is API 20, so this branch covers API 21 and above.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        this.forward(RecordPermission.class, params);
                                    } else {
                                        this.forward(UiRecordd.class, params);
                                    }
                                } else {
                                    this.forward(UiRecord.class, params);
                                }
                            } else {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    this.forward(LocationPermission.class);
                                } else {
                                    this.forward(UiVideos.class);
                                }
                            }
                        }
                    } catch(Exception e) {
                        // Any exception while handling the reply, such as a failed cast, is only
                        // logged: no toast and no navigation.
                        Log.d(TAG, e.toString());
                    }
                }else {
                    // Any code other than "10000" shows the failure toast and keeps the typed
                    // fields.
                    mToast = getString(R.string.login_fail);
                    toast(mToast);
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back exits the app through AppExit, and the event is still passed to super.
            AppExit.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
