/*
 * Shows one conversation screen: a map marker and summary text for the thing being discussed
 * (another user, a recorded video, or a 想看/想识/想问/想去 post), plus the chat with the other user.
 * onCreate picks a setup path from the caller's fromUi extra. Each path either places a marker
 * straight from the bundle's coordinates or sends a view request, and onTaskComplete routes that
 * reply by task id to the code that places the marker and text. onStart builds the shared room key
 * talkMold, checks friendship and loads the first page of talk. After that, a Handler runnable
 * polls for newer talk every 2 s while the screen is resumed, and isUpdate keeps only one poll in
 * flight. Sending a message posts it, polls at once and, until one succeeds, also records a chat
 * entry for the topic.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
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
import com.selvavio.list.TalkList;
import com.selvavio.model.Ask;
import com.selvavio.model.Autograph;
import com.selvavio.model.Customer;
import com.selvavio.model.Know;
import com.selvavio.model.Place;
import com.selvavio.model.Request;
import com.selvavio.model.Talk;
import com.selvavio.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

/*
* 聊聊UI
* 实现查看某一信息详情和查看附近已有的信息内容
* 交流管理，与用户或陌生人互动交流，添加好友
*/

public class UiLiaoliao extends BaseUiAuth {
	
	private String mToast; // 提示框
	private MapView mMapView = null; // mapView 地图控件
	private BaiduMap mBaiduMap; // baiduMap 百度地图通用设置
	private Bundle uiBundle; // bundle 跳转携带的参数
	/**
	 * onCreate branches on "2", "3", "5" and "9", and any other value falls to personUiAction;
	 * chatCreateAction also accepts "11", which reaches the screen through that fallback.
	 */
	private String fromUi = "0"; // 来源界面标识
	/**
	 * Starts at "0" and is replaced by the id of the last Talk in each talkInit or talkUpdate
	 * reply; every poll sends it as the lastId parameter.
	 */
	private String lastId = "0"; // 最后一条消息的标识
	private TextView contentText; // 内容文本概要
	private Button applyButton; // 查看好友，添加好友
	private Button sendButton; // 发送聊天消息
	private Button historyButton; // 聊天记录
	private Button replyButton; // 回复或拍摄
	/**
	 * Set just before each customerView (1056) request, because the reply itself does not say
	 * whose record was asked for: "1" routes it to userDataAction for the other user, and any
	 * other value, such as "2", to mineDataAction.
	 */
	private String userModel = "0"; // 用户查看模式
	private String userId; // 用户Id
	private String myId; // 自己的ID
	private String userName; // 用户昵称
	private Double mineLatitude; // 自己的坐标
	private Double mineLongitude;
	private Double distance; // 与目标的距离
	/**
	 * Holds the inModel extra ("1" to "4") when fromUi is "3" and the chatTopic word when fromUi
	 * is "9"; the other setup paths leave it null.
	 */
	private String bundleModel; // 传递过来的内容类型
	private String bundleId;
	private String bundleUser;
	private String bundleName;
	private String bundleContent;
	private String bundleLatitude;
	private String bundleLongitude;
	private String bundleUptime;
	private String showContent; // 显示内容文本
	private String chatTopic; // 查看话题
	private String talkMold; // 聊天话题频道
	private String talkContent; // 内容发表
	private String TAG = "UiLiaoliao";
	/**
	 * True from sending a talkUpdate (task 1091) until its reply or a network error clears it;
	 * both the poll runnable and a successful send check it before polling.
	 */
	private Boolean isUpdate = false; // 列表更新控制
	private Boolean isFriend = false; // 是否为好友
	/**
	 * Set in onPause and cleared in onResume, so a talkInit reply that arrives while the screen is
	 * paused does not start polling again.
	 */
	private Boolean isPaused = false; // 是否已离开界面
	/**
	 * Stays true until a chatCreate (1043) reply succeeds, so every successful send before that
	 * calls chatCreateAction again.
	 */
	private Boolean updateChat = true; // 控制自动创建聊聊
	private Integer userPoints; // 用户积分数值
	/**
	 * The list the adapter shows: initTalkList makes it the talkInit list object itself, and
	 * updateTalkList appends to it.
	 */
	private ArrayList<Talk> addList = new ArrayList<Talk>();
	private Talk container; // 资源容器
	private TalkList talkAdapter; // 适配器
	/**
	 * Coordinate of the most recently placed marker; each setup path and show method overwrites
	 * it.
	 */
	private LatLng markerLL; // 坐标点常量
	private String markerType; // 标记类型（1视频、2用户、3想看、4想识、5想问、6想去）
	
	/* views */
	private EditText contentEdit; // 聊天消息内容
	private ListView mListView; // 列表框
	private LinearLayout logLayout; // 聊天记录
	private RelativeLayout applyLayout; 
	private String applyContent; // 申请内容
	private String applyTitle; // 申请标题
	
