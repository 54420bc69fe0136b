/*
 * A chat screen between the signed-in customer and one other user, whose id and name come from the
 * intent extras. It loads the whole conversation once through task 1092, then polls every 2
 * seconds through a Handler runnable that sends the shared mold key and lastId, merging each reply
 * into the list adapter. Server calls go out through doTaskAsync with a numeric task id, and
 * onTaskComplete dispatches every reply by that id. The replies set shared flags and counts
 * (isExisted, toTrusted, quotaCount, coinsCount) that the tool buttons read later. A single
 * customer lookup, task 1056, serves three purposes, chosen by showMap and getUser: the online
 * label and face, the map marker, or the user's own coin balance.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.list.TalkList;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Talk;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity built on BaseUiAuth, whose inherited doTaskAsync, onTaskComplete, toast, forward,
 * getContext and customer field drive all of its server work and navigation.
 */
public class UiDuihua extends BaseUiAuth {

	// 地图相关组件
	private MapView mMapView = null;
	/**
	 * Taken from mMapView in onCreate; marker overlays, camera moves and the click listeners all
	 * go through it.
	 */
	private BaiduMap mBaiduMap;

	// 状态标记
	private Boolean getUser = true;
	/**
	 * Chooses the non-map branch of customerShowAction: true reads the other user's online state
	 * and face, false stores the reply's integration as coinsCount. It starts true,
	 * coinsButtonAction and a successful reward set it false, and nothing here sets it back.
	 */
	private Boolean rewardShow = false;
	/**
	 * Mirrors rewardLayout's visibility so the other actions know to hide the coin panel.
	 */
	private Boolean toolShow = false;
	/**
	 * Mirrors toolLayout's visibility; toolButtonAction toggles it and the tool actions clear it.
	 */
	private Boolean isUpdate = false;
	/**
	 * True while the map panel is open; it sends 1056 replies to customerMapAction instead of
	 * customerShowAction.
	 */
	private Boolean showMap = false;
	/**
	 * Whether the other user has already been recommended, set by the 1078 check in onStart or by
	 * a successful 1076.
	 */
	private Boolean isExisted = false;
	/**
	 * Whether trust was already given, set by the 1053 check in onStart or by a successful 1051.
	 */
	private Boolean toTrusted = false;
	/**
	 * Set in onPause and cleared in onResume, so a 1092 reply that lands while the screen is
	 * paused does not restart polling.
	 */
	private Boolean isPaused = false;

	// 生成数据
	private Integer lastPosition = 0;
	/**
	 * Index into C.resourceNames for the other user's face button; it falls back to 1 when the
	 * face lookup fails.
	 */
	private Integer faceId = 0;
	/**
	 * Stays null until the 1054 reply arrives; a successful 1051 lowers it by one locally.
	 */
	private Integer quotaCount;
	/**
	 * Own coin balance, parsed from the integration field of the user's own customer record.
	 */
	private Integer coinsCount;
	private Integer rewardCount;
	private String userId;
	private String userName;
	/**
	 * Conversation key sent with every talk request, built in onStart with the smaller numeric id
	 * first, so both participants get the same key.
	 */
	private String mold;
	private String customerId;
	private String mToast;
	private String onLine;
	private String reward;
	/**
	 * Id of the newest message seen; each poll sends it, and it stays "0" until the history or a
	 * poll reply sets it.
	 */
	private String lastId = "0";
	private String talkContent;
	private String TAG = "UiDuihua";

	// 说话对象示例
	private Talk container;

	// 获取传送的值
	private Bundle bundleDatas;

	// 说话内容Array对象
	private ArrayList<Talk> talkList = new ArrayList<Talk>();

