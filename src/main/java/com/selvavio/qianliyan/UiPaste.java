/*
 * Shows a map screen where the user sees their own position, browses point markers loaded page by
 * page from the server, creates new points and opens another user's entry. onStart and the mode
 * buttons send requests through the inherited doTaskAsync, and each reply comes back to
 * onTaskComplete under the same task id. onTaskComplete then calls updateMineData to place the
 * position and add markers, or showPointsList to draw points. Marker taps are routed by each
 * marker's "typeId" extra. dataModel, pageId, pointsList and pointsMarkerList are shared by all
 * these paths, and a point marker's "position" extra is an index into the pointsList received with
 * it.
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
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.model.Customer;
import com.selvavio.model.Points;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses the inherited customer, doTaskAsync, toast and forward members, and the inherited
 * onTaskComplete callback, which receives every network reply.
 */
public class UiPaste extends BaseUiAuth{
	
	//intent相关定义 
	private Bundle uiBundle;						//传递参数的Bundle
	
	//百度地图 相关定义 
	private	MapView mMapView;						//网版地图控件
	private BaiduMap mBaiduMap;						//百度地图模块
	private InfoWindow mInfoWindow;    				//百度地图弹出窗口
	
	//百度地图的Marker 相关定义 
	private Marker mineMarker;						//当前位置的图标
	/**
	 * Created only by updateMineData in mode "1", so it is null until the first location reply.
	 * Every use checks for null except addPointsAction, which runs only after a tap on this marker
	 * has led to a create request.
	 */
	private Marker addMarker;						//孵化贴图标
	private LatLng mineLL;    						//当前位置的坐标
	private LatLng addLL;    						//新孵化贴的坐标
	/**
	 * Set only by minesMarkerAction, to anchor the info window.
	 */
	private LatLng markerLL;    					//其他图标的坐标
	private String showContent;    					//图标显示信息
	
	//按钮控件 相关定义 
	private Button minesButton;   					//我的显示按钮
	private Button othersButton;   					//周围的显示按钮
	private Button updateButton;   					//更新的显示按钮
	/**
	 * "1" shows the user's own points and the add marker, and "2" shows other users' points with
	 * the add marker hidden; the mode picks both the request path and the typeId written into new
	 * point markers.
	 */
	private String dataModel="1";  					//数据显示模式
	
	//百度地图 地理计算相关定义 
	private Double mineLatitude;					//当前位置的纬度
	private Double mineLongitude;					//当前位置的经度
	private Double markerLatitude;					//当前图标的纬度
	private Double markerLongitude;					//当前图标的经度
	/**
	 * In metres, as returned by calDistance.
	 */
	private Double markerDistance;					//当前图标点的距离
	
	//Log调试相关定义 
	private String TAG="UiPaste";		//Log的TAG
	private String mToast;								//页面通用信息
	
	//页面控制的相关定义 
	private String pasteName;							//孵化贴的名称
	private String minesId;								//我的用户Id
	private String pointsMessage;						//播放介绍的提示信息
	private String userId;								//孵化贴的用户Id
	private String userName;							//孵化贴的用户名称
	private String pointsName;							//孵化贴的名称
	private String searchPage;							//我的查询页面数目
	/**
	 * Index into pointsList, read from a tapped marker's "position" extra.
	 */
	private Integer currentPoint=1;						//当前点击图标的位置
	private String mPosition;							//当前点击图标的位置
	private String addLatitude;							//创建的孵化点的纬度
	private String addLongitude;						//创建的孵化点的经度
	private String markerTypes;							//Marker的图标类型
	private String markerPoint;							//点击Marker的位置
	private Integer faceId=1;							//用户Face的Id
	/**
	 * Page number within the current mode: reset to 1 by onStart, by both mode buttons and by a
	 * failed later page, and raised by the update button.
	 */
	private Integer pageId=1;							//查询页面的Id
	/**
	 * Replaced, not appended, by each successful query; the "position" extras of markers on the
	 * map index into it.
	 */
	private ArrayList<Points> pointsList=new ArrayList<Points>();	 	//当前我的粘贴点列表

