/*
 * Drives a map screen with a rotating board of up to ten short messages fetched page by page from
 * the server. A page load (task 1100) fills the text slots in list order. It then starts a Handler
 * loop that, every two seconds, shifts each slot to the previous list entry. After 36 ticks the
 * loop asks for the next page unless a send is in progress, and a short or refused later page
 * sends paging back to page 1. Tapping a slot picks that entry's author, hides the board and
 * chains a face request (1071) into a profile request (1056), which drops a marker at the author's
 * coordinates. Sending (1099) posts new text and reloads page 1 on success, as the back-to-list
 * button does.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
import com.selvavio.model.Barrage;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lifecycle callbacks, the click listeners, the rotation Runnable and onTaskComplete all share
 * the fields below. doTaskAsync, toast, forward, getLength and the customer field are not declared
 * here and come from BaseUiAuth or above. Each doTaskAsync call carries a numeric task id that
 * selects the branch of onTaskComplete handling its answer.
 */
public class UiShuashua extends BaseUiAuth {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The single marker for the picked author; removed and nulled on pause, on send and on
	 * back-to-list.
	 */
	private Marker userMarker;	
	/**
	 * Icon for that marker, built once from a drawable when the activity object is created.
	 */
	private BitmapDescriptor userBD = BitmapDescriptorFactory
			.fromResource(R.drawable.user);
	
	private EditText contentEdit;
	/**
	 * The board of ten slots; shown when a page is shown or on resume with a list loaded, hidden
	 * while an author's position is shown or when page 1 is refused.
	 */
	private ScrollView saultView;
	private Button sendButton;
	/**
	 * Opens the picked author's space; its background is replaced by the author's face image once
	 * task 1071 answers.
	 */
	private Button spaceButton;
	/**
	 * Back-to-list button; shown when a slot pick hides the board, or after a refused or failed
	 * send while the board is hidden.
	 */
	private Button showButton;
	
	/**
	 * Ten text slots; slot k, counting from one, shows the list entry at position(k-1).
	 */
	private TextView oneText;
	private TextView twoText;
	private TextView threeText;
	private TextView fourText;
	private TextView fiveText;
	private TextView sixText;
	private TextView sevenText;
	private TextView eightText;
	private TextView nineText;
	private TextView tenText;
	
	/**
	 * Counts rotation ticks; reaching 36 ends a cycle, requests the next page and starts again at
	 * 0.
	 */
	private Integer time = 0;
	/**
	 * Index into contentList of the entry each slot shows, position0 for the first slot through
	 * position9 for the tenth; set to the slot's own index on load and moved back by one with
	 * wrap-around on each tick.
	 */
	private Integer position0;
	private Integer position1;
	private Integer position2;
	private Integer position3;
	private Integer position4;
	private Integer position5;
	private Integer position6;
	private Integer position7;
	private Integer position8;
	private Integer position9;
	
	/**
	 * Size of the loaded list; null until the first successful load, which is how onResume tells
	 * whether there is a board to restart.
	 */
	private Integer contentCount;
	/**
	 * Scratch text reused for toasts and slot text.
	 */
	private String showContent;
	/**
	 * Name of the tapped slot, one to ten, handed to doTextAction.
	 */
	private String showModel;
	
	private String brushContent;
	/**
	 * Text form of pageId sent with next-page requests.
	 */
	private String searchPage;
	/**
	 * Page of the list last requested; reset to 1 on start, back-to-list, successful create and
	 * every wrap to page 1.
	 */
	private Integer pageId = 1;
	/**
	 * The picked author: id and name come from the tapped entry, the online flag from the profile
	 * answer, and the marker toast reads the name and flag.
	 */
	private String userId;
	private String userName;
	private String userOnline;
	
	/**
	 * Face index from task 1071, or 1 when that request is refused; it sets the space button
	 * background and the dialog icon.
	 */
	private Integer faceId = 0;
	private String TAG = "UiShuashua";	
	/**
	 * True from a send press until the send is refused, the create fails or a list page loads.
	 * While it is true, the end of a rotation cycle does not fetch the next page.
	 */
	private Boolean isCreating = false;
	/**
	 * Set when a slot is tapped and cleared on pause, send and back-to-list; the space button
	 * opens its dialog only while it is true.
	 */
	private Boolean isClicked = false;
	/**
	 * Entries behind the slots; replaced by each page shown and read through the position fields.
	 */
	private ArrayList<Barrage> contentList = new ArrayList<Barrage>();
	
