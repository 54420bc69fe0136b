/*
 * Walks the user through seven instruction steps. Each setup button shows its step's text as a
 * toast and sets the shared ImageButton's background to that step's picture, so the image always
 * matches the last button pressed. The back key forwards to UiVideos.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.selvavio.base.BaseUi;

public class UiQuanxian extends BaseUi {
	private Button sButton1,sButton2,sButton3,sButton4,sButton5,sButton6,sButton7;
	private String mToast;
	/**
	 * The one image view all seven steps draw into; it has no click listener, so it only displays.
	 */
	private ImageButton showStep;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_quanxian);
	
		sButton1 = (Button) findViewById(R.id.setup1);
		sButton2 = (Button) findViewById(R.id.setup2);
		sButton3 = (Button) findViewById(R.id.setup3);
		sButton4 = (Button) findViewById(R.id.setup4);
		sButton5 = (Button) findViewById(R.id.setup5);
		sButton6 = (Button) findViewById(R.id.setup6);
	    sButton7 = (Button) findViewById(R.id.setup7);
	    showStep = (ImageButton) findViewById(R.id.quanxian);
	    
		sButton1.setOnClickListener(mOnClickListener);
		sButton2.setOnClickListener(mOnClickListener);
		sButton3.setOnClickListener(mOnClickListener);
		sButton4.setOnClickListener(mOnClickListener);
		sButton5.setOnClickListener(mOnClickListener);
		sButton6.setOnClickListener(mOnClickListener);
		sButton7.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * One listener serves all seven buttons, each mapped to its own string and drawable; ids it
	 * does not know fall through and change nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.setup1:
				mToast = getString(R.string.quanxian_setup1);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s1);
				break;
			case R.id.setup2:
				mToast = getString(R.string.quanxian_setup2);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s2);
				break;
			case R.id.setup3:
				mToast = getString(R.string.quanxian_setup3);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s3);
				break;
			case R.id.setup4:
				mToast = getString(R.string.quanxian_setup4);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s4);
				break;
			case R.id.setup5:
				mToast = getString(R.string.quanxian_setup5);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s5);
				break;
			case R.id.setup6:
				mToast = getString(R.string.quanxian_setup6);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s6);
				break;
			case R.id.setup7:
				mToast = getString(R.string.quanxian_setup7);
				toast(mToast);
				showStep.setBackgroundResource(R.drawable.s7);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first back press is handled, since repeats are skipped; super then still runs
		// its default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			forward(UiVideos.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