	//Marker的图标列表 相关定义 
	private ArrayList<Marker> pointsMarkerList=new ArrayList<Marker>();	//我的孵化点图标列表
	/**
	 * Built once per activity and recycled in onDestroy; zhanBD draws every point marker, addBD
	 * the add marker and userBD the position marker.
	 */
	private BitmapDescriptor zhanBD = BitmapDescriptorFactory.fromResource(R.drawable.zhan);
	private BitmapDescriptor tieBD = BitmapDescriptorFactory.fromResource(R.drawable.tie);
	private BitmapDescriptor addBD = BitmapDescriptorFactory.fromResource(R.drawable.request);
	private BitmapDescriptor userBD = BitmapDescriptorFactory.fromResource(R.drawable.user);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_paste);
		
		//获取上一个界面的数据
		uiBundle = this.getIntent().getExtras();
		// The starting intent must carry extras; pasteName is sent with every create request from
		// this screen.
		pasteName=uiBundle.getString("pasteName");
		
		//获取地图控件引用
        mMapView = (MapView)this.findViewById(R.id.id_mapView);
        mBaiduMap = mMapView.getMap();
        //获取各个按键的ID
        minesButton=(Button)this.findViewById(R.id.mines);
        othersButton=(Button)this.findViewById(R.id.others);
        updateButton=(Button)this.findViewById(R.id.update);
        minesButton.setOnClickListener(mOnClickListener);
        othersButton.setOnClickListener(mOnClickListener);
        updateButton.setOnClickListener(mOnClickListener);
        //添加地图的两种触发事件
        this.initMapClickEvent();
        this.initMarkerClickEvent();
        //设定地图的现实比例
        MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);
    }
	
	@Override 
	protected void onStart() { 
		super.onStart();
		
		//获取当前用户的Id
		minesId=customer.getId();
		// Every start shows my points from page 1, as the first start does, without the old markers.
		pageId=1;
		dataModel="1";
		if(addMarker!=null){
			addMarker.setVisible(true);
		}
		for (Marker marker : pointsMarkerList) {
			marker.remove();
		}
		pointsMarkerList=new ArrayList<Marker>();
		// Gray marks the active mode button, matching dataModel "1".
		minesButton.setTextColor(getResources().getColor(R.color.gray));   //设置颜色
		othersButton.setTextColor(getResources().getColor(R.color.black));
		//根据用户的Id，更新用户坐标
		HashMap<String,String> cvParams=new HashMap<String, String>(); 
		cvParams.put("customerId", minesId);
		doTaskAsync(1056,"/customer/customerView", cvParams);
        //网络请求1，http请求Points的数据
  		HashMap<String,String> minesParams=new HashMap<String, String>(); 
        minesParams.put("pageId", "1");
		doTaskAsync(1006,"/points/minesPoints", minesParams); 
	}
	
	@Override
    protected void onPause() {
        // The MapView has to follow the activity's pause and resume, as the Baidu map SDK
        // requires.
        super.onPause();
        //activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        //activity 恢复时同时恢复地图控件
        mMapView.onResume();
        }
	
	@Override
    protected void onDestroy() {
        // The descriptors are recycled before the map view is destroyed, so no icon may be drawn
        // after this point.
        super.onDestroy();
        //回收 bitmap 资源
        zhanBD.recycle();
        tieBD.recycle();
        addBD.recycle();
        userBD.recycle();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView=null;
      }
	
	//自定义的按键事件
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			// Views with ids not listed here are ignored.
			switch(v.getId())
			{
				case R.id.others:
					othersButtonAction();
					break;
				case R.id.mines:
					minesButtonAction();
					break;
				case R.id.update:
					updateButtonAction();
					break;
			}
		}
	};
	
	//更新按钮执行的动作
	private void updateButtonAction(){
		//查询我的数目进行累加
		pageId=pageId+1;
		searchPage=Integer.toString(pageId);
		//清空所有孵化贴的图标
		if(pointsMarkerList!=null){
  		   for (Marker marker : pointsMarkerList) {
  			   marker.remove();
  		   }
  		   pointsMarkerList=new ArrayList<Marker>();
  		}
		// 设定地图的显示比例
        MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(10.0f);
        mBaiduMap.setMapStatus(msu);

		// Any mode other than "1" takes the others path.
		if(dataModel.equals("1")){
			mToast=getString(R.string.paste_shuawo);
	  		toast(mToast);
	  		//网络请求1，http请求粘贴点的数据
  	 		HashMap<String,String> minesParams=new HashMap<String, String>(); 
  	 		minesParams.put("pageId", searchPage);
  	 		doTaskAsync(1006,"/points/minesPoints", minesParams); 
		}
		else{
			 mToast=getString(R.string.paste_shuazhou);
		   	 toast(mToast);
		   	 //网络请求1，http请求粘贴点的数据
  	 		HashMap<String,String> othersParams=new HashMap<String, String>(); 
  	 		othersParams.put("pageId", searchPage);
  	 		doTaskAsync(1007,"/points/othersPoints", othersParams); 
		}
	}
			
	//我的按钮执行的动作
	private void minesButtonAction(){
		//重新赋值当前页数
		pageId=1;
		//切换到我的显示模式
		dataModel="1";
		if(addMarker!=null){
			addMarker.setVisible(true);
		}
		minesButton.setTextColor(getResources().getColor(R.color.gray));
		othersButton.setTextColor(getResources().getColor(R.color.black));
		//清空所有的孵化贴图标
		if(pointsMarkerList!=null){
		   for (Marker marker : pointsMarkerList) {
			   marker.remove();
		   }
		   pointsMarkerList=new ArrayList<Marker>();
		}
		//设定地图的显示比例
        MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(10.0f);
        mBaiduMap.setMapStatus(msu);
        
        //更新用户的Face点
        HashMap<String,String> faceParams=new HashMap<String, String>(); 
        faceParams.put("customerId", minesId);
  	    doTaskAsync(1071,"/face/faceView", faceParams);
        //网络请求1，http请求Points的数据
  		HashMap<String,String> minesParams=new HashMap<String, String>(); 
        minesParams.put("pageId", "1");
		doTaskAsync(1006,"/points/minesPoints", minesParams); 
	}
	
	//周围按钮事件处理
	private void othersButtonAction(){
		//重新赋值当前页数
		pageId=1;
		//切换到周围的显示模式
		dataModel="2";
		// The add marker is hidden in mode "2", because only my mode allows creating points. It
		// exists only once the location reply has arrived.
		if(addMarker!=null){
			addMarker.setVisible(false);
		}
		minesButton.setTextColor(getResources().getColor(R.color.black));
		othersButton.setTextColor(getResources().getColor(R.color.gray));
		//清空所有的孵化贴图标
		if(pointsMarkerList!=null){
		   for (Marker marker : pointsMarkerList) {
			   marker.remove();
		   }
		   pointsMarkerList=new ArrayList<Marker>();
		}
	    MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(10.0f);
        mBaiduMap.setMapStatus(msu);
	    
	    //更新用户的Face点
	    HashMap<String,String> faceParams=new HashMap<String, String>(); 
		faceParams.put("customerId", minesId);
		doTaskAsync(1071,"/face/faceView", faceParams);
	    //网络请求1，http请求Points的数据
 		HashMap<String,String> othersParams=new HashMap<String, String>(); 
 		othersParams.put("pageId", "1");
		doTaskAsync(1007,"/points/othersPoints", othersParams); 
	}
	
	//显示当前的粘贴点列表
	private void showPointsList(ArrayList<Points> list) {
		pointsList=list;
		for (int i = 0; i <list.size(); i++) {
			String pointLatitude=list.get(i).getLatitude();
			String pointLongitude=list.get(i).getLongitude();
			Double doubleLatitude=Double.parseDouble(pointLatitude);
			Double doubleLongitude=Double.parseDouble(pointLongitude);
			LatLng pointLL = new LatLng(doubleLatitude,doubleLongitude);
			if(dataModel.equals("1")){
				//我的粘贴点类型
				markerTypes="1";
			}
			else{
				 //周围粘贴点类型
				 markerTypes="2";
			}
			//更新图标
			this.mPosition=Integer.toString(i);
 			OverlayOptions overlayOptions = new MarkerOptions()
				    .position(pointLL)
				    .icon(zhanBD)
				    .zIndex(5);
 			Marker marker =(Marker) mBaiduMap.addOverlay(overlayOptions);
 			//设置标题等数据 
 			Bundle mBundle=new Bundle();
 			mBundle.putString("position", mPosition);
 			mBundle.putString("typeId", markerTypes);
 			marker.setExtraInfo(mBundle);
 			//加入孵化点列表中
			pointsMarkerList.add(marker);
		}
	}
	
	//计算经纬度之间的球面距离
	public static double calDistance(double jA, double wA, double jB, double wB) {
		double AB = 6371004 * Math.acos(
				Math.sin(Math.PI * wA / 180) * Math.sin(Math.PI * wB / 180)
						+ Math.cos(Math.PI * wA / 180) * Math.cos(Math.PI * wB / 180)
						* Math.cos(Math.PI * jB / 180 - Math.PI * jA / 180));
		return AB;
	}
	
	//地图的点击事件
	private  void initMapClickEvent(){
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng latLng) {
				// Pans on every tap in either mode; in mode "2" the hidden add marker still moves.
				MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(latLng);  
                mBaiduMap.animateMapStatus(u); 
                // A map tap moves only the add marker. The position is not checked until the
                // marker itself is tapped. Before the location reply there is no add marker.
                if(addMarker!=null){
                    addMarker.setPosition(latLng);
                }
			}
		});
	}
	
	//图标的点击事件
	private  void initMarkerClickEvent(){
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){  
            //对marker标注点点击响应事件  
              public boolean onMarkerClick(final Marker marker) {
            	//获取用户点击的元素
          		String markerTypes=marker.getExtraInfo().getString("typeId");
          		Integer markerId=Integer.parseInt(markerTypes);
                LatLng ll = marker.getPosition();
                MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(ll);  
                mBaiduMap.animateMapStatus(u); 
                switch(markerId)
                {
                	case 0:
                		addMarkerAction(marker);
                		break;
                	case 1:
                		minesMarkerAction(marker);
                		break;
                	case 2:
                		othersMarkerAction(marker);
                		break;
                	case 3:
                		nowMarkerAction();
                		break;
                	case 4:
                		centerMarkerAction();
                		break;
                }
                return true; 
            }
        });
	}
	
	//当前位置图标被点击时执行的动作
	private void centerMarkerAction(){
		mToast=getString(R.string.paste_zhongxin);
   	 	toast(mToast);
	}
	
	//刚创建的粘贴点图标被点击时执行的动作
	private void nowMarkerAction(){
		mToast=getString(R.string.paste_ganggang);
   	 	toast(mToast);
	}
	
	//点击新建图标执行的动作
	private void addMarkerAction(final Marker clickMarker) {
		//获取当前Marker的坐标点
		markerLatitude=clickMarker.getPosition().latitude;
		markerLongitude=clickMarker.getPosition().longitude;
		//保存创建点的经纬度
		addLatitude=Double.toString(markerLatitude);
		addLongitude=Double.toString(markerLongitude);
		//计算当前位置到创建点的距离
		markerDistance=calDistance(mineLongitude,mineLatitude,markerLongitude,markerLatitude);
		if(markerDistance<15000){
			 mToast=getString(R.string.paste_jinliao);
	   	     toast(mToast);
		}
		else{
			 //创建警告弹出窗口
			 AlertDialog.Builder dialogs = new AlertDialog.Builder(this);
			 dialogs.setTitle(getString(R.string.paste_biaoti));
			 dialogs.setMessage(getString(R.string.paste_neirong));
			 dialogs.setIcon(R.drawable.request);
			 //请求按钮
			 dialogs.setPositiveButton(getString(R.string.paste_chuanjian),new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					//上传Point数据给服务器
					HashMap<String,String> pointsParams=new HashMap<String, String>(); 
					pointsParams.put("pasteName", pasteName);
					pointsParams.put("latitude", addLatitude);
					pointsParams.put("longitude", addLongitude);
					doTaskAsync(1005,"/points/pointsCreate", pointsParams);
				 }
			});
		   	dialogs.setNegativeButton(getString(R.string.paste_quxiao),null);
		    dialogs.create().show();
		}
	}
	
	//点击现有的Marker执行的动作
	private void minesMarkerAction(final Marker clickMarker){
		// Shows the entry's upload time in a TextView that is turned into a bitmap and drawn as an
		// info window 30 pixels above the marker; tapping the window hides it. The marker's index
		// must still match the current pointsList.
		markerLL=clickMarker.getPosition();
		//获取当前用户信息
		markerPoint=clickMarker.getExtraInfo().getString("position");
		currentPoint=Integer.parseInt(markerPoint);
		showContent="粘点："+pointsList.get(currentPoint).getUptime();
		//位置
		TextView location = new TextView(this);
		location.setBackgroundResource(R.drawable.popup);
		location.setPadding(30, 20, 30, 40);
		location.setText(showContent);
		location.setTextColor(getResources().getColor(R.color.black));
		//将View转化成图标
		BitmapDescriptor btv=BitmapDescriptorFactory.fromView(location);
		//创建InfoWindow显示信息
		mInfoWindow = new InfoWindow(btv, markerLL, -30, new InfoWindow.OnInfoWindowClickListener() {				public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		});
		//显示InfoWindow
	    mBaiduMap.showInfoWindow(mInfoWindow);
	}

	private void othersMarkerAction(final Marker clickMarker){
		//获取当前用户信息
		markerLatitude=clickMarker.getPosition().latitude;
		markerLongitude=clickMarker.getPosition().longitude;
		// Without a parsed current position no distance is known, and the point counts as too far.
		markerDistance=mineLL==null?Double.MAX_VALUE:calDistance(mineLongitude,mineLatitude,markerLongitude,markerLatitude);
		// Playing needs the point to be within 5000 m, while creating needs to be 15000 m or more
		// away.
		if(markerDistance<5000){
			//获取Marker的位置信息
			markerPoint=clickMarker.getExtraInfo().getString("position");
			currentPoint=Integer.parseInt(markerPoint);
			// Copied into fields so the dialog callback, which runs later, forwards the entry that
			// was tapped.
			userId=pointsList.get(currentPoint).getCustomerid();
			userName=pointsList.get(currentPoint).getCustomername();
			pointsName=pointsList.get(currentPoint).getPastename();
			//创建警告弹出窗口
			pointsMessage="是否要播放“"+userName+"”的介绍？";
			AlertDialog.Builder dialogs = new AlertDialog.Builder(this);
			dialogs.setTitle(getString(R.string.paste_boti));
			dialogs.setMessage(pointsMessage);
			dialogs.setIcon(R.drawable.pbutton);
			//请求按钮
			dialogs.setPositiveButton(getString(R.string.paste_bojian),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle params= new Bundle();
					params.putString("fromUi","100");
		   	        params.putString("userId", userId);
		   	        params.putString("userName", userName);
		   	        params.putString("pasteName", pointsName);
					// On API level 23 (M) and later the bundle goes to PlayPermission; on older
					// versions it goes straight to UiUser.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						forward(PlayPermission.class,params);
					} else {
						forward(UiUser.class,params);
					}
				}
			});
			dialogs.setNegativeButton(getString(R.string.paste_boxiao),null);
			dialogs.create().show();
	    }
		else{
			mToast=getString(R.string.paste_yuanliao);
	   	 	toast(mToast);
		}
	}
	
	//更新本人的数据信息
	private void updateMineData(Customer data){
		
		//更新当前位置
		mineLatitude=Double.parseDouble(data.getLatitude());
		mineLongitude=Double.parseDouble(data.getLongitude());
		mineLL = new LatLng(mineLatitude,mineLongitude);
		
		if(mineMarker!=null){
			 mineMarker.setPosition(mineLL);
	    }
	    else{
	    	 //设置坐标点的类型
	    	 markerTypes="4";
	    	 //增加当前位置
			 OverlayOptions overlayOptions = new MarkerOptions()
					    .position(mineLL)
					    .icon(userBD)
					    .zIndex(5);
			 mineMarker =(Marker) mBaiduMap.addOverlay(overlayOptions);
	 	     Bundle pBundle = new Bundle();
	  	     pBundle.putString("typeId",markerTypes);
	  		 mineMarker.setExtraInfo(pBundle);
	    }
		if(dataModel.equals("1")){    
			//更新新建点
			addLL = new LatLng(mineLatitude+0.005,mineLongitude+0.005);
			if(addMarker!=null){
				 addMarker.setPosition(addLL);
			}
			else{
				 //设置新建点的类型
				 markerTypes="0";
		    	 //增加孵化点显示
				 OverlayOptions overlayOptions = new MarkerOptions()
						    .position(addLL)
						    .icon(addBD)
						    .zIndex(5);
				 addMarker =(Marker) mBaiduMap.addOverlay(overlayOptions);
		 		 Bundle cBundle = new Bundle();
		   		 cBundle.putString("typeId", markerTypes);
		 		 addMarker.setExtraInfo(cBundle);
			}
		}
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(mineLL);  
	    mBaiduMap.animateMapStatus(u); 
	}
	
	//将孵化点添加到地图上
	private void addPointsAction(){
	     // After a successful create, draws the new point where the add marker stands, with typeId
	     // "3" and no "position" extra, then moves the add marker 0.005 degrees north-east so the
	     // two don't overlap. The new marker joins pointsMarkerList and is removed by the next
	     // refresh.
	     markerTypes="3";
		 LatLng pasteLL=addMarker.getPosition();
		 LatLng movePosition = new LatLng(pasteLL.latitude+0.005,pasteLL.longitude+0.005);
		 addMarker.setPosition(movePosition);
		 //显示粘贴点的位置
		 OverlayOptions overlayOptions = new MarkerOptions()
		    .position(pasteLL)
			.icon(zhanBD)
			.zIndex(5);
	     Marker pasteMarker =(Marker) mBaiduMap.addOverlay(overlayOptions);
	     //设置标题等数据 
 		 Bundle mBundle = new Bundle();
  		 mBundle.putString("typeId",markerTypes);
  		 pasteMarker.setExtraInfo(mBundle);
  		 //加入粘贴点列表中
		 pointsMarkerList.add(pasteMarker);
	}
	
	//异步任务完成进行信息处理
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// The inherited handler runs first; only the code string "10000" counts as success in
		// every case below.
		switch(taskId){
			case 1005: //创建粘贴点的异步任务
				if (message.getCode().equals("10000")) {
					//发送成功的情况下提示
					mToast=getString(R.string.paste_chenggong);
					toast(mToast);
					//添加粘贴点
					addPointsAction();
				} 
				else {
					//发送失败的情况下提示
					mToast=getString(R.string.paste_shibai);
					toast(mToast);
				}
				break;
			case 1006: //查询我的粘贴点的异步任务
				if (message.getCode().equals("10000")) 
				{
					try{
						//更新粘贴点的图标
						ArrayList<Points> list= (ArrayList<Points>) message.getResultList("Points");
						showPointsList(list);
					}
					catch(Exception e)
					{
						Log.d(TAG, "异常信息："+e.toString());
					}
				}
				else{
					//查询失败的情况下提示
					if(pageId>1){
						pageId=1;
						HashMap<String,String> minesParams=new HashMap<String, String>(); 
				        minesParams.put("pageId", "1");
						doTaskAsync(1006,"/points/minesPoints", minesParams); 
					}
					else{
						mToast=getString(R.string.paste_chuangjian);
						toast(mToast);
					}
				}
				break;
			case 1007: //查询周围粘贴点的异步任务
				if (message.getCode().equals("10000")) 
				{
					try{
						//更新粘贴点的图标
						ArrayList<Points> list= (ArrayList<Points>) message.getResultList("Points");
						showPointsList(list);
					}
					catch(Exception e)
					{
						Log.d(TAG, "异常信息："+e.toString());
					}
				}
				else{
					//查询失败的情况下提示
					if(pageId>1){
						pageId=1;
						HashMap<String,String> othersParams=new HashMap<String, String>(); 
						othersParams.put("pageId", "1");
						doTaskAsync(1007,"/points/othersPoints", othersParams); 
					}
					else{
						mToast=getString(R.string.paste_meiyou);
						toast(mToast);
					}
				}
				break;
			case 1056: //查询用户信息的异步任务
				// A failed reply keeps the last parsed position, so the distance checks go on
				// using it.
				if (message.getCode().equals("10000")) {
					try{
						//更新当前位置
						Customer mineData= (Customer) message.getResult("Customer");
						updateMineData(mineData);
					}
					catch(Exception e)
					{
						Log.d(TAG, "异常信息："+e.toString());
					}
				} 
				break;
		}
	}
	
	//无网络时的进行处理
	@Override
	public void onNetworkError(int taskId) {
	    // Only delegates to the inherited handler.
	    super.onNetworkError(taskId);
	}

	//按键点击触发动作
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The first back press, with repeat count 0, opens UiZhantie, and the event still goes to
		// super, so the default back handling also runs.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
        forward(UiZhantie.class);
		}
		return super.onKeyDown(keyCode, event);
	}

}
