/*
 * Registration screen that collects an account, a password typed twice and a nickname, checks them
 * on the device, then talks to the server in two chained steps. Task 1003 asks whether the account
 * already exists. Its reply in onTaskComplete starts task 1055, which creates the account, so
 * creation never runs before the check. On success the account is saved to preferences and the
 * password reaches the login screen only through a bundle.
 */
package com.selvavio.qianliyan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUi;

import java.util.HashMap;

/**
 * Description: 注册界面
 * 输入账号和密码、昵称信息。
 */
public class UiRegister extends BaseUi {

	private EditText mEdAccount, mEdPasswda, mEdPasswdb, mEdNickname;
	private Button resetButton, registerButton;
	/**
	 * Filled at click time in registerButtonAction and read again in onTaskComplete, so the
	 * requests send the values that passed validation even if the boxes are edited while the
	 * requests run.
	 */
	private String mAccount,  mPasswda, mPasswdb, mNickname, mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_register);
		// 切换软键盘的显示状态
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		mEdAccount = (EditText) findViewById(R.id.register_account); // 获取输入框对象
		mEdPasswda = (EditText) findViewById(R.id.register_passa);
		mEdPasswdb = (EditText) findViewById(R.id.register_passb);
		mEdNickname = (EditText) findViewById(R.id.register_nickname);

		resetButton = (Button) findViewById(R.id.reset);
		registerButton = (Button) findViewById(R.id.register);
		resetButton.setOnClickListener(mOnClickListener);
		registerButton.setOnClickListener(mOnClickListener);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.reset:
					resetButtonAction();
					break;
				case R.id.register:
					registerButtonAction();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Checks run in a fixed order, and each failure shows one toast and stops: an empty field,
	 * then a password mismatch, then a password that is too short, then a bad account format.
	 */
	private void registerButtonAction(){
		// The account and nickname are not trimmed, so an entry of only spaces counts as filled;
		// the two passwords are trimmed before both the emptiness check and the match check.
		mAccount = mEdAccount.getText().toString();
		mPasswda = mEdPasswda.getText().toString().trim();
		mPasswdb = mEdPasswdb.getText().toString().trim();
		mNickname = mEdNickname.getText().toString();
		//注册校验
		if (mAccount.length() > 0 && mPasswda.length() > 0 && mPasswdb.length() > 0 && mNickname.length() > 0) {
			if (mPasswdb.equals(mPasswda)) {
				// The password must have at least 6 characters after trimming; for example "abc12"
				// has length 5 and gets register_simple.
				if(mPasswda.length() > 5){
					if(isEmail(mAccount) || isPhoneNumber(mAccount)){
						//先检查账号是否已存在
						HashMap<String, String> urlParams = new HashMap<String, String>();
						urlParams.put("phnumber", mAccount);
						// The reply is handled in onTaskComplete under the same id, 1003.
						doTaskAsync(1003, "/index/numberExist", urlParams);
					}else {
						mToast = getString(R.string.register_wrong);
						toast(mToast);
					}
				}else {
					mToast = getString(R.string.register_simple);
					toast(mToast);
				}
			}else {
				mToast = getString(R.string.register_message);
				toast(mToast);
			}
		}else {
			mToast = getString(R.string.register_null);
			toast(mToast);
		}
	}
	/**
	 * Clears only the four boxes; the fields from an earlier attempt stay until the next register
	 * click.
	 */
	private void resetButtonAction(){
		mEdAccount.setText("");
		mEdPasswda.setText("");
		mEdPasswdb.setText("");
		mEdNickname.setText("");
	}

	/**
	 * Code "10000" means the request succeeded, which for 1003 means the account was found and
	 * registration stops; any other 1003 code is taken as a free account and leads to creation.
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1003: {
				if (message.getCode().equals("10000")) {
					mToast = getString(R.string.register_existed);
					toast(mToast);
				} else {
					// 执行注册
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("phnumber", mAccount);
					urlParams.put("password", mPasswda);
					urlParams.put("nickname", mNickname);
					doTaskAsync(1055, "/customer/customerCreate", urlParams);
				}
				break;
			}
			case 1055:
				if (message.getCode().equals("10000")) {
					mToast = getString(R.string.register_success);
					toast(mToast);
					// 注册成功后保存账号，密码不存储，只交给登录界面填入
					SharedPreferences.Editor editor = settings.edit();
					// Writes into the inherited settings preferences: remember is set and the
					// account stored, while any password saved earlier is removed.
					editor.putBoolean("remember", true);
					editor.putString("account", mAccount);
					editor.remove("password");
					editor.apply();
					Bundle params = new Bundle();
					params.putString("password", mPasswda);
					forward(UiLogin.class, params);
				} else {
					mToast = getString(R.string.register_fail);
					toast(mToast);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onNetworkError(int taskid){
		super.onNetworkError(taskid);
	}
	/**
	 * The first press of back closes this screen and opens the login screen before the default
	 * back handling also runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			forward(UiLogin.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
