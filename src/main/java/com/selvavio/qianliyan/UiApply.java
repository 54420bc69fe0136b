/*
 * Lets the user apply for a new board: a terms layout is swapped for an input form once the user
 * agrees, and the form's name and description are validated and submitted as asynchronous task
 * 1033. The result arrives in onTaskComplete, which shows a success or failure toast and moves to
 * UiGlobe on success. Pressing Back also moves to UiGlobe.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;

import java.util.HashMap;

// 板块申请
public class UiApply extends BaseUiAuth {
	
	// 布局
	private LinearLayout clauseLayout;				// 条款布局
	private LinearLayout applyLayout;				// 申请布局
	
	// 窗口
	private Button agreeButton;						// 我同意按钮
	private Button applyButton;						// 申请按钮
	private Button resetButton;						// 重置按钮

	private EditText mEdName;						// 名称
	private EditText mEdContent;					// 简介
	
	/**
	 * Last values read from the form; the content is trimmed, the name is not.
	 */
	private String mName;							// 名称
	private String mContent;						// 内容
	
	private String mToast;							// Toast提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_apply);
		
		// 布局
		clauseLayout = (LinearLayout) findViewById(R.id.clause);
		applyLayout = (LinearLayout) findViewById(R.id.apply);
		
		// 窗口
		mEdName = (EditText) findViewById(R.id.name);
		mEdContent = (EditText) findViewById(R.id.content);
		
		agreeButton = (Button) findViewById(R.id.agree);
		applyButton = (Button) findViewById(R.id.shenqing);
		resetButton = (Button) findViewById(R.id.chongzhi);
		
		// All three buttons share one listener that dispatches on the view id.
		agreeButton.setOnClickListener(mOnClickListener);
		applyButton.setOnClickListener(mOnClickListener);
		resetButton.setOnClickListener(mOnClickListener);
	}
	
	// 事件监听
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 窗口事件
			switch (v.getId()) {
			case R.id.agree:					// 我同意
				agreeButtonAction();
				break;
			case R.id.shenqing:					// 申请
				applyButtonAction();
				break;
			case R.id.chongzhi:					// 重置
				resetButtonAction();
				break;
			default:
				break;

			}
		}
	};

	/*******************************************************事件动作*******************************************************/

	// 我同意按钮事件
	private void agreeButtonAction(){
		
		// 切换布局
		clauseLayout.setVisibility(View.GONE);
		// This switch is one-way; nothing here shows the terms again.
		applyLayout.setVisibility(View.VISIBLE);
	}
	
	// 申请按钮事件
	private void applyButtonAction(){
		
		// 获取输入值
		mName = mEdName.getText().toString();
		// Only the description is trimmed, so spaces around the name are kept, counted and sent.
		mContent = mEdContent.getText().toString().trim();

		// 校验输入值
		if (getLength(mName)>0 && getLength(mName)<10 &&
				getLength(mContent)>0 && getLength(mContent)<300) {
			// 构建上传参数
			HashMap<String, String> urlParams = new HashMap<String, String>();
			// Reached only when the name length, as measured by getLength, is 1 to 9 and the
			// content length 1 to 299; e.g. a name of length 10 with valid content fails here, and
			// since neither field is empty, the too-long toast is shown.
			urlParams.put("name", mName);
			urlParams.put("content", mContent);
			// 提交任务
			doTaskAsync(1033, "/columns/columnsCreate", urlParams);

		}else if(getLength(mName) == 0 || getLength(mContent) == 0){
			// An empty field is reported before any length limit is considered.
			mToast = getString(R.string.apply_null);
			toast(mToast);
		}else{
            mToast = getString(R.string.apply_full);
            toast(mToast);
        }
	}
	
	// 重置按钮事件
	private void resetButtonAction(){
		
		// Clears only the inputs; mName and mContent keep their last read values.
		mEdName.setText("");
		mEdContent.setText("");
	}
		
	/*******************************************************任务回调*******************************************************/

	// 异步任务回调
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		
		// The base class sees the message first; only task 1033 is handled here.
		super.onTaskComplete(taskId, message);

		switch (taskId) {

			case 1033:									// 板块申请

				// Success is signalled by the code string 10000; any other code shows the failure
				// toast and leaves the form as filled in.
				if (message.getCode().equals("10000")) {	// 申请成功
					mToast = getString(R.string.apply_success);
					toast(mToast);
					forward(UiGlobe.class);
				}else{
					mToast = getString(R.string.apply_fail);
					toast(mToast);
				}

			break;
		}
	}
			
	/*******************************************************返回事件*******************************************************/
	
	// 网络请求错误
	@Override
	public void onNetworkError(int taskId) {
				
		super.onNetworkError(taskId);
	}	
	
	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first press of a held Back key forwards to UiGlobe; the event is still passed
		// to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			
			forward(UiGlobe.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
