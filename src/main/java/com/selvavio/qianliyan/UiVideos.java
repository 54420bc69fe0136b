/*
 * Shows uploaded videos as markers on a Baidu map, one page at a time, and lets the user look at,
 * play or visit the creator of one of them. onStart, the refresh button and the load-more button
 * all send task 1011 to /video/videoList. The reply comes back in onTaskComplete, which draws
 * markers through showVideoList and then makes the first video current through centerFirstVideo.
 * The current video lives in shared fields (userId, videoId, videoName, vTime, coordinates,
 * centerLatLng) that a marker click also overwrites; the play and space buttons read them later.
 * For another user's video, tasks 1071 and 1056 fetch the face id and the profile, which set the
 * space button background and the name popup. The back key opens a logout dialog whose task 1002
 * stops the background services and opens the login screen.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseService;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Video;
import com.selvavio.service.LevelService;
import com.selvavio.service.LocationService;
import com.selvavio.service.NoticeServices;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The superclass supplies customer, doTaskAsync, forward, toast and the onTaskComplete callback
 * that every request here is answered through.
 */
public class UiVideos extends BaseUiAuth {

    //     地图组件
    private MapView mMapView = null;
    /**
     * Obtained from mMapView in onCreate; every listener, marker and info window on this screen
     * goes through this map object.
     */
    private BaiduMap mBaiduMap;
    //     设置当前页面，标注集合ID
    private Integer pageId = 1;
    //     定义用户头像ID
    private Integer faceId = 1;
//    定义一个信息窗口
    private InfoWindow mInfoWindow;
//    设置中心点坐标
    private LatLng centerLatLng;
//    自定义标注图标
    private BitmapDescriptor videoBD;
//    自定义标注集合
    private ArrayList<Marker> videoMarkerList;
//    自定义文字布局框显示内容
    private String showContent;
//    定义刷新布局控件
    private Button doUpdate;
//    定义视频标注详情 视频拍摄者ID,视频名称
    private String userId,userFace,userName,videoName,videoId,videoLatitude,videoLongitude,vTime;
//    定义当前用户信息：用户ID
    private String mineId;
//    定义地图工具区域布局容器
    private LinearLayout zhidaLayout;
//    定义地图工具区域相关按钮组件
    private TextView huanqiuButton, pianjianButton, dishuButton, lianpuButton, danmuButton, yaoyaoButton, zhantieButton;
    /**
     * Bound in onCreate. playButton and spaceButton act on the current video held in userId,
     * videoId and centerLatLng. spaceButton's background is replaced by the creator's face once
     * task 1071 succeeds.
     */
    private Button chatButton,applyButton,friendButton,refereeButton,playButton,updateButton,spaceButton;
    private TextView guanbiButton;

    /**
     * Scratch strings rebuilt before each toast or dialog; showGame holds the flag read in
     * onStart, and searchPage holds the page number sent by load more.
     */
    private String mToast,mTitle,mMessage,showGame,searchPage;

    // 日志标签
    private String TAG = "UiVideos";
    //    开始默认不是刷新
    private Boolean isUpdate = false;

//    页面按钮单击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // Dispatches on the view id. All sixteen views bound in onCreate share this one listener,
        // so a new button needs both a case here and a setOnClickListener call there; an id
        // without a case falls to default and does nothing.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.huanqiu:
                    huanqiuButtonAction();
                    break;
                case R.id.pianjian:
                    pianjianButtonAction();
                    break;
                case R.id.dishu:
                    dishuButtonAction();
                    break;
                case R.id.lianpu:
                    lianpuButtonAction();
                    break;
                case R.id.danmu:
                    danmuButtonAction();
                    break;
                case R.id.yaoyao:
                    yaoyaoButtonAction();
                    break;
                case R.id.zhantie:
                    zhantieButtonAction();
                    break;
                case R.id.guanbi:
                    guanbiButtonAction();
                    break;
                case R.id.videos_new:      //地图刷新
                    updateAction();
                    break;
                case R.id.videos_friend:      //用户朋友
                    forward(UiHaoyou.class);
                    break;
                case R.id.videos_chat:      //用户交流
                    forward(UiJiaoliu.class);
                    break;
                case R.id.videos_apply:      //用户申请
                    forward(UiShenqing.class);
                    break;
                case R.id.videos_referee:   //用户推荐
                    refereeButtonAction();
                    break;
                case R.id.video:
                    playButtonAction();
                    break;
                case R.id.space:
                    spaceButtonAction();
                    break;
                case R.id.update:
                    updateButtonAction();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.ui_videos);
