/*
 * Shows another user's profile. On each start it sends separate async requests for that user's
 * face, autograph, referee count, trust score, labels, friend status and columnist status, and
 * onTaskComplete handles each reply by its task id. Five tab buttons switch inModel between a
 * paged evaluation list and four map views, which place markers for the user's videos, requests,
 * asks and places; refreshAction asks for the next page of the active tab. Each marker carries a
 * "typeId" extra, and the marker click listener uses it to choose a popup or a play dialog. The
 * friend reply decides where back and chat navigation go, and the columnist reply reveals the
 * subscribe toggle.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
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
import com.selvavio.list.EvaluateList;
import com.selvavio.model.Ask;
import com.selvavio.model.Autograph;
import com.selvavio.model.Chat;
import com.selvavio.model.Columns;
import com.selvavio.model.Customer;
import com.selvavio.model.Evaluate;
import com.selvavio.model.Face;
import com.selvavio.model.Label;
import com.selvavio.model.Place;
import com.selvavio.model.Request;
import com.selvavio.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on members inherited from BaseUiAuth (customer, doTaskAsync, toast, forward,
 * onTaskComplete); every network call here goes through doTaskAsync, and its reply comes back as a
 * task id to onTaskComplete.
 */
public class UiPerson extends BaseUiAuth {
	