	/* connect */
	private Double doubleLatitude; // 标记点坐标
	private Double doubleLongitude;
	/**
	 * Created with the activity on the main thread, so the poll runnable runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	
	/* handler 每2秒轮询新消息 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reschedules itself before the check, so the 2 s tick keeps running even
			// while a request is pending. isUpdate allows at most one talkUpdate in flight, and it
			// is cleared only when task 1091 returns or fails on the network.
			handler.postDelayed(this, 2000);
			if (isUpdate == false) {
				isUpdate = true;
				HashMap<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("mold", talkMold);
				urlParams.put("lastId", lastId);
 				doTaskAsync(1091, "/talk/talkUpdate", urlParams);					
			}
		}
	};
	
	/* bitmap */
	private BitmapDescriptor showBD = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_launcher);
	/**
	 * Icons by marker kind: videoBD for type 1, userBD 2, requestBD 3, knowBD 4, askBD 5, placeBD
	 * 6. aroundUiAction points showBD at one of the last four, and onDestroy recycles these six.
	 */
	private BitmapDescriptor videoBD = BitmapDescriptorFactory
			.fromResource(R.drawable.p_marker);
	private BitmapDescriptor userBD = BitmapDescriptorFactory
			.fromResource(R.drawable.user);
	private BitmapDescriptor requestBD = BitmapDescriptorFactory
			.fromResource(R.drawable.xiangkan);
	private BitmapDescriptor knowBD = BitmapDescriptorFactory
			.fromResource(R.drawable.xiangshi);
	private BitmapDescriptor askBD = BitmapDescriptorFactory
			.fromResource(R.drawable.xiangwen);
	private BitmapDescriptor placeBD = BitmapDescriptorFactory
			.fromResource(R.drawable.xiangqu);
	
	/*
	 * anonimous inner class 匿名内部类 初始化监听器单击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The four buttons share this one listener, set in onCreate, and are told apart by
			// view id.
			switch (v.getId()) {
			case R.id.apply:
				applyButtonAction();
				break;
			case R.id.send:
				sendButtonAction();
				break;
			case R.id.history:
				historyButtonAction();
				break;
			case R.id.reply:
				replyButtonAction();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners are set up before the setup path because those paths write
		// contentText, show replyButton and add markers to mBaiduMap. The reply button starts
		// hidden and only aroundUiAction shows it, for inModel "1" and "2".
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_liaoliao);
		mMapView = (MapView) findViewById(R.id.id_mapView);
		mBaiduMap = mMapView.getMap();
		mListView = (ListView) findViewById(R.id.list_view);
		
		/* views find start */
		logLayout = (LinearLayout) findViewById(R.id.log);
		applyLayout = (RelativeLayout) findViewById(R.id.tianjia);
		contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		contentEdit.setGravity(Gravity.TOP);
		contentEdit.setSingleLine(false);
		contentEdit.setHorizontallyScrolling(false);
		contentText = (TextView) findViewById(R.id.content_text);
		applyButton = (Button) findViewById(R.id.apply);
		sendButton = (Button) findViewById(R.id.send);
		historyButton = (Button) findViewById(R.id.history);
		replyButton = (Button) findViewById(R.id.reply);
		/* view find end */
		
		applyButton.setOnClickListener(mOnClickListener);
		sendButton.setOnClickListener(mOnClickListener);
		historyButton.setOnClickListener(mOnClickListener);
		replyButton.setOnClickListener(mOnClickListener);
		replyButton.setVisibility(View.GONE);
		
		/* init start 初始化基本数据 */
		uiBundle = this.getIntent().getExtras();
		fromUi = uiBundle.getString("fromUi");
		// userId has to be an integer string, because onStart parses it to order the room key.
		userId = uiBundle.getString("userId");
		userName = uiBundle.getString("userName");
		/* 按来源界面分发 */
		if (fromUi.equals("2")) {
			searchUiAction();
		} else if (fromUi.equals("3")) {
			aroundUiAction();
		} else if (fromUi.equals("5")) {
			playUiAction();
		} else if (fromUi.equals("9")) {
			jiaoliuUiAction();
		} else {
			personUiAction();
		}
		/* init end */
		
		/* map start */
		initMapClickEvent(); // 初始化各处点击事件
		initMarkerClickEvent();
	}
	
	@Override
	protected void onStart() {
		// Runs each time the screen comes back to the foreground, so the friendship check and the
		// talk reload repeat, and the talkInit reply replaces the shown list through initTalkList.
		super.onStart();
		
		/* user info and connect start */
		myId = customer.getId();
		// The smaller id goes first so both participants build the same room key. Example: userId
		// "12" and myId "7" give 12 > 7, so talkMold is "7.12"; with the ids swapped the else
		// branch also gives "7.12". Equal ids take the else branch.
		Integer uId = Integer.parseInt(userId);
		Integer cId = Integer.parseInt(myId);		
		if (uId > cId) {
			talkMold = myId + "." + userId;
		} else {
			talkMold = userId + "." + myId;
		}
		HashMap<String, String> frParams = new HashMap<String, String>();
		frParams.put("customerId", userId); // 查看自己是否已加好友
		// The 1047 reply hides applyLayout on the success code and shows it otherwise, and also
		// sets isFriend, which decides where the back key leads.
		doTaskAsync(1047, "/chat/isFriend", frParams);
		/* 聊天消息初始化 默认异步通讯 */
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("mold", talkMold);
		// talkInit sends only the room key, with no lastId; its reply sets lastId and starts
		// polling.
		doTaskAsync(1092, "/talk/talkInit", urlParams);	
		/* user info and connect end */
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		handler.removeCallbacks(runnable);
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// The first poll tick comes 2 s after resuming.
		handler.postDelayed(runnable, 2000); // handler 轮询
		mMapView.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoBD.recycle();
		userBD.recycle();
		requestBD.recycle();
		knowBD.recycle();
		askBD.recycle();
		placeBD.recycle();
		mMapView.onDestroy();
		mMapView = null;
	}
	
	/* action 回复/拍摄名片 */
	private void replyButtonAction() {
		// Both branches send the same customerView request and differ only in the customer id and
		// in userModel, which decides how the reply is used. For a 想看 ("1") the own record is
		// fetched and mineDataAction measures the distance to the post's spot. Otherwise the other
		// user is fetched, and userDataAction, on the fromUi "3" path with inModel "2", offers to
		// make friends.
		if (bundleModel.equals("1")) { // 想看：获取自己的位置，判断能否拍摄
			userModel = "2";
			HashMap<String, String> cvParams = new HashMap<String, String>();
			cvParams.put("customerId", customer.getId());
			doTaskAsync(1056, "/customer/customerView", cvParams);
		} else { // 其他：查看对方信息
			userModel = "1";
			HashMap<String, String> cvParams = new HashMap<String, String>();
			cvParams.put("customerId", userId);
			doTaskAsync(1056, "/customer/customerView", cvParams);
		}
	}
	
	/* action 查看历史记录 */
	private void historyButtonAction() {
		// Passes on the bundle received from the caller unchanged, so UiLists sees the same
		// fromUi, userId and userName extras.
		forward(UiLists.class, uiBundle);
	}
	
	/* action 添加好友 */
	private void applyButtonAction() {
		// The length check runs only when the positive button is pressed. Dialog buttons close the
		// dialog either way, so rejected text has to be typed again.
		final EditText edit = new EditText(UiLiaoliao.this.getContext());
		edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setGravity(Gravity.TOP);
		edit.setSingleLine(false);
		edit.setHorizontallyScrolling(false);
		edit.setMaxWidth(300);   
		edit.setMaxLines(25);
		applyTitle = "添加好友：" + userName; // 添加好友标题
		// anonimous inner class
		AlertDialog.Builder builder = new AlertDialog.Builder(UiLiaoliao.this);
		builder.setTitle(applyTitle);
		builder.setIcon(R.drawable.add);
		builder.setView(edit);
		builder.setPositiveButton(UiLiaoliao.this.getString(R.string.liaoliao_send),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						applyContent = edit.getText().toString();
						// getLength must give 1 to 140 to send. Example: 141 shows the too-long
						// toast, and 0 shows the empty toast.
						if (getLength(applyContent) > 0
								&& getLength(applyContent) < 141) {
							HashMap<String, String> aParams = new HashMap<String, String>();
							aParams.put("toId", userId);
							aParams.put("content", applyContent);
 							doTaskAsync(1094, "/apply/applyCreate", aParams);
						} else if (getLength(applyContent) > 140) {
							mToast = UiLiaoliao.this.getString(R.string.liaoliao_duoliao);
							toast(mToast);
						} else {
							mToast = UiLiaoliao.this.getString(R.string.liaoliao_shuru);
							toast(mToast);
						}
					}
				});
		builder.setNegativeButton(UiLiaoliao.this.getString(R.string.liaoliao_cancel), null);
		builder.create().show();
	}	
	
	/* action 消息发送 */
	private void sendButtonAction() {
		// Trimmed before measuring, so leading and trailing spaces do not count toward the limit.
		talkContent = contentEdit.getText().toString().trim(); // 去掉前后空格
		// getLength must give 1 to 300 to send. Above 300 shows the too-long toast, and anything
		// else the empty toast. The box is cleared only when the 1090 reply reports success.
		if (getLength(talkContent) > 0 && getLength(talkContent) < 301) {
			HashMap<String, String> talkParams = new HashMap<String, String>();
			talkParams.put("toId", userId);
			talkParams.put("mold", talkMold); // 房间号	
			talkParams.put("message", talkContent); // 聊天内容
			doTaskAsync(1090, "/talk/talkCreate", talkParams);
		} else if (getLength(talkContent) > 300) {
			mToast = UiLiaoliao.this.getString(R.string.liaoliao_dayu);
			toast(mToast);
		} else {
			mToast = UiLiaoliao.this.getString(R.string.liaoliao_neikong);
			toast(mToast);
		}
	}
	
	/* ui 搜索 start */
	private void searchUiAction() {
		// customerView with userModel "1" places the other user's marker, and autographView fills
		// contentText with that user's profile text; bundleId gets the same value as userId.
		userModel = "1"; // 查看模式：显示对方信息
		chatTopic = "user"; // 查看话题：对话双方信息
		bundleId = uiBundle.getString("userId"); // 获取传递过来的userId
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", userId); // 查看对方信息
		doTaskAsync(1056, "/customer/customerView", cvParams);
		HashMap<String, String> auParams = new HashMap<String, String>();
		auParams.put("customerId", userId); // 查看对方签名
		doTaskAsync(1102, "/autograph/autographView", auParams);
	}
	/* ui 附近 start */
	private void aroundUiAction() {
		// Maps inModel to topic, marker kind, icon and text: "1" gives request and type 3; "2"
		// gives know and type 4, with the reply button relabeled; "3" gives ask and type 5; any
		// other value gives place and type 6. Only "1" and "2" show the reply button.
		bundleModel = uiBundle.getString("inModel"); // 获取名片团种类
		bundleId = uiBundle.getString("id");
		bundleLatitude = uiBundle.getString("latitude");
		bundleLongitude = uiBundle.getString("longitude");
		bundleUptime = uiBundle.getString("uptime");
		bundleContent = uiBundle.getString("content");
		if (bundleModel.equals("1")) {
			chatTopic = "request"; // for chat, 回复操作
			replyButton.setVisibility(View.VISIBLE);
			markerType = "3";
			showBD = requestBD;
			showContent = userName + "的想看:" + bundleContent;
		} else if (bundleModel.equals("2")) {
			chatTopic = "know"; // for chat，回复操作（结交）
			replyButton.setVisibility(View.VISIBLE);
			replyButton.setText(R.string.liaoliao_haoyou);
			markerType = "4";
			showBD = knowBD;
			showContent = userName + "的想识:" + bundleContent;
		} else if (bundleModel.equals("3")) {
			chatTopic = "ask"; // for chat
			markerType = "5";
			showBD = askBD;
			showContent = userName + "的想问:" + bundleContent;
		} else {
			chatTopic = "place";
			markerType = "6";
			showBD = placeBD;
			showContent = userName + "的想到:" + bundleContent;
		}
		contentText.setText(showContent);
		/* marker start */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude);
		OverlayOptions overlayOptions = new MarkerOptions().position(markerLL)
				.icon(showBD).zIndex(5); // 覆盖设置
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		// Every marker this class adds gets a markerType extra, and the marker click listener
		// parses it to choose a toast.
		marker.setExtraInfo(params);
		/* marker end */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		// END 移动地图到对应点
		userModel = "1";
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", userId);
		doTaskAsync(1056, "/customer/customerView", cvParams);
	}
	/* ui 实景播放 start */
	private void playUiAction() {
		// Unlike the other paths, sends no request: the marker and text come straight from the
		// video extras, with chatTopic "video" and bundleId set to the video id.
		bundleId = uiBundle.getString("videoId");
		bundleName = uiBundle.getString("videoName");
		bundleLatitude = uiBundle.getString("videoLatitude");
		bundleLongitude = uiBundle.getString("videoLongitude");
		bundleUptime = uiBundle.getString("videoUptime");
		showContent = userName + "的实景拍摄：" + bundleUptime;
		contentText.setText(showContent);
		/* marker start */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude);
		markerType = "1";
		chatTopic = "video";
		OverlayOptions overlayOptions = new MarkerOptions().position(markerLL)
				.icon(videoBD).zIndex(5);
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		marker.setExtraInfo(params);
		/* marker end */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		// END 移动地图到对应点
	}
	/* ui 个人 start */
	private void personUiAction() {
		// Same requests as searchUiAction; this path also serves every fromUi value onCreate does
		// not list, "11" among them.
		userModel = "1"; // 查看模式：显示对方信息
		chatTopic = "user"; // 查看话题：对话双方信息
		bundleId = uiBundle.getString("userId"); // 获取传递过来的userId
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", userId); // 查看对方信息
		doTaskAsync(1056, "/customer/customerView", cvParams);
		HashMap<String, String> auParams = new HashMap<String, String>();
		auParams.put("customerId", userId); // 查看对方签名
		doTaskAsync(1102, "/autograph/autographView", auParams);
	}
	/* ui 交流 start */
	private void jiaoliuUiAction() {
		// Only the "user" topic looks up the customer. The other topics fetch the post by topicId,
		// and the show method for that reply places the marker. Any word other than the five
		// listed takes the placeView request.
		bundleModel = uiBundle.getString("chatTopic"); // 获取交流模式：user、video、request、know、ask、place
		bundleId = uiBundle.getString("topicId");
		if (bundleModel.equals("user")) {
			userModel = "1"; // 查看模式：显示对方信息
			HashMap<String, String> cvParams = new HashMap<String, String>();
			cvParams.put("customerId", userId); // 查看对方信息
			doTaskAsync(1056, "/customer/customerView", cvParams);
			HashMap<String, String> auParams = new HashMap<String, String>();
			auParams.put("customerId", userId); // 查看对方签名
			doTaskAsync(1102, "/autograph/autographView", auParams);
		} else if (bundleModel.equals("video")) {
			HashMap<String, String> viParams = new HashMap<String, String>();
			viParams.put("videoId", bundleId);
 			doTaskAsync(1009, "/video/videoView", viParams);
		} else if (bundleModel.equals("request")) {
			HashMap<String, String> rqParams = new HashMap<String, String>();
			rqParams.put("requestId", bundleId);
 			doTaskAsync(1015, "/request/requestView", rqParams);
		} else if (bundleModel.equals("know")) {
			HashMap<String, String> knParams = new HashMap<String, String>();
			knParams.put("knowId", bundleId);
 			doTaskAsync(1030, "/know/knowView", knParams);
		} else if (bundleModel.equals("ask")) {
			HashMap<String, String> asParams = new HashMap<String, String>();
			asParams.put("askId", bundleId);
 			doTaskAsync(1020, "/ask/askView", asParams);
		} else {
			HashMap<String, String> plParams = new HashMap<String, String>();
			plParams.put("placeId", bundleId);
 			doTaskAsync(1025, "/place/placeView", plParams);
		}
	}
	
	/*------------------------map listener start-------------------------*/
	private void initMapClickEvent() {
		// A POI tap returns false and leaves it to the map; a plain tap only recenters the map on
		// the tapped point and keeps the current zoom.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {			
				return false;
			}
			@Override
			public void onMapClick(LatLng latLng) {
				MapStatusUpdate update = MapStatusUpdateFactory //设置地图中心点
						.newLatLng(latLng);
				mBaiduMap.animateMapStatus(update);
			}
		});
	}
	private void initMarkerClickEvent() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Centers and zooms to 14 before the toast. Markers added here always carry a
				// markerType from "1" to "6"; any other value would fall to default, and only the
				// recentering would happen.
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(marker.getPosition()).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
				Bundle infoB = marker.getExtraInfo(); // 获取扩展数据
				String markerTypes = infoB.getString("markerType");
				Integer markerId = Integer.parseInt(markerTypes);
				switch (markerId) {
					case 1: // 视频（实景拍摄）markerType == "1"
						videoMarkerAction();
						break;
					case 2: // 用户 markerType == "2"
						userMarkerAction();
						break;
					case 3: // 想看 markerType == "3"
						requestMarkerAction();
						break;
					case 4: // 想识 markerType == "4"
						knowMarkerAction();
						break;
					case 5: // 想问 markerType == "5"
						askMarkerAction();
						break;
					case 6: // 想去 markerType == "6"
						placeMarkerAction();
						break;
					default:
						break;
				}
				return true; // true 事件已处理
			}
		});
	}
	/*----------------------marker action start-------------------------*/
	private void placeMarkerAction() {
		// The post marker toasts show bundleUptime, stored by the setup path or by the show method
		// that handled the view reply.
		showContent = "想来创建：" + bundleUptime;
		toast(showContent);
	}
	private void askMarkerAction() {
		showContent = "想问创建：" + bundleUptime;
		toast(showContent);
	}
	private void knowMarkerAction() {
		showContent = "想识创建：" + bundleUptime;
		toast(showContent);
	}
	private void requestMarkerAction() {
		showContent = "想看创建：" + bundleUptime;
		toast(showContent);
	}
	private void userMarkerAction() {
		// The user marker toast uses only the name passed in the extras.
		showContent = userName + "所在位置";
		toast(showContent);
	}
	private void videoMarkerAction() {
		showContent = "实景拍摄：" + bundleUptime;
		toast(showContent);
	}
	/*---------------------marker action end--------------------------*/
	
	/*---------------------talk list start--------------------------*/
	private void initTalkList(ArrayList<Talk> list) {
		// addList becomes the same list object the init reply produced, so later updates append to
		// it.
		addList = list;
		talkAdapter = new TalkList(this, list);
		mListView.setAdapter(talkAdapter);
	}
	
	private void updateTalkList(final ArrayList<Talk> list) {
		// Appends only Talk items that addList.contains does not already report, so a reply that
		// overlaps earlier items does not repeat them; what counts as present depends on Talk's
		// equality.
		for (int i = 0; i < list.size(); i++) {
			container = list.get(i);
			if (!addList.contains(container)) {
				addList.add(container);
			}
		}
		// A new adapter is set on every update, and then the list scrolls to the last appended
		// item.
		talkAdapter = new TalkList(this, addList);
		mListView.setAdapter(talkAdapter);
		talkAdapter.notifyDataSetChanged(); // tell mListView dataSetChanged
		mListView.smoothScrollToPosition(addList.size() - 1);
	}
	/*---------------------talk list end--------------------------*/
	
	private void userDataAction(Customer data) {
		/* start 地图坐标设置 */
		String userLatitude = data.getLatitude(); // 获取用户所在地点
		String userLongitude = data.getLongitude();
		// When either coordinate is null or is exactly the text "4.9E-324" or "0.0", no marker is
		// placed and a location-error toast shows. The comparison is on exact strings, so text
		// such as "0" or "0.00" passes and is parsed.
		if (userLatitude == null || userLongitude == null
			|| userLatitude.equals("4.9E-324") || userLongitude.equals("4.9E-324")
			|| userLatitude.equals("0.0") || userLongitude.equals("0.0")) {
			mToast = UiLiaoliao.this.getString(R.string.liaoliao_yichang);
			toast(mToast);
		} else {
			doubleLatitude = Double.parseDouble(userLatitude);
			doubleLongitude = Double.parseDouble(userLongitude);
			markerLL = new LatLng(doubleLatitude, doubleLongitude);
			markerType = "2"; // 标记类型 用户信息
			OverlayOptions overlayOptions = new MarkerOptions()
					.position(markerLL).icon(userBD).zIndex(5); // 覆盖设置
			Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			Bundle params = new Bundle();
			params.putString("markerType", markerType); // 建立自己的属性...
			marker.setExtraInfo(params);
			/* 转换地图状态，时间较长 */
			MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
			builder.target(markerLL).zoom(14.0f);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
		}
		/* end 地图坐标设置 */
		if (fromUi.equals("3") && bundleModel.equals("2")) {// 附近想识：询问是否结交好友
			String mTitle = UiLiaoliao.this.getString(R.string.liaoliao_haoyou);
			// integration is parsed as an integer, and 3 or more selects the coin wording.
			// Example: "5" gives 5 > 2 and the coin text; "2" gives the plain question.
			userPoints = Integer.parseInt(data.getIntegration());
			if (userPoints > 2) {
				mToast = "结交" + userName + "成为好友，即可获得3个金币";
			} else {
				mToast = "你是否愿意结交+" + userName + "成为好友";	
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(UiLiaoliao.this);
			builder.setTitle(mTitle);
			builder.setMessage(mToast);
			builder.setIcon(R.drawable.request);
			builder.setPositiveButton(UiLiaoliao.this.getString(R.string.liaoliao_jiejiao),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HashMap<String, String> chatParams = new HashMap<String, String>();
							// topic here is the chatTopic word, such as "know", while
							// chatCreateAction sends a number in the same field.
							chatParams.put("topic", chatTopic);
							chatParams.put("topicId", bundleId);							
							chatParams.put("targetId", userId);
							chatParams.put("chatMold", talkMold);
 							doTaskAsync(1050, "/chat/makeFriend", chatParams);
						}
					});
			builder.setNegativeButton(UiLiaoliao.this.getString(R.string.liaoliao_cancel), null);
			builder.create().show();
		}
	}
	
	private void mineDataAction(final Customer data) {
		/* 计算距离大小 more 100 meter */
		mineLatitude = Double.parseDouble(data.getLatitude());
		mineLongitude = Double.parseDouble(data.getLongitude());
		// The argument order is longitude before latitude. The target is the spot the request was
		// made for (the bundle's coordinates, which the record screen checks again).
		distance = calDistance(mineLongitude, mineLatitude, Double.parseDouble(bundleLongitude),
				Double.parseDouble(bundleLatitude));
		// The limit is 100 m, since calDistance returns meters; exactly 100 still counts as close
		// enough to record.
		if (distance > 100) {
			mToast = UiLiaoliao.this.getString(R.string.liaoliao_yuanliao);
			toast(mToast);
		} else {
			mToast = UiLiaoliao.this.getString(R.string.liaoliao_paishe);
			toast(mToast);
			// The recording screen gets fromUi "1" plus the post's spot and request id, not the
			// user's own position.
			Bundle params = new Bundle();
			params.putString("fromUi", "1");
			params.putString("latitude", bundleLatitude);
			params.putString("longitude", bundleLongitude);
			params.putString("requestId", bundleId);
			// API 23 and up goes to RecordPermission, API 21 and 22 go to UiRecordd, and API 20
			// and below go to UiRecord.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					forward(RecordPermission.class, params);
				} else {
					forward(UiRecordd.class, params);
				}
			} else {
				forward(UiRecord.class, params);
			}
		}
	}
	
	
	/* 返回值得计量单位为米 */
	public static double calDistance(double longitudeA, double latitudeA, double longitudeB, double latitudeB) {
	    // Great-circle distance by the spherical law of cosines on a sphere of radius 6371004 m,
	    // with degrees turned into radians by π/180. Example: two equator points 0.001° of
	    // longitude apart give a central angle of 0.001·π/180 ≈ 1.745e-5 rad; times the radius
	    // that is about 111.2 m, just over the 100 m limit in mineDataAction.
	    double distance = 6371004 * Math.acos(Math.sin(latitudeA * Math.PI
	            / 180.0) * Math.sin(latitudeB * Math.PI / 180.0)
	            + Math.cos(latitudeA * Math.PI / 180.0)
	            * Math.cos(latitudeB * Math.PI / 180.0)
	            * Math.cos(longitudeB * Math.PI / 180.0 - longitudeA * Math.PI
	                    / 180.0));
	    return distance;
	}
	
	/*----------------show start-----------------*/
	private void showVideoView(Video videoData) {
		// bundleUser is the poster's id, and the text names the user only when the poster is the
		// chat partner. The video's coordinates and time replace the bundle fields, so the marker
		// toast uses the values from the reply.
		bundleUser = videoData.getCustomerid();
		if (bundleUser.equals(userId)) {
			showContent = userName + "拍摄的实景:" + videoData.getUptime();
		} else {
			showContent = "拍摄实景的时间:" + videoData.getUptime();
		}
		contentText.setText(showContent);
		bundleLatitude = videoData.getLatitude();
		bundleLongitude = videoData.getLongitude();
		bundleUptime = videoData.getUptime();
		/* start mark 视频坐标 */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude);
		markerType = "1"; // 标记类型 视频
		OverlayOptions overlayOptions = new MarkerOptions()
				.position(markerLL).icon(videoBD).zIndex(5); // 覆盖设置
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		marker.setExtraInfo(params);
		/* 转换地图状态，时间较长 */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		/* 结束 mark 视频坐标 */
	}
	/**
	 * Same steps as showVideoView with a type-3 marker. This method and showVideoView put the time
	 * in the text, while the know, ask and place views put the content.
	 */
	private void showRequestView(Request requestData) {
		bundleUser = requestData.getCustomerid();
		if (bundleUser.equals(userId)) {
			showContent = userName + "创建的想看:" + requestData.getUptime();
		} else {
			showContent = "想看创建的时间:" + requestData.getUptime();
		}
		contentText.setText(showContent);
		bundleLatitude = requestData.getLatitude();
		bundleLongitude = requestData.getLongitude();
		bundleUptime = requestData.getUptime();
		/* start mark 想看 */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude);
		markerType = "3"; 
		OverlayOptions overlayOptions = new MarkerOptions()
				.position(markerLL).icon(requestBD).zIndex(5); // 覆盖设置
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		marker.setExtraInfo(params);
		/* 转换地图状态，时间较长 */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		/* 结束 mark 想看 */
	}
	private void showKnowView(Know knowData) {
		bundleUser = knowData.getCustomerid();
		// Type-4 marker; bundleUptime still takes the post's time for the marker toast, although
		// the text shows the content.
		if (bundleUser.equals(userId)) {
			showContent = userName + "创建的想识:" + knowData.getContent();
		} else {
			showContent = "想识的创建:" + knowData.getContent();
		}
		contentText.setText(showContent);
		bundleLatitude = knowData.getLatitude();
		bundleLongitude = knowData.getLongitude();
		bundleUptime = knowData.getUptime();
		/* start mark 想识 */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude);
		markerType = "4"; 
		OverlayOptions overlayOptions = new MarkerOptions()
				.position(markerLL).icon(knowBD).zIndex(5); // 覆盖设置
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		marker.setExtraInfo(params);
		/* 转换地图状态，时间较长 */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		/* 结束 mark 想识 */
	}		
	private void showAskView(Ask askData) {
		bundleUser = askData.getCustomerid();
		// Type-5 marker built the same way as in showKnowView.
		if (bundleUser.equals(userId)) {
			showContent = userName + "创建的想问:" + askData.getContent();
		} else {
			showContent = "想问的创建:" + askData.getContent();
		}
		contentText.setText(showContent);
		bundleLatitude = askData.getLatitude();
		bundleLongitude = askData.getLongitude();
		bundleUptime = askData.getUptime();
		/* start mark 想问 */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude);
		markerType = "5"; 
		OverlayOptions overlayOptions = new MarkerOptions()
				.position(markerLL).icon(askBD).zIndex(5); // 覆盖设置
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		marker.setExtraInfo(params);
		/* 转换地图状态，时间较长 */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		/* 结束 mark 想问 */
	}	
	private void showPlaceView(Place placeData) {
		bundleUser = placeData.getCustomerid();
		// Type-6 marker built the same way as in showKnowView.
		if (bundleUser.equals(userId)) {
			showContent = userName + "创建的想去:" + placeData.getContent();
		} else {
			showContent = "想去的创建:" + placeData.getContent();
		}
		contentText.setText(showContent);
		bundleLatitude = placeData.getLatitude();
		bundleLongitude = placeData.getLongitude();
		bundleUptime = placeData.getUptime();
		/* start mark 想去 */
		doubleLatitude = Double.parseDouble(bundleLatitude);
		doubleLongitude = Double.parseDouble(bundleLongitude);
		markerLL = new LatLng(doubleLatitude, doubleLongitude); 
		markerType = "6"; 
		OverlayOptions overlayOptions = new MarkerOptions()
				.position(markerLL).icon(placeBD).zIndex(5); // 覆盖设置
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		Bundle params = new Bundle();
		params.putString("markerType", markerType); // 建立自己的属性...
		marker.setExtraInfo(params);
		/* 转换地图状态，时间较长 */
		MapStatus.Builder builder = new MapStatus.Builder(); // 地图状态集合
		builder.target(markerLL).zoom(14.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		/* 结束 mark 想去 */
	}	
	/*-------------------show end------------------*/
	
	/* 发送消息时自动添加Chat 便于交流跟进 */
	private void chatCreateAction() {
		// Only fromUi "2", "3", "5" and "11" record a chat; "9" and other values send nothing. The
		// topic number follows chatTopic: user 1, video 2, request 3, know 4, ask 5, place 6. user
		// binds topicId to userId, and the others bind it to bundleId.
		if (fromUi.equals("2") || fromUi.equals("3") || fromUi.equals("5")
				|| fromUi.equals("11")) {
			HashMap<String, String> chatParams = new HashMap<String, String>();
			/* 不同的主题绑定不同的 Id（对方、视频、想看、想识、想问、想去） */
			if (chatTopic.equals("user")) {
				chatParams.put("topic", "1");
				chatParams.put("topicId", userId);
			} else if (chatTopic.equals("video")) {
				chatParams.put("topic", "2");
				chatParams.put("topicId", bundleId);					
			} else if (chatTopic.equals("request")) {
				chatParams.put("topic", "3");
				chatParams.put("topicId", bundleId);					
			} else if (chatTopic.equals("know")) {
					chatParams.put("topic", "4");
					chatParams.put("topicId", bundleId);					
				} else if (chatTopic.equals("ask")) {
					chatParams.put("topic", "5");
					chatParams.put("topicId", bundleId);					
				} else if (chatTopic.equals("place")) {
					chatParams.put("topic", "6");
					chatParams.put("topicId", bundleId);					
				}
			chatParams.put("targetId", userId); // 被查看方Id
			chatParams.put("chatMold", talkMold);
			doTaskAsync(1043, "/chat/chatCreate", chatParams);
		}					
	}
	
	/*-------------------task action start----------------------*/
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// Each reply is matched by the task id given to doTaskAsync, and code "10000" selects the
		// success branch. Failures inside the try blocks are only logged, so the screen keeps what
		// it showed before.
		super.onTaskComplete(taskId, message);
		switch (taskId) {			
			case 1043: // chatCreate
				if (message.getCode().equals("10000")) {
					// Once set false, later successful sends skip chatCreateAction.
					updateChat = false;
					Log.d(TAG, "聊聊创建成功！");
				} else {
					Log.d(TAG, "聊聊创建失败！");
				}
				break;
			case 1056: // customerView
				if (message.getCode().equals("10000")) {
					try {
						Customer userData = (Customer) message
								.getResult("Customer");
						// userModel is read when the reply arrives, not when the request was sent.
						if (userModel.equals("1")) {
							userDataAction(userData);
						} else {
							mineDataAction(userData);
						}
					} catch (Exception e) {
						Log.d(TAG, "错误信息：" + e.toString());
					}
				} else {
					showContent = UiLiaoliao.this.getString(R.string.liaoliao_meihuo);
					toast(showContent);
				}
				break;
			case 1009: // videoView
				if (message.getCode().equals("10000")) {
					try {
						Video videoData = (Video) message
								.getResult("Video");
						showVideoView(videoData);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}
				} else {
					showContent = UiLiaoliao.this.getString(R.string.liaoliao_shiqu);
					contentText.setText(showContent);
				}
				break;
			case 1015: // requestView
				if (message.getCode().equals("10000")) {
					try {
						Request requestData = (Request) message
								.getResult("Request");
						showRequestView(requestData);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}
				} else {
					showContent = UiLiaoliao.this.getString(R.string.liaoliao_qingqu);
					contentText.setText(showContent);
				}
				break;
			case 1030: // knowView
				if (message.getCode().equals("10000")) {
					try {
						Know knowData = (Know) message.getResult("Know");
						showKnowView(knowData);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}
				} else {
					showContent = UiLiaoliao.this.getString(R.string.liaoliao_xiangqu);
					contentText.setText(showContent);
				}
				break;
			case 1020: // askView
				if (message.getCode().equals("10000")) {
					try {
						Ask askData = (Ask) message.getResult("Ask");
						showAskView(askData);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}
				} else {
					showContent = UiLiaoliao.this.getString(R.string.liaoliao_wenqu);
					contentText.setText(showContent);
				}
				break;
			case 1025: // placeView
				if (message.getCode().equals("10000")) {
					try {
						Place placeData = (Place) message.getResult("Place");
						showPlaceView(placeData);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}
				} else {
					showContent = UiLiaoliao.this.getString(R.string.liaoliao_ququ);
					contentText.setText(showContent);
				}
				break;
			case 1102: // autographView
				if (message.getCode().equals("10000")) {
					try {
						Autograph autographData = (Autograph) message.getResult("Autograph");
						showContent = userName + "的简介:" + autographData.getContent();	
						contentText.setText(showContent);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}
				} else {
					showContent = userName + ":用户简介的相关信息";
					contentText.setText(showContent);
				}
				break;
			case 1047: // isFriend
				// Any code other than "10000" counts as not friends and shows applyLayout.
				if (message.getCode().equals("10000")) {
					isFriend = true;
					applyLayout.setVisibility(View.GONE);
				} else {
					isFriend = false;
					applyLayout.setVisibility(View.VISIBLE);
				}
				break;	
				
			case 1050: // makeFriend
				if (message.getCode().equals("10000")) {	
					mToast = UiLiaoliao.this.getString(R.string.liaoliao_youcheng);
					toast(mToast);
					applyLayout.setVisibility(View.GONE);
				} else {	
					mToast = UiLiaoliao.this.getString(R.string.liaoliao_youbai);
					toast(mToast);
				}
				break;	
				
			case 1094: // applyCreate
				if (message.getCode().equals("10000")) {	
					mToast = UiLiaoliao.this.getString(R.string.liaoliao_success);
					toast(mToast);
					// Disables and relabels the button so the request cannot be sent again from
					// this screen.
					applyButton.setClickable(false); // 不可再次点击之
					applyButton.setText(UiLiaoliao.this.getString(R.string.liaoliao_yi));
				} else {
					mToast = UiLiaoliao.this.getString(R.string.liaoliao_fail);
					toast(mToast);
				}
				break;
			case 1092: // talkInit
				if (message.getCode().equals("10000")) {
					try {
						// An empty list throws at list.get(-1), after logLayout is already hidden;
						// the catch then skips both the poll start and initTalkList.
						ArrayList<Talk> list = (ArrayList<Talk>) message.getResultList("Talk");
						logLayout.setVisibility(View.GONE);
						lastId = list.get(list.size()-1).getId();
						// Polling is started here and in the failure branch as well as in
						// onResume, but not when the screen was paused or left before this
						// reply came. removeCallbacks in onPause drops every queued copy of the
						// runnable.
						if (!isPaused) handler.postDelayed(runnable, 2000); // handler 轮询
						initTalkList(list);
					} catch (Exception e) {
						e.printStackTrace();
					}													
				} else {
					if (!isPaused) handler.postDelayed(runnable, 2000); // handler 轮询
					logLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1090: // talkCreate
				if (message.getCode().equals("10000")) { // 发送成功后，立即更新
					logLayout.setVisibility(View.GONE);
					contentEdit.setText(""); //清空
					// Polls at once instead of waiting up to 2 s for the next tick, unless a poll
					// is already in flight.
					if (!isUpdate) {
						isUpdate = true;
						HashMap<String, String> urlParams = new HashMap<String, String>();
						urlParams.put("mold", talkMold);
						urlParams.put("lastId", lastId);
 						doTaskAsync(1091, "/talk/talkUpdate", urlParams);					
					}
					/* 发送成功后，创建聊聊and chat if not exists */
					if (updateChat == true) {
						chatCreateAction();
					}
				} else {
					mToast = UiLiaoliao.this.getString(R.string.liaoliao_shibai);
					toast(mToast);
				}
				break;
			case 1091: // talkUpdate
				if (message.getCode().equals("10000")) {
					try {
						ArrayList<Talk> list = (ArrayList<Talk>) message.getResultList("Talk");
						logLayout.setVisibility(View.GONE);
						// isUpdate is cleared before lastId is read, so an empty or missing list,
						// which throws on the next line, still lets the next tick poll, and lastId
						// keeps its old value.
						isUpdate = false;
						lastId = list.get(list.size()-1).getId();
						updateTalkList(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A non-success code also frees the next tick to poll.
					isUpdate = false;
				}
				break;
			default:
				break;
		}
	}
	/*--------------------task action end---------------------*/
	
	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		// A failed poll lets the next tick poll again.
		if (taskId == 1091) isUpdate = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key forwards, to UiHaoyou for friends and UiJiaoliu
		// otherwise, as set by the last isFriend reply; the key still goes on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isFriend) {
				forward(UiHaoyou.class);
			} else {
				forward(UiJiaoliu.class);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