	// 组件初始化
	private ListView mListView;
	private EditText contentEdit;
	private RelativeLayout mapLayout;
	private LinearLayout logLayout;
	private LinearLayout rewardLayout;
	private LinearLayout toolLayout;
	private TextView onlineShow;
	private Button toolButton;
	private Button personButton;
	private Button refereeButton;
	private Button trustButton;
	private Button deleteButton;
	private Button evaluateButton;
	private Button locationButton;
	private Button coinsButton;
	private Button coinsOne;
	private Button coinsTwo;
	private Button coinsFive;
	private Button listButton;
	private Button writeButton;
	private Button closeMap;

	// 自定义适配器示例
	private TalkList talkAdapter;

	private Marker userMarker;
	/**
	 * One icon shared by every marker this screen adds; it is recycled in onDestroy.
	 */
	private BitmapDescriptor userBD = BitmapDescriptorFactory
			.fromResource(R.drawable.user);

	// 创建定时器
	private Handler handler = new Handler();
	/**
	 * Polling loop: each run schedules the next run before deciding whether to send, so the loop
	 * keeps going even while a request is still pending. Only removeCallbacks in onPause stops it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			handler.postDelayed(this, 2000); // 2s循环
			// isUpdate allows only one talkUpdate request in flight. It is cleared only by the
			// 1091 reply or its network error, so ticks that arrive before that are skipped.
			if (!isUpdate) {
				isUpdate = true;
				HashMap<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("mold", mold);
				urlParams.put("lastId", lastId);
				doTaskAsync(1091, "/talk/talkUpdate", urlParams);
			}
		}
	};

	// /////////////////////////////////方法实现/////////////////////////////////////////

	// 匿名点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// One listener serves every button and routes by view id; the three coin buttons first
		// store their amount in reward, which rewardButtonAction then parses.
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tools:
				toolButtonAction();
				break;
			case R.id.person:
				personButtonAction();
				break;
			case R.id.delete:
				deleteButtonAction();
				break;
			case R.id.location:
				locationButtonAction();
				break;
			case R.id.referee:
				refereeButtonAction();
				break;
			case R.id.trust:
				trustButtonAction();
				break;
			case R.id.evaluate:
				evaluateButtonAction();
				break;
			case R.id.list:
				listButtonAction();
				break;
			case R.id.write:
				writeButtonAction();
				break;
			case R.id.coins:
				coinsButtonAction();
				break;
			case R.id.close:
				closeButtonAction();
				break;
			case R.id.one:
				// Kept as a string because rewardButtonAction parses it for the balance check and
				// also sends it unchanged as the number parameter.
				reward = "1";
				rewardButtonAction();
				break;
			case R.id.two:
				reward = "2";
				rewardButtonAction();
				break;
			case R.id.five:
				reward = "5";
				rewardButtonAction();
				break;
			}
		}
	};

	// 自动执行
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_duihua);

		mListView = (ListView) findViewById(R.id.list_view);
		rewardLayout = (LinearLayout) findViewById(R.id.reward);
		toolLayout = (LinearLayout) findViewById(R.id.tool);
		mapLayout = (RelativeLayout) findViewById(R.id.mapView);
		logLayout = (LinearLayout) findViewById(R.id.log);
		mMapView = (MapView) findViewById(R.id.id_mapView);
		mBaiduMap = mMapView.getMap();
		contentEdit = (EditText) findViewById(R.id.content);
		// These four calls let the message box wrap onto several lines, top-aligned, instead of
		// scrolling sideways.
		contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		contentEdit.setGravity(Gravity.TOP);
		contentEdit.setSingleLine(false);
		contentEdit.setHorizontallyScrolling(false);
		onlineShow = (TextView) findViewById(R.id.online);

		toolButton = (Button) findViewById(R.id.tools);
		personButton = (Button) findViewById(R.id.person);
		coinsButton = (Button) findViewById(R.id.coins);
		locationButton = (Button) findViewById(R.id.location);
		refereeButton = (Button) findViewById(R.id.referee);
		trustButton = (Button) findViewById(R.id.trust);
		evaluateButton = (Button) findViewById(R.id.evaluate);
		deleteButton = (Button) findViewById(R.id.delete);
		listButton = (Button) findViewById(R.id.list);
		writeButton = (Button) findViewById(R.id.write);
		closeMap = (Button) findViewById(R.id.close);

		coinsOne = (Button) findViewById(R.id.one);
		coinsTwo = (Button) findViewById(R.id.two);
		coinsFive = (Button) findViewById(R.id.five);

		// 实例化事件
		toolButton.setOnClickListener(mOnClickListener);
		personButton.setOnClickListener(mOnClickListener);
		deleteButton.setOnClickListener(mOnClickListener);
		locationButton.setOnClickListener(mOnClickListener);
		refereeButton.setOnClickListener(mOnClickListener);
		trustButton.setOnClickListener(mOnClickListener);
		evaluateButton.setOnClickListener(mOnClickListener);
		writeButton.setOnClickListener(mOnClickListener);
		listButton.setOnClickListener(mOnClickListener);
		closeMap.setOnClickListener(mOnClickListener);
		coinsButton.setOnClickListener(mOnClickListener);
		coinsOne.setOnClickListener(mOnClickListener);
		coinsTwo.setOnClickListener(mOnClickListener);
		coinsFive.setOnClickListener(mOnClickListener);

		// The extras must carry userId and userName; onStart parses userId as an integer.
		bundleDatas = this.getIntent().getExtras(); // 获取传值
		userId = bundleDatas.getString("userId"); // 获取id
		userName = bundleDatas.getString("userName"); // 获取用户名

		// Listeners are attached once here, so they work on every marker added later.
		initMapClickEvent();// 添加地图单击事件
		initMarkerClickEvent();// 添加标记点击事件

		// First lookup of the other user: getUser is still true and showMap false, so the reply
		// fills in the online label and asks for the face.
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", userId);
		doTaskAsync(1056, "/customer/customerView", cvParams);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 运行定时器
		isPaused = false;
		// Polling restarts 2 seconds after each resume; clearing isPaused also lets a late 1092
		// reply start it.
		handler.postDelayed(runnable, 2000);

		// The map view follows the activity lifecycle, as the map library requires.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 取消定时器
		isPaused = true;
		// Drops any pending run of the polling runnable. A request already sent still gets its
		// reply.
		handler.removeCallbacks(runnable);

		mMapView.onPause();
	}

	/**
	 * 启动组件的服务和事件
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Read from the inherited customer on every start, since the mold and the own-balance
		// lookups depend on it.
		customerId = customer.getId();

		// Compared as numbers, not strings. Example: userId "10", customerId "9" gives 10 > 9, so
		// mold becomes "9.10"; the other side computes the same key.
		Integer uId = Integer.parseInt(userId);
		Integer cId = Integer.parseInt(customerId);
		if (uId > cId) {
			mold = customerId + "." + userId;
		} else {
			mold = userId + "." + customerId;
		}

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("mold", mold);
		// The history request; its 1092 reply sets lastId, fills the list and starts polling.
		doTaskAsync(1092, "/talk/talkInit", urlParams);

		// 是否被推荐过
		HashMap<String, String> refereeParams = new HashMap<String, String>();
		refereeParams.put("customerId", userId);
		// The 1078 reply sets isExisted, which refereeButtonAction checks.
		doTaskAsync(1078, "/referee/refereeExist", refereeParams);

		// 是否给予过信任
		HashMap<String, String> trustParams = new HashMap<String, String>();
		trustParams.put("customerId", userId);
		// The 1053 reply sets toTrusted, and the 1054 request that follows loads quotaCount;
		// trustButtonAction reads both.
		doTaskAsync(1053, "/trust/trustExist", trustParams);

		// 信任余额
		doTaskAsync(1054, "/trust/trustQuota");
	}

	// /////////////////////////////////////活动销毁//////////////////////////////////////////////

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared marker icon before the map view is destroyed; the map field is then
		// dropped.
		userBD.recycle();
		mMapView.onDestroy();
		mMapView = null;
	}

	// ////////////////////////////////自定义点击事件//////////////////////////////////////////////

	/**
	 * 弹出信任提示框
	 */
	private void trustButtonAction() {
		// Already trusted: only a toast, with no dialog and no request.
		if (toTrusted) {
			mToast = "你已给予过" + userName + "你的信任";
			toast(mToast);
		} else {
			// quotaCount comes from the trustQuota reply (1054) requested in onStart; until it has
			// arrived, or when it failed, no quota is offered.
			if (quotaCount != null && quotaCount > 0) {
				// Closes the tool panel before the dialog opens.
				toolButton
						.setTextColor(getResources().getColor(R.color.white));
				toolLayout.setVisibility(View.GONE);

				String message = "给" + userName + "的可信任度增加一分吗？";
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.duihua_xinbiao));
				builder.setMessage(message);
				builder.setPositiveButton(
						getString(R.string.duihua_xinshi),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button sends trustCreate; its 1051 reply marks
								// trust as given and lowers the local quota.
								HashMap<String, String> trustParams = new HashMap<String, String>();
								trustParams.put("customerId", userId);
								doTaskAsync(1051, "/trust/trustCreate",
										trustParams);
							}
						});
				builder.setNegativeButton(getString(R.string.duihua_negitve),
						null);
				builder.create().show();
			} else {
				mToast = getString(R.string.duihua_yongwan);
				toast(mToast);
			}
		}
	}

	/**
	 * 评语为空,或超过字数限制,提示.
	 */
	private void evaluateButtonAction() {
		// Builds a fresh input box for each dialog, so nothing typed before carries over.
		final EditText edit = new EditText(getContext());
		edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setGravity(Gravity.TOP);
		edit.setSingleLine(false);
		edit.setHorizontallyScrolling(false);
		edit.setMaxWidth(300);
		edit.setMaxLines(25);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.duihua_pingyou));
		builder.setView(edit);
		builder.setPositiveButton(getString(R.string.duihua_queding),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Unlike the chat message, the text is not trimmed before its length is
						// checked.
						String evaluateContent = edit.getText().toString();

						// Accepted when getLength is between 1 and 139. Example: a length of 140
						// fails this test and gets the too-long toast, and a length of 0 gets the
						// empty toast.
						if (getLength(evaluateContent) > 0
								&& getLength(evaluateContent) < 140) {
							HashMap<String, String> evParams = new HashMap<String, String>();
							evParams.put("customerId", userId);
							evParams.put("content", evaluateContent);
							doTaskAsync(1079, "/evaluate/evaluateCreate",
									evParams);
						} else if (getLength(evaluateContent) >= 140) {
							mToast = getString(R.string.duihua_duoliao);
							toast(mToast);
						} else {
							mToast = getString(R.string.duihua_weikong);
							toast(mToast);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.duihua_negitve), null);
		builder.create().show();
	}

	/**
	 * 弹出推荐提示框
	 */
	private void refereeButtonAction() {
		// isExisted comes from the 1078 check or an earlier successful recommendation.
		if (isExisted) {
			mToast = "你已推荐过" + userName;
			toast(mToast);
		} else {
			// Closes both panels before the confirmation dialog opens.
			toolButton
					.setTextColor(getResources().getColor(R.color.white));
			toolLayout.setVisibility(View.GONE);
			if (rewardShow) {
				rewardShow = false;
				rewardLayout.setVisibility(View.GONE);
			}

			String message = "向其他用户推荐好友：" + userName + "吗？";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(getString(R.string.duihua_referee));
			builder.setPositiveButton(getString(R.string.duihua_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 1076 reply sets isExisted on success, so a second press only
							// shows a toast.
							HashMap<String, String> refereeParams = new HashMap<String, String>();
							refereeParams.put("customerId", userId);
							doTaskAsync(1076, "/referee/refereeCreate",
									refereeParams);
						}
					});
			builder.setNegativeButton(getString(R.string.duihua_negitve),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		toolShow = false;
	}

	private void closeButtonAction() {
		// Clearing showMap sends later 1056 replies back to customerShowAction, and the input is
		// enabled again.
		showMap = false;
		mapLayout.setVisibility(View.GONE);
		setButtonClickable(true);
	}

	/**
	 * Hides both panels, opens the map, locks the input, then asks for the other user's record;
	 * because showMap is already true, the reply goes to customerMapAction.
	 */
	private void locationButtonAction() {
		toolShow = false;
		toolButton.setTextColor(getResources().getColor(R.color.white));
		toolLayout.setVisibility(View.GONE);

		if (rewardShow) {
			rewardShow = false;
			rewardLayout.setVisibility(View.GONE);
		}

		showMap = true;
		setButtonClickable(false);
		mapLayout.setVisibility(View.VISIBLE);

		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", userId);
		doTaskAsync(1056, "/customer/customerView", cvParams);
	}

	/**
	 * Changes only clickability of the message box and send button; their visibility is left as it
	 * is.
	 */
	private void setButtonClickable(Boolean able) {
		if (able) {
			contentEdit.setClickable(true);
			writeButton.setClickable(true);
		} else {
			contentEdit.setClickable(false);
			writeButton.setClickable(false);
		}
	}

	private void listButtonAction() {
		// Passes on the same extras this screen received, so the next screen gets the same userId
		// and userName.
		forward(UiLists.class, bundleDatas);
	}

	private void toolButtonAction() {
		// The tool button's text colour shows the panel state: black while open, white while
		// closed.
		if (toolShow) {
			toolShow = false;
			toolButton
					.setTextColor(getResources().getColor(R.color.white));
			toolLayout.setVisibility(View.GONE);
		} else {
			toolShow = true;
			toolButton.setTextColor(getResources().getColor(R.color.black));
			toolLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the coin panel and asks for the user's own record (customerId, not userId); with
	 * getUser false the reply sets coinsCount.
	 */
	private void coinsButtonAction() {
		toolShow = false;
		toolButton.setTextColor(getResources().getColor(R.color.white));
		toolLayout.setVisibility(View.GONE);
		rewardShow = true;
		rewardLayout.setVisibility(View.VISIBLE);

		getUser = false;
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", customerId);
		doTaskAsync(1056, "/customer/customerView", cvParams);
	}

	private void personButtonAction() {
		forward(UiPerson.class, bundleDatas);
	}

	/**
	 * 弹出删除提示框
	 */
	private void deleteButtonAction() {
		// Closes both panels before asking for confirmation.
		toolShow = false;
		toolButton
				.setTextColor(getResources().getColor(R.color.white));
		toolLayout.setVisibility(View.GONE);

		if (rewardShow) {
			rewardShow = false;
			rewardLayout.setVisibility(View.GONE);
		}

		String message = "删除好友：" + userName + "吗？";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(getString(R.string.duihua_friend));
		// 确定删除
		builder.setPositiveButton(getString(R.string.duihua_delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion is keyed by the shared mold, not by the other user's id.
						HashMap<String, String> urlParams = new HashMap<String, String>();
						urlParams.put("mold", mold);
						doTaskAsync(1048, "/chat/deleteFriend", urlParams);
					}
				});
		// 取消删除
		builder.setNegativeButton(getString(R.string.duihua_negitve),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 点击发送按钮时发送消息
	 */
	private void writeButtonAction() {
		// Trimmed first, so a message of only spaces counts as empty.
		talkContent = contentEdit.getText().toString().trim();

		// 验证合法行
		if (getLength(talkContent) > 0 && getLength(talkContent) < 301) {
			HashMap<String, String> talkParams = new HashMap<String, String>();
			talkParams.put("toId", userId);
			talkParams.put("mold", mold);
			talkParams.put("message", talkContent);
			// A successful 1090 reply clears the box and polls at once if no poll is pending.
			doTaskAsync(1090, "/talk/talkCreate", talkParams);

		} else if (getLength(talkContent) > 0) {
			mToast = getString(R.string.duihua_dayu);
			toast(mToast);
		} else {
			mToast = getString(R.string.duihua_nullcontent);
			toast(mToast);
		}
	}

	/**
	 * 点击赏赐按钮
	 */
	private void rewardButtonAction() {
		// Example: with coinsCount 3, reward "5" gives 5 > 3, so the insufficient-coins toast
		// shows and no dialog opens.
		rewardCount = Integer.parseInt(reward);
		// coinsCount is loaded by the request in coinsButtonAction. The reward buttons sit in
		// rewardLayout, which only that method makes visible. Until the balance has arrived it
		// counts as too low.
		if (coinsCount == null || rewardCount > coinsCount) {
			mToast = "金币数量不足" + rewardCount + "个";
			toast(mToast);
		} else {
			rewardShow = false;
			rewardLayout.setVisibility(View.GONE);

			String message = "转给" + userName + "金币：" + rewardCount + "个？";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(getString(R.string.duihua_title));
			builder.setPositiveButton(getString(R.string.duihua_postive),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HashMap<String, String> dsParams = new HashMap<String, String>();
							dsParams.put("toId", userId);
							// Sends the same string that was parsed above.
							dsParams.put("number", reward);
							doTaskAsync(1087, "/coins/rewardCoins", dsParams);
						}
					});
			builder.setNegativeButton(getString(R.string.duihua_negitve),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	// //////////////////////显示好友信息////////////////////////////////

	private void customerShowAction(Customer user) {
		// With getUser true, onLine "0" shows offline and any other non-null value shows online; a
		// null onLine leaves the label unchanged.
		if (getUser) {
			onLine = user.getOnline();
			if (onLine != null) {
				if (onLine.equals("0")) {
					mToast = userName + "【" + getString(R.string.duihua_offline)
							+ "】";
					onlineShow.setText(mToast);
				} else {
					mToast = userName + "【" + getString(R.string.duihua_online) + "】";
					onlineShow.setText(mToast);
				}
			}

			// The face request goes out only on this branch; its 1071 reply sets the person
			// button's background.
			HashMap<String, String> faceParams = new HashMap<String, String>();
			faceParams.put("customerId", userId);
			doTaskAsync(1071, "/face/faceView", faceParams);
		} else {
			// Own-balance branch, used after coinsButtonAction or a successful reward.
			coinsCount = Integer.parseInt(user.getIntegration());
		}
	}

	private void initTalkList(ArrayList<Talk> list) {
		// Keeps the reply's own list object, so later merges append to it directly.
		this.talkList = list;
		talkAdapter = new TalkList(this, list);
		mListView.setAdapter(talkAdapter);
	}

	private void updateTalkList(ArrayList<Talk> list) {
		// Skips items already present according to List.contains, which uses Talk.equals.
		for (int i = 0; i < list.size(); i++) {
			container = list.get(i);
			if (!talkList.contains(container)) {
				talkList.add(container);
			}
		}

		// The adapter is rebuilt over the merged list, then the view scrolls to its last index.
		// For example, 8 messages put lastPosition at 7.
		talkAdapter = new TalkList(this, this.talkList);
		mListView.setAdapter(talkAdapter);
		lastPosition = talkList.size() - 1;
		mListView.smoothScrollToPosition(lastPosition);
	}

	private void customerMapAction(Customer userData) {
		// The same online-label logic as customerShowAction, since only one of the two runs for
		// each 1056 reply.
		onLine = userData.getOnline();
		if (onLine != null) {
			if (onLine.equals("0")) {
				mToast = userName + "【" + getString(R.string.duihua_offline)
						+ "】";
				onlineShow.setText(mToast);
			} else {
				mToast = userName + "【" + getString(R.string.duihua_online) + "】";
				onlineShow.setText(mToast);
			}
		}
		// Latitude and longitude arrive as strings; a parse failure throws into the catch of the
		// 1056 case and is logged.
		Double latitude = Double.parseDouble(userData.getLatitude());
		Double longitude = Double.parseDouble(userData.getLongitude());
		LatLng latLng = new LatLng(latitude, longitude);
		OverlayOptions overlayOptions = new MarkerOptions()
				.position(latLng)
				.icon(userBD)
				.zIndex(5);
		// Each reply adds a marker at zIndex 5; the reference is kept in userMarker.
		userMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);

		MapStatus.Builder builder = new MapStatus.Builder();
		// Centres the camera on the user at zoom 14 with an animation.
		builder.target(latLng).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
	}

	// ///////////////创建地图点击事件/////////////////////
	private void initMapClickEvent() {
		// A tap on the map recentres it there; returning false from the point-of-interest callback
		// leaves those taps unhandled.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(u);
			}
		});
	}

	// ///////////////创建标记点击事件///////////////////

	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Recentres on the tapped marker, then shows a toast chosen by the onLine value
				// from the last lookup; no toast when onLine is null.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker
						.getPosition());
				mBaiduMap.animateMapStatus(u);

				if (onLine != null) {
					if (onLine.equals("0")) {
						mToast = userName + "当前所在的位置";
					} else {
						mToast = userName + "最近所在的位置";
					}
					toast(mToast);
				}
				// Returning true marks the marker tap as handled.
				return true;
			}
		});
	}

	/**
	 * 任务完成时执行.
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// The base handler runs first; every case treats the code "10000" as success.
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1048: // 删除
			// On success the screen leaves for the friend list; on failure the delete button's
			// text is reset to white.
			if (message.getCode().equals("10000")) {
				mToast = "已删除好友" + userName;
				toast(mToast);
				forward(UiHaoyou.class);
			} else {
				deleteButton
						.setTextColor(getResources().getColor(R.color.white));
				mToast = getString(R.string.duihua_hfail);
				toast(mToast);
			}
			break;

		case 1090:// 发送说话
			if (message.getCode().equals("10000")) {
				// Clears the box and hides the loading view after a successful send.
				logLayout.setVisibility(View.GONE);
				contentEdit.setText("");

				// When a poll is already pending, no second one is sent; the next timer tick picks
				// up the new message.
				if (!isUpdate) {
					isUpdate = true;
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("mold", mold);
					urlParams.put("lastId", lastId);
					doTaskAsync(1091, "/talk/talkUpdate", urlParams);
				}
			} else {
				mToast = getString(R.string.duihua_cfail);
				toast(mToast);
			}
			break;

		case 1091: // 每次轮询时,得到的返回值
			if (message.getCode().equals("10000")) {
				try {
					// 载入时隐藏加载过场动画.
					logLayout.setVisibility(View.GONE);

					// The cast is unchecked; any failure while reading the reply lands in the
					// catch.
					ArrayList<Talk> list = (ArrayList<Talk>) message
							.getResultList("Talk");

					// Cleared before lastId is read, so an empty reply, where list.get(-1) throws
					// into the catch, still lets the next tick poll.
					isUpdate = false;
					// The newest message is the last element. Example: 8 items gives index 7.
					lastId = list.get(list.size() - 1).getId();
					updateTalkList(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isUpdate = false;
			}
			break;

		case 1092: // 刚开始聊天时,返回所有的聊天信息
			if (message.getCode().equals("10000")) {
				try {
					// 载入时隐藏加载过场动画.
					logLayout.setVisibility(View.GONE);

					// History reply: it sets lastId from the last element, replaces the adapter's
					// list and, unless paused, starts polling.
					ArrayList<Talk> list = (ArrayList<Talk>) message
							.getResultList("Talk");

					lastId = list.get(list.size() - 1).getId();
					initTalkList(list);

					// 启动推送递归, unless the screen was paused or left before this reply came
					if (!isPaused) handler.postDelayed(runnable, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Polling starts even when no history came back, so messages that arrive later
				// still appear (while the screen is showing).
				if (!isPaused) handler.postDelayed(runnable, 2000);
				// 未传送信息时加载过场动画.
				logLayout.setVisibility(View.VISIBLE);
			}
			break;

		case 1056: // 得到好友信息
			if (message.getCode().equals("10000")) {
				try {
					// The reply goes to the map or to customerShowAction depending on showMap at
					// the moment it arrives, not when it was requested.
					Customer user = (Customer) message.getResult("Customer");
					// 显示地图
					if (showMap) {
						customerMapAction(user);
					} else {
						customerShowAction(user);
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				mToast = getString(R.string.duihua_null);
				toast(mToast);
			}

			break;

		case 1071:
			// 返回头像信息
			if (message.getCode().equals("10000")) {
				try {
					Face faceData = (Face) message.getResult("Face");
					// The face id from the server indexes C.resourceNames directly.
					faceId = Integer.parseInt(faceData.getFaceid());
					personButton.setBackgroundResource(C.resourceNames[faceId]);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				// Failure falls back to index 1.
				faceId = 1;
				personButton.setBackgroundResource(C.resourceNames[faceId]);
			}

			break;

		case 1076:
			if (message.getCode().equals("10000")) {
				isExisted = true;
				mToast = getString(R.string.duihua_tuicheng);
				toast(mToast);
			} else {
				mToast = getString(R.string.duihua_tuibai);
				toast(mToast);
			}
			break;

		case 1078:
			if (message.getCode().equals("10000")) {
				// Either answer overwrites isExisted, so the flag follows the server.
				isExisted = true;
			} else {
				isExisted = false;
			}
			break;

		case 1079:
			if (message.getCode().equals("10000")) {
				mToast = getString(R.string.duihua_pingcheng);
				toast(mToast);
			} else {
				mToast = getString(R.string.duihua_pingbai);
				toast(mToast);
			}
			break;

		// Refreshes the balance after a reward is sent; with getUser false and the map closed, the
		// reply updates coinsCount.
		case 1087:
			if (message.getCode().equals("10000")) {
				mToast = getString(R.string.duihua_rewardsuccess);
				toast(mToast);

				getUser = false;
				HashMap<String, String> mvParams = new HashMap<String, String>();
				mvParams.put("customerId", customerId);
				doTaskAsync(1056, "/customer/customerView", mvParams);
			} else {
				mToast = getString(R.string.duihua_rewardfail);
				toast(mToast);
			}
			break;

		case 1053: // 是否已赠予信任
			if (message.getCode().equals("10000")) {
				// Either answer overwrites toTrusted.
				toTrusted = true;
			} else {
				toTrusted = false;
			}
			break;

		case 1051: // 赠予信任
			if (message.getCode().equals("10000")) {
				toTrusted = true;
				// The quota is lowered locally instead of being fetched again; a failure reloads
				// it through 1054.
				quotaCount = quotaCount - 1;
				mToast = "你可给予信任的额度余额：" + quotaCount + "分";
				toast(mToast);
			} else {
				mToast = getString(R.string.duihua_xinbai);
				toast(mToast);
				doTaskAsync(1054, "/trust/trustQuota");
			}
			break;

		case 1054: // 得到信任余额
			if (message.getCode().equals("10000")) {
				try {
					Customer userData = (Customer) message.getResult("Customer");
					// Any parse error is only logged, and quotaCount keeps its earlier value.
					quotaCount = Integer.parseInt(userData.getIntegration());
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		// The base handler runs first; only the poll task needs its in-flight flag cleared here.
		super.onNetworkError(taskId);
		// A failed poll lets the next tick poll again.
		if (taskId == 1091) isUpdate = false;
	};

	/**
	 * 如果按下返回键,则返回上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes to the friend list on the first press (repeat count 0), then still hands the key to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			forward(UiHaoyou.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	// ////////////////////////////////////方法结束/////////////////////////////////////

}