//        初始化地图
        mMapView = (MapView) findViewById(R.id.id_mapView);
        mBaiduMap = mMapView.getMap();
//        初始化镜头标注图标
        videoBD = BitmapDescriptorFactory.fromResource(R.drawable.p_marker);
        // Holds every marker drawn by showVideoList, so that onStart, refresh and load more can
        // remove them before a new page is drawn.
        videoMarkerList = new ArrayList<>();
//        初始化地图工具区域布局容器
        zhidaLayout = (LinearLayout) findViewById(R.id.zhida);
//        初始化地图工具区域按钮组件
        huanqiuButton = (TextView) findViewById(R.id.huanqiu);
        pianjianButton = (TextView) findViewById(R.id.pianjian);
        dishuButton = (TextView) findViewById(R.id.dishu);
        lianpuButton = (TextView) findViewById(R.id.lianpu);
        danmuButton = (TextView) findViewById(R.id.danmu);
        yaoyaoButton = (TextView) findViewById(R.id.yaoyao);
        zhantieButton = (TextView) findViewById(R.id.zhantie);
        // The guanbi view is cast to Button while its field is typed TextView; Button extends
        // TextView, so the assignment holds.
        guanbiButton = (Button) findViewById(R.id.guanbi);
        doUpdate = (Button) findViewById(R.id.videos_new);
        friendButton = (Button) findViewById(R.id.videos_friend);
        chatButton = (Button) findViewById(R.id.videos_chat);
        applyButton = (Button) findViewById(R.id.videos_apply);
        refereeButton = (Button) findViewById(R.id.videos_referee);
        playButton = (Button) findViewById(R.id.video);
        updateButton = (Button) findViewById(R.id.update);
        spaceButton = (Button) findViewById(R.id.space);
