/*
 * Shows the user's own videos as markers on a Baidu map, one page at a time. onStart requests page
 * 1 as task 1013, and onTaskComplete turns each returned Video into a marker through
 * showVideoList; the marker's extra bundle carries the video's id, name and upload time. The
 * update button advances pageId, removes the shown markers and requests the next page, and a
 * failed reply for a page above 1 wraps back to page 1. Tapping a marker opens a dialog that
 * forwards that marker's data to a play screen chosen by API level. The create button and the back
 * key forward to a record screen chosen the same way, and the activity forwards its lifecycle
 * calls to the MapView.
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.selvavio.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

public class UiFoot extends BaseUiAuth {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Button updateButton;
    private Button createButton;

    private String showContent;
    private String searchPage;
    /**
     * Set in onStart and passed on as userId when a video is played.
     */
    private String myId;
    /**
     * Filled from the last tapped marker in playFootMarkerDialog and read when the dialog's yes
     * button is pressed.
     */
    private String footId;
    private String footName;
    private String footLatitude;
    private String footLongitude;
    private String footTime;
    private LinearLayout logLayout;

    /**
     * Last page asked for by the update button. A failed reply resets it to 1, and onStart
     * requests page 1 without changing it.
     */
    private Integer pageId = 1;
    private String TAG = "UiFoot";
    /**
     * Markers now on the map; updateButtonAction removes them so that only one page is shown at a
     * time.
     */
    private ArrayList<Marker> footMarkerList = new ArrayList<>();

    /**
     * One icon is shared by every marker and recycled in onDestroy.
     */
    private BitmapDescriptor videoBD = BitmapDescriptorFactory.fromResource(R.drawable.play);

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update:
                    updateButtonAction();//更新视频
                    break;
                case R.id.create:
                    createButtonAction();//制作视频
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_foot);
        mMapView = (MapView) findViewById(R.id.id_mapView);         //地图视图
        mBaiduMap = mMapView.getMap();
        logLayout = (LinearLayout) findViewById(R.id.log);       //登陆说明
        updateButton = (Button) findViewById(R.id.update);
        createButton = (Button) findViewById(R.id.create);
        updateButton.setOnClickListener(mOnClickListener);
        createButton.setOnClickListener(mOnClickListener);
        initMapClickEvent();
        initMarkerClickEvent();

        //地图缩放
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(10.0f);
        // Zoom level 10 on start, before any markers arrive.
        mBaiduMap.setMapStatus(msu);

    }

    @Override
    protected void onPause() {
        // Baidu's MapView must receive the activity's pause, resume and destroy calls to manage
        // its rendering.
        super.onPause();
        // 地图onPause
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 地图onResume
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        myId = customer.getId();
        //初始化加载数据，pageId为1
        HashMap<String, String> mParams = new HashMap<String, String>();
        // Runs on every start, so coming back to this screen reloads page 1 and adds its markers.
        mParams.put("pageId", "1");
        doTaskAsync(1013, "/video/minesVideos", mParams);//服务器视频浏览函数入口

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 回收 bitmap 资源
        videoBD.recycle();
        //地图销毁
        mMapView.onDestroy();
        mMapView = null;
    }


    private void updateButtonAction(){

        showContent = getString(R.string.foot_new);
        toast(showContent);
        // For example, pageId 1 becomes 2, and "2" is sent as the page to fetch.
        pageId = pageId+1;
        searchPage = pageId.toString();
        if (footMarkerList != null){
            for (Marker marker:footMarkerList){
                marker.remove();
            }
            footMarkerList.clear();
        }
        HashMap<String, String> videoParams = new HashMap<String, String>();
        videoParams.put("pageId", searchPage);
        doTaskAsync(1013, "/video/minesVideos", videoParams);//服务器视频浏览函数入口
    }

    private void createButtonAction(){
        showContent = getString(R.string.foot_none);
        toast(showContent);
        Bundle params = new Bundle();
        params.putString("fromUi", "12");
        // API levels above 20 open UiRecordd and older ones open UiRecord. "12" is passed as
        // fromUi in both cases.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH){
            forward(UiRecordd.class, params);//进入录制界面
        }else {
            forward(UiRecord.class, params);//进入录制界面
        }
    }

    //地图添加多个图标
    private void showVideoList(ArrayList<Video> list){

        for (int i = 0; i < list.size(); i++){
            String idString = list.get(i).getId();
            String nameString = list.get(i).getVideoname();
            String latitudeString = list.get(i).getLatitude();
            String longitudeString = list.get(i).getLongitude();
            String uptimeString = list.get(i).getUptime();

            // parseDouble throws on a missing or non-numeric coordinate. The exception reaches the
            // catch in onTaskComplete, so markers added before the failing item stay and the rest
            // of the page is skipped.
            Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
            // 定义Maker坐标点
            LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(kanLL)
                    .icon(videoBD)
                    .zIndex(5);
            // 在地图上添加Marker，并显示
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("videoId", idString);
            bundle.putString("videoName", nameString);
            bundle.putString("upTime", uptimeString);
            // The bundle is read back in playFootMarkerDialog when the marker is tapped.
            marker.setExtraInfo(bundle);

            footMarkerList.add(marker);
        }
    }



    /**
     * 地图点击事件监听
     */
    private void initMapClickEvent() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves point-of-interest taps unhandled here.
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on open map re-centres it on that point with an animation.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(u);
            }
        });
    }

    /**
     * maker点击事件监听
     */
    private void initMarkerClickEvent() {
        // 对Marker的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                playFootMarkerDialog(marker);
                // Returning true marks the tap as handled once the dialog is shown.
                return true;
            }
        });
    }

    //弹出是否观看视记的提示框
    private void playFootMarkerDialog(final Marker clickMarker){
        // Copied into fields because the dialog's button listener runs later and reads them from
        // there.
        footId = clickMarker.getExtraInfo().getString("videoId");
        footName = clickMarker.getExtraInfo().getString("videoName");
        footTime = clickMarker.getExtraInfo().getString("upTime");

        String playTitle = getString(R.string.foot_title);
        String playMessage = "播放视记："+footTime+"？";
        Integer playResource = R.drawable.play;
        new AlertDialog.Builder(this)
                .setTitle(playTitle)
                .setMessage(playMessage)
                .setIcon(playResource)
                .setPositiveButton(R.string.foot_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        Bundle params = new Bundle();
                        params.putString("fromUi", "12");
                        params.putString("userId", myId);
                        params.putString("videoId", footId);
                        params.putString("videoName", footName);
                        params.putString("videoLatitude", footLatitude);
                        params.putString("videoLongitude", footLongitude);
                        params.putString("upTime", footTime);
                        // API 23 and later go through PlayPermission; older versions open UiPlay
                        // directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            forward(PlayPermission.class, params);//进入副播放也面
                        }else {
                            forward(UiPlay.class, params);//进入副播放也面
                        }
                    }

                })
                .setNegativeButton(R.string.foot_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }



    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {

            case 1013:    //视频加载任务

                if ( message.getCode().equals("10000") ) {
                    try {
                        // A list of any other type fails the cast and is only logged by the catch
                        // below.
                        ArrayList<Video> list = (ArrayList<Video>) message.getResultList("Video");

                        // The log layout is hidden only when page 1 loads.
                        if (pageId == 1){
                            logLayout.setVisibility(View.GONE);
                        }
                        showVideoList(list);            //地图列表显示

                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    // For example, after the update button has reached page 3, a reply whose code
                    // is not 10000 sets pageId back to 1 and requests page 1 again.
                    if (pageId > 1) {//遍历完毕，从第一页重新查询
                        pageId = 1;
                        HashMap<String, String> videoParams = new HashMap<String, String>();
                        videoParams.put("pageId", "1");
                        doTaskAsync(1013, "/video/minesVideos", videoParams);//服务器视频浏览函数入口
                    } else {//没有查到视频
                        // A failed page 1 means no videos, so the log layout is hidden and nothing
                        // is requested.
                        logLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats are skipped. super still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Bundle params = new Bundle();
            params.putString("fromUi", "0");
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH){
                forward(UiRecordd.class, params);//进入录制界面
            }else {
                forward(UiRecord.class, params);//进入录制界面
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
