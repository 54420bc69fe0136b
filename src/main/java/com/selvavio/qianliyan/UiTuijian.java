/*
 * Shows recommended users as a list and marks the selected one on a Baidu map, with a dialog that
 * opens that user's personal space. Each start requests page 1 through async task 1060.
 * onTaskComplete merges each successful page into refereeList, and on a failed page it requests
 * the next page itself; the next-page button asks for pages 2 and 3. A row tap, or the top row of
 * the first non-empty load, sets userId, userName and faceId and moves a single marker there, and
 * a marker tap reuses those fields for the dialog. initList carries the rows across a pause.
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
import android.widget.RelativeLayout;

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
import com.selvavio.list.RefereeList;
import com.selvavio.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;

public class UiTuijian extends BaseUiAuth {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ListView mListView;
	private LinearLayout logLayout;
	
	/**
	 * Rows merged from every page so far. Row taps set up by refereeListShow index into it, so an
	 * adapter position is also an index here.
	 */
	private ArrayList<Customer> refereeList = new ArrayList<Customer>(); 
	/**
	 * Snapshot taken in onPause. After onResume it backs the adapter and the row listener.
	 */
	private ArrayList<Customer> initList = new ArrayList<Customer>();
	private RefereeList refereeListAdapter;
	
	/**
	 * Last page requested. It is 1 after each start and reaches at most 4 through the failure path
	 * in onTaskComplete; the next button hides once a tap pushes it past 3.
	 */
	private Integer pageId = 1;
	private Integer faceId = 1;// 头像对应的资源ID
	private Integer userCount = 0;
	
	private String searchPage;// 查询页数
	private String userId;// 推荐用户的id
	private String userName;// 推荐用户的name
	
	private String showContent;// 提示内容
	private String refereeCount;// 推荐用户的数量
	private String TAG = "UiTuijian";
	
	/**
	 * Cleared after the first non-empty list is shown, so only that first list auto-selects its
	 * top row. Nothing sets it back, not even onStart.
	 */
	private Boolean isFirst = true;
	
	private RelativeLayout nextLayout;
	private Button nextButton;// 下一页按钮
	
	/**推荐用户在地图上的标记*/
	private BitmapDescriptor faceBD = BitmapDescriptorFactory.fromResource(R.drawable.user);
	/**
	 * The single user marker. showRefereeAction removes it before adding a new one, so at most one
	 * user is marked.
	 */
	private Marker refereeMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tuijian);
		
		mMapView = (MapView) findViewById(R.id.id_mapView);
		mBaiduMap = mMapView.getMap();
		
		mListView = (ListView) findViewById(R.id.list_view);// 初始化ListView

		logLayout = (LinearLayout) findViewById(R.id.log);
		nextLayout = (RelativeLayout) findViewById(R.id.next);
		nextButton = (Button) findViewById(R.id.xia_ye);
		nextButton.setOnClickListener(mOnClickListener);
		
		// Same zoom level that showRefereeAction animates to, so selecting a user keeps the scale.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		
		// Both listeners are set once. The marker listener acts on whichever user was last
		// selected, not on data read from the tapped marker.
		initMapClickEvent();
		initMarkerClickEvent();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Coming back to this screen fetches the first page again, and paging starts over from it.
		pageId = 1;
		nextLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> refereeParams = new HashMap<String, String>();
		refereeParams.put("pageId", "1");
		doTaskAsync(1060, "/customer/customerReferee", refereeParams);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		initList = new ArrayList<Customer>(refereeList); // a copy, since onResume clears refereeList
		mMapView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (refereeList != null) {
			refereeList.clear();
			// The saved rows go back into the live list, so paging and taps go on from them.
			refereeList.addAll(initList);
		}
		// The second call replaces the adapter and row listener set by the first, so the rows
		// shown and tapped are those of initList. Both lists hold the same rows at this point, and
		// on the first start both are empty until task 1060 answers.
		updateRefereeList(refereeList);
		updateRefereeList(initList);
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// faceBD is the icon of every marker added, so it is recycled only here, after the screen
		// is gone.
		faceBD.recycle();
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * 功能：控制地图点击事件
	 */
	private void initMapClickEvent(){

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * @param latLng 点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng latLng){
				//将点击位置设为地图中心点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(u);
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * @param mapPoi 点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi){
				// Returning false leaves a POI tap unconsumed by this listener.
				return false;
			}
		});
	}
	
	/**
	 * 功能：管理图标点击事件
	 */
	private void initMarkerClickEvent() {

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker marker) {
				//将标记位置设为地图中心点
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
				mBaiduMap.animateMapStatus(u);
				personUiAction();// 进入个人空间的对话框
				// Returning true consumes the marker tap.
				return true;
			}
		});
	}
	
	/**
	 * 功能：进入个人空间的对话框
	 */
	private void personUiAction() {
		
		// userName and faceId come from the last selected user. faceId indexes C.resourceNames for
		// the icon and is 1 until a user has been shown.
		showContent = "要进入“" + userName +"”的个人空间？";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tuijian_tishi));
		builder.setMessage(showContent);
		builder.setIcon(C.resourceNames[faceId]);
		builder.setPositiveButton(getString(R.string.tuijian_jinru), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Bundle params = new Bundle();
				params.putString("fromUi", "10");
				params.putString("userId", userId);// 对方用户的id
				params.putString("userName", userName);// 对方用户的name
				forward(UiPerson.class, params);
			}
		});
		builder.setNegativeButton(getString(R.string.tuijian_quxiao), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		AlertDialog personDialog = builder.create();// 将AlertDialog.Builder中的参数全部显示
		personDialog.show();
	}
	
	/**
	 * 功能：加载下一页
	 */
	private void nextButtonAction() {
		
		// Worked case from page 1: two taps request pages 2 and 3. A third tap makes pageId 4,
		// which only hides the button and sends nothing.
		pageId++;
		if (pageId > 3) {
			nextLayout.setVisibility(View.GONE);// 隐藏下一页按钮
		} else {
			searchPage = Integer.toString(pageId);
			HashMap<String, String> refereeParams = new HashMap<String, String>();
			refereeParams.put("pageId", searchPage);
			doTaskAsync(1060, "/customer/customerReferee", refereeParams);
		}
		
	}
	
	/**
	 * 功能：合并新的推荐用户并显示列表
	 */
	private void refereeListShow(ArrayList<Customer> refereeData) {
		
		// Rows already present, judged by Customer.equals through contains, are skipped, so a page
		// returned again adds no duplicates.
		for (int i = 0; i < refereeData.size(); i++) {
			
			Customer addCustomer = refereeData.get(i);
			if (!refereeList.contains(addCustomer)) {
				refereeList.add(addCustomer);
			}
		}
				
		// A fresh adapter is built over the whole merged list each time.
		refereeListAdapter = new RefereeList(UiTuijian.this, refereeList);// 初始化
		mListView.setAdapter(refereeListAdapter);
		// Only lists longer than 10 rows scroll to the newest row.
		if (refereeList.size() > 10) {
			
			refereeListAdapter.notifyDataSetChanged();// 数据刷新
	        mListView.smoothScrollToPosition(refereeList.size()-1);// 滑到最后一条
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				userId = refereeList.get(pos).getId();
				userName = refereeList.get(pos).getNickname();
				refereeCount = refereeList.get(pos).getFrozen();
				// frozen holds the user's recommendation count as a decimal integer string. Above
				// 0 the toast gives the count; otherwise the user is reported as a system pick.
				userCount = Integer.parseInt(refereeCount);
				if (userCount > 0) {
					showContent = userName +"获得"+ refereeCount +"人推荐";
					toast(showContent);
				} else {
					showContent = userName +"是系统推荐的用户";
					toast(showContent);
				}
				showRefereeAction(refereeList, pos);
			}
		});
		if (isFirst && refereeList.size() > 0) {
			isFirst = false;
			userId = refereeList.get(0).getId();
			userName = refereeList.get(0).getNickname();
			showRefereeAction(refereeList, 0);
		}
	}
	
	/**
	 * 功能：用给定数据刷新推荐列表
	 */
	private void updateRefereeList(final ArrayList<Customer> list) {
				
		// Same steps as refereeListShow without the merge: the given list itself backs the
		// adapter, and row taps read from it.
		refereeListAdapter = new RefereeList(UiTuijian.this, list);// 初始化
		mListView.setAdapter(refereeListAdapter);
		if (list.size() > 10) {
			
			refereeListAdapter.notifyDataSetChanged();// 数据刷新
	        mListView.smoothScrollToPosition(list.size()-1);// 滑到最后一条
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				userId = list.get(pos).getId();
				userName = list.get(pos).getNickname();
				refereeCount = list.get(pos).getFrozen();
				userCount = Integer.parseInt(refereeCount);
				if (userCount > 0) {
					showContent = userName +"获得"+ refereeCount +"人推荐";
					toast(showContent);
				} else {
					showContent = userName +"是系统推荐的用户";
					toast(showContent);
				}
				showRefereeAction(list, pos);
			}
		});
		if (isFirst && list.size() > 0) {
			isFirst = false;
			userId = list.get(0).getId();
			userName = list.get(0).getNickname();
			showRefereeAction(list, 0);
		}
	}
		
	/**
	 * 功能：显示推荐的位置
	 */
	private void showRefereeAction(ArrayList<Customer> list, int userPosition) {
				
		// Removing the old marker first keeps one marker on the map.
		if (refereeMarker != null) {
			refereeMarker.remove();
			refereeMarker = null;
		}
		String latitudes = list.get(userPosition).getLatitude();
		String longitudes = list.get(userPosition).getLongitude();
		String faceString = list.get(userPosition).getIntegration();
		
		// Latitude and longitude arrive as strings and must parse as decimals. Integration must
		// parse as an integer and becomes the dialog icon index.
		Double latitude = Double.parseDouble(latitudes);
		Double longitude = Double.parseDouble(longitudes);
		LatLng latLng = new LatLng(latitude, longitude);  // 构造坐标点
		faceId = Integer.parseInt(faceString);
		// 给地图添加标记
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(faceBD).zIndex(5);
		refereeMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(latLng).zoom(14.0f);
		// Centres the map on the user with an animation, at zoom 14.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}
	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.xia_ye:
				nextButtonAction();
				break;
			default:
				break;
			}
		}
	};
	
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		
		switch (taskId) {
		case 1060:
			// Page 1 (again after a start) replaces the rows that onResume restored.
			if (pageId == 1) refereeList.clear();
			
			// Code 10000 marks a successful page. Its Customer result list is merged and shown,
			// and any exception while reading or showing it is only logged.
			if (message.getCode().equals("10000")) {
				
				try {
					ArrayList<Customer> refereeData = (ArrayList<Customer>) message.getResultList("Customer");
					// The log layout is hidden only when page 1 succeeds.
					if (pageId == 1) {
						logLayout.setVisibility(View.GONE);
					}
					refereeListShow(refereeData);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				
				// A failed page requests the next one at once. Worked case: failures on pages 1, 2
				// and 3 lead to a request for page 4. If that fails too, pageId is 4, so the
				// button is hidden and the log layout shown.
				if (pageId < 4) {
					pageId++;
					searchPage = Integer.toString(pageId);
					HashMap<String, String> refereeParams = new HashMap<String, String>();
					refereeParams.put("pageId", searchPage);
					doTaskAsync(1060, "/customer/customerReferee", refereeParams);
				} else {
					nextLayout.setVisibility(View.GONE);// 隐藏下一页按钮
					logLayout.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A single back press opens UiVideos, and the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			forward(UiVideos.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