//        单击交互事件
        huanqiuButton.setOnClickListener(mOnClickListener);
        pianjianButton.setOnClickListener(mOnClickListener);
        dishuButton.setOnClickListener(mOnClickListener);
        lianpuButton.setOnClickListener(mOnClickListener);
        danmuButton.setOnClickListener(mOnClickListener);
        yaoyaoButton.setOnClickListener(mOnClickListener);
        zhantieButton.setOnClickListener(mOnClickListener);
        guanbiButton.setOnClickListener(mOnClickListener);
        doUpdate.setOnClickListener(mOnClickListener);
        friendButton.setOnClickListener(mOnClickListener);
        chatButton.setOnClickListener(mOnClickListener);
        applyButton.setOnClickListener(mOnClickListener);
        refereeButton.setOnClickListener(mOnClickListener);
        playButton.setOnClickListener(mOnClickListener);
        spaceButton.setOnClickListener(mOnClickListener);
        updateButton.setOnClickListener(mOnClickListener);

        // Both listeners are set once here but compare against mineId, which is only filled in
        // onStart, after onCreate.
        initMapClickEvent();
        initMarkerClickEvent();
        
        ImageButton homeButton = (ImageButton) findViewById(R.id.main_tab_1);
        homeButton.setBackgroundResource(R.drawable.shijie_0);
    }

    /**
     * 启动
     */
    @Override
    protected void onStart() {
        super.onStart();
        //        判断是否显示地图工具区域
        showGame = BaseAuth.getGame();
        // Any value other than "1", including the "0" written by the close button, hides the tool
        // area.
        if (showGame.equals("1")) {
            zhidaLayout.setVisibility(View.VISIBLE);
        } else {
            zhidaLayout.setVisibility(View.GONE);
        }
//      获取登陆用户ID
        mineId = customer.getId();
//      开始默认加载视界足迹第一页列表
        HashMap<String, String> videoParams = new HashMap<String, String>();
        videoParams.put("pageId", "1");
        // Runs on every start, not only the first, so page 1 is requested again each time the
        // screen returns to the foreground; the markers shown and the page count start over.
        for (Marker marker : videoMarkerList) {
            marker.remove();
        }
        videoMarkerList.clear();
        pageId = 1;
        // The reply arrives in onTaskComplete under task id 1011, the same id that refresh and
        // load more use, so one branch handles all three.
        doTaskAsync(1011, "/video/videoList", videoParams);
    }

    /**
     * 暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The MapView is told of pause and resume so its rendering stops and restarts along with
        // the activity.
        mMapView.onPause();
    }

    /**
     * 恢复
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared marker icon is released only here; every marker made by showVideoList uses
        // this one descriptor.
        videoBD.recycle();
        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     *
     * 地图基础事件：地图单击事件，视界背景操作
     * @Method_name: initMapClickEvent;
     */
    private void initMapClickEvent() {
        //   设置地图单击事件监听
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             *
             * 以下两个回调方法：地图单击事件回调接口,地图内 Poi 单击事件回调接口
             * 在使用其中一个时需要覆写另外一个
             */
            @Override
            public void onMapClick(LatLng point) {
//             移动视图至地图单击点位置
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                // Only the centre moves and the zoom is left as it is, unlike a marker click,
                // which also sets zoom 14.
                mBaiduMap.animateMapStatus(u);
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves POI taps unhandled by this listener.
                return false;
            }
        });
    }

    /**
     *
     * 视界足迹标注点击事件
     * @Method_name: initMarkerClickEvent;
     */
    private void initMarkerClickEvent(){
//        对Marker的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
//            标注点击事件回调接口
            @Override
            public boolean onMarkerClick(Marker marker) {
//                获取标注中点坐标数据
                centerLatLng = marker.getPosition();
                // These are stored as Double.toString text, while centerFirstVideo keeps the
                // server's string as it is. The same point can therefore reach the player as
                // "39.90" from a page load and "39.9" after a click.
                videoLatitude = Double.toString(marker.getPosition().latitude);
                videoLongitude = Double.toString(marker.getPosition().longitude);
//                移动当前视图至标注中心点
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(marker.getPosition()).zoom(14);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
//                读取视界足迹的标注详情：视频单项ID,视频名，拍摄上传时间，视频所属用户ID
                videoId = marker.getExtraInfo().getString("videoId");
                videoName = marker.getExtraInfo().getString("videoName");
                vTime = marker.getExtraInfo().getString("upTime");
                userId = marker.getExtraInfo().getString("customerId");
//                判断用户ID是否匹配
                if (userId.equals(mineId)) {
                    showContent = "时间：" + vTime;
                    TextView location = new TextView(UiVideos.this);
                    location.setBackgroundResource(R.drawable.popup);
                    location.setPadding(30, 20, 30, 40);
                    location.setText(showContent);
                    location.setTextColor(getResources().getColor(R.color.black));
                    //将View转换为BitmapDescriptor
                    BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
                    //          定义信息窗口
                    mInfoWindow = new InfoWindow(btv, centerLatLng, -30, new InfoWindow.OnInfoWindowClickListener() {
                        //                监听信息窗口点击事件
                        public void onInfoWindowClick() {
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                    //                      展示弹出层
                    mBaiduMap.showInfoWindow(mInfoWindow);
                } else {
//                判断并转换用户头像数据
                    HashMap<String, String> faceParams = new HashMap<String, String>();
                    faceParams.put("customerId", userId);
                    // Both requests go out together, and their replies may come back in either
                    // order, since 1071 only sets the face and 1056 only shows the popup.
                    doTaskAsync(1071, "/face/faceView", faceParams);
                    HashMap<String, String> cvParams = new HashMap<String, String>();
                    cvParams.put("customerId", userId);
                    doTaskAsync(1056, "/customer/customerView", cvParams);
                }
//                返回true表示已处理该点击事件
                return true;
            }
        });


    }
//    视界功能按钮：跳转UiGlobe
    private void huanqiuButtonAction(){
        // Each tool-area action shows a toast with a label from resources and then opens its
        // screen straight away.
        mToast = getString(R.string.videos_huanshi);
        toast(mToast);
        forward(UiGlobe.class);
    }
//    视界功能按钮：跳转UiShuoshuo
    private void pianjianButtonAction() {
        mToast = getString(R.string.videos_pianshi);
        toast(mToast);
        forward(UiShuoshuo.class);
    }
//    视界功能按钮：跳转UiDishu
    private void dishuButtonAction() {
        mToast = getString(R.string.videos_dishi);
        toast(mToast);
        forward(UiDishu.class);
    }
//    视界功能按钮：跳转UiMood
    private void lianpuButtonAction() {
        mToast = getString(R.string.videos_lianshi);
        toast(mToast);
        forward(UiMood.class);
    }
//    视界功能按钮：跳转UiShuashua
    private void danmuButtonAction() {
        mToast = getString(R.string.videos_danshi);
        toast(mToast);
        forward(UiShuashua.class);
    }
//    视界功能按钮：摇摇
    private void yaoyaoButtonAction() {
        mToast = getString(R.string.videos_yaoshi);
        toast(mToast);
        // The bundle is built on both paths but passed only on API 23 and up, where PlayPermission
        // opens first with fromUi "0"; older versions open UiShake directly.
        Bundle params = new Bundle();
        params.putString("fromUi", "0");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            forward(PlayPermission.class, params);
        }else{
            forward(UiShake.class);
        }
    }
