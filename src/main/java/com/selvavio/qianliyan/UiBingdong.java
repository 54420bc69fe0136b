/*
 * Shows a paged list of freeze records fetched from two server lists and lets the signed-in user
 * act on the person in a tapped row. The two tab buttons set iFrozen, reset pageId to 1 and
 * request /frozen/bingList (task 1083) or /frozen/jieList (task 1084). The Next button asks for
 * the following page of whichever list iFrozen selects. Every request goes out through
 * doTaskAsync, and its reply comes back to onTaskComplete keyed by the task id, which fills
 * frozenList, the balance text and the flags that the thaw and steal buttons check.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.selvavio.base.C;
import com.selvavio.list.FrozenList;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Frozen;

import java.util.ArrayList;
import java.util.HashMap;

public class UiBingdong extends BaseUiAuth {
	//日志标签
	private String TAG = "UiBingdon";
	//列表数据的容器
	private ListView mListView;
	//布局
	private LinearLayout interactLayout;
	/**
	 * Rebuilt as a new instance on every list display, so the list view holds the most recently
	 * created one.
	 */
	private FrozenList frozenListAdapter;
	//按钮
	private Button frozenButton;
	private Button historyButton;
	private Button nextButton;
	private Button updateButton;
	private Button faceView;
	private Button personButton;
	private Button thawButton;
	private Button stealButton;
	private Button game1Button;
	private Button game2Button;

	private TextView yueText;
	private String userId;//当前操作好友的id
	private String userName;//当前操作好友的昵称
	private String customerId; //当前用户id
	private String frozens;//被冰封情况
	private String levels;//冰封等级
	private String integrations;//金币值
	//变量
	private Integer pageId = 1;
	/**
	 * Index of the last tapped row. The item listener compares it with a new tap to toggle the
	 * panel, and the thaw dialog reads the record at this index of frozenList. Both tab actions
	 * reset it to 0.
	 */
	private Integer position = 0;
	private Integer faceId = 0;//表情ID
	private Integer frozen = 0;//被冻结情况
	private Integer stealTimes = 0;//偷币次数
	private Integer integration = 0;//金币值
	//标识
	private Boolean show = false;
	/**
	 * True while the shown list comes from /frozen/bingList; it picks the endpoint for Next and
	 * whether a row tap offers thaw or steal.
	 */
	private Boolean iFrozen = false;
	private Boolean isFriend= false;
	private Boolean beFrozen = false;//对方被冻结的情况
	/**
	 * If the balance reply fails or its fields do not parse, this stays set, and a later
	 * successful balance reply from any trigger shows the done toast.
	 */
	private Boolean iUpdate = false;
	//数据容器
	private ArrayList<Frozen> frozenList = new ArrayList<Frozen>();
	/**
	 * Snapshot taken in onPause; onResume copies it back into frozenList and then binds the list
	 * view to this snapshot itself.
	 */
	private ArrayList<Frozen> initList = new ArrayList<Frozen>();
	private String mToast;

	/**
	 * Looks up the controls and routes the clicks of every button except the face button to the
	 * one shared listener. The action panel and both game buttons start hidden until a row tap or
	 * an empty first page shows them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bingdong);
		//获取控件
		yueText = (TextView) findViewById(R.id.yue);
		mListView = (ListView) findViewById(R.id.list_view);
		frozenButton = (Button) findViewById(R.id.gong_ji);
		historyButton = (Button) findViewById(R.id.ji_lu);
		nextButton = (Button) findViewById(R.id.xia_ye);
		updateButton = (Button) findViewById(R.id.shua_xin);
		faceView = (Button) findViewById(R.id.lian_pu);
		personButton = (Button) findViewById(R.id.kong_jian);
		thawButton = (Button) findViewById(R.id.jie_dong);
		stealButton = (Button) findViewById(R.id.dao_bi);
		interactLayout = (LinearLayout) findViewById(R.id.interact);
		game1Button = (Button) findViewById(R.id.bing_you);
		game2Button = (Button) findViewById(R.id.dao_you);
		//注册按钮监听器
		frozenButton.setOnClickListener(mOnClickListener);
		historyButton.setOnClickListener(mOnClickListener);
		nextButton.setOnClickListener(mOnClickListener);
		updateButton.setOnClickListener(mOnClickListener);
		personButton.setOnClickListener(mOnClickListener);
		thawButton.setOnClickListener(mOnClickListener);
		stealButton.setOnClickListener(mOnClickListener);
		game1Button.setOnClickListener(mOnClickListener);
		game2Button.setOnClickListener(mOnClickListener);
		interactLayout.setVisibility(View.GONE);
		game1Button.setVisibility(View.GONE);
		game2Button.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The balance request goes first; its reply sets integration, frozen and stealTimes, which
		// the thaw and steal checks read.
		customerId = customer.getId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		doTaskAsync(1056, "/customer/customerView", params);
		// Every start shows the thaw list from page 1, as the history tab does, with the panel
		// closed.
		pageId = 1;
		iFrozen = false;
		interactLayout.setVisibility(View.GONE);
		show = false;
		frozenButton.setTextColor(getResources().getColor(R.color.black));
		historyButton.setTextColor(getResources().getColor(R.color.gray));
		HashMap<String, String> bParams = new HashMap<String, String>();
		bParams.put("pageId", "1");
		doTaskAsync(1084, "/frozen/jieList", bParams);
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Keeps a copy of the rows shown, so the clear in onResume does not empty it.
		initList = new ArrayList<Frozen>(frozenList);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list is refilled from the copy; after a start, the page-1 reply replaces it.
		if (frozenList != null) {
			frozenList.clear();
			// The saved rows go back into the live list, so paging and taps go on from them.
			frozenList.addAll(initList);
		}
		// The adapter is built twice over the same rows; the second call leaves the list view and
		// its item listener bound to initList, so taps read rows from the snapshot.
		updateFrozenList(frozenList);
		updateFrozenList(initList);
	}
	//按钮监听器
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dao_bi:
				stealButtonAction();
				break;
			case R.id.jie_dong:
				thawButtonAction();
				break;
			case R.id.gong_ji:
				frozenButtonAction();
				break;
			case R.id.ji_lu:
				historyButtonAction();
				break;
			case R.id.kong_jian:
				personButtonAction();
				break;
			case R.id.xia_ye:
				nextButtonAction();
				break;
			case R.id.shua_xin:
				updateButtonAction();
				break;
			case R.id.dao_you:
			    gameStealAction();
				break;
			case R.id.bing_you:
				gameFrozenAction();
				break;
			}

		}
	};
	//玩找好友盗取金币的游戏动作
	private void gameStealAction(){

		// Both game actions only toast a hint and open UiSearch; they differ only in the message
		// string.
		mToast = getString(R.string.bingdong_daoyou);
		toast(mToast);
		forward(UiSearch.class);

	}
	//玩找好友冻结金币的游戏动作
	private void gameFrozenAction(){

		mToast = getString(R.string.bingdong_bingyou);
		toast(mToast);
		forward(UiSearch.class);

	}
	//点击空间按钮动作
	private void personButtonAction() {
		// fromUi carries the fixed value 16 to UiPerson along with the id and nickname of the user
		// in the last tapped row.
		Bundle params = new Bundle();
		params.putString("fromUi", "16");
		params.putString("userId", userId);
		params.putString("userName", userName);
		forward(UiPerson.class, params);
	}

	//点击解冻按钮动作
	private void thawButtonAction() {
		// Thaw needs more than 4 coins by the last balance reply: integration 5 opens the confirm
		// dialog, while 4 only shows a toast.
		if (integration > 4) {
			thawAlertDialog();
		}else{
			mToast = getString(R.string.bingdong_little);
			toast(mToast);
		}
	}

	//点击盗币按钮动作
	private void stealButtonAction() {
		// Checks run in order: the user's own frozen count, the remaining steal count, then the
		// friend and already-frozen flags for the tapped user. Only frozen 0, stealTimes above 0
		// and both flags false send /coins/touBi for userId; e.g. frozen 0, stealTimes 2, isFriend
		// false, beFrozen false sends the request.
		if (frozen > 0) {
			mToast = getString(R.string.bingdong_xianjie);
			toast(mToast);
		} else if(stealTimes > 0){
			if (isFriend) {
				mToast = userName + "已是你的好友，无法盗取金币";
				toast(mToast);
			}else if (beFrozen) {
				mToast = userName + "已被你冰封，你无法再盗取他的金币";
				toast(mToast);
			}else{
			//开始盗取好友金币
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("customerId", userId);
			doTaskAsync(1086, "/coins/touBi", params);}
		}else{
			mToast = getString(R.string.bingdong_buchong);
			toast(mToast);
		}
	}

	// 点击冰封按钮事件
	private void frozenButtonAction() {
		// Switches to the freeze list: it resets paging and the tapped row, hides the panel and
		// game buttons, swaps the tab colours, empties frozenList, then requests the balance and
		// page 1. The clear matters because the 1083 reply only appends rows it does not already
		// hold.
		pageId = 1;
		position = 0;
		iFrozen = true;
		interactLayout.setVisibility(View.GONE);
		show = false;
		game1Button.setVisibility(View.GONE);
        game2Button.setVisibility(View.GONE);
		frozenButton.setTextColor(getResources().getColor(R.color.gray));
		historyButton.setTextColor(getResources().getColor(R.color.black));

		if (frozenList != null) {
			frozenList.clear();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		doTaskAsync(1056, "/customer/customerView", params);
		HashMap<String, String> bParams = new HashMap<String, String>();
		bParams.put("pageId", "1");
		doTaskAsync(1083, "/frozen/bingList", bParams);
	}

	// 点击解封按钮事件
	private void historyButtonAction() {
		// Same reset as the freeze tab but for the thaw list; the 1084 reply also clears
		// frozenList on page 1, so rows from the other tab do not mix in.
		pageId = 1;
		position = 0;
		iFrozen = false;
		interactLayout.setVisibility(View.GONE);
		show = false;
		game1Button.setVisibility(View.GONE);
        game2Button.setVisibility(View.GONE);
		frozenButton.setTextColor(getResources().getColor(R.color.black));
		historyButton.setTextColor(getResources().getColor(R.color.gray));

		if (frozenList != null) {
			frozenList.clear();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		doTaskAsync(1056, "/customer/customerView", params);
		HashMap<String, String> bParams = new HashMap<String, String>();
		bParams.put("pageId", "1");
		doTaskAsync(1084, "/frozen/jieList", bParams);
	}

	// 点击下页按钮事件
	private void nextButtonAction() {
		// pageId grows before the request, so from page 1 this asks for page 2. It is not lowered
		// here, and a failed reply on a later page only hides Next.
		pageId = pageId + 1;
		if (iFrozen) {
			HashMap<String, String> bParams = new HashMap<String, String>();
			bParams.put("pageId", Integer.toString(pageId));
			doTaskAsync(1083, "/frozen/bingList", bParams);
			
		}else {
			HashMap<String, String> bParams = new HashMap<String, String>();
			bParams.put("pageId", Integer.toString(pageId));
			doTaskAsync(1084, "/frozen/jieList", bParams);
		}

	}

	// 点击刷新按钮事件
	private void updateButtonAction() {
		// Only the balance is reloaded; the list stays as it is.
		iUpdate = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		doTaskAsync(1056, "/customer/customerView", params);
	}


	// 展示冰封和解封的列表
	private void frozenListShow(ArrayList<Frozen> list) {
		// Appends each incoming record that frozenList does not already contain, as contains
		// judges it, then binds a new adapter over frozenList. With more than 10 rows it scrolls
		// to the last one: a first page of 10 plus a second of 10 gives 20 rows and scrolls to
		// index 19.
		for (int i = 0; i < list.size(); i++) {
			Frozen addFrozen = list.get(i);
			if (!frozenList.contains(addFrozen)) {
				frozenList.add(addFrozen);
			}
		}
		frozenListAdapter = new FrozenList(UiBingdong.this, frozenList);
		mListView.setAdapter(frozenListAdapter);
		if (frozenList.size() > 10) {
			frozenListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(frozenList.size() - 1);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// userId must be set before changeButtonVisible, which sends it to
				// /frozen/frozenExist on the thaw-list tab.
				userId = frozenList.get(pos).getTofrozen();
				// Tapping the same row again toggles the panel. Tapping another row keeps it open,
				// switches the target user and checks that user again.
				if (position == pos) {
					if (show) {
						show = false;
						interactLayout.setVisibility(View.GONE);
					}else {
						show = true;
						interactLayout.setVisibility(View.VISIBLE);
						changeButtonVisible(iFrozen);
					}
				}else {
					if (!show) {
						show = true;
						interactLayout.setVisibility(View.VISIBLE);
					}
					changeButtonVisible(iFrozen);
				}
				// position and userName change after the toggle check, so the check compares with
				// the previous tap. With position 0 and the panel shut, tapping row 0 opens it,
				// tapping row 0 again shuts it, and tapping row 2 keeps it open and sets position
				// to 2.
				position = pos;
				userName = frozenList.get(pos).getNickname();
				// Friend and face replies arrive later through onTaskComplete; until then isFriend
				// and beFrozen keep the values the previous replies set.
				HashMap<String, String> frParams = new HashMap<String, String>();
				frParams.put("customerId", userId);
				doTaskAsync(1047, "/chat/isFriend", frParams);
				HashMap<String, String> faceParams = new HashMap<String, String>();
				faceParams.put("customerId", userId);
				doTaskAsync(1071, "/face/faceView", faceParams);
			}
		});
	}
	
	/**
	 * Binds the given list as is, without merging into frozenList, and installs an item listener
	 * that reads rows from that same list. The panel toggle and look-ups match frozenListShow.
	 */
	private void updateFrozenList(final ArrayList<Frozen> list){
		frozenListAdapter = new FrozenList(UiBingdong.this, list);
		mListView.setAdapter(frozenListAdapter);
		if (list.size() > 10) {
			frozenListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(list.size() - 1);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
			 userId = list.get(pos).getTofrozen();
			 if (position == pos) {
				if (show) {
					show = false;
					interactLayout.setVisibility(View.GONE);
				}else {
					show = true;
					interactLayout.setVisibility(View.VISIBLE);
					changeButtonVisible(iFrozen);
				}
			 }else {
				if (!show) {
					show = true;
					interactLayout.setVisibility(View.VISIBLE);
				}
				changeButtonVisible(iFrozen);
			 }
			 position = pos;
			 userName = list.get(pos).getNickname();
			 HashMap<String, String> frParams = new HashMap<String, String>();
			 frParams.put("customerId", userId);
			 doTaskAsync(1047, "/chat/isFriend", frParams);
			 HashMap<String, String> faceParams = new HashMap<String, String>();
			 faceParams.put("customerId", userId);
			 doTaskAsync(1071, "/face/faceView", faceParams);
			}
		});
	}

	// 动态改变解冻和盗币按钮的显示
	private void changeButtonVisible(final Boolean frozenTab) {
		// On the freeze-list tab only thaw is shown. On the thaw-list tab steal is shown and
		// /frozen/frozenExist is asked about userId, whose reply (task 1085) sets beFrozen for the
		// steal check.
		if (frozenTab) {
			thawButton.setVisibility(View.VISIBLE);
			stealButton.setVisibility(View.GONE);
		} else {
			thawButton.setVisibility(View.GONE);
			stealButton.setVisibility(View.VISIBLE);
			HashMap<String, String> frParams = new HashMap<String, String>();
			frParams.put("customerId", userId);
			doTaskAsync(1085, "/frozen/frozenExist", frParams);
		}
	}
	//点击解冻动作时弹出的确认框
	private void thawAlertDialog() {
		// The thaw id is read from frozenList at position when the confirm button is pressed, not
		// when the dialog opens.
		String tMessage = "向"+ userName + "支付5枚金币进行解冻？";
		new AlertDialog.Builder(UiBingdong.this)
		.setTitle(R.string.bingdong_ttitle)
		.setMessage(tMessage)
		.setPositiveButton(R.string.bingdong_tpostive,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击确认按钮执行动作
				String thawId = frozenList.get(position).getId();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("thawId", thawId);
				doTaskAsync(1082, "/frozen/jieDong", params);
			}
		}).setNegativeButton(R.string.bingdong_tnegitve,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	// 重写任务回调方法
	@Override
	public void onTaskComplete(int task_id, BaseMessage data) {
		// Dispatches each reply by the task id used in its request; every case treats code "10000"
		// as success.
		super.onTaskComplete(task_id, data);
		switch (task_id) {
		//金币总额
		case 1056:
			// The numbers are parsed in the order frozen, integration, stealTimes. If one parse
			// throws, the ones before it keep their new values, while the later ones and the
			// balance text keep the old ones, and the error is only logged.
			if (data.getCode().equals("10000")) {
				try {
					Customer user = (Customer) data.getResult("Customer");
					frozens = user.getFrozen();
					levels = user.getFrozenlevel();
					integrations = user.getIntegration();
					frozen = Integer.parseInt(frozens);
					integration = Integer.parseInt(integrations);
					stealTimes = Integer.parseInt(user.getTimes());
					mToast = "金币总额：" + integrations;
					yueText.setText(mToast);
					// iUpdate is set by the refresh button, so only a manual refresh shows the
					// done toast.
					if (iUpdate) {
						iUpdate = false;
						mToast = getString(R.string.bingdong_wancheng);
						toast(mToast);
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				mToast = getString(R.string.bingdong_coins);
				yueText.setText(mToast);

			}
			break;

			//获取对方的脸谱
		case 1071:
			// A failed face look-up falls back to faceId 1; a parse error on success leaves the
			// previous face in place and is only logged.
			if (data.getCode().equals("10000")) {
				try {
					Face faceData = (Face) data.getResult("Face");
					faceId = Integer.parseInt(faceData.getFaceid());
					faceView.setBackgroundResource(C.resourceNames[faceId]);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}else {
				faceId = 1;
				faceView.setBackgroundResource(C.resourceNames[faceId]);
			}
			break;

			//对偷盗金币的监测反馈
		case 1086:
			// A successful steal lowers the local count for the toast, e.g. 3 to 2, then reloads
			// the balance, whose reply overwrites stealTimes from the server. Code 14002 sets
			// beFrozen, so further steal taps stop at the client check until the next frozenExist
			// reply.
			if (data.getCode().equals("10000")) {
				stealTimes = stealTimes - 1;
				mToast = "当前还剩"+stealTimes+"次盗币资格";
				toast(mToast);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerId", customerId);
				doTaskAsync(1056, "/customer/customerView", params);
			}else if (data.getCode().equals("14001")) {
				mToast = "盗金币资格已用完，无法盗取"+userName + "的金币";
				toast(mToast);
			}else if (data.getCode().equals("14002")) {
				beFrozen = true;
				mToast = "由于金币不足，启动了对" + userName + "的冰封";
				toast(mToast);
			}else {
				mToast = "从" + userName + "盗币失败";
				toast(mToast);
			}
			break;

			//检查对方是否被冻结
		case 1085:
			// Any code other than success clears beFrozen, a failed look-up included.
			if (data.getCode().equals("10000")) {
				beFrozen = true;
			}else {
				beFrozen = false;
			}
			break;

			//解冻结果反馈
		case 1082:
			// After a thaw the screen switches to the freeze-list tab and reloads the balance and
			// page 1.
			if (data.getCode().equals("10000")) {
				mToast = "成功从"+userName+"的冰冻中解冻出来";
				toast(mToast);
				frozenButtonAction();
			}else if (data.getCode().equals("14002")) {
				mToast =getString(R.string.bingdong_bugou);
				toast(mToast);
			}else{
				mToast =getString(R.string.bingdong_jiefail);
				toast(mToast);	
			}
			break;
			//检查两人是否是好友
		case 1047:
			// As with 1085, any non-success reply sets the flag false.
			if (data.getCode().equals("10000")) {
				isFriend = true;
			}else {
				isFriend = false;
			}
			break;
            //冰封列表获取与展示
		case 1083:
			// Fewer than 10 rows hides Next, e.g. 7 rows; exactly 10 keeps it visible, and if the
			// following page then fails, that reply only hides Next.
			if (data.getCode().equals("10000")) {
				try {
					ArrayList<Frozen> list = (ArrayList<Frozen>) data.getResultList("Frozen");
					if (list.size()<10) {
						nextButton.setVisibility(View.GONE);
					}else {
						nextButton.setVisibility(View.VISIBLE);
					}
					frozenListShow(list);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}else {
				// A failed first page shows the emptied list and reveals only the first game
				// button; the thaw-list tab reveals the second one instead.
				if (pageId > 1) {
					nextButton.setVisibility(View.GONE);
				}else{
					frozenListShow(frozenList);
					nextButton.setVisibility(View.GONE);
					game1Button.setVisibility(View.VISIBLE);
					game2Button.setVisibility(View.GONE);
				}
			}
			break;
            //解冻列表获取与展示
		case 1084:
			// Page 1 (again after a start) replaces the rows that onResume restored.
			if (pageId == 1) frozenList.clear();
			if (data.getCode().equals("10000")) {
				try {
					ArrayList<Frozen> list = (ArrayList<Frozen>) data.getResultList("Frozen");
					if (list.size()<10) {
						nextButton.setVisibility(View.GONE);
					}else {
						nextButton.setVisibility(View.VISIBLE);
					}
					frozenListShow(list);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}else{
				if (pageId > 1) {
					nextButton.setVisibility(View.GONE);
				}else{
					frozenListShow(frozenList);
					nextButton.setVisibility(View.GONE);
					game1Button.setVisibility(View.GONE);
					game2Button.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

	}

	@Override
	public void onNetworkError(int task_id) {
		super.onNetworkError(task_id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat opens UiMine, and the key still goes on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			forward(UiMine.class);
		}

		return super.onKeyDown(keyCode, event);
	}
}
