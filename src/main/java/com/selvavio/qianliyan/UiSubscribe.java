/*
 * Shows the user's subscription and play counts and a paged list of subscribed customers, and
 * opens a customer's page when a row is tapped. onStart sends two requests: 1038 for the counts
 * shown in two text views, and 1042 for page 1 of the list. The xia_ye button fetches later pages.
 * Each 1042 reply is merged into subscribeList, which backs the ListView, and pageId decides
 * whether the list is replaced or extended. onPause copies the list into initList and onResume
 * restores it until the page-1 reply replaces it.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.list.SubscribeList;
import com.selvavio.model.Columns;
import com.selvavio.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;

public class UiSubscribe extends BaseUiAuth {

	private ListView mListView;
	private LinearLayout logLayout;
	/**
	 * Filled from the 1038 reply with the fan count and the play count.
	 */
	private TextView subscribeText, playText;
	private Button nextButton;
	/**
	 * Page last requested. It is 1 on each start and rises with each "next" tap.
	 */
	private Integer pageId = 1;
	private String searchPage;
	private String showContent;
	private String mToast;
	private String TAG = "UiSubscribe";
	private String userId;
	private String userName;
	private SubscribeList subscribeListAdapter;
	private ArrayList<Customer> subscribeList = new ArrayList<Customer>();
	private ArrayList<Customer> initList = new ArrayList<Customer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_subscribe);
		
		mListView = (ListView) findViewById(R.id.list_view);
		logLayout = (LinearLayout) findViewById(R.id.log);
		subscribeText = (TextView) findViewById(R.id.subscribe);
		playText = (TextView) findViewById(R.id.play);
		nextButton = (Button) findViewById(R.id.xia_ye);
		nextButton.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Each reply is handled in its own branch of onTaskComplete by task id.
		doTaskAsync(1038, "/columns/myColumns");
		pageId = 1;
		final HashMap<String, String> sParams = new HashMap<String, String>();
		sParams.put("pageId", "1");
		doTaskAsync(1042, "/subscribe/subscribeList", sParams);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// A copy is taken so that clearing subscribeList on resume leaves the snapshot whole.
		initList = new ArrayList<Customer>(subscribeList);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		if (subscribeList != null) {
			subscribeList.clear();
			// The saved rows go back into the live list, so paging and taps go on from them.
			subscribeList.addAll(initList);
		}
		// The second call, on initList, leaves the adapter and tap handler bound to that list.
		updateSubscribeList(subscribeList);
		updateSubscribeList(initList);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.xia_ye:
				nextButtonAction();
				break;
			}
		}
	};
	
	private void nextButtonAction() {
		
		// e.g. from page 1, "2" is sent, and the reply handler sees pageId 2, so it appends
		// instead of clearing.
		pageId += 1;
		final HashMap<String, String> sParams = new HashMap<String, String>();
		sParams.put("pageId", Integer.toString(pageId));
		doTaskAsync(1042, "/subscribe/subscribeList", sParams);
	}
	
	private void subscribeListShow(ArrayList<Customer> getSubscribeList) {
		
		// Customers already present by contains are skipped, so repeated pages add no duplicates.
		for (int i = 0; i < getSubscribeList.size(); i ++) {
			Customer addSubscribe = getSubscribeList.get(i);
			if (!subscribeList.contains(addSubscribe)) {
				subscribeList.add(addSubscribe);
			}
		}
		subscribeListAdapter = new SubscribeList(UiSubscribe.this, subscribeList);
		mListView.setAdapter(subscribeListAdapter);
		if (subscribeList.size() > 10) {
			subscribeListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(subscribeList.size() - 1);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// pos indexes subscribeList, the list the adapter above was built on.
				userId = subscribeList.get(pos).getId();
				userName = subscribeList.get(pos).getNickname();
				Bundle params = new Bundle();
				// Only this tap path adds fromUi; the handler set in updateSubscribeList sends
				// just userId and userName.
				params.putString("fromUi", "19");
				params.putString("userId", userId);
				params.putString("userName", userName);
				forward(UiPerson.class, params);
			}
		});
	}
	
	private void updateSubscribeList(final ArrayList<Customer> list) {
		
		subscribeListAdapter = new SubscribeList(UiSubscribe.this, list);
		mListView.setAdapter(subscribeListAdapter);
		if (list.size() > 10) {
			subscribeListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(list.size() - 1);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				userId = list.get(pos).getId();
				userName = list.get(pos).getNickname();
				Bundle params = new Bundle();
				params.putString("userId", userId);
				params.putString("userName", userName);
				forward(UiPerson.class, params);
			}
		});
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1038:
			if (message.getCode().equals("10000")) {
				try {
					// The counts are shown with their labels; a failure here is only logged and
					// leaves the text views as they were.
					Columns columnData = (Columns) message.getResult("Columns");
					showContent = "订阅：" + columnData.getFanscount();
					subscribeText.setText(showContent);
					showContent = "播放：" + columnData.getPlaycount();
					playText.setText(showContent);
				} 
				catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			else {
				// A failed count request shows a toast and leaves both text views unchanged.
				mToast = getString(R.string.subscribe_ex);
				toast(mToast);
			}
			break;
		case 1042:
			// Page 1 (again after a start) replaces the rows that onResume restored.
			if (pageId == 1) subscribeList.clear();
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Customer> getSubscribeList = (ArrayList<Customer>) message.getResultList("Customer");
					if (pageId == 1) {
						logLayout.setVisibility(View.GONE);
					}
					// Fewer than 10 customers hides "next", e.g. 4 hide it and 10 show it.
					if (getSubscribeList.size() < 10) {
						nextButton.setVisibility(View.GONE);
					}
					else {
						nextButton.setVisibility(View.VISIBLE);
					}
					subscribeListShow(getSubscribeList);
				} 
				catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			else {
				// A failed later page keeps the loaded rows and only hides "next"; a failed page 1
				// shows the cleared list and logLayout.
				if (pageId > 1) {
					nextButton.setVisibility(View.GONE);
				}
				else {
					subscribeListShow(subscribeList);
					nextButton.setVisibility(View.GONE);
					logLayout.setVisibility(View.VISIBLE);
				}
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
		
		// Only the first press of back forwards to UiGlobe; the key still reaches the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			forward(UiGlobe.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
