/*
 * Lets the customer pick a face image. A grid shows every drawable in C.resourceNames, and tapping
 * one sends its grid position as faceId in a 1070 request. On success the screen forwards to
 * UiMine and finishes; UiMine's onStart then reloads the face, mapping the stored id back to the
 * same array index. On failure it stays open with a toast.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.list.GridImageList;

import java.util.HashMap;

public class UiMood extends BaseUiAuth {
	private String mToast;
	private GridView faceGridView = null;
	private GridImageList imageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_mood);
		//脸谱网格
		this.imageAdapter = new GridImageList(this, C.resourceNames);
		this.faceGridView = (GridView) this.findViewById(R.id.mood_grid);
		this.faceGridView.setAdapter(imageAdapter);
		this.faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
								doSetFace(position);
							}
						});
	}
	
	private void doSetFace(final Integer p){
		// The position goes out as a decimal string; for example, the third cell becomes "2".
		String imagePosition = Integer.toString(p);
		HashMap<String, String>faceParams = new HashMap<String, String>();
		faceParams.put("faceId",imagePosition);
		this.doTaskAsync(1070, "/face/faceCreate", faceParams);
	}


	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId){
			case 1070:{
				if (message.getCode().equals("10000")){
					mToast = getString(R.string.mood_success);
					this.toast(mToast);
					forward(UiMine.class);
					doFinish();
				}else{
					mToast = getString(R.string.mood_fail);
					this.toast(mToast);
				}
			}break;
			default:break;
		}
	}
	
	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens UiMine, and super still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			forward(UiMine.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	


}