	private Handler handler = new Handler();
	/**
	 * One rotation tick. It reposts itself before doing any work, so the loop keeps running every
	 * 2000 ms until removeCallbacks. With the first tick 1000 ms after a load, the 36th tick comes
	 * about 71 s later (1 s plus 35 × 2 s).
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			time++;
			handler.postDelayed(this, 2000);
			changeTextContent();
			// On the 36th tick the repost just queued is removed, so the board freezes on this
			// frame until a list load or onResume posts the Runnable again. During a send no page
			// is requested, and the create's own reload restarts the loop.
			if (time == 36) {
				time = 0;
				handler.removeCallbacks(runnable);
				if (isCreating == false) {
					// Example: after page 1 is shown, pageId goes from 1 to 2; the 1100 branch
					// sends a short or refused page back to 1.
					pageId += 1;
					searchPage = Integer.toString(pageId);
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("pageId", searchPage);
					doTaskAsync(1100, "/barrage/barrageList",
							urlParams);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_shuashua);
		
		mMapView = (MapView)findViewById(R.id.id_mapView);
		mBaiduMap = mMapView.getMap();
		saultView = (ScrollView)findViewById(R.id.pu_bu);
		contentEdit = (EditText)findViewById(R.id.content);
		sendButton = (Button)findViewById(R.id.send);
		spaceButton = (Button)findViewById(R.id.space);
		showButton = (Button)findViewById(R.id.sault);
		
		// All three buttons share one listener that dispatches on view id.
		sendButton.setOnClickListener(mOnClickListener1);
		spaceButton.setOnClickListener(mOnClickListener1);	
		showButton.setOnClickListener(mOnClickListener1);
		
		oneText = (TextView)findViewById(R.id.one);
		twoText = (TextView)findViewById(R.id.two);
		threeText = (TextView)findViewById(R.id.three);
		fourText = (TextView)findViewById(R.id.four);
		fiveText = (TextView)findViewById(R.id.five);
		sixText = (TextView)findViewById(R.id.six);
		sevenText = (TextView)findViewById(R.id.seven);
		eightText = (TextView)findViewById(R.id.eight);
		nineText = (TextView)findViewById(R.id.nine);
		tenText = (TextView)findViewById(R.id.ten);
		
		// All ten slots share a second listener that maps each id to a slot name.
		oneText.setOnClickListener(mOnClickListener2);
		twoText.setOnClickListener(mOnClickListener2);
		threeText.setOnClickListener(mOnClickListener2);
		fourText.setOnClickListener(mOnClickListener2);
		fiveText.setOnClickListener(mOnClickListener2);
		sixText.setOnClickListener(mOnClickListener2);
		sevenText.setOnClickListener(mOnClickListener2);
		eightText.setOnClickListener(mOnClickListener2);
		nineText.setOnClickListener(mOnClickListener2);
		tenText.setOnClickListener(mOnClickListener2);
	
		// Board and back button start hidden; the board appears once onStart's page 1 load
		// succeeds.
		saultView.setVisibility(View.GONE);
		showButton.setVisibility(View.GONE);
		initMapClickEvent();
		initMarkerClickEvent();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the marker and the pick means that after returning, the space button asks for a
		// new tap before opening its dialog.
		if (userMarker != null) {
			userMarker.remove();
			userMarker = null;
		}
		isClicked = false;
		showButton.setVisibility(View.GONE);
		mMapView.onPause();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Clears any rotation tick still queued. A list already loaded is shown and rotated again,
		// since onPause dropped the pick; after onStart its page 1 load replaces it.
		handler.removeCallbacks(runnable);
		if (contentCount != null) {
			saultView.setVisibility(View.VISIBLE);
			handler.postDelayed(runnable, 1000);
		}
		showButton.setVisibility(View.GONE);
		mMapView.onResume();
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		
		// Every start requests page 1, so the next page after it is 2.
		pageId = 1;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("pageId", "1");
		doTaskAsync(1100, "/barrage/barrageList", urlParams);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rotation reposts itself, so it is dropped with the screen.
		handler.removeCallbacks(runnable);
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * A tap on the map only recenters it, animated, on the tapped point.
	 */
	private void initMapClickEvent() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps unhandled by this screen.
				return false;
			}
		});
	}
	
	private void initMarkerClickEvent() {
		// Any marker tap recenters on it and toasts whether the picked author is online now ("1")
		// or only has a last known spot. It reads userName from the slot pick and userOnline,
		// which showBrushCustomer sets before adding userMarker. Returning true marks the tap as
		// handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			public boolean onMarkerClick(Marker marker) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
				mBaiduMap.animateMapStatus(u);
				if(userOnline.equals("1")){
					showContent = "“" + userName + "”" + "当前所在的位置";
				}else{
					showContent = "“" + userName + "”" + "最近所在的位置";
				}		
				toast(showContent);
				return true;
			}
		});
	}
	
	/**************************** 接口处理 ******************************/
	
	private View.OnClickListener mOnClickListener1 = new View.OnClickListener(){
		// Ids other than the three buttons fall through with no effect.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send:
				sendButtonAction();	
				break;
			case R.id.space:
				spaceButtonAction();		
				break;
			case R.id.sault:
				saultButtonAction();		
				break;
			}	
		}
	};
	
	/**
	 * The pick and the marker are dropped before sending, so the reload after a successful create
	 * starts with nobody selected. Text is trimmed. Over 20 by getLength is refused locally with
	 * no request, and empty text is not refused here. A refused or failed send ends the send and,
	 * while the list is hidden, shows the back-to-list button again.
	 */
	private void sendButtonAction(){	
		isCreating = true;
		isClicked = false;
		if(userMarker != null){
			userMarker.remove();
			userMarker = null;
		}
		showButton.setVisibility(View.GONE);
		brushContent = contentEdit.getText().toString().trim();
		// The limit uses the inherited getLength, so its way of counting decides what 20 means.
		if(getLength(brushContent) > 20){
			isCreating = false;
			if (saultView.getVisibility() == View.GONE) {
				showButton.setVisibility(View.VISIBLE);
			}
			showContent = getString(R.string.danmu_duoliao);
			toast(showContent);
		}else{
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("content", brushContent);
			// isCreating stays true until the 1099 answer, or until the page 1 reload after a
			// successful create.
			doTaskAsync(1099, "/barrage/barrageCreate", urlParams);
		}	
	}
	
	/**
	 * With no pick, only a hint toast appears. With a pick, a dialog naming the author, with the
	 * face icon, offers to forward to UiPerson with userId and userName; cancel just dismisses it.
	 */
	private void spaceButtonAction(){
		if(isClicked == true){
			String mTitle = getString(R.string.brush_tishi);
			String mMessage = "是否跳转到“" + userName + "”" + "的个人空间？";
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle(mTitle)
					.setMessage(mMessage)
					.setIcon(C.resourceNames[faceId])
					.setPositiveButton(R.string.brush_tiaozhuan, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Bundle params = new Bundle();
									params.putString("userId", userId);
									params.putString("userName", userName);
									forward(UiPerson.class, params);
								}
							}).setNegativeButton(R.string.brush_quxiao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			alertDialog.show();
		}else{
			showContent = getString(R.string.brush_neirong);
			toast(showContent);
		}
	}
	
	/**
	 * Returns from an author to the board. It resets paging, the tick count and the pick, removes
	 * the marker and requests page 1; only the 1100 success branch shows the board again.
	 */
	private void saultButtonAction(){
		pageId = 1;
		time = 0;
		isClicked = false;
		showButton.setVisibility(View.GONE);
		showContent = getString(R.string.brush_xianshi);
		toast(showContent);
		if (userMarker != null) {
			userMarker.remove();
			userMarker = null;
		}
		HashMap<String, String> bParams = new HashMap<String, String>();
		bParams.put("pageId", "1");
		doTaskAsync(1100, "/barrage/barrageList", bParams);
	}
	
	/**
	 * Maps each slot id to its name, one to ten; doTextAction turns the name back into a position
	 * field.
	 */
	private View.OnClickListener mOnClickListener2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.one:
				showModel = "one";
				doTextAction(showModel);
				break;
			case R.id.two:
				showModel = "two";
				doTextAction(showModel);
				break;
			case R.id.three:
				showModel = "three";
				doTextAction(showModel);
				break;
			case R.id.four:
				showModel = "four";
				doTextAction(showModel);
				break;
			case R.id.five:
				showModel = "five";
				doTextAction(showModel);
				break;
			case R.id.six:
				showModel = "six";
				doTextAction(showModel);
				break;
			case R.id.seven:
				showModel = "seven";
				doTextAction(showModel);
				break;
			case R.id.eight:
				showModel = "eight";
				doTextAction(showModel);
				break;
			case R.id.nine:
				showModel = "nine";
				doTextAction(showModel);
				break;
			case R.id.ten:
				showModel = "ten";
				doTextAction(showModel);
				break;
			}
			
		}
	};
	
	/**
	 * Resolves the tapped slot to the entry it shows right now through that slot's position field,
	 * so the pick follows the rotation, not the load order. Example: with three entries after one
	 * tick, the first slot holds position0 = 2, so tapping it picks contentList entry 2. Any name
	 * other than one to nine falls to the tenth slot.
	 */
	private void doTextAction(String model){	
		isClicked = true;
		if (model.equals("one")) {
			userId = contentList.get(position0).getCustomerid();
			userName = contentList.get(position0).getCustomername();
		} else if (model.equals("two")) {
			userId = contentList.get(position1).getCustomerid();
			userName = contentList.get(position1).getCustomername();
		} else if (model.equals("three")) {
			userId = contentList.get(position2).getCustomerid();
			userName = contentList.get(position2).getCustomername();
		} else if (model.equals("four")) {
			userId = contentList.get(position3).getCustomerid();
			userName = contentList.get(position3).getCustomername();
		} else if (model.equals("five")) {
			userId = contentList.get(position4).getCustomerid();
			userName = contentList.get(position4).getCustomername();
		} else if (model.equals("six")) {
			userId = contentList.get(position5).getCustomerid();
			userName = contentList.get(position5).getCustomername();
		} else if (model.equals("seven")) {
			userId = contentList.get(position6).getCustomerid();
			userName = contentList.get(position6).getCustomername();
		} else if (model.equals("eight")) {
			userId = contentList.get(position7).getCustomerid();
			userName = contentList.get(position7).getCustomername();
		} else if (model.equals("nine")) {
			userId = contentList.get(position8).getCustomerid();
			userName = contentList.get(position8).getCustomername();
		} else {
			userId = contentList.get(position9).getCustomerid();
			userName = contentList.get(position9).getCustomername();
		}
		// customer is inherited, not declared here; picking one's own entry only toasts and leaves
		// the board rotating.
		if(userId.equals(customer.getId())){
			showContent = getString(R.string.brush_self);
			toast(showContent);
		}else{
			// Otherwise the rotation stops so the positions stay fixed while the author is shown.
			// The board hides, and the face request starts the 1071 then 1056 chain.
			handler.removeCallbacks(runnable);
			showButton.setVisibility(View.VISIBLE);
			saultView.setVisibility(View.GONE);
			HashMap<String, String> faceParams = new HashMap<String, String>();
			faceParams.put("customerId", userId);
			doTaskAsync(1071, "/face/faceView", faceParams);
		}
	}	
	
	/**
	 * Hides every slot so that a shorter page leaves none of the previous page's slots showing.
	 */
	private void setTextViewGone(){
		oneText.setVisibility(View.GONE);
		twoText.setVisibility(View.GONE);
		threeText.setVisibility(View.GONE);
		fourText.setVisibility(View.GONE);
		fiveText.setVisibility(View.GONE);
		sixText.setVisibility(View.GONE);
		sevenText.setVisibility(View.GONE);
		eightText.setVisibility(View.GONE);
		nineText.setVisibility(View.GONE);
		tenText.setVisibility(View.GONE);
	}
	
	/**
	 * Moves each visible slot one entry back in the list, wrapping from 0 to contentCount − 1, so
	 * entries move down one slot per tick and the last wraps to the top. Example with three
	 * entries: positions 0,1,2 become 2,0,1. Colour follows the entry's index, so an entry keeps
	 * its colours as it moves. Only the first contentCount slots are touched, so an empty list
	 * changes nothing.
	 */
	private void changeTextContent(){
		for (int i = 0; i < contentCount; i++) {
			if (i == 0) {
				position0 -= 1;
				if (position0 < 0) {
					position0 = contentCount - 1;
				}
				showContent = contentList.get(position0).getContent();
				oneText.setText(showContent);
				if (position0 % 2 == 0) {
					oneText.setTextColor(getResources().getColor(R.color.blue));
					oneText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					oneText.setTextColor(getResources().getColor(R.color.white));
					oneText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			} else if (i == 1) {
				position1 -= 1;
				if (position1 < 0) {
					position1 = contentCount - 1;
				}
				showContent = contentList.get(position1).getContent();
				twoText.setText(showContent);
				if (position1 % 2 == 0) {
					twoText.setTextColor(getResources().getColor(R.color.blue));
					twoText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					twoText.setTextColor(getResources().getColor(R.color.white));
					twoText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 2) {
				position2 -= 1;
				if (position2 < 0) {
					position2 = contentCount - 1;
				}
				showContent = contentList.get(position2).getContent();
				threeText.setText(showContent);
				if (position2 % 2 == 0) {
					threeText.setTextColor(getResources().getColor(R.color.blue));
					threeText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					threeText.setTextColor(getResources().getColor(R.color.white));
					threeText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 3) {
				position3 -= 1;
				if (position3 < 0) {
					position3 = contentCount - 1;
				}
				showContent = contentList.get(position3).getContent();
				fourText.setText(showContent);
				if (position3 % 2 == 0) {
					fourText.setTextColor(getResources().getColor(R.color.blue));
					fourText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					fourText.setTextColor(getResources().getColor(R.color.white));
					fourText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 4) {
				position4 -= 1;
				if (position4 < 0) {
					position4 = contentCount - 1;
				}
				showContent = contentList.get(position4).getContent();
				fiveText.setText(showContent);
				if (position4 % 2 == 0) {
					fiveText.setTextColor(getResources().getColor(R.color.blue));
					fiveText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					fiveText.setTextColor(getResources().getColor(R.color.white));
					fiveText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 5) {
				position5 -= 1;
				if (position5 < 0) {
					position5 = contentCount - 1;
				}
				showContent = contentList.get(position5).getContent();
				sixText.setText(showContent);
				if (position5 % 2 == 0) {
					sixText.setTextColor(getResources().getColor(R.color.blue));
					sixText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					sixText.setTextColor(getResources().getColor(R.color.white));
					sixText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 6) {
				position6 -= 1;
				if (position6 < 0) {
					position6 = contentCount - 1;
				}
				showContent = contentList.get(position6).getContent();
				sevenText.setText(showContent);
				if (position6 % 2 == 0) {
					sevenText.setTextColor(getResources().getColor(R.color.blue));
					sevenText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					sevenText.setTextColor(getResources().getColor(R.color.white));
					sevenText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 7) {
				position7 -= 1;
				if (position7 < 0) {
					position7 = contentCount - 1;
				}
				showContent = contentList.get(position7).getContent();
				eightText.setText(showContent);
				if (position7 % 2 == 0) {
					eightText.setTextColor(getResources().getColor(R.color.blue));
					eightText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					eightText.setTextColor(getResources().getColor(R.color.white));
					eightText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 8) {
				position8 -= 1;
				if (position8 < 0) {
					position8 = contentCount - 1;
				}
				showContent = contentList.get(position8).getContent();
				nineText.setText(showContent);
				if (position8 % 2 == 0) {
					nineText.setTextColor(getResources().getColor(R.color.blue));
					nineText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					nineText.setTextColor(getResources().getColor(R.color.white));
					nineText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else {
				position9 -= 1;
				if (position9 < 0) {
					position9 = contentCount - 1;
				}
				showContent = contentList.get(position9).getContent();
				tenText.setText(showContent);
				if (position9 % 2 == 0) {
					tenText.setTextColor(getResources().getColor(R.color.blue));
					tenText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					tenText.setTextColor(getResources().getColor(R.color.white));
					tenText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			}
		}		
	}
	
	/**
	 * Shows the page in order, entry i in slot i with that slot's position set to i, then starts
	 * the rotation. Slots past the list size stay hidden by setTextViewGone.
	 */
	private void showContentList(ArrayList<Barrage> list){
		setTextViewGone();
		contentCount = list.size();
		for (int i = 0; i < contentCount; i++) {
			showContent = list.get(i).getContent();
			if (i == 0) {
				position0 = i;
				oneText.setVisibility(View.VISIBLE);
				oneText.setText(showContent);
				// Even indexes get blue text on white and odd ones white on blue, so neighbouring
				// slots alternate.
				if (position0 % 2 == 0) {
					oneText.setTextColor(getResources().getColor(R.color.blue));
					oneText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					oneText.setTextColor(getResources().getColor(R.color.white));
					oneText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			} else if (i == 1) {
				position1 = i;
				twoText.setVisibility(View.VISIBLE);
				twoText.setText(showContent);
				if (position1 % 2 == 0) {
					twoText.setTextColor(getResources().getColor(R.color.blue));
					twoText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					twoText.setTextColor(getResources().getColor(R.color.white));
					twoText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 2) {
				position2 = i;
				threeText.setVisibility(View.VISIBLE);
				threeText.setText(showContent);
				if (position2 % 2 == 0) {
					threeText.setTextColor(getResources().getColor(R.color.blue));
					threeText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					threeText.setTextColor(getResources().getColor(R.color.white));
					threeText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 3) {
				position3 = i;
				fourText.setVisibility(View.VISIBLE);
				fourText.setText(showContent);
				if(position3 % 2 == 0){
					fourText.setTextColor(getResources().getColor(R.color.blue));
					fourText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				}else{
					fourText.setTextColor(getResources().getColor(R.color.white));
					fourText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
				
			} else if (i == 4) {
				position4 = i;
				fiveText.setVisibility(View.VISIBLE);
				fiveText.setText(showContent);
				if (position4 % 2 == 0) {
					fiveText.setTextColor(getResources().getColor(R.color.blue));
					fiveText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					fiveText.setTextColor(getResources().getColor(R.color.white));
					fiveText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 5) {
				position5 = i;
				sixText.setVisibility(View.VISIBLE);
				sixText.setText(showContent);
				if (position5 % 2 == 0) {
					sixText.setTextColor(getResources().getColor(R.color.blue));
					sixText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					sixText.setTextColor(getResources().getColor(R.color.white));
					sixText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 6) {
				position6 = i;
				sevenText.setVisibility(View.VISIBLE);
				sevenText.setText(showContent);
				if (position6 % 2 == 0) {
					sevenText.setTextColor(getResources().getColor(R.color.blue));
					sevenText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					sevenText.setTextColor(getResources().getColor(R.color.white));
					sevenText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 7) {
				position7 = i;
				eightText.setVisibility(View.VISIBLE);
				eightText.setText(showContent);
				if (position7 % 2 == 0) {
					eightText.setTextColor(getResources().getColor(R.color.blue));
					eightText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					eightText.setTextColor(getResources().getColor(R.color.white));
					eightText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else if (i == 8) {
				position8 = i;
				nineText.setVisibility(View.VISIBLE);
				nineText.setText(showContent);
				
				if (position8 % 2 == 0) {
					nineText.setTextColor(getResources().getColor(R.color.blue));
					nineText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					nineText.setTextColor(getResources().getColor(R.color.white));
					nineText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			
			} else {
				position9 = i;
				tenText.setVisibility(View.VISIBLE);
				tenText.setText(showContent);
					
				if (position9 % 2 == 0) {
					tenText.setTextColor(getResources().getColor(R.color.blue));
					tenText.setBackgroundColor(getResources().getColor(  
		                    R.color.white)); 
				} else {
					tenText.setTextColor(getResources().getColor(R.color.white));
					tenText.setBackgroundColor(getResources().getColor(  
		                    R.color.blue)); 
				}
			}
		}
		// The first tick comes after 1000 ms, later ones 2000 ms apart; a rotation still queued is
		// dropped first, so only one runs.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * Takes the author's coordinates as strings. Empty text, "0.0" or "4.9E-324" in either one
	 * means no usable position and only toasts. Otherwise both are parsed, userMarker is added at
	 * zIndex 5 with the user icon, and the map animates there at zoom 16. A string parseDouble
	 * cannot read throws, and the 1056 branch catches and logs it.
	 */
	private void showBrushCustomer(Customer userData){		
		userOnline = userData.getOnline();
		String userLatitude = userData.getLatitude();
		String userLongitude = userData.getLongitude();		
		if(userLatitude.equals("") || userLongitude.equals("") || userLatitude.equals("4.9E-324") || userLongitude.equals("4.9E-324") || userLatitude.equals("0.0") || userLongitude.equals("0.0")){
			showContent = "“" + userName + "”" + "的定位出现异常";
			toast(showContent);
		}else{
			Double latitude = Double.parseDouble(userLatitude);
			Double longitude = Double.parseDouble(userLongitude);
			LatLng latLng = new LatLng(latitude, longitude);
			OverlayOptions overlayOptions;
			overlayOptions = new MarkerOptions().position(latLng)
					.icon(userBD).zIndex(5);
			userMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(latLng).zoom(16.0f);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
		}	
	}
	
	/**************************** 处理逻辑 ******************************/
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// Answers arrive here by task id: 1099 create, 1100 list page, 1071 face, 1056 profile.
		// Every branch treats code "10000" as success.
		super.onTaskComplete(taskId, message);
		
		switch (taskId) {
		case 1099:
			// On success the board reloads page 1 with the tick count reset; isCreating stays true
			// until that page arrives, so a cycle ending meanwhile requests nothing.
			if (message.getCode().equals("10000")) {
				pageId = 1;
				time = 0;
				contentEdit.setText("");
				showContent = getString(R.string.brush_success);
				toast(showContent);
				HashMap<String, String> bParams = new HashMap<String, String>();
				bParams.put("pageId", "1");
				doTaskAsync(1100, "/barrage/barrageList",
						bParams);
			}else{
				// On refusal the send ends here, and the back button returns only if the board is
				// hidden.
				isCreating = false;
				if (saultView.getVisibility() == View.GONE) {
					showButton.setVisibility(View.VISIBLE);
				}
				showContent = getString(R.string.brush_fail);
				toast(showContent);
			}
			break;
		case 1100:
			if (message.getCode().equals("10000")) {
				try {
					// The result is cast to ArrayList; a parse or cast failure is only logged,
					// leaving the board and flags as they were.
					ArrayList<Barrage> dataList = (ArrayList<Barrage>) message
							.getResultList("Barrage");
					// A later page with fewer than five entries is not shown; page 1 is requested
					// instead, so paging wraps. Example: page 3 returns 4 entries, so pageId
					// becomes 1 and a new request goes out. Page 1 is shown at any size, even
					// empty.
					if (pageId > 1 && dataList.size() < 5) {
						pageId = 1;
						HashMap<String, String> bParams = new HashMap<String, String>();
						bParams.put("pageId", "1");
						doTaskAsync(1100, "/barrage/barrageList",
								bParams);
					} else {
						// A page that is shown replaces contentList and ends any send in progress.
						contentList = dataList;
						isCreating = false;
						saultView.setVisibility(View.VISIBLE);
						showContentList(dataList);
					}
				} catch (Exception e) {
					Log.d(TAG, "错误信息：" + e.toString());
				}
			} else {
				// A refused later page also wraps to page 1; a refused page 1 hides the board.
				if (pageId > 1) {
					pageId = 1;
					HashMap<String, String> bParams = new HashMap<String, String>();
					bParams.put("pageId", "1");
					doTaskAsync(1100, "/barrage/barrageList",
							bParams);
				}else{
					saultView.setVisibility(View.GONE);
				}			
			}
			break;
		case 1071:
			if (message.getCode().equals("10000")) {		
				try {
					// The face id text is parsed to an int index; if parsing or the lookup throws,
					// it is logged and the profile request is skipped.
					Face faceData = (Face) message.getResult("Face");
					faceId = Integer.parseInt(faceData.getFaceid());
					spaceButton.setBackgroundResource(C.resourceNames[faceId]);	
					HashMap<String, String> cvParams = new HashMap<String, String>();
					cvParams.put("customerId", userId);
					doTaskAsync(1056, "/customer/customerView", cvParams);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
					return;
				}				
			} else {
				// A refused face request falls back to index 1 and still asks for the profile, so
				// the marker does not wait on a face.
				faceId = 1;
				spaceButton.setBackgroundResource(C.resourceNames[faceId]);	
				HashMap<String, String> cvParams = new HashMap<String, String>();
				cvParams.put("customerId", userId);
				doTaskAsync(1056, "/customer/customerView", cvParams);
			}
			break;				
		case 1056:
			// The profile answer places the marker through showBrushCustomer; a refused one only
			// toasts.
			if (message.getCode().equals("10000")) {
				try {
					Customer userData = (Customer) message.getResult("Customer");
					showBrushCustomer(userData);								
				} catch (Exception e) {
					Log.d(TAG, "错误信息：" + e.toString());
				}
			} else {
				showContent = getString(R.string.brush_null);
				toast(showContent);						
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		// Only the superclass reacts to network errors; no flag or view of this screen is reset
		// here.
		super.onNetworkError(taskId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The first back press (repeat count 0) forwards to UiMine; in every case the event is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			forward(UiMine.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