    /**
     * listLayout holds the evaluation list and mapLayout the map; the tab actions show one and
     * hide the other.
     */
    private LinearLayout mapLayout, listLayout, logLayout;
    private TextView refereeText, creditText, logText, nameText, autographText, oneText, twoText, threeText, fourText, fiveText, sixText;
    private ListView mListView;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button faceView, doneButton, evaluateButton, tracksButton, seekButton, surveyButton, locationButton, refreshButton, chatButton, subscribeButton;
    /**
     * inModel is the active tab, "0" to "4". Every page request is routed by it; replies are told
     * apart by task id.
     */
    private String searchPage, inModel = "0", markerType, labelContent;
    /**
     * Scratch strings for building display text; every user assigns them just before reading them,
     * so they carry nothing between calls.
     */
    private String showTitle, showMessage, showContent;
    private Bundle bundleDatas;
    private String TAG = "UiPerson";
    /**
     * Page last requested for the active tab. Tab actions reset it to 1 and refreshAction
     * increments it. A failed map reply past page 1 sets it back to 1 and reloads that page.
     */
    private Integer pageId = 1;
    /**
     * chatModel is set in onStart before the friend request is sent, so reply 1047 can use it.
     * columnsId is only set by a successful reply 1037.
     */
    private String mToast, userId, userName, mineId, chatModel, chatTopic, topicId, columnsId;
    /**
     * showList is true while the list layout is visible; the tab actions flip the layouts only
     * when this changes. isFriend stays false until reply 1047 succeeds. iSubscribe picks delete
     * or create in dingyueButtonAction and is overwritten by reply 1041.
     */
    private Boolean isFriend = false, showList = true, iSubscribe = true;
    private InfoWindow mInfoWindow;
    private LatLng markerPosition;
	/**
	 * evaluateList backs the list adapter. initList is the snapshot that onPause takes and
	 * onResume restores.
	 */
	private ArrayList<Evaluate> evaluateList = new ArrayList<Evaluate>();
	private ArrayList<Evaluate> initList = new ArrayList<Evaluate>();
	private EvaluateList evaluateAdapter;
	/**
	 * One list per marker type, so refreshAction can remove just that type's markers.
	 * preMarkerList is set to the list object of the last drawn type, not to a copy, so clearing
	 * it in a tab action also empties that type's list.
	 */
	private ArrayList<Marker> videoMarkerList = new ArrayList<Marker>();
	private ArrayList<Marker> requestMarkerList = new ArrayList<Marker>();
	private ArrayList<Marker> askMarkerList = new ArrayList<Marker>();
	private ArrayList<Marker> placeMarkerList = new ArrayList<Marker>();
	private ArrayList<Marker> preMarkerList = new ArrayList<Marker>();
    /**
     * One icon per marker type, shared by every marker of that type and recycled in onDestroy.
     */
    private BitmapDescriptor videoBD = BitmapDescriptorFactory.fromResource(R.drawable.p_marker);
    private BitmapDescriptor requestBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangkan);
    private BitmapDescriptor askBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangwen);
    private BitmapDescriptor placeBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangqu);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_person);
		
		// 百度地图初始化展示
        mapLayout = (LinearLayout) findViewById(R.id.map);
        mMapView = (MapView) findViewById(R.id.id_mapView);
        mBaiduMap = mMapView.getMap();
		listLayout = (LinearLayout) findViewById(R.id.list);
		refereeText = (TextView)  findViewById(R.id.tuijian);
		creditText = (TextView)  findViewById(R.id.xinren);		
		mListView = (ListView) findViewById(R.id.list_view);
		logLayout = (LinearLayout) findViewById(R.id.log);
		logText = (TextView) findViewById(R.id.log_text);
		nameText = (TextView) findViewById(R.id.name);
		autographText = (TextView) findViewById(R.id.personality);
		oneText = (TextView) findViewById(R.id.one);
		twoText = (TextView) findViewById(R.id.two);		
		threeText = (TextView) findViewById(R.id.three);
		fourText = (TextView) findViewById(R.id.four);		
		fiveText = (TextView) findViewById(R.id.five);
		sixText = (TextView) findViewById(R.id.six);
		faceView = (Button) findViewById(R.id.face);
		doneButton = (Button)  findViewById(R.id.back);
		evaluateButton = (Button)  findViewById(R.id.ping_jian);
		tracksButton = (Button)  findViewById(R.id.shi_ji);
		seekButton = (Button)  findViewById(R.id.xiang_kan);
		surveyButton = (Button)  findViewById(R.id.xiang_wen);	
		locationButton = (Button)  findViewById(R.id.xiang_qu);	
		refreshButton = (Button)  findViewById(R.id.geng_xin);
		chatButton = (Button)  findViewById(R.id.liao_liao);
		subscribeButton = (Button)  findViewById(R.id.ding_yue);
		doneButton.setOnClickListener(mOnClickListener);
		evaluateButton.setOnClickListener(mOnClickListener);
		tracksButton.setOnClickListener(mOnClickListener);
		seekButton.setOnClickListener(mOnClickListener);
		surveyButton.setOnClickListener(mOnClickListener);
		locationButton.setOnClickListener(mOnClickListener);
		refreshButton.setOnClickListener(mOnClickListener);
		chatButton.setOnClickListener(mOnClickListener);
		subscribeButton.setOnClickListener(mOnClickListener);
		
        // The launching intent must carry "userId" and "userName" extras; onStart later parses
        // userId as an integer.
        bundleDatas = this.getIntent().getExtras();
        userId = bundleDatas.getString("userId");
        userName = bundleDatas.getString("userName");
        
        // All six label views start hidden until reply 1075 decides which ones to show.
        setTextVisible(false);
        nameText.setText(userName);
        
        // The map and marker listeners are registered once per activity instance, so they survive
        // every tab switch and page refresh.
        initMapClickEvent();
        initMarkerClickEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (inModel.equals("0")) {
			// initList is a copy of evaluateList, so onResume clearing evaluateList keeps it.
			initList = new ArrayList<Evaluate>(evaluateList);
		}
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (inModel.equals("0")) {
			if (evaluateList != null) {
	        	evaluateList.clear();
	        	// The saved rows go back into the live list, so paging and taps go on from them.
	        	evaluateList.addAll(initList);
	        }
			updateEvaluateList(evaluateList);
			updateEvaluateList(initList);
		}
		mMapView.onResume();
	}

	/**
	 * Runs on every start, so all profile requests and page 1 of the evaluations are sent again
	 * each time the screen comes back to the front.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		listLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);
        // mineId comes from the inherited signed-in customer. Both ids must be numeric, or
        // parseInt throws a NumberFormatException here.
        mineId = customer.getId();
		Integer uId = Integer.parseInt(userId);
		Integer mId = Integer.parseInt(mineId);
		// The smaller id always goes first, so both users build the same key. For example, user 7
		// viewed by 12 gives "7.12", and user 12 viewed by 7 also gives "7.12". Equal ids take the
		// else branch.
		if (uId > mId) {
			chatModel = mineId + "." + userId;
		} else {
			chatModel = userId + "." + mineId;
		}
        
		// These seven requests are independent and may answer in any order. Replies 1047 and 1037
		// can each start a follow-up request (1044 and 1041).
		HashMap<String, String> faceParams = new HashMap<String, String>();
		faceParams.put("customerId", userId);
		doTaskAsync(1071, "/face/faceView", faceParams);
		
		HashMap<String, String> auParams = new HashMap<String, String>();
		auParams.put("customerId", userId);
		doTaskAsync(1102, "/autograph/autographView", auParams);
		
		HashMap<String, String> reParams = new HashMap<String, String>();
		reParams.put("customerId", userId);
		doTaskAsync(1077, "/referee/refereeView", reParams);
		
		HashMap<String, String> trParams = new HashMap<String, String>();
		trParams.put("customerId", userId);
		doTaskAsync(1052, "/trust/trustView", trParams);
		
		HashMap<String, String> laParams = new HashMap<String, String>();
		laParams.put("customerId", userId);
		doTaskAsync(1075, "/label/labelView", laParams);
		
		HashMap<String, String> frParams = new HashMap<String, String>();
		frParams.put("customerId", userId);
		doTaskAsync(1047, "/chat/isFriend", frParams);
		
		HashMap<String, String> cParams = new HashMap<String, String>();
		cParams.put("customerId", userId);
		doTaskAsync(1037, "/columns/isColumnist", cParams);
		
		// Selects the evaluation tab and sends its page 1. onResume runs after this and shows the
		// saved rows until reply 1080 replaces them.
		evaluateButton.setTextColor(getResources().getColor(R.color.white));
		evaluateButtonAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared icons are recycled here, and the fields are never rebuilt for this instance.
		videoBD.recycle();
		requestBD.recycle();
		askBD.recycle();
		placeBD.recycle();
		mMapView.onDestroy();
		mMapView = null; 
	}
	
	/**
	 * Shows or hides all six label views together. showLabelContent calls it with false when there
	 * are no labels.
	 */
	private void setTextVisible(Boolean v) {
		if (v) {
			oneText.setVisibility(View.VISIBLE);
	        twoText.setVisibility(View.VISIBLE);
	        threeText.setVisibility(View.VISIBLE);
	        fourText.setVisibility(View.VISIBLE);
	        fiveText.setVisibility(View.VISIBLE);
	        sixText.setVisibility(View.VISIBLE);
		} else {
			oneText.setVisibility(View.GONE);
	        twoText.setVisibility(View.GONE);
	        threeText.setVisibility(View.GONE);
	        fourText.setVisibility(View.GONE);
	        fiveText.setVisibility(View.GONE);
	        sixText.setVisibility(View.GONE);
		}
	}
	
	// 页面监听按钮设置
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Chooses the action by the clicked view's id; only the nine buttons registered in
			// onCreate reach this switch.
			switch (v.getId()) {
			case R.id.back:
				fanhuiButtonAction();
				break;
			case R.id.ping_jian:
				evaluateButtonAction();
				break;
			case R.id.shi_ji:
				tracksButtonAction();
				break;
			case R.id.xiang_kan:
				seekButtonAction();
				break;
			case R.id.xiang_wen:
				surveyButtonAction();
				break;
			case R.id.xiang_qu:
				locationButtonAction();
				break;
			case R.id.liao_liao:
				liaoliaoButtonAction();
				break;
			case R.id.geng_xin:
				refreshAction();
				break;
			case R.id.ding_yue:
				dingyueButtonAction();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * When iSubscribe is true the toggle sends a delete (1040), otherwise a create (1039). The
	 * flag and button text change only when the reply succeeds, so a failed toggle leaves them as
	 * they were.
	 */
	private void dingyueButtonAction() {
		if (iSubscribe) {
			HashMap<String, String> sParams = new HashMap<String, String>();
			sParams.put("columnsId", columnsId);
			doTaskAsync(1040, "/subscribe/subscribeDelete", sParams);
		} else {
			HashMap<String, String> sParams = new HashMap<String, String>();
			sParams.put("columnsId", columnsId);
			doTaskAsync(1039, "/subscribe/subscribeCreate", sParams);
		}
	}
	
	/**
	 * Returns to UiHaoyou when isFriend is set, otherwise to UiJiaoliu; onKeyDown makes the same
	 * choice for the back key.
	 */
	private void fanhuiButtonAction() {
		if (isFriend) {
			forward(UiHaoyou.class);
		} else {
			forward(UiJiaoliu.class);
		}
	}
	
	/**
	 * A friend opens UiDuihua with fromUi "7". Anyone else opens UiLiaoliao with fromUi "11", plus
	 * chatTopic and topicId from reply 1044. Both of those extras are still null if the user taps
	 * before that reply arrives.
	 */
	private void liaoliaoButtonAction() {
		if (isFriend) {
			String mToast = "与好友" + userName + "聊聊";
			toast(mToast);
			Bundle params = new Bundle();
			params.putString("fromUi", "7");
			params.putString("userId", userId);
	        params.putString("userName", userName);
			forward(UiDuihua.class, params);
		} else {
			Bundle params = new Bundle();
			params.putString("fromUi", "11");
			params.putString("userId", userId);
			params.putString("userName", userName);
			params.putString("chatTopic", chatTopic);
			params.putString("topicId", topicId);
			forward(UiLiaoliao.class, params);
		}
	}
	
	/**
	 * Resets to page 1 of mode "0". The list is emptied before the request so reply 1080 fills it
	 * from nothing.
	 */
	private void evaluateButtonAction() {
		if (!showList) {
			showList = true;
	        listLayout.setVisibility(View.VISIBLE);
	        mapLayout.setVisibility(View.GONE);
		}
		pageId = 1;
		inModel = "0";
		logText.setText(R.string.person_meiping);
		gaibianButtonColor(inModel);
		
		if (evaluateList != null) {
			evaluateList.clear();
        }
		
		HashMap<String, String> evParams = new HashMap<String, String>();
		evParams.put("pageId", "1");
		evParams.put("customerId", userId);
		doTaskAsync(1080, "/evaluate/evaluateList", evParams);
	}
	
	/**
	 * Enters map mode "1". Any earlier tab's markers are removed, and then page 1 of the user's
	 * videos is requested.
	 */
	private void tracksButtonAction() {
		if (showList) {
			showList = false;
	        listLayout.setVisibility(View.GONE);
	        mapLayout.setVisibility(View.VISIBLE);
		}
		pageId = 1;
		inModel = "1";
		logText.setText(R.string.person_meishi);
		gaibianButtonColor(inModel);
		
		// preMarkerList points at the list of whichever type was drawn last, so this removes that
		// tab's markers from the map and empties that type's list too.
		if (preMarkerList != null) {
			for (Marker marker : preMarkerList) {
				marker.remove();
			}
			preMarkerList.clear();
		}
		
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("pageId", "1");
		vParams.put("customerId", userId);
		doTaskAsync(1012, "/video/othersVideos", vParams);
	}

	/**
	 * Same steps as tracksButtonAction for mode "2": the request markers, task 1016.
	 */
	private void seekButtonAction() {
		if (showList) {
			showList = false;
	        listLayout.setVisibility(View.GONE);
	        mapLayout.setVisibility(View.VISIBLE);
		}
		pageId = 1;
		inModel = "2";
		logText.setText(R.string.person_meikan);
		gaibianButtonColor(inModel);
		
		if (preMarkerList != null) {
			for (Marker marker : preMarkerList) {
				marker.remove();
			}
			preMarkerList.clear();
		}
		
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("pageId", "1");
		vParams.put("customerId", userId);
		doTaskAsync(1016, "/request/othersRequests", vParams);
	}
	
	/**
	 * Same steps as tracksButtonAction for mode "3": the ask markers, task 1021.
	 */
	private void surveyButtonAction() {
		if (showList) {
			showList = false;
	        listLayout.setVisibility(View.GONE);
	        mapLayout.setVisibility(View.VISIBLE);
		}
		pageId = 1;
		inModel = "3";
		logText.setText(R.string.person_meiwen);
		gaibianButtonColor(inModel);
		
		if (preMarkerList != null) {
			for (Marker marker : preMarkerList) {
				marker.remove();
			}
			preMarkerList.clear();
		}
		
		HashMap<String, String> aParams = new HashMap<String, String>();
		aParams.put("pageId", "1");
		aParams.put("customerId", userId);
		doTaskAsync(1021, "/ask/othersAsks", aParams);
	}
	
	/**
	 * Same steps as tracksButtonAction for mode "4": the place markers, task 1026.
	 */
	private void locationButtonAction() {
		if (showList) {
			showList = false;
	        listLayout.setVisibility(View.GONE);
	        mapLayout.setVisibility(View.VISIBLE);
		}
		pageId = 1;
		inModel = "4";
		logText.setText(R.string.person_meiqu);
		gaibianButtonColor(inModel);
		
		if (preMarkerList != null) {
			for (Marker marker : preMarkerList) {
				marker.remove();
			}
			preMarkerList.clear();
		}
		
		HashMap<String, String> pParams = new HashMap<String, String>();
		pParams.put("pageId", "1");
		pParams.put("customerId", userId);
		doTaskAsync(1026, "/place/othersPlaces", pParams);
	}
	
	private void refreshAction() {
        // The page number goes up before the request. For example, while page 2 is shown, a tap
        // asks for "3". A failed map reply later sets it back to 1.
        pageId += 1;
        searchPage = Integer.toString(pageId);
		// Only the markers of the current mode are removed before the next page arrives, so the
		// map shows one page at a time. The evaluation list is replaced only when the next page
		// has arrived (reply 1080). The final else covers mode "4" and any other value.
		if (inModel.equals("0")) {
			HashMap<String, String> evParams = new HashMap<String, String>();
			evParams.put("pageId", searchPage);
			evParams.put("customerId", userId);
			doTaskAsync(1080, "/evaluate/evaluateList", evParams);
		} else if (inModel.equals("1")) {
			if (videoMarkerList != null) {
				for (Marker marker : videoMarkerList) {
					marker.remove();
				}
				videoMarkerList.clear();
			}
			
			HashMap<String, String> vParams = new HashMap<String, String>();
			vParams.put("pageId", searchPage);
			vParams.put("customerId", userId);
			doTaskAsync(1012, "/video/othersVideos", vParams);
		} else if (inModel.equals("2")) {
			if (requestMarkerList != null) {
				for (Marker marker : requestMarkerList) {
					marker.remove();
				}
				requestMarkerList.clear();
			}
			
			HashMap<String, String> rParams = new HashMap<String, String>();
			rParams.put("pageId", searchPage);
			rParams.put("customerId", userId);
			doTaskAsync(1016, "/request/othersRequests", rParams);
		} else if (inModel.equals("3")) {
			if (askMarkerList != null) {
				for (Marker marker : askMarkerList) {
					marker.remove();
				}
				askMarkerList.clear();
			}
			
			HashMap<String, String> aParams = new HashMap<String, String>();
			aParams.put("pageId", searchPage);
			aParams.put("customerId", userId);
			doTaskAsync(1021, "/ask/othersAsks", aParams);
		} else {
			if (placeMarkerList != null) {
				for (Marker marker : placeMarkerList) {
					marker.remove();
				}
				placeMarkerList.clear();
			}
			
			HashMap<String, String> pParams = new HashMap<String, String>();
			pParams.put("pageId", searchPage);
			pParams.put("customerId", userId);
			doTaskAsync(1026, "/place/othersPlaces", pParams);
		}
	}
	
	/**
	 * Sets all five tab buttons black, then the one for model white. Any value other than "0" to
	 * "3" highlights locationButton.
	 */
	private void gaibianButtonColor(String model) {
		evaluateButton.setTextColor(getResources().getColor(R.color.black));
		tracksButton.setTextColor(getResources().getColor(R.color.black));
		seekButton.setTextColor(getResources().getColor(R.color.black));
		surveyButton.setTextColor(getResources().getColor(R.color.black));
		locationButton.setTextColor(getResources().getColor(R.color.black));
		if (model.equals("0")) {
			evaluateButton.setTextColor(getResources().getColor(R.color.white));
		} else if (model.equals("1")) {
			tracksButton.setTextColor(getResources().getColor(R.color.white));
		} else if (model.equals("2")) {
			seekButton.setTextColor(getResources().getColor(R.color.white));
		} else if (model.equals("3")) {
			surveyButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			locationButton.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Draws one marker per video at its parsed coordinates. Double.parseDouble throws on a
	 * non-numeric latitude or longitude; the catch in onTaskComplete logs it, and markers already
	 * added for earlier items stay on the map.
	 */
	private void showVideoList(ArrayList<Video> list) {
		for (int i=0; i<list.size(); i++) {
			String idString = list.get(i).getId();
			String nameString = list.get(i).getVideoname();
			String latitudeString = list.get(i).getLatitude();
			String longitudeString = list.get(i).getLongitude();
			String uptimeString = list.get(i).getUptime();
		    Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
		    LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
			// Only the "typeId" copy placed in the bundle is read back, by the marker click
			// listener; this field is overwritten on each pass.
			markerType = "1";
			OverlayOptions overlayOptions = new MarkerOptions().position(kanLL).icon(videoBD).zIndex(5);
		    Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		    Bundle bundle = new Bundle();
	        bundle.putString("videoId", idString);
	        bundle.putString("videoName", nameString);
	        bundle.putString("upTime", uptimeString);
	        bundle.putString("typeId", markerType);
	        // The bundle is the only link from a marker back to its video. videoMarkAction reads
	        // "videoId", "videoName" and "upTime" from it.
	        marker.setExtraInfo(bundle);
	        videoMarkerList.add(marker);
		}
		
		// The camera moves to the first item at zoom 10. An empty page adds nothing and leaves the
		// camera where it was.
		preMarkerList = videoMarkerList;
		if (list.size() > 0) {
			Double doubleLatitude = Double.parseDouble(list.get(0).getLatitude());
            Double doubleLongitude = Double.parseDouble(list.get(0).getLongitude());
            LatLng centerLL = new LatLng(doubleLatitude, doubleLongitude);
	        MapStatus.Builder builder = new MapStatus.Builder();
	        builder.target(centerLL).zoom(10.0f);
	        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}
	
	/**
	 * Same drawing as showVideoList with typeId "2" and the request icon. The bundle holds
	 * "requestId" and "upTime", and requestMarkAction shows the time.
	 */
	private void showRequestList(ArrayList<Request> list) {
		for (int i=0; i<list.size(); i++) {
			String idString = list.get(i).getId();
			String latitudeString = list.get(i).getLatitude();
			String longitudeString = list.get(i).getLongitude();
			String uptimeString = list.get(i).getUptime();
		    Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
		    LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
			markerType = "2";
			OverlayOptions overlayOptions = new MarkerOptions().position(kanLL).icon(requestBD).zIndex(5);
		    Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		    Bundle bundle = new Bundle();
	        bundle.putString("requestId", idString);
	        bundle.putString("upTime", uptimeString);
	        bundle.putString("typeId", markerType);
	        marker.setExtraInfo(bundle);
	        requestMarkerList.add(marker);
		}
		
		preMarkerList = requestMarkerList;
		if (list.size() > 0) {
			Double doubleLatitude = Double.parseDouble(list.get(0).getLatitude());
            Double doubleLongitude = Double.parseDouble(list.get(0).getLongitude());
            LatLng centerLL = new LatLng(doubleLatitude, doubleLongitude);
	        MapStatus.Builder builder = new MapStatus.Builder();
	        builder.target(centerLL).zoom(10.0f);
	        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}
	
	/**
	 * Same drawing as showVideoList with typeId "3". The bundle keeps "askContent" for
	 * askMarkAction's popup.
	 */
	private void showAskList(ArrayList<Ask> list) {
		for (int i=0; i<list.size(); i++) {
			String idString = list.get(i).getId();
			String latitudeString = list.get(i).getLatitude();
			String longitudeString = list.get(i).getLongitude();
			String contentString = list.get(i).getContent();
			String uptimeString = list.get(i).getUptime();
		    Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
		    LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
			markerType = "3";
			OverlayOptions overlayOptions = new MarkerOptions().position(kanLL).icon(askBD).zIndex(5);
		    Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		    Bundle bundle = new Bundle();
	        bundle.putString("askId", idString);
	        bundle.putString("askContent", contentString);
	        bundle.putString("upTime", uptimeString);
	        bundle.putString("typeId", markerType);
	        marker.setExtraInfo(bundle);
	        askMarkerList.add(marker);
		}
		
		preMarkerList = askMarkerList;
		if (list.size() > 0) {
			Double doubleLatitude = Double.parseDouble(list.get(0).getLatitude());
            Double doubleLongitude = Double.parseDouble(list.get(0).getLongitude());
            LatLng centerLL = new LatLng(doubleLatitude, doubleLongitude);
	        MapStatus.Builder builder = new MapStatus.Builder();
	        builder.target(centerLL).zoom(10.0f);
	        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}
	
	/**
	 * Same drawing as showVideoList with typeId "4". The bundle keeps "placeContent" for
	 * placeMarkAction's popup.
	 */
	private void showPlaceList(ArrayList<Place> list) {
		for (int i=0; i<list.size(); i++) {
			String idString = list.get(i).getId();
			String latitudeString = list.get(i).getLatitude();
			String longitudeString = list.get(i).getLongitude();
			String contentString = list.get(i).getContent();
			String uptimeString = list.get(i).getUptime();
		    Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
		    LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
			markerType = "4";
			OverlayOptions overlayOptions = new MarkerOptions().position(kanLL).icon(placeBD).zIndex(5);
		    Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		    Bundle bundle = new Bundle();
	        bundle.putString("placeId", idString);
	        bundle.putString("placeContent", contentString);
	        bundle.putString("upTime", uptimeString);
	        bundle.putString("typeId", markerType);
	        marker.setExtraInfo(bundle);
	        placeMarkerList.add(marker);
		}
		
		preMarkerList = placeMarkerList;
		if (list.size() > 0) {
			Double doubleLatitude = Double.parseDouble(list.get(0).getLatitude());
            Double doubleLongitude = Double.parseDouble(list.get(0).getLongitude());
            LatLng centerLL = new LatLng(doubleLatitude, doubleLongitude);
	        MapStatus.Builder builder = new MapStatus.Builder();
	        builder.target(centerLL).zoom(10.0f);
	        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}
	
	/**
	 * Appends only rows that List.contains does not already find, so equality follows Evaluate's
	 * equals. A new adapter is built on each call. With more than 10 rows the list scrolls to the
	 * last one; for example, 12 rows scroll to position 11.
	 */
	private void showEvaluateList(ArrayList<Evaluate> list) {
		for (int i=0; i<list.size(); i++) {
			Evaluate addEvaluate = list.get(i);
			if (!evaluateList.contains(addEvaluate)) {
				evaluateList.add(addEvaluate);
			}
		}
		evaluateAdapter = new EvaluateList(UiPerson.this, evaluateList);
        mListView.setAdapter(evaluateAdapter);
        if (evaluateList.size() > 10) {
	       	evaluateAdapter.notifyDataSetChanged();
	       	mListView.smoothScrollToPosition(evaluateList.size() - 1);
        }
	}
	
	/**
	 * Unlike showEvaluateList it merges nothing: the given list itself becomes the adapter's data.
	 */
	private void updateEvaluateList(ArrayList<Evaluate> list) {
        evaluateAdapter = new EvaluateList(UiPerson.this, list);
        mListView.setAdapter(evaluateAdapter);
        if (list.size() > 10) {
	       	evaluateAdapter.notifyDataSetChanged();
	       	mListView.smoothScrollToPosition(list.size() - 1);
        }
	}
	
	private void initMapClickEvent() {
        //地图点击事件处理
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				//传入新坐标，更新地图
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
			}
		});
    }
	
	private void initMarkerClickEvent() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Every marker from the show methods carries a "typeId" of "1" to "4", which picks the
            // handler. The view first zooms to 16 on the marker. Returning true marks the click as
            // handled.
            public boolean onMarkerClick(Marker marker) {
            	final String markerTypes = marker.getExtraInfo().getString("typeId");
            	markerType = markerTypes;
            	LatLng ll = marker.getPosition();
            	MapStatus.Builder builder = new MapStatus.Builder();
    	        builder.target(ll).zoom(16.0f);
    	        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    	        Integer markerId = Integer.parseInt(markerTypes);
    	        switch (markerId) {
				case 1:
					videoMarkAction(marker);
					break;
				case 2:
					requestMarkAction(marker);
					break;
				case 3:
					askMarkAction(marker);
					break;
				case 4:
					placeMarkAction(marker);
					break;
				// Any other type only zooms and opens nothing.
				default:
					break;
				}
                return true;
            }
        });
        
    }
	
	/**
	 * Renders a styled TextView to a bitmap with fromView and shows it as an info window at the
	 * marker, with no vertical offset. Tapping the window hides it.
	 */
	private void placeMarkAction(final Marker clickMarker) {
    	markerPosition = clickMarker.getPosition();
    	showContent = userName + "标示：" + clickMarker.getExtraInfo().getString("placeContent");
    	TextView location = new TextView(this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.white));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        mInfoWindow = new InfoWindow(btv, markerPosition, 0, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		});
        mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Same popup as placeMarkAction, built from the marker's "askContent".
	 */
	private void askMarkAction(final Marker clickMarker) {
		markerPosition = clickMarker.getPosition();
    	showContent = userName + "提问：" + clickMarker.getExtraInfo().getString("askContent");
    	TextView location = new TextView(this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.white));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        mInfoWindow = new InfoWindow(btv, markerPosition, 0, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		});
        mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Same popup as placeMarkAction, but it shows the marker's "upTime" because request markers
	 * store no content.
	 */
	private void requestMarkAction(final Marker clickMarker) {
		markerPosition = clickMarker.getPosition();
		showContent = userName + "创建：" + clickMarker.getExtraInfo().getString("upTime");
    	TextView location = new TextView(this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.white));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        mInfoWindow = new InfoWindow(btv, markerPosition, 0, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		});
        mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Asks for confirmation before playing. On confirm it forwards fromUi "11" with the video's
	 * id, name, time and the marker's coordinates as strings.
	 */
	private void videoMarkAction(final Marker clickMarker) {
		showTitle = getString(R.string.person_title);
    	showMessage = userName + "拍摄：" + clickMarker.getExtraInfo().getString("upTime");
        new AlertDialog.Builder(this)  
        .setTitle(showTitle)  
        .setMessage(showMessage) 
        .setIcon(R.drawable.play)   
        .setPositiveButton(R.string.person_yes, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	String videoId = clickMarker.getExtraInfo().getString("videoId");
            	String videoName = clickMarker.getExtraInfo().getString("videoName");
            	String upTime = clickMarker.getExtraInfo().getString("upTime");
            	String videoLatitude = Double.toString(clickMarker.getPosition().latitude);
            	String videoLongitude = Double.toString(clickMarker.getPosition().longitude);
            	Bundle params = new Bundle();
            	params.putString("fromUi", "11");
            	params.putString("videoId", videoId);
            	params.putString("userId", userId);
            	params.putString("videoName", videoName);
            	params.putString("videoLatitude", videoLatitude);
            	params.putString("videoLongitude", videoLongitude);
            	params.putString("upTime", upTime);
            	// On API level M and above it goes through PlayPermission; older versions open
            	// UiPlay directly.
            	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					forward(PlayPermission.class, params);
				} else {
					forward(UiPlay.class, params);
				}
            	
            }    
        }).setNegativeButton(R.string.person_no, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
            }  
        }).show();  
	}
	
	/**
	 * labelContent "1" is the value set when reply 1075 fails, and it hides every label. Otherwise
	 * the content is split on the full-width comma "，". Items 0 to 4 go to the first five views,
	 * and every later item overwrites sixText, so the last one wins. For example, seven items
	 * leave the seventh in sixText.
	 */
	private void showLabelContent() {
		if (labelContent.equals("1")) {
			setTextVisible(false);
		} else {
			String [] labelArray = labelContent.split("，");
			for (int i=0; i<labelArray.length; i++) {
				if (i == 0) {
					oneText.setVisibility(View.VISIBLE);
					oneText.setText(labelArray[i]);
				} else if (i == 1) {
					twoText.setVisibility(View.VISIBLE);
					twoText.setText(labelArray[i]);
				} else if (i == 2) {
					threeText.setVisibility(View.VISIBLE);
					threeText.setText(labelArray[i]);
				} else if (i == 3) {
					fourText.setVisibility(View.VISIBLE);
					fourText.setText(labelArray[i]);
				} else if (i == 4) {
					fiveText.setVisibility(View.VISIBLE);
					fiveText.setText(labelArray[i]);
				} else {
					sixText.setVisibility(View.VISIBLE);
					sixText.setText(labelArray[i]);
				}
			}
		}
	}
	
	// 获取网络端加载的结果
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// Every case takes its success branch only when the code equals "10000"; any other code
		// takes the else branch.
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// If reading the result throws, the autograph keeps its earlier text; a non-success reply
		// shows a default string instead.
		case 1102:
			if (message.getCode().equals("10000")) {
				try {
					Autograph myAu = (Autograph)message.getResult("Autograph");
					showContent = myAu.getContent();
					autographText.setText(showContent);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				showContent = getString(R.string.person_biaoqian);
				autographText.setText(showContent);
			}
			break;
		case 1071:
			if (message.getCode().equals("10000")) {
				try {
					// faceid indexes C.resourceNames. A non-numeric or out-of-range value is
					// caught and logged and leaves the face unchanged; a non-success reply uses
					// index 0.
					Face faceData = (Face)message.getResult("Face");
					Integer faceIndex = Integer.parseInt(faceData.getFaceid());
					faceView.setBackgroundResource(C.resourceNames[faceIndex]);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				faceView.setBackgroundResource(C.resourceNames[0]);
			}
			break;
		case 1075:
			if (message.getCode().equals("10000")) {
				try {
					Label labelData = (Label) message.getResult("Label");
					// The label string is kept in a field because showLabelContent reads it from
					// there.
					labelContent = labelData.getContent();
					showLabelContent();
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				labelContent = "1";
				showLabelContent();
			}
			break;
		case 1077:
			if (message.getCode().equals("10000")) {
				try {
					// Both this reply and 1052 read getIntegration from a Customer result, one as
					// the referee count and one as the trust score, each with its own prefix and
					// unit.
					Customer userData = (Customer) message.getResult("Customer");
					showContent = "推荐人数：" + userData.getIntegration() + "名";
					refereeText.setText(showContent);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				showContent = getString(R.string.person_yichang);
				refereeText.setText(showContent);
			}
			break;
		case 1052:
			if (message.getCode().equals("10000")) {
				try {
					Customer userData = (Customer) message.getResult("Customer");
					showContent = "可信任度：" + userData.getIntegration() + "分";
					creditText.setText(showContent);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				showContent = getString(R.string.person_yixin);
				creditText.setText(showContent);
			}
			break;
		case 1047:
			if (message.getCode().equals("10000")) {
				isFriend = true;
			} else {
				isFriend = false;
				HashMap<String, String> cParams = new HashMap<String, String>();
				cParams.put("model", chatModel);
				doTaskAsync(1044, "/chat/chatView", cParams);
			}
			break;
		case 1044:
			 if (message.getCode().equals("10000")) {
				try {
					Chat chatData = (Chat) message.getResult("Chat");
					chatTopic = chatData.getTopic();
					topicId = chatData.getTopicid();
		        } catch (Exception e) {
		        	Log.d(TAG, e.toString());
		        }
			} else {
				// When no chat exists, the topic falls back to "user" with this profile's id. If
				// reading a successful reply throws, the old values stay.
				chatTopic = "user";
				topicId = userId;
			}
			break;
		case 1037:
			// Only a columnist gets the subscribe button. Its columnsId is saved for later
			// toggles, and an existence check (1041) sets the initial state.
			if (message.getCode().equals("10000")) {
				try {
					Columns columnData = (Columns) message.getResult("Columns");
					columnsId = columnData.getId();
					subscribeButton.setVisibility(View.VISIBLE);
					HashMap<String, String> sParams = new HashMap<String, String>();
					sParams.put("columnsId", columnData.getId());
					doTaskAsync(1041, "/subscribe/subscribeExist", sParams);
		        } catch (Exception e) {
		        	Log.d(TAG, e.toString());
		        }
			}
			break;
		// Success means a subscription already exists, so the next tap will delete it.
		case 1041:
			 if (message.getCode().equals("10000")) {
				iSubscribe = true;
				subscribeButton.setText(getString(R.string.person_delete));
		     } else {
		    	 iSubscribe = false;
		    	 subscribeButton.setText(getString(R.string.person_add));
			 }
			break;
		// Create succeeded, so the toggle now offers delete.
		case 1039:
			 if (message.getCode().equals("10000")) {
				mToast = getString(R.string.person_success1);
				toast(mToast);
				iSubscribe = true;
				subscribeButton.setText(getString(R.string.person_delete));
		     } else {
		    	 mToast = getString(R.string.person_fail1);
		    	 toast(mToast);
			 }
			break;
		// Delete succeeded, so the toggle now offers create.
		case 1040:
			 if (message.getCode().equals("10000")) {
				mToast = getString(R.string.person_success2);
				toast(mToast);
				iSubscribe = false;
				subscribeButton.setText(getString(R.string.person_add));
		     } else {
		    	 mToast = getString(R.string.person_fail2);
		    	 toast(mToast);
			 }
			break;
		case 1012:
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Video> list = (ArrayList<Video>) message.getResultList("Video");
					// A successful page 1 re-enables refresh and hides the empty-state log; a
					// later page only adds markers.
					if (pageId == 1) {
						refreshButton.setClickable(true);
				        refreshButton.setTextColor(getResources().getColor(R.color.black));
				        logLayout.setVisibility(View.GONE);
					}
					showVideoList(list);
		        } catch (Exception e) {
		        	Log.d(TAG, "错误信息：" + e.toString());
		        }
			} else {
				// A failure past page 1 is treated as the end of the pages, so the view goes back
				// to page 1. For example, if page 3 fails after pages 1 and 2 were shown, page 1
				// is loaded again. A failure on page 1 disables refresh and shows the empty-state
				// text that the tab action set.
				if (pageId > 1) {
					pageId = 1;
					HashMap<String, String> vParams = new HashMap<String, String>();
					vParams.put("pageId", "1");
					vParams.put("customerId", userId);
					doTaskAsync(1012, "/video/othersVideos", vParams);
				} else {
					refreshButton.setClickable(false);
			        refreshButton.setTextColor(getResources().getColor(R.color.gray));
			        logLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same paging as reply 1012, for request markers.
		case 1016:
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Request> list = (ArrayList<Request>) message.getResultList("Request");
					if (pageId == 1) {
						refreshButton.setClickable(true);
				        refreshButton.setTextColor(getResources().getColor(R.color.black));
						logLayout.setVisibility(View.GONE);
					}
					showRequestList(list);
		        } catch (Exception e) {
		        	Log.d(TAG, "错误信息：" + e.toString());
		        }
			} else {
				if (pageId > 1) {
					pageId = 1;
					HashMap<String, String> vParams = new HashMap<String, String>();
					vParams.put("pageId", "1");
					vParams.put("customerId", userId);
					doTaskAsync(1016, "/request/othersRequests", vParams);
				} else {
					refreshButton.setClickable(false);
			        refreshButton.setTextColor(getResources().getColor(R.color.gray));
			        logLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same paging as reply 1012, for ask markers.
		case 1021:
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Ask> list = (ArrayList<Ask>) message.getResultList("Ask");
					if (pageId == 1) {
						refreshButton.setClickable(true);
				        refreshButton.setTextColor(getResources().getColor(R.color.black));
				        logLayout.setVisibility(View.GONE);
					}
					showAskList(list);
		        } catch (Exception e) {
		        	Log.d(TAG, "错误信息：" + e.toString());
		        }
			} else {
				if (pageId > 1) {
					pageId = 1;
					HashMap<String, String> aParams = new HashMap<String, String>();
					aParams.put("pageId", "1");
					aParams.put("customerId", userId);
					doTaskAsync(1021, "/ask/othersAsks", aParams);
				} else {
					refreshButton.setClickable(false);
			        refreshButton.setTextColor(getResources().getColor(R.color.gray));
			        logLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same paging as reply 1012, for place markers.
		case 1026:
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Place> list = (ArrayList<Place>) message.getResultList("Place");
					if (pageId == 1) {
						refreshButton.setClickable(true);
				        refreshButton.setTextColor(getResources().getColor(R.color.black));
				        logLayout.setVisibility(View.GONE);
					}
					showPlaceList(list);
		        } catch (Exception e) {
		        	Log.d(TAG, "错误信息：" + e.toString());
		        }
			} else {
				if (pageId > 1) {
					pageId = 1;
					HashMap<String, String> pParams = new HashMap<String, String>();
					pParams.put("pageId", "1");
					pParams.put("customerId", userId);
					doTaskAsync(1026, "/place/othersPlaces", pParams);
				} else {
					refreshButton.setClickable(false);
			        refreshButton.setTextColor(getResources().getColor(R.color.gray));
			        logLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1080:
			// Page 1 (again after a start) replaces the rows that onResume restored.
			if (pageId == 1) evaluateList.clear();
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Evaluate> list = (ArrayList<Evaluate>) message.getResultList("Evaluate");
					// A successful first page re-enables refresh, in case a map tab had disabled it.
					// A later page replaces the shown one.
					if (pageId == 1) {
						refreshButton.setClickable(true);
				        refreshButton.setTextColor(getResources().getColor(R.color.black));
						logLayout.setVisibility(View.GONE);
					} else {
						evaluateList.clear();
					}
					// Fewer than 10 rows is taken as the last page, so refresh is disabled; for
					// example, 7 rows. Exactly 10 leaves it enabled.
					if (list.size() < 10) {
						refreshButton.setClickable(false);
				        refreshButton.setTextColor(getResources().getColor(R.color.gray));
					}
					showEvaluateList(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed later page keeps the rows already shown, because the list is cleared
				// only on page 1 or on success.
				if (pageId > 1) {
					refreshButton.setClickable(false);
			        refreshButton.setTextColor(getResources().getColor(R.color.gray));
				} else {
					// By this point the list was cleared for page 1, so an empty list is shown
					// together with the empty-state log.
					showEvaluateList(evaluateList);
					refreshButton.setClickable(false);
			        refreshButton.setTextColor(getResources().getColor(R.color.gray));
					logLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onNetworkError(int taskId) {
		// Only delegates; a network error changes no tab, page or refresh state here.
		super.onNetworkError(taskId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back forwards exactly as fanhuiButtonAction does. The event is still
		// passed to super afterwards, so its own back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFriend) {
				forward(UiHaoyou.class);
			} else {
				forward(UiJiaoliu.class);
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
}