//    视界功能按钮：跳转UiZhantie
    private void zhantieButtonAction() {
        mToast = getString(R.string.videos_zhanshi);
        toast(mToast);
        // Runtime permissions exist from API 23 (M), so newer devices go through RecordPermission.
        // The callers pass distinct fromUi values: "0" for shake, "1" for play and "2" here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Bundle params = new Bundle();
            params.putString("fromUi", "2");
            forward(RecordPermission.class, params);
        }else{
            forward(UiZhantie.class);
        }
    }
//    关闭地图工具区域
    private void guanbiButtonAction() {
        // Writes "0" to the flag that onStart reads through BaseAuth.getGame to set visibility;
        // nothing on this screen writes "1" back.
        BaseAuth.setGame("0");
        zhidaLayout.setVisibility(View.GONE);
    }
//    视界足迹-推荐按钮
    private void refereeButtonAction() {
        Bundle params = new Bundle();
        // UiTuijian receives fromUi "0", the same key the permission screens are given.
        params.putString("fromUi", "0");
        forward(UiTuijian.class, params);
    }

//    实景播放按钮：遮盖提示框
    private void playButtonAction() {
        //                移动当前视图至上层定义的中心点
        MapStatus.Builder builder = new MapStatus.Builder();
        // Requires centerLatLng and userId, which are set only by centerFirstVideo or a marker click;
        // before that there is no video to play.
        if (centerLatLng == null) {
            return;
        }
        // Zoom 13 is used here and in spaceButtonAction, 14 on a marker click and 6 when a page
        // first loads.
        builder.target(centerLatLng).zoom(13);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
//              弹出对话窗
        mTitle = getString(R.string.videos_shijing);
        if (userId.equals(mineId)) {
            mMessage = "是否播放在此处拍摄的实景视频？";
        } else {
            // userName is set only by showCreatorPopup, so it names the last creator whose profile
            // loaded.
            mMessage = "是否播放此处“" + userName + "”拍摄的实景视频？";
        }
        new AlertDialog.Builder(this)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setIcon(C.resourceNames[faceId])
                .setPositiveButton(R.string.videos_bofangs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
//                            获取当前视频数据，并跳转视频播放页面
                        Bundle params = new Bundle();
                        // The player gets the current-video fields as they stand when the positive
                        // button is tapped, not when the dialog opened.
                        params.putString("fromUi", "1");
                        params.putString("userId", userId);
                        params.putString("videoId", videoId);
                        params.putString("videoName", videoName);
                        params.putString("videoLatitude", videoLatitude);
                        params.putString("videoLongitude", videoLongitude);
                        params.putString("upTime", vTime);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            forward(PlayPermission.class, params);
                        }else{
                            forward(UiPlay.class, params);
                        }
                    }
                })
                .setNegativeButton(R.string.videos_quxiao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
//    实景跳转个人按钮：遮盖提示框
    private void spaceButtonAction(){
//                移动当前视图至中心点
        MapStatus.Builder builder = new MapStatus.Builder();
        if (centerLatLng == null) {
            return;
        }
        builder.target(centerLatLng).zoom(13);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // For the user's own video only a toast is shown and no dialog opens.
        if (userId.equals(mineId)) {
            mToast = getString(R.string.videos_tishi);
            toast(mToast);
        } else {
//              弹出对话窗
            mTitle = getString(R.string.videos_tiaozhuan);
            mMessage = "是否跳转到“" + userName + "”的个人空间？";
            new AlertDialog.Builder(this)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setIcon(C.resourceNames[faceId])
                    .setPositiveButton(R.string.videos_jinru, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
//                            跳转至用户个人空间
                            Bundle params = new Bundle();
                            // userId and userName are read at tap time, so they reflect the latest
                            // marker click or page load and the 1056 reply that followed it.
                            params.putString("userId", userId);
                            params.putString("userName", userName);
                            forward(UiPerson.class, params);
                        }
                    })
                    .setNegativeButton(R.string.videos_quxiao, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    //    刷新地图数据
    private void updateAction(){
//                        清空标记内一切要素
        if (videoMarkerList != null) {
            for (Marker marker : videoMarkerList) {
                marker.remove();
            }
            videoMarkerList.clear();
        }
//                        显示首页再次查询
        this.pageId = 1;
        // isUpdate marks this request as a user refresh, so the 1011 reply shows a success or
        // failure toast. onStart leaves it false and gets the plain empty toast on failure.
        isUpdate = true;
        HashMap<String, String> videoParams = new HashMap<String, String>();
        videoParams.put("pageId", "1");
        doTaskAsync(1011, "/video/videoList", videoParams);
    }

//  视界足迹地图加载更多按钮
    private void updateButtonAction(){
//                        清空标记内一切要素
        if (videoMarkerList != null) {
            for (Marker marker : videoMarkerList) {
                marker.remove();
            }
            videoMarkerList.clear();
        }
//                        加载下一页
        this.pageId++;
        searchPage = Integer.toString(pageId);
        HashMap<String, String> videoParams = new HashMap<String, String>();
        videoParams.put("pageId", searchPage);
        doTaskAsync(1011, "/video/videoList", videoParams);
    }



    /**
     *
     * 在地图上为每个视频添加标注，并在标注中保存视频详情
     * @Method_name: showVideoList
     * @Param list
     */
    private void showVideoList(ArrayList<Video> list) {
//        遍历视频集合
        for(int i = 0; i < list.size(); i++){
//        读取视频数据
            String vId = list.get(i).getId();
            String vCreate = list.get(i).getCustomerid();
            String vName = list.get(i).getVideoname();
            String vTime = list.get(i).getUptime();
            String vLatitude = list.get(i).getLatitude();
            String vLongitude = list.get(i).getLongitude();
//          百度地图数据类型转换：将String类型转换为Double属性
            Double latitude = Double.parseDouble(vLatitude);
            Double longitude = Double.parseDouble(vLongitude);
            LatLng vLL = new LatLng(latitude, longitude);
//            UI 操作类，负责 Overlay 的呈现和管理
            OverlayOptions overlayOptions;
//            通过图标，经纬度，地图层级创建Overlay
            overlayOptions = new MarkerOptions().position(vLL).icon(videoBD).zIndex(5);
//            添加覆盖物并取得标注
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
//            在标注中保存视频详情
            Bundle params = new Bundle();
            params.putString("videoId", vId);
            params.putString("customerId", vCreate);
            params.putString("videoName", vName);
            params.putString("upTime", vTime);
            // This bundle is the only link from a clicked marker back to its video; onMarkerClick
            // reads these four keys.
            marker.setExtraInfo(params);
//            自定义标注集合添加标注点
            videoMarkerList.add(marker);
        }
    }

//    中心显示第一个点
    private void centerFirstVideo(ArrayList<Video> list){
//        默认视频数据为首页游标第一条
        userId = list.get(0).getCustomerid();
        videoId = list.get(0).getId();
        videoName = list.get(0).getVideoname();
        videoLatitude = list.get(0).getLatitude();
        videoLongitude = list.get(0).getLongitude();
        vTime = list.get(0).getUptime();
//      计算并转换用户拍摄经纬度数据
        Double latitude = Double.parseDouble(list.get(0).getLatitude());
        Double longitude = Double.parseDouble(list.get(0).getLongitude());
        centerLatLng = new LatLng(latitude, longitude);
//          地图移动到用户拍摄地点
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 6 gives a much wider view than the 13 or 14 used when a single video is focused.
        builder.target(centerLatLng).zoom(6);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
//        判断用户信息显示内容
        if (userId.equals(mineId)) {
            showContent = "拍摄：" + vTime;
            TextView location = new TextView(UiVideos.this);
            location.setBackgroundResource(R.drawable.popup);
            location.setPadding(30, 20, 30, 40);
            location.setText(showContent);
            location.setTextColor(getResources().getColor(R.color.black));
            //将View转换为BitmapDescriptor
            BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
            //          定义信息窗口
            mInfoWindow = new InfoWindow(btv, centerLatLng, -30, new InfoWindow.OnInfoWindowClickListener() {
                //         监听信息窗口点击事件
                public void onInfoWindowClick() {
                    mBaiduMap.hideInfoWindow();
                }
            });
//            展示弹出层
            mBaiduMap.showInfoWindow(mInfoWindow);
        } else {
//            判断并转换用户头像数据
            HashMap<String, String> faceParams = new HashMap<String, String>();
            faceParams.put("customerId", userId);
            doTaskAsync(1071, "/face/faceView", faceParams);
            HashMap<String, String> cvParams = new HashMap<String, String>();
            cvParams.put("customerId", userId);
            doTaskAsync(1056, "/customer/customerView", cvParams);
        }
    }

//  退出登陆提示框定义
    private void showLogoutDialog() {
        // This dialog is the only sender of task 1002 here; the negative button just closes it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.videos_outitle)
                .setMessage(R.string.videos_outmessage)
                .setPositiveButton(R.string.videos_outpostive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doTaskAsync(1002, "/index/logout");
                    }
                })
                .setNegativeButton(R.string.videos_outnegitve, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

//    展示视频拍摄者信息弹窗
    private void showCreatorPopup(Customer user) {
//        初始化弹层展示内容
        userName = user.getNickname();
        showContent = "拍摄者：" + user.getNickname();
        TextView location = new TextView(UiVideos.this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.black));
        //将View转换为BitmapDescriptor
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        //          定义信息窗口
        mInfoWindow = new InfoWindow(btv, centerLatLng, -30, new InfoWindow.OnInfoWindowClickListener() {
            //         监听信息窗口点击事件
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }
        });
        //                      展示弹出层
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        // The superclass sees every reply first; this switch then acts on the task id given to
        // doTaskAsync.
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1002:                /* 退出登陆 */
                // "10000" is the success code that every branch checks.
                if (message.getCode().equals("10000")) {
                    doLogout();
//                    关闭后台服务
                    BaseService.stop(UiVideos.this, NoticeServices.class);
                    BaseService.stop(UiVideos.this, LocationService.class);
                    BaseService.stop(UiVideos.this, LevelService.class);
                    forward(UiLogin.class);
                } else {
                    mToast = getString(R.string.videos_error);
                    toast(mToast);
                }
                break;
            case 1011:
                if(message.getCode().equals("10000")){
                    try{
                        // The refresh button's background is reset on every successful page load.
                        doUpdate.setBackgroundResource(R.drawable.globe);
                        ArrayList<Video> list = (ArrayList<Video>) message.getResultList("Video");
//              依次展示视频拍摄位置
                        showVideoList(list);
//                    中心显示第一个视频
                        centerFirstVideo(list);
                        if (isUpdate) {
                            isUpdate = false;
                            mToast = getString(R.string.videos_chucheng);
                            toast(mToast);
                        }
                    } catch (Exception e){
                        Log.w(TAG,e.toString());
                    }
                } else {
                    // pageId above 1 means a load-more page failed. The reset asks for page 1
                    // under the same task id, so this branch can run once more, but with pageId at
                    // 1 it then falls to the toasts instead of looping.
                    if (pageId > 1) {
//                        如果页码获取大于1，重置
                        pageId = 1;
                        HashMap<String, String> videoParams = new HashMap<String, String>();
                        videoParams.put("pageId", "1");
                        doTaskAsync(1011, "/video/videoList", videoParams);
                    } else {
                        // Only refresh sets isUpdate, so only refresh gets this failure toast, and
                        // the flag is cleared here. A first load, or a failed reset, reports an
                        // empty list.
                        if (isUpdate) {
                            isUpdate = false;
                            mToast = getString(R.string.videos_chubai);
                            toast(mToast);
                        } else {
                            mToast = getString(R.string.videos_empty);
                            toast(mToast);
                        }
                    }
                }
                break;

            case 1056:
                if (message.getCode().equals("10000")) {
                    try {
                        // A failed cast or a null user is caught and logged, and then no popup is
                        // shown.
                        Customer user = (Customer) message.getResult("Customer");
//                      弹出展示视频拍摄者信息
                        showCreatorPopup(user);
                    }catch(Exception e){
                        Log.d(TAG, "错误信息：" + e.toString());
                    }
                } else{
                    mToast = getString(R.string.videos_fail);
                    toast(mToast);
                }
                break;
            case 1071:
                if (message.getCode().equals("10000")) {
                    try {
                        Face faceData = (Face) message.getResult("Face");
                    //获取用户头像Id
                        this.userFace = faceData.getFaceid();
                        // Integer.parseInt throws on text that is not a number, which leaves
                        // faceId and the button as they were. A non-success code instead resets
                        // faceId to 1, the value the field starts with.
                        this.faceId = Integer.parseInt(this.userFace);
                    //将用户头像设为空间按钮背景
                        spaceButton.setBackgroundResource(C.resourceNames[faceId]);
                    } catch (Exception e){
                        Log.d(TAG, e.toString());
                    }
                } else{
                    this.faceId = 1;
                    spaceButton.setBackgroundResource(C.resourceNames[1]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        // No screen-specific handling: markers already removed by refresh or load more are not
        // redrawn after this kind of failure.
        super.onNetworkError(taskId);
    }

//    后退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat check keeps a held back key from opening several dialogs; the back key is
        // consumed, so the screen stays while the dialog is up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showLogoutDialog();
            return true;
        }

        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
