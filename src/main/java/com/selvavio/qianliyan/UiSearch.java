/*
 * Runs a Baidu map screen that shows nearby users and four kinds of location posts (想看, 想识, 想问,
 * 想去). It lets the user create posts, remind another user of one, and play a coin-stealing and
 * freezing game against a selected user. Button clicks, map taps and marker taps go to the action
 * methods, which send numbered requests through doTaskAsync. onTaskComplete receives each reply by
 * the same task id and either updates shared fields or draws markers, and every marker's "typeId"
 * extra picks its click handler. Selection fields, page counters, the category in actionModule,
 * and my position and counters (set only by the 1056 reply) are shared state that later clicks
 * read.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.model.Ask;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Know;
import com.selvavio.model.Place;
import com.selvavio.model.Request;
import com.selvavio.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ［搜索］主界面，显示周边用户和内容信息
 */

public class UiSearch extends BaseUiAuth {

    /**
     * Map view whose lifecycle calls are passed on in onPause, onResume and onDestroy; it is set
     * to null once destroyed.
     */
    private MapView mMapView = null;
    /**
     * Geocoder created in onCreate with mOnResultListener attached. doLocationAction starts its
     * requests and onDestroy destroys it.
     */
    private GeoCoder mSearch = null;        //创建地址编码搜索

    /**
     * Page number sent as pageId for the newest-users list (task 1058). It starts at 1 and
     * doUpdateAction increments it. A failed reply on a later page resets it to 1 and fetches page
     * 1 again.
     */
    private Integer userPage = 1;      //当前页面索引值
    /**
     * Page counters for the four post lists. Each category button resets its own counter to 1 and
     * 换一批 increments the active one. A failed reply past page 1 falls back to page 1 and requests
     * it again.
     */
    private Integer requestPage = 1;   //当前页面索引值
    private Integer knowPage = 1;      //当前页面索引值
    private Integer askPage = 1;       //当前页面索引值
    private Integer placePage = 1;     //当前页面索引值
    /**
     * Page of the around-users query for the current geocoded point. It is reset to 1 on each
     * successful geocode and incremented each time the geocode marker is tapped.
     */
    private Integer geoPage = 1;       //当前页面索引值
    /**
     * Parsed from the customer's integration field in getMineData. The create and reminder dialogs
     * open only while it is above zero.
     */
    private Integer myQuota;            //我的配额
    /**
     * Index into C.resourceNames for the selected user's face. It is taken from the user marker's
     * userFace extra and used for the talk button background and the dialog icon.
     */
    private Integer faceId=1;           //头像
    /**
     * myFrozen comes from getFrozen; when it is above zero, freezing others leads to
     * frozenAlertDialog instead. myLevel comes from getFrozenlevel and must be above zero before a
     * freeze request is sent.
     */
    private Integer myFrozen,myLevel;     //我的冰冻数
    /**
     * Checked before stealing. It is lowered locally after a successful steal reply, then replaced
     * by the refreshed 1056 data.
     */
    private Integer myTimes;             //偷币剩余次数
    private Button wenButton;
    private Button shiButton;
    private Button kanButton;
    private Button quButton;
    private Button searchButton;
    private Button locationButton;
    private Button newButton;
    private Button updateButton;
    private Button talkButton;           //对话按钮
    private Button gameButton;
    private Button frozenButton;
    private Button stealButton;
    private TextView frozenText;
    private TextView gameText;
    /**
     * Mirrors the game panel visibility; only setGameShow writes it.
     */
    private Boolean showGame = false;     //是否显示游戏功能
    private Boolean showSearch = false;   //是否显示搜索功能
    private Boolean showPopup = false;    //是否显示弹出信息框
    /**
     * Becomes true when a 1085, 1081 or 1086/14002 reply shows the selected user is frozen by me,
     * and false on a failed 1085. While true, both stealing and freezing are refused.
     */
    private Boolean doFrozen = false;    //是否冰冻过用户
    /**
     * Set by each 1047 reply for the user last asked about. The request is asynchronous, so until
     * that reply arrives the flag still holds the answer for the previous user.
     */
    private Boolean isFriend = false;    //是否是朋友
    /**
     * My own position from getMineData; every distance check measures from here.
     */
    private Double myLongitude;      //我的当前经度
    private Double myLatitude;      //我的当前纬度

    private String myId;             //我的ID
    /**
     * These selection fields describe the user chosen last. That is either a tapped user marker
     * or, by default, the first entry of a freshly loaded user list.
     */
    private String userId;           //当前选中用户ID
    private String userName;         //当前选中用户名
    private String userFace;         //当前选中用户头像
    private LatLng userLL;           //当前选中用户位置

    /**
     * Created on the first successful geocode with typeId 7 and only moved on later ones, so at
     * most one such marker exists.
     */
    private Marker geoMarker;           //地址定位标记
    /**
     * Centre of the last around-users query. It is reused to restart from page 1 when a later page
     * fails.
     */
    private LatLng aroundLL;
    /**
     * Marker with typeId 0, created by the first getMineData just off my position. Map taps move
     * it, and tapping it opens the create dialog for the chosen category.
     */
    private Marker addMarker;           //新添加标记
    /**
     * Title, message and icon of the dialog being built; each create or reminder dialog overwrites
     * them before showing.
     */
    private String addTitle = "对话标题";         //自定义Marker标题
    private String addMessage = "对话内容";       //自定义Marker内容
    private Integer addResource = R.drawable.ic_launcher;       //自定义Marker图标
    /**
     * Metres returned by calDistance. Values up to 10000 count as nearby and block creating or
     * reminding.
     */
    private Double distance;         //标记与我的距离
    /**
     * Position of the last clicked add or user marker, or of the first listed user. The info
     * window anchors here and markerAddAction places a newly created post here.
     */
    private LatLng markerLL;         //Marker经纬度位置
    /**
     * Shared type string. Marker-building loops and every marker click write it, and
     * markerAddAction reads it, moving addMarker only when it is "0".
     */
    private String markerType;       //Marker类型
    /**
     * Only the reminder dialogs write these fields; the create dialogs use local variables of the
     * same names.
     */
    private String addLatitude;      //新创建标记纬度
    private String addLongitude;     //新创建标记经度
    private String timePoint;         //新创建标记时间
    private String addContent;       //新创建内容
    /**
     * Markers per category. Each list is cleared before its next page is drawn, and
     * markerAddAction appends a newly created post's marker to the active one.
     */
    private ArrayList<Marker> requestMarkerList = new ArrayList<>();  //想看
    private ArrayList<Marker> knowMarkerList = new ArrayList<>();     //想识
    private ArrayList<Marker> askMarkerList = new ArrayList<>();      //想问
    private ArrayList<Marker> placeMarkerList = new ArrayList<>();    //想去
    private ArrayList<Marker> userMarkerList = new ArrayList<>();    //用户位置
    /**
     * Starts as its own empty list. After any post list is drawn it refers to that category's
     * list, so clearing it when another category is chosen removes and empties the previous
     * category's markers.
     */
    private ArrayList<Marker> preMarkerList = new ArrayList<>();    //当前查看标记
    private BaiduMap mBaiduMap;       //百度地图对象
    private InfoWindow mInfoWindow;   //地图信息框
    /**
     * Selected category: "0" none, "1" 想看, "2" 想识, "3" 想问, "4" 想去. The four category buttons set
     * it, and paging, adding and reminder code read it; any value other than 1 to 3 takes the 想去
     * branch in those checks.
     */
    private String actionModule = "0";   //功能模块
    private LinearLayout newLayout;    //换一批布局
    private EditText city;           //搜索城市
    private EditText codeKey;        //搜索关键词
    private LinearLayout gameLayout1;  //游戏布局1
    private LinearLayout gameLayout2;  //游戏布局2
    private RelativeLayout searchLayout;  //搜索布局

    /**
     * Set from the 1065 reply. It stays false until that reply arrives, so the game, talk, add and
     * user-marker actions only show a not-allowed toast until then.
     */
    private Boolean iShow = false;       //是否允许操作
    /**
     * Makes the refresh hint toast appear on the first refresh only.
     */
    private Boolean firstUpdate = true;       //是否首次刷新
    /**
     * Text form of whichever page counter is about to be sent as pageId.
     */
    private String searchPage;    //查看页
    /**
     * requestId of the last tapped video marker, sent to /video/videoGet.
     */
    private String kanId;         //想看ID
    private String TAG = "UiSearch";   //调试标签
    private String mToast;  //消息对象
    /**
     * These icon descriptors are built together with the activity instance and recycled in
     * onDestroy.
     */
    private BitmapDescriptor faceBD = BitmapDescriptorFactory
            .fromResource(R.drawable.m1);
    private BitmapDescriptor geoBD = BitmapDescriptorFactory
            .fromResource(R.drawable.user);
    private BitmapDescriptor addBD = BitmapDescriptorFactory
            .fromResource(R.drawable.request);
    private BitmapDescriptor videoBD = BitmapDescriptorFactory
            .fromResource(R.drawable.p_marker);
    private BitmapDescriptor requestBD = BitmapDescriptorFactory
            .fromResource(R.drawable.xiangkan);
    private BitmapDescriptor knowBD = BitmapDescriptorFactory
            .fromResource(R.drawable.xiangshi);
    private BitmapDescriptor askBD = BitmapDescriptorFactory
            .fromResource(R.drawable.xiangwen);
    private BitmapDescriptor placeBD = BitmapDescriptorFactory
            .fromResource(R.drawable.xiangqu);
    /**
     * Icon for the marker currently being built. Each user face gets a newly created descriptor,
     * while the post lists point it at the shared category descriptors.
     */
    private BitmapDescriptor showBD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search);

        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.id_bmapView);
        mBaiduMap = mMapView.getMap();
        newLayout = (LinearLayout)findViewById(R.id.xin);
        gameLayout1 = (LinearLayout)findViewById(R.id.game1);
        gameLayout2 = (LinearLayout)findViewById(R.id.game2);
        searchLayout = (RelativeLayout)findViewById(R.id.search);
        frozenText = (TextView)findViewById(R.id.bingdong);
        gameText = (TextView)findViewById(R.id.game_text);
        city = (EditText) findViewById(R.id.city);
        codeKey = (EditText) findViewById(R.id.geocodekey);
        gameButton = (Button) findViewById(R.id.game);
        updateButton = (Button) findViewById(R.id.update);
        talkButton = (Button) findViewById(R.id.dialog);
        stealButton = (Button) findViewById(R.id.steal);
        frozenButton = (Button) findViewById(R.id.frozen);
        searchButton = (Button) findViewById(R.id.searchs);
        locationButton = (Button) findViewById(R.id.do_search);
        newButton = (Button) findViewById(R.id.new_get);
        kanButton = (Button) findViewById(R.id.search_request);
        shiButton = (Button) findViewById(R.id.search_connect);
        wenButton = (Button) findViewById(R.id.search_ask);
        quButton = (Button) findViewById(R.id.search_place);

        // The listener is attached right after creation, so every later geocode result reaches
        // mOnResultListener.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(mOnResultListener);
        // All twelve buttons share mOnClickListener, which dispatches on the view id.
        gameButton.setOnClickListener(mOnClickListener);
        updateButton.setOnClickListener(mOnClickListener);
        talkButton.setOnClickListener(mOnClickListener);
        stealButton.setOnClickListener(mOnClickListener);
        frozenButton.setOnClickListener(mOnClickListener);
        searchButton.setOnClickListener(mOnClickListener);
        locationButton.setOnClickListener(mOnClickListener);
        newButton.setOnClickListener(mOnClickListener);
        kanButton.setOnClickListener(mOnClickListener);
        shiButton.setOnClickListener(mOnClickListener);
        wenButton.setOnClickListener(mOnClickListener);
        quButton.setOnClickListener(mOnClickListener);

        // The game, search and 换一批 panels start hidden. The game and search buttons toggle theirs,
        // and the post list replies decide whether 换一批 shows.
        gameLayout1.setVisibility(View.GONE);
        gameLayout2.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        newLayout.setVisibility(View.GONE);
        // Map and marker tap handlers are registered once, here.
        initMapClickEvent();
        initMarkerClickEvent();

        /**设置比例尺缩放级别*/
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(10.0f);
        // Starting zoom is 10; most later camera moves use 13.
        mBaiduMap.setMapStatus(msu);
        //修改底部标签背景，实现当前选中效果
        ImageButton findButton = (ImageButton)findViewById(R.id.main_tab_2);
        // Marks the second bottom tab as the current screen.
        findButton.setBackgroundResource(R.drawable.tanqiu_0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        // Requests the newest-users page held in userPage, so returning to the screen reloads the
        // page being viewed. On first launch this is page 1, the same page onStart has just asked
        // for.
        searchPage = Integer.toString(userPage);  //查询当前页数据
        HashMap<String,String> cvParams = new HashMap<>();
        cvParams.put("pageId", searchPage);
        doTaskAsync(1058,"/customer/customerNew", cvParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // myId comes from the inherited customer object; every later customerView refresh sends
        // it.
        myId = customer.getId();
        HashMap<String,String> cnParams = new HashMap<>();
        cnParams.put("pageId", "1");
        doTaskAsync(1058,"/customer/customerNew", cnParams);//获取最新
        HashMap<String,String> cvParams = new HashMap<>();
        cvParams.put("customerId", myId);
        doTaskAsync(1056,"/customer/customerView", cvParams);//更新数据
        // The 1065 reply sets iShow; guarded actions refuse until it arrives.
        doTaskAsync(1065,"/customer/getSearch");     //是否允许操作
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放对象资源
        if (showBD != null) {
            showBD.recycle();
        }
        faceBD.recycle();
        requestBD.recycle();
        askBD.recycle();
        knowBD.recycle();
        placeBD.recycle();
        addBD.recycle();
        geoBD.recycle();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView = null;
        //释放搜索对象
        mSearch.destroy();
    }

    /**
     * Sets all four category labels to white, then the chosen one to black. Any model other than
     * "1", "2" or "3" (for example "4") highlights the 去 button.
     */
    private void changeButtonColor(String model) {
        kanButton.setTextColor(getResources().getColor(R.color.white));
        shiButton.setTextColor(getResources().getColor(R.color.white));
        wenButton.setTextColor(getResources().getColor(R.color.white));
        quButton.setTextColor(getResources().getColor(R.color.white));
        if (model.equals("1")){
            kanButton.setTextColor(getResources().getColor(R.color.black));
        }else if (model.equals("2")){
            shiButton.setTextColor(getResources().getColor(R.color.black));
        }else if(model.equals("3")){
            wenButton.setTextColor(getResources().getColor(R.color.black));
        }else{
            quButton.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /*****
     * 地址查询
     */
    private void doLocationAction(){
        // The request is blocked only when city and keyword are both blank after trimming; one
        // filled field is enough. The result arrives in mOnResultListener.
        String mCity = city.getText().toString();
        String mAddress = codeKey.getText().toString();
        if ((mCity.trim().length() == 0) && (mAddress.trim().length() == 0)) {
            mToast = getString(R.string.search_empty);
            toast(mToast);
        } else {
            GeoCodeOption gco = new GeoCodeOption()
                    .city(mCity).address(mAddress);
            // 执行地址编码检索请求
            mSearch.geocode(gco);
        }
    }

    /****
     * 查看想看按键
     */
    private void doRequestAction() {
        // The four category methods follow one pattern. They remove the previous category's
        // markers through preMarkerList, reset this category's page to 1, select and highlight it,
        // then ask for page 1. Here the 1017 reply draws the 想看 markers.
        mToast = getString(R.string.search_meikan);
        toast(mToast);
        // Once a list has been drawn, this is the same object as that category's list, so clear()
        // empties that list too.
        if (preMarkerList != null) {    //删除标记
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        requestPage = 1;
        actionModule = "1";
        changeButtonColor(actionModule);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("pageId", "1");
        doTaskAsync(1017, "/request/minesRequests", requestParams);
    }

    /*****
     * 查看想识按键
     */
    private void doKnowAction() {
        // Same steps as doRequestAction for 想识; the 1031 reply draws the markers.
        mToast = getString(R.string.search_meishi);
        toast(mToast);
        if (preMarkerList != null) {    //删除标记
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        knowPage = 1;
        actionModule = "2";
        changeButtonColor(actionModule);
        HashMap<String, String> knowParams = new HashMap<>();
        knowParams.put("pageId", "1");
        doTaskAsync(1031, "/know/minesKnows", knowParams);
    }

    /****
     * 查看想问按键
     */
    private void doAskAction() {
        // Same steps as doRequestAction for 想问; the 1022 reply draws the markers.
        mToast = getString(R.string.search_meiwen);
        toast(mToast);
        if (preMarkerList != null) {    //删除标记
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        askPage = 1;
        actionModule = "3";
        changeButtonColor(actionModule);
        HashMap<String, String> askParams = new HashMap<>();
        askParams.put("pageId", "1");
        doTaskAsync(1022, "/ask/minesAsks", askParams);
    }

    /****
     * 查看想去按键
     */
    private void doPlaceAction() {
        // Same steps as doRequestAction for 想去; the 1027 reply draws the markers.
        mToast = getString(R.string.search_meiqu);
        toast(mToast);
        if (preMarkerList != null) {    //删除标记
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        placePage = 1;
        actionModule = "4";
        changeButtonColor(actionModule);
        HashMap<String, String> askParams = new HashMap<>();
        askParams.put("pageId", "1");
        doTaskAsync(1027, "/place/minesPlaces", askParams);
    }

    /****
     * 换一批按键
     */
    private void doNewAction() {
        // Removes only the active category's markers, advances its page and requests it. When
        // actionModule is "0" the else branch pages the 想去 list. Example: after page 1 of 想看, a
        // press sends pageId 2; if that reply fails, the 1017 handler goes back to page 1.
        if (actionModule.equals("1")){
            if (requestMarkerList != null) {    //移除标记
                for (Marker marker : requestMarkerList) {
                    marker.remove();
                }
                requestMarkerList.clear();
            }
            requestPage++;
            searchPage = Integer.toString(requestPage);
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("pageId", searchPage);
            doTaskAsync(1017, "/request/minesRequests", requestParams);
        }else if(actionModule.equals("2")){
            if (knowMarkerList != null) {    //移除标记
                for (Marker marker : knowMarkerList) {
                    marker.remove();
                }
                knowMarkerList.clear();
            }
            knowPage++;
            searchPage = Integer.toString(knowPage);
            HashMap<String, String> knowParams = new HashMap<>();
            knowParams.put("pageId", searchPage);
            doTaskAsync(1031, "/know/minesKnows", knowParams);
        }else if(actionModule.equals("3")){
            if (askMarkerList != null) {    //移除标记
                for (Marker marker : askMarkerList) {
                    marker.remove();
                }
                askMarkerList.clear();
            }
            askPage++;
            searchPage = Integer.toString(askPage);
            HashMap<String, String> askParams = new HashMap<>();
            askParams.put("pageId", searchPage);
            doTaskAsync(1022, "/ask/minesAsks", askParams);
        }else{
            if (placeMarkerList != null) {    //移除标记
                for (Marker marker : placeMarkerList) {
                    marker.remove();
                }
                placeMarkerList.clear();
            }
            placePage++;
            searchPage = Integer.toString(placePage);
            HashMap<String, String> placeParams = new HashMap<>();
            placeParams.put("pageId", searchPage);
            doTaskAsync(1027, "/place/minesPlaces", placeParams);
        }
    }

    /****
     * 显示内容检索输入框
     */
    private void doSearchAction() {
        // The info window and the game panel are closed first, so only the search panel is left
        // open. The search label is white while the panel shows and black once it is hidden.
        mBaiduMap.hideInfoWindow();       //隐藏提示信息
        if (showGame){  //如果显示游戏功能
            setGameShow(false);
        }
        if (showSearch){
            showSearch = false;
            searchLayout.setVisibility(View.GONE);
            searchButton.setTextColor(getResources().getColor(R.color.black));
        }else{
            showSearch = true;
            searchLayout.setVisibility(View.VISIBLE);
            searchButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /****
     * 偷币操作
     */
    private void doStealAction() {
        // Checks run in this order: remaining steal count, friendship, then freeze state. A friend
        // with no remaining count therefore gets the count message, not the friend message. The
        // count comes from the last 1056 reply and isFriend from the last 1047 reply.
        if (myTimes > 0){
            if (isFriend){
                mToast = userName+"是你的好友，你无法盗取他的金币";
                toast(mToast);
            }else if(doFrozen){
                mToast = userName+"已被你冰封，你无法再盗取他的金币";
                toast(mToast);
            }else{
                HashMap<String,String> urlParams = new HashMap<>();
                urlParams.put("customerId", userId);
                // The 1086 reply tells apart success, a used-up count (14001) and 14002, which
                // marks the target frozen instead.
                doTaskAsync(1086,"/coins/touBi", urlParams);
            }
        }else{
            mToast = getString(R.string.search_buchong);
            toast(mToast);
        }
    }

    /****
     * 冰冻好友操作
     */
    private void doFrozenAction(){
        // Order matters. An already frozen target is reported first. Next, if my own freeze count
        // is above zero, a dialog offers to unfreeze me. After that, myLevel must be above zero
        // and the target must not be a friend before /frozen/bingDong is sent.
        if (doFrozen){
            mToast = userName+"已被你冰封，无法启动此次冰冻！";
            toast(mToast);
        }else if(myFrozen > 0){
            frozenAlertDialog();
        }else if(myLevel > 0){
            if (isFriend){
                mToast = userName+"已经是你的好友，你无法冰冻他！";
                toast(mToast);
            }else{
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("customerId", userId);    //请求冰封
                doTaskAsync(1081, "/frozen/bingDong", urlParams);
            }
        }else{
            mToast = getString(R.string.search_buzu);
            toast(mToast);
        }
    }

    /****
     * 进入游戏场景
     */
    private void doGameAction(){
        // Needs iShow, and centres on the selected user at zoom 13 whether the panel is opening or
        // closing. Opening hides the info window, shows the panel, asks whether that user is
        // already frozen (1085) and refreshes my counters (1056).
        if (iShow){
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(userLL).zoom(13.0f);
            //地图动画移动
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            if (showGame){  //如果显示游戏功能
                setGameShow(false);
            }else{
                mBaiduMap.hideInfoWindow();       //隐藏提示信息
                setGameShow(true);
                HashMap<String, String> frParams = new HashMap<>();
                frParams.put("customerId", userId);
                doTaskAsync(1085, "/frozen/frozenExist", frParams);
                HashMap<String, String> cvParams = new HashMap<>();
                cvParams.put("customerId", myId);
                doTaskAsync(1056, "/customer/customerView", cvParams);//更新数据
            }
        }else{
            mToast = getString(R.string.search_buke);
            toast(mToast);
        }
    }

    /*****
     * 更新数据(附近的人)
     */
    private void doUpdateAction() {
        // Loads the next newest-users page. It closes the popup and game panel, removes the
        // current user markers, zooms to 13 and increments userPage. Example: from page 1 the
        // request carries pageId 2; if it fails, the 1058 handler resets to page 1 and asks again.
        if (showPopup){
            showPopup = false;
            mBaiduMap.hideInfoWindow();       //隐藏提示信息
        }
        if (showGame){  //如果显示游戏功能
            setGameShow(false);
        }
        if (userMarkerList != null) {
            for (Marker marker : userMarkerList) {
                marker.remove();
            }
            userMarkerList.clear();
        }
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);
        // The hint toast appears on the first refresh only.
        if (firstUpdate){
            firstUpdate = false;
            mToast = getString(R.string.search_tishis);
            toast(mToast);
        }
        userPage++;
        searchPage = Integer.toString(userPage);
        HashMap<String,String> cvParams = new HashMap<>();
        cvParams.put("pageId", searchPage);
        doTaskAsync(1058,"/customer/customerNew", cvParams);
    }

    /****
     * 开启与当前选中用户的对话
     */
    private void doDialogAction() {
        // Needs iShow. The dialog icon is the selected user's face. Confirming goes to UiDuihua
        // with fromUi "7" for a friend and to UiLiaoliao with fromUi "2" otherwise, both with
        // userId and userName.
        if (iShow){
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(userLL).zoom(13.0f);
            //地图动画移动
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            String title = getString(R.string.search_tihua);
            String message = "想与“" + userName + "”一起聊聊吗？";
            new AlertDialog.Builder(this).setTitle(title)
                    .setMessage(message).setIcon(C.resourceNames[faceId])
                    .setPositiveButton(R.string.search_tiliao
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // isFriend is read when the button is pressed, so it reflects
                                    // the latest 1047 reply received by then.
                                    if (isFriend) {     //是好友
                                        Bundle params = new Bundle();
                                        params.putString("fromUi", "7");
                                        params.putString("userId",userId);
                                        params.putString("userName", userName);
                                        forward(UiDuihua.class, params);
                                    }else{  //不是好友
                                        Bundle params = new Bundle();
                                        params.putString("fromUi", "2");
                                        params.putString("userId",userId);
                                        params.putString("userName", userName);
                                        forward(UiLiaoliao.class, params);
                                    }
                                }
                            }).setNegativeButton(R.string.search_tixiao
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }else{
            mToast = getString(R.string.search_buke);
            toast(mToast);
        }
    }

    /****
     * 地址查询重要回调函数
     */
    private OnGetGeoCoderResultListener mOnResultListener = new OnGetGeoCoderResultListener() {

        // A null result or any error code only shows a toast. On success the single geocode marker
        // is created or moved and around-users paging restarts at page 1. Old user markers are
        // then removed, page 1 around the point is requested, and the map is centred there.
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // 地理编码查询结果回调函数
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                mToast = getString(R.string.search_geofail);
                toast(mToast);
                    } else {
                //添加定位标记
                if (geoMarker != null){
                    geoMarker.setPosition(result.getLocation());
                }else{
                    //构建MarkerOptions，用于在地图上添加Marker
                    OverlayOptions overlayOptions = new MarkerOptions()
                            .position(result.getLocation())
                            .icon(geoBD)
                            .zIndex(5);
                    geoMarker = (Marker)mBaiduMap.addOverlay(overlayOptions);
                    //设置标记携带信息
                    Bundle bundle = new Bundle();
                    // typeId 7 sends taps on this marker to geoMarkAction.
                    bundle.putString("typeId", "7");

                    geoMarker.setExtraInfo(bundle);
                }
                // Reset before the request so the 1059 reply sees page 1 and turns the talk and
                // game buttons on.
                geoPage = 1;    //数据重置
                if (userMarkerList != null) {
                    for (Marker marker : userMarkerList) {
                        marker.remove();
                    }
                    userMarkerList.clear();
                }
                //显示周边用户
                showAroundUsers(result.getLocation());
                //定位到目标经纬度中心
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(result.getLocation()));
            }
        }

        // No reverse geocode is requested in this class; the callback does nothing.
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // 反地理编码查询结果回调函数
        }
    };

    /*****
     * 显示周边的用户
     */
    private void showAroundUsers(LatLng points) {
        // Stores the point in aroundLL so a failing later page can restart from it. The
        // coordinates go out as decimal strings with the current geoPage, and the 1059 reply draws
        // the users.
        searchPage = Integer.toString(geoPage);
        aroundLL = points;
        String aroundLatitude = Double.toString(points.latitude);
        String aroundLongitude = Double.toString(points.longitude);
        HashMap<String,String> aroundParams = new HashMap<>();
        aroundParams.put("latitude", aroundLatitude);
        aroundParams.put("longitude", aroundLongitude);
        aroundParams.put("pageId", searchPage);
        doTaskAsync(1059,"/customer/customerAround", aroundParams);
    }

    /*****
     * 响应地图监听
     */
    private void initMapClickEvent(){
        // A map tap pans to the tapped point and moves addMarker there; this is how a create
        // location is picked. Before the first getMineData reply addMarker is null and the tap
        // only pans.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
            @Override
            public void onMapClick(LatLng point) {
                //执行动画
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(point);
                mBaiduMap.animateMapStatus(u);
                if (addMarker != null) {    //自己的信息返回后才有添加标记
                    addMarker.setPosition(point);
                }
            }
        });
    }

    /*****
     * 响应标记监听,MarkerType:0我添加的,1邻居头像,2想看请求,
     * 3视屏位置,4是想识,5是想问,6是想去,7表示地址解析
     */
    private void initMarkerClickEvent(){
        // 对Marker的点击
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Every marker built in this class carries a typeId extra, which is parsed as an
            // integer to choose the handler. Before that, any popup is closed and the camera
            // animates to the marker at zoom 13. Types 10, 20, 30 and 40 are posts created on this
            // screen; 2 to 6 are loaded posts, with 3 being a 想看 whose status is not "0".
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (showPopup){
                    showPopup = false;
                    mBaiduMap.hideInfoWindow();       //隐藏提示信息
                }
                // The clicked type overwrites markerType, which markerAddAction checks after a
                // later create succeeds.
                String markerTypes = marker.getExtraInfo().getString("typeId");
                markerType  = markerTypes;
                LatLng ll = marker.getPosition();
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(13.0f);
                //地图动画移动
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                Integer markerId = Integer.parseInt(markerTypes);
                switch (markerId){
                    case 0: //"我添加的"
                        addMarkAction(marker);
                        break;
                    case 1: //"邻居头像"
                        userMarkAction(marker);
                        break;
                    case 10://想看
                        newRequestMarkAction();
                        break;
                    case 2: //想看
                        requestMarkAction(marker);
                        break;
                    case 20: //想识
                        newKnowMarkAction();
                        break;
                    case 3: //看视频
                        videoMarkAction(marker);
                        break;
                    case 30: //想问
                        newAskMarkAction();
                        break;
                    case 4: //想识
                        knowMarkAction(marker);
                        break;
                    case 40: //想去
                        newPlaceMarkAction();
                        break;
                    case 5: //想问
                        askMarkAction(marker);
                        break;
                    case 6: //想去
                        placeMarkAction(marker);
                        break;
                    case 7: //"地址解析"
                        geoMarkAction(marker);
                        break;
                }
                // Returning true consumes the tap, including for types with no case.
                return true;
            }
        });
    }

    /*****
     * MarkerType:7地址解析
     */
    private void geoMarkAction(Marker clickMarker){
        // Each tap on the geocode marker pages further through the users around it: old user
        // markers are removed and geoPage goes up by one. Example: after the geocode (page 1), the
        // first tap asks for page 2; a failing reply resets to 1 and fetches again.
        if (userMarkerList != null) {
            for (Marker marker : userMarkerList) {
                marker.remove();
            }
            userMarkerList.clear();
        }
        geoPage++;    //新页面
        showAroundUsers(clickMarker.getPosition());
    }

    /****
     * MarkerType:40 [新去]
     */
    private void newPlaceMarkAction(){
        // The four handlers for newly created posts only show a toast, since those markers carry
        // nothing but typeId.
        mToast = getString(R.string.search_xinqu);
        toast(mToast);
    }

    /****
     * MarkerType:30 [新问]
     */
    private void newAskMarkAction(){
        mToast = getString(R.string.search_xinwen);
        toast(mToast);
    }

    /****
     * MarkerType:20 [新识]
     */
    private void newKnowMarkAction(){
        mToast = getString(R.string.search_xinshi);
        toast(mToast);
    }

    /****
     * MarkerType:10 [新看]
     */
    private void newRequestMarkAction(){
        mToast = getString(R.string.search_xinkan);
        toast(mToast);
    }

    /****
     * MarkerType:2 [想看]
     */
    private void requestMarkAction(Marker clickMarker){
        // Shows the post's creation time from its upTime extra; the 想识, 想问 and 想去 handlers below
        // do the same.
        mToast = "想看创建："+clickMarker.getExtraInfo().getString("upTime");
        toast(mToast);
    }

    /****
     * MarkerType:3 [看视频]
     */
    private void videoMarkAction(Marker clickMarker){
        // Fetches the video for this 想看 post by its requestId; the 1010 reply opens
        // playVideoDialog.
        kanId = clickMarker.getExtraInfo().getString("requestId");
        HashMap<String, String> viewParams = new HashMap<>();
        viewParams.put("requestId", kanId);
        doTaskAsync(1010, "/video/videoGet", viewParams);
    }

    /****
     * MarkerType:6 [想去]
     */
    private void placeMarkAction(Marker clickMarker){
        mToast = "想去创建："+clickMarker.getExtraInfo().getString("upTime");
        toast(mToast);
    }

    /****
     * MarkerType:5 [想问]
     */
    private void askMarkAction(Marker clickMarker){
        mToast = "想问创建："+clickMarker.getExtraInfo().getString("upTime");
        toast(mToast);
    }

    /****
     * MarkerType:4 [想识]
     */
    private void knowMarkAction(Marker clickMarker){
        mToast = "想识创建："+clickMarker.getExtraInfo().getString("upTime");
        toast(mToast);
    }

    /****
     * MarkerType:0 [添加的标记]
     */
    private void addMarkAction(Marker clickMarker){
        // Checks, in order, before creating a post at addMarker: iShow, a selected category, a
        // distance above 10000 m from me, and quota above zero. Example: addMarker starts 0.005°
        // north and east of me, under 1 km away (about 786 m at the equator), so a map tap must
        // move it first.
        if (iShow){
            // Remembered so markerAddAction can place the new post's marker here once creation
            // succeeds.
            markerLL = clickMarker.getPosition();
            if (actionModule.equals("0")) { //未选操作
                mToast = getString(R.string.search_tianjia);
                toast(mToast);
            } else {
                // Arguments are longitude before latitude for each point.
                distance = calDistance(myLongitude, myLatitude,
                        markerLL.longitude, markerLL.latitude);
                if (distance <= 10000.0) {
                    mToast = getString(R.string.search_nearby);
                    toast(mToast);
                } else if (myQuota > 0) {
                    if (actionModule.equals("1")) {
                        addRequestDialog(clickMarker);
                    } else if (actionModule.equals("2")) {
                        addKnowDialog(clickMarker);
                    } else if (actionModule.equals("3")) {
                        addAskDialog(clickMarker);
                    } else {
                        addPlaceDialog(clickMarker);
                    }
                } else {
                    mToast = getString(R.string.search_buduo);
                    toast(mToast);
                }
            }
        }else{
            mToast = getString(R.string.search_buke);
            toast(mToast);
        }
    }


    /*****
     * 创建新的想看
     */
    private void addRequestDialog(Marker clickMarker) {
        // Builds a multi-line input dialog. Confirming reads the clicked marker's position and the
        // current time in milliseconds and sends them with the text to /request/requestCreate. The
        // 1014 reply then draws the marker and refreshes my data.
        addTitle = getString(R.string.search_kanti);
        addMessage = getString(R.string.search_kannei);
        addResource = R.drawable.xiangkan;
        // The editor wraps text instead of scrolling sideways and shows up to 25 lines.
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage)
                .setIcon(addResource)
                .setView(edit)
                .setPositiveButton(R.string.search_chuangjian,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // These locals shadow the addLatitude, addLongitude and timePoint
                                // fields, which stay unchanged here.
                                String addLatitude = Double.toString(clickMarker.getPosition().latitude);
                                String addLongitude = Double.toString(clickMarker.getPosition().longitude);
                                String timePoint = Long.toString(System.currentTimeMillis());
                                String content = edit.getText().toString();
                                // Accepted length is 1 to 140 as measured by getLength. Example:
                                // 141 shows the too-long toast and 0 shows the empty toast.
                                if ((getLength(content) > 0)&&(getLength(content) < 141)) {
                                    HashMap<String, String> addParams = new HashMap<>();
                                    addParams.put("latitude", addLatitude);
                                    addParams.put("longitude", addLongitude);
                                    addParams.put("timePoint", timePoint);
                                    addParams.put("content", content);
                                    doTaskAsync(1014, "/request/requestCreate", addParams);
                                } else if(getLength(content) >140) {
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                    }
                                else {
                                    mToast = getString(R.string.search_qiukong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_fangqi,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * 创建新的想识
     */
    private void addKnowDialog(Marker clickMarker) {
        // Same flow as addRequestDialog for 想识, sent to /know/knowCreate and answered by 1029.
        addTitle = getString(R.string.search_shiti);
        addMessage = getString(R.string.search_shinei);
        addResource = R.drawable.xiangshi;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource)
                .setView(edit)
                .setPositiveButton(R.string.search_chuangjian,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String addLatitude = Double.toString(clickMarker.getPosition().latitude);
                                String addLongitude = Double.toString(clickMarker.getPosition().longitude);
                                String timePoint = Long.toString(System.currentTimeMillis());
                                String content = edit.getText().toString();
                                if ((getLength(content) > 0)&&(getLength(content) < 141)) {
                                    HashMap<String,String> addParams = new HashMap<>();
                                    addParams.put("latitude", addLatitude);
                                    addParams.put("longitude", addLongitude);
                                    addParams.put("timePoint", timePoint);
                                    addParams.put("content", content);
                                    doTaskAsync(1029,"/know/knowCreate", addParams);
                                } else if(getLength(content) >140) {
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                    }
                                else {
                                    mToast = getString(R.string.search_shikong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_fangqi,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * 创建新的想问
     */
    private void addAskDialog(Marker clickMarker) {
        // Same flow as addRequestDialog for 想问, sent to /ask/askCreate and answered by 1019.
        addTitle = getString(R.string.search_wenti);
        addMessage = getString(R.string.search_wennei);
        addResource = R.drawable.xiangwen;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource).setView(edit)
                .setPositiveButton(R.string.search_chuangjian,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String addLatitude = Double.toString(clickMarker.getPosition().latitude);
                                String addLongitude = Double.toString(clickMarker.getPosition().longitude);
                                String timePoint = Long.toString(System.currentTimeMillis());
                                String content = edit.getText().toString();
                                if ((getLength(content) > 0)&&(getLength(content) < 141)) {
                                    HashMap<String,String> addParams = new HashMap<>();
                                    addParams.put("latitude", addLatitude);
                                    addParams.put("longitude", addLongitude);
                                    addParams.put("timePoint", timePoint);
                                    addParams.put("content", content);
                                    doTaskAsync(1019,"/ask/askCreate", addParams);
                                }else if(getLength(content) >140) {
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                    }
                                else {
                                    mToast = getString(R.string.search_wenkong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_fangqi,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * 创建新的想去
     */
    private void addPlaceDialog(Marker clickMarker) {
        // Same flow as addRequestDialog for 想去, sent to /place/placeCreate and answered by 1024.
        addTitle = getString(R.string.search_quti);
        addMessage = getString(R.string.search_qunei);
        addResource = R.drawable.xiangqu;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource).setView(edit)
                .setPositiveButton(R.string.search_chuangjian,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String addLatitude = Double.toString(clickMarker.getPosition().latitude);
                                String addLongitude = Double.toString(clickMarker.getPosition().longitude);
                                String timePoint = Long.toString(System.currentTimeMillis());
                                String content = edit.getText().toString();
                                if ((getLength(content) > 0)&&(getLength(content) < 141)) {
                                    HashMap<String, String> addParams = new HashMap<>();
                                    addParams.put("latitude", addLatitude);
                                    addParams.put("longitude", addLongitude);
                                    addParams.put("timePoint", timePoint);
                                    addParams.put("content", content);
                                    doTaskAsync(1024, "/place/placeCreate", addParams);
                                } else if(getLength(content) >140) {
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                    }
                                else {
                                    mToast = getString(R.string.search_qukong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_fangqi,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * MarkerType:1
     * 在地图上显示邻居的信息框
     */
    private void showPopupAction() {
        // mToast doubles as the label text. The TextView is turned into a bitmap and shown as an
        // InfoWindow at markerLL with a y offset of -70; tapping the window hides it.
        mToast = "用户：" + userName;
        //创建InfoWindow展示的view
        TextView location = new TextView(this);
        //为展示的view设置背景
        location.setBackgroundResource(R.drawable.popup);
        //为展示的view设置尺寸
        location.setPadding(30, 20, 30, 40);
        //展示的信息
        location.setText(mToast);
        location.setTextColor(getResources().getColor(R.color.black));
        //将给定的view转换为bitmap
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        //创建InfoWindow
        mInfoWindow = new InfoWindow(btv, markerLL, -70,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        //隐藏InfoWindow
                        mBaiduMap.hideInfoWindow();
                    }
                });
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 标记点击事件触发
     */
    private void userMarkAction(Marker clickMarker){
        // Selects a user. It needs iShow, closes the game panel, copies the marker's userId,
        // userName and userFace into the selection fields, sets the talk button to that face and
        // asks whether the user is a friend. A nearby user only gets a toast. Otherwise, with a
        // category chosen and quota above zero, the matching reminder dialog opens.
        if (iShow){
            markerLL = clickMarker.getPosition();
            if (showGame){  //如果显示游戏功能
                setGameShow(false);
            }
            userLL = clickMarker.getPosition();
            userId = clickMarker.getExtraInfo().getString("userId");
            userName = clickMarker.getExtraInfo().getString("userName");
            userFace = clickMarker.getExtraInfo().getString("userFace");
            // userFace holds the face index as text.
            faceId = Integer.parseInt(userFace);
            talkButton.setBackgroundResource(C.resourceNames[faceId]);
            HashMap<String, String> frParams = new HashMap<>();
            frParams.put("customerId", userId);
            // The 1047 reply sets isFriend later; the popup is shown in the meantime.
            doTaskAsync(1047, "/chat/isFriend", frParams);
            showPopupAction();
            distance = calDistance(myLongitude, myLatitude,
                    markerLL.longitude, markerLL.latitude);
            if (distance <= 10000.0) {
                mToast = getString(R.string.search_nearby);
                toast(mToast);
            } else if (!actionModule.equals("0")) {
                if (myQuota > 0) {
                    if (actionModule.equals("1")) {
                        requestUserDialog(clickMarker);
                    } else if (actionModule.equals("2")) {
                        knowUserDialog(clickMarker);
                    } else if (actionModule.equals("3")) {
                        askUserDialog(clickMarker);
                    } else {
                        placeUserDialog(clickMarker);
                    }
                } else {
                    mToast = getString(R.string.search_buduo);
                    toast(mToast);
                }
            }
        }else{
            mToast = getString(R.string.search_buke);
            toast(mToast);
        }
    }
    /*****
     * 提醒哪个用户对应的想看请求提醒操作
     */
    private void requestUserDialog(Marker marker) {
        // Reminder form of the create dialog. It uses the same 1 to 140 length rule and endpoint,
        // adds the selected userId, and keeps the values in the add* fields. The post is placed at
        // the tapped user's position.
        addTitle = getString(R.string.search_kanti);
        addMessage = "是否提醒“" + userName + "”注意这个想看请求？";
        addResource = R.drawable.xiangkan;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource).setView(edit)
                .setPositiveButton(R.string.search_tixing
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addLatitude = Double.toString(marker.getPosition().latitude);
                                addLongitude = Double.toString(marker.getPosition().longitude);
                                timePoint = Long.toString(System.currentTimeMillis());
                                addContent = edit.getText().toString();
                                if ((getLength(addContent) > 0)&&(getLength(addContent) < 141)) {
                                    HashMap<String, String> userParams = new HashMap<>();
                                    userParams.put("latitude", addLatitude);
                                    userParams.put("longitude", addLongitude);
                                    userParams.put("timePoint", timePoint);
                                    userParams.put("content", addContent);
                                    userParams.put("userId", userId);
                                    doTaskAsync(1014, "/request/requestCreate", userParams);
                                } else if (getLength(addContent) > 140) {
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                } else {
                                    mToast = getString(R.string.search_qiukong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_quxiao,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * 提醒哪个用户对应的想识请求提醒操作
     */
    private void knowUserDialog(Marker marker) {
        // Reminder dialog for 想识, sent with userId to /know/knowCreate and answered by 1029.
        addTitle = getString(R.string.search_shiti);
        addMessage = "是否提醒“"+userName+"”注意这个想识请求？";
        addResource = R.drawable.xiangshi;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource).setView(edit)
                .setPositiveButton(R.string.search_tixing
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addLatitude = Double.toString(marker.getPosition().latitude);
                                addLongitude = Double.toString(marker.getPosition().longitude);
                                timePoint = Long.toString(System.currentTimeMillis());
                                addContent = edit.getText().toString();
                                if ((getLength(addContent) > 0)&&(getLength(addContent) < 141)) {
                                    HashMap<String,String> userParams = new HashMap<>();
                                    userParams.put("latitude", addLatitude);
                                    userParams.put("longitude", addLongitude);
                                    userParams.put("timePoint", timePoint);
                                    userParams.put("content", addContent);
                                    userParams.put("userId", userId);
                                    doTaskAsync(1029,"/know/knowCreate", userParams);
                                }else if(getLength(addContent) > 140){
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                    }
                                else {
                                    mToast = getString(R.string.search_shikong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_quxiao,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * 提醒哪个用户对应的想问请求提醒操作
     */
    private void askUserDialog(Marker marker) {
        // Reminder dialog for 想问, sent with userId to /ask/askCreate and answered by 1019.
        addTitle = getString(R.string.search_wenti);
        addMessage = "是否提醒“" + userName + "”注意这个想问请求？";
        addResource = R.drawable.xiangwen;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource).setView(edit)
                .setPositiveButton(R.string.search_tixing
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addLatitude = Double.toString(marker.getPosition().latitude);
                                addLongitude = Double.toString(marker.getPosition().longitude);
                                timePoint = Long.toString(System.currentTimeMillis());
                                addContent = edit.getText().toString();
                                if ((getLength(addContent) > 0)&&(getLength(addContent) < 141)) {
                                    HashMap<String, String> userParams = new HashMap<>();
                                    userParams.put("latitude", addLatitude);
                                    userParams.put("longitude", addLongitude);
                                    userParams.put("timePoint", timePoint);
                                    userParams.put("content", addContent);
                                    userParams.put("userId", userId);
                                    doTaskAsync(1019, "/ask/askCreate", userParams);
                                }else if(getLength(addContent) > 140) {
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                }
                                else {
                                    mToast = getString(R.string.search_wenkong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_quxiao,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * 提醒哪个用户对应的想去请求提醒操作
     */
    private void placeUserDialog(Marker marker) {
        // Reminder dialog for 想去, sent with userId to /place/placeCreate and answered by 1024.
        addTitle = getString(R.string.search_quti);
        addMessage = "是否提醒“"+userName+"”注意这个想去请求？";
        addResource = R.drawable.xiangqu;
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);
        new AlertDialog.Builder(this).setTitle(addTitle)
                .setMessage(addMessage).setIcon(addResource).setView(edit)
                .setPositiveButton(R.string.search_tixing
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addLatitude = Double.toString(marker.getPosition().latitude);
                                addLongitude = Double.toString(marker.getPosition().longitude);
                                timePoint = Long.toString(System.currentTimeMillis());
                                addContent = edit.getText().toString();
                                if ((getLength(addContent) > 0)&&(getLength(addContent) < 141)) {
                                    HashMap<String, String> userParams = new HashMap<>();
                                    userParams.put("latitude", addLatitude);
                                    userParams.put("longitude", addLongitude);
                                    userParams.put("timePoint", timePoint);
                                    userParams.put("content", addContent);
                                    userParams.put("userId", userId);
                                    doTaskAsync(1024, "/place/placeCreate", userParams);
                                }else if(getLength(addContent) > 140){
                                    mToast = getString(R.string.search_duoduo);
                                    toast(mToast);
                                    }
                                else {
                                    mToast = getString(R.string.search_qukong);
                                    toast(mToast);
                                }
                            }
                        }).setNegativeButton(R.string.search_quxiao,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Affects only the talk and game buttons. User list replies turn them on, and a failed first
     * page of newest users turns them off.
     */
    private void setButtonClick(Boolean able){
        talkButton.setClickable(able);
        gameButton.setClickable(able);
    }

    /*****
     * 計算两个经纬度之间的距离
     */
    public static double calDistance(double jA, double wA, double jB,
                                     double wB) {
        // Great-circle distance in metres by the spherical law of cosines, with degrees converted
        // to radians and R in metres. Arguments are longitude then latitude for each point.
        // Example: two equator points 0.1° of longitude apart give acos(cos 0.1°) = 0.0017453 rad,
        // times 6371004 ≈ 11,120 m, just over the 10000 m nearby limit.
        double R = 6371004;
        double AB = R * Math.acos(Math.sin(wA * Math.PI / 180) * Math.sin(wB * Math.PI / 180) + Math.cos(wA * Math.PI / 180) * Math.cos(wB * Math.PI / 180) * Math.cos((jB * Math.PI / 180) - (jA * Math.PI / 180)));
        return AB;
    }

    /*****
    弹出提示框，获得是否解除冰冻
     */
    private void frozenAlertDialog() {
        // Shown when my own freeze count is above zero. The positive button opens UiBingdong and
        // the negative one only closes the dialog.
        String message = "你已经被冰封"+myFrozen+"重，无法启动此功能！";
        new AlertDialog.Builder(this).setTitle(R.string.search_biaoti)
                .setMessage(message)
                .setPositiveButton(R.string.search_jiedong
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                forward(UiBingdong.class);
                            }
                        }).setNegativeButton(R.string.search_zanbu
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /****
     * 游戏功能界面
     */
    private void setGameShow(Boolean able){
        // The only place that changes showGame, keeping the flag, the label colour and both game
        // panels in step.
        showGame = able;
        if (able){
            gameText.setTextColor(getResources().getColor(R.color.black));
            gameLayout1.setVisibility(View.VISIBLE);
            gameLayout2.setVisibility(View.VISIBLE);
        }else{
            gameText.setTextColor(getResources().getColor(R.color.white));
            gameLayout1.setVisibility(View.GONE);
            gameLayout2.setVisibility(View.GONE);
        }
    }

    /*****
     * 获取我的信息
     */
    private void getMineData(Customer user){
        // Parses my position and counters from the text fields of the 1056 reply. A non-numeric
        // field throws, and onTaskComplete catches and logs it. The add marker is then placed near
        // me, created once with typeId 0 and moved on later replies.
        myLatitude = Double.parseDouble(user.getLatitude());
        myLongitude = Double.parseDouble(user.getLongitude());
        myTimes = Integer.parseInt(user.getTimes());
        myQuota = Integer.parseInt(user.getIntegration());
        myFrozen = Integer.parseInt(user.getFrozen());
        myLevel = Integer.parseInt(user.getFrozenlevel());

        // Offset of 0.005° in both latitude and longitude, so the add marker sits beside my
        // position without covering it.
        LatLng doubleLL = new LatLng((myLatitude+0.005),(myLongitude+0.005));
        if (addMarker != null) { //用户标记
            addMarker.setPosition(doubleLL);
        } else {
            //构建MarkerOptions，用于在地图上添加Marker
            markerType = "0";
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(doubleLL).icon(addBD).zIndex(5);
            addMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            //设置标记内容
            Bundle bundle = new Bundle();
            bundle.putString("typeId", markerType);
            addMarker.setExtraInfo(bundle);
        }
    }

    /*****
     * 在地图中显示用户位置信息
     */
    private void showUserList(ArrayList<Customer> list){
        // Adds one face marker per user, storing id, nickname, face index (read from
        // getIntegration) and typeId 1 as extras, and appends it to userMarkerList. Markers
        // already on the map stay; doUpdateAction, the geocode result and geoMarkAction remove
        // them before their requests.
        for (int i = 0; i < list.size(); i++){
            String latitudeString = list.get(i).getLatitude();
            String longitudeString = list.get(i).getLongitude();
            String idString = list.get(i).getId();
            String nameString = list.get(i).getNickname();
            String faceString = list.get(i).getIntegration();
            Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
            LatLng doubleLL = new LatLng(doubleLatitude, doubleLongitude);
            markerType = "1";
            faceId = Integer.parseInt(faceString);
            showBD = BitmapDescriptorFactory.fromResource(C.resourceNames[faceId]);
            //构建MarkerOptions，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(doubleLL).icon(showBD).zIndex(5);
            //在地图上添加Marker，并使Marker显示在地图中
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("userId", idString);   //用户ID
            bundle.putString("userName", nameString); //用户名
            bundle.putString("userFace", faceString); //用户头像
            bundle.putString("typeId",markerType);
            marker.setExtraInfo(bundle);  //设置标记携带信息
            userMarkerList.add(marker);
        }
        //默认选中列表中第一个用户并居中显示
        if (list.size() > 0){
            // The first user becomes the selection as if tapped: selection fields, talk button
            // face, camera at zoom 13, friend check and popup. An empty list leaves the previous
            // selection as it was.
            Double doubleLatitude = Double.parseDouble(list.get(0).getLatitude());
            Double doubleLongitude = Double.parseDouble(list.get(0).getLongitude());
            markerLL = new LatLng(doubleLatitude, doubleLongitude);
            userId = list.get(0).getId();
            userName = list.get(0).getNickname();
            userFace = list.get(0).getIntegration();
            userLL = markerLL;
            faceId = Integer.parseInt(userFace);
            talkButton.setBackgroundResource(C.resourceNames[faceId]);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(markerLL).zoom(13.0f);
            //地图动画移动
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            HashMap<String, String> frParams = new HashMap<>();
            frParams.put("customerId", userId);
            doTaskAsync(1047, "/chat/isFriend", frParams);
            showPopupAction();
        }
    }

    /*****
     * 在地图中显示想看信息
     */
    private void showRequestList(ArrayList<Request> list){
        // Status "0" gives a plain 想看 marker (type 2). Any other status gives a video marker (type
        // 3), whose tap fetches the video by requestId. After drawing, preMarkerList refers to
        // requestMarkerList.
        for (int i = 0; i < list.size(); i++){
            String idString = list.get(i).getId();
            String latitudeString = list.get(i).getLatitude();
            String longitudeString = list.get(i).getLongitude();
            String statusString = list.get(i).getStatus();
            String contentString = list.get(i).getContent();
            String uptimeString = list.get(i).getUptime();
            Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
            LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
            if (statusString.equals("0")){
                markerType = "2";
                showBD = requestBD;
            }else{
                markerType = "3";
                showBD = videoBD;
            }
            //构建MarkerOptions，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(kanLL).icon(showBD).zIndex(5);
            //在地图上添加Marker，并使Marker显示在地图中
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("requestId", idString);   //想看ID
            bundle.putString("requestContent", contentString); //想看内容
            bundle.putString("upTime", uptimeString); //创建时间
            bundle.putString("typeId",markerType);
            marker.setExtraInfo(bundle);  //设置标记携带信息
            requestMarkerList.add(marker);
        }
        preMarkerList = requestMarkerList;
    }

    /*****
     * 在地图中显示想识信息
     */
    private void showKnowList(ArrayList<Know> list){
        // Draws each 想识 post as type 4 with its id, content and upTime; preMarkerList then refers
        // to knowMarkerList.
        for (int i = 0; i < list.size(); i++){
            String idString = list.get(i).getId();
            String latitudeString = list.get(i).getLatitude();
            String longitudeString = list.get(i).getLongitude();
            String contentString = list.get(i).getContent();
            String uptimeString = list.get(i).getUptime();
            Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
            LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
            showBD = knowBD;
            markerType = "4";
            //构建MarkerOptions，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(kanLL).icon(showBD).zIndex(5);
            //在地图上添加Marker，并使Marker显示在地图中
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("knowId", idString);   //想识ID
            bundle.putString("knowContent", contentString); //想识内容
            bundle.putString("upTime", uptimeString); //创建时间
            bundle.putString("typeId",markerType);
            marker.setExtraInfo(bundle);  //设置标记携带信息
            knowMarkerList.add(marker);
        }
        preMarkerList = knowMarkerList;
    }

    /*****
     * 在地图中显示想问信息
     */
    private void showAskList(ArrayList<Ask> list){
        // Draws each 想问 post as type 5 with its id, content and upTime; preMarkerList then refers
        // to askMarkerList.
        for (int i = 0; i < list.size(); i++){
            String idString = list.get(i).getId();
            String latitudeString = list.get(i).getLatitude();
            String longitudeString = list.get(i).getLongitude();
            String contentString = list.get(i).getContent();
            String uptimeString = list.get(i).getUptime();
            Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
            LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
            showBD = askBD;
            markerType = "5";
            //构建MarkerOptions，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(kanLL).icon(showBD).zIndex(5);
            //在地图上添加Marker，并使Marker显示在地图中
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("askId", idString);
            bundle.putString("askContent", contentString);
            bundle.putString("upTime", uptimeString);
            bundle.putString("typeId",markerType);
            marker.setExtraInfo(bundle);  //设置标记携带信息
            askMarkerList.add(marker);
        }
        preMarkerList = askMarkerList;
    }

    /*****
     * 在地图中显示想去信息
     */
    private void showPlaceList(ArrayList<Place> list){
        // Draws each 想去 post as type 6 with its id, content and upTime; preMarkerList then refers
        // to placeMarkerList.
        for (int i = 0; i < list.size(); i++){
            String idString = list.get(i).getId();
            String latitudeString = list.get(i).getLatitude();
            String longitudeString = list.get(i).getLongitude();
            String contentString = list.get(i).getContent();
            String uptimeString = list.get(i).getUptime();
            Double doubleLatitude = Double.parseDouble(latitudeString);
            Double doubleLongitude = Double.parseDouble(longitudeString);
            LatLng kanLL = new LatLng(doubleLatitude, doubleLongitude);
            showBD = placeBD;
            markerType = "6";
            //构建MarkerOptions，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(kanLL).icon(showBD).zIndex(5);
            //在地图上添加Marker，并使Marker显示在地图中
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("placeId", idString);
            bundle.putString("placeContent", contentString);
            bundle.putString("upTime", uptimeString);
            bundle.putString("typeId",markerType);
            marker.setExtraInfo(bundle);  //设置标记携带信息
            placeMarkerList.add(marker);
        }
        preMarkerList = placeMarkerList;
    }

    /*****
     * 播放视频
     */
    private void playVideoDialog(Video videoData) {
        // Confirming copies the video's id, owner, name, position and upload time into the bundle
        // for the player screen.
        new AlertDialog.Builder(this).setTitle(R.string.search_boti)
                .setMessage(R.string.search_bonei)
                .setPositiveButton(R.string.search_bofang
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String videoId = videoData.getId();
                                String videoUser = videoData.getCustomerid();
                                String videoName = videoData.getVideoname();
                                String videoLatitude = videoData.getLatitude();
                                String videoLongitude = videoData.getLongitude();
                                String videoTime = videoData.getUptime();
                                Bundle params = new Bundle();
                                params.putString("fromUi", "2");
                                params.putString("userId", videoUser);
                                params.putString("videoId", videoId);
                                params.putString("videoName", videoName);
                                params.putString("videoLatitude", videoLatitude);
                                params.putString("videoLongitude", videoLongitude);
                                params.putString("upTime", videoTime);
                                // Android 6.0 (API 23) or later goes through PlayPermission first;
                                // earlier versions open UiPlay directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){   //6.0系统版本
                                    forward(PlayPermission.class,params);
                                }else{  //其他版本
                                    forward(UiPlay.class,params);
                                }
                            }
                        }).setNegativeButton(R.string.search_quxiao
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     *  在页面添加标记
     */
    private void markerAddAction(){
        // Runs after a create reply succeeds. If the last clicked marker was the add marker, the
        // add marker is pushed 0.05° north and east so it does not cover the new post. A marker
        // with typeId 10, 20, 30 or 40 is then placed at markerLL and added to the active list.
        // After a reminder dialog markerType is "1", so the add marker stays put.
        if (markerType.equals("0")){    //添加标记
            LatLng doubleLL = new LatLng((markerLL.latitude+0.05),(markerLL.longitude+0.05));
            addMarker.setPosition(doubleLL);
        }
        if (actionModule.equals("1")){
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(markerLL).icon(requestBD).zIndex(5);
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId","10");
            marker.setExtraInfo(bundle);
            requestMarkerList.add(marker);
            preMarkerList = requestMarkerList;
        }else if(actionModule.equals("2")){
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(markerLL).icon(knowBD).zIndex(5);
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId","20");
            marker.setExtraInfo(bundle);
            knowMarkerList.add(marker);
            preMarkerList = knowMarkerList;
        }else if(actionModule.equals("3")){
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(markerLL).icon(askBD).zIndex(5);
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId","30");
            marker.setExtraInfo(bundle);
            askMarkerList.add(marker);
            preMarkerList = askMarkerList;
        }else{
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(markerLL).icon(placeBD).zIndex(5);
            Marker marker = (Marker)mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId","40");
            marker.setExtraInfo(bundle);
            placeMarkerList.add(marker);
            preMarkerList = placeMarkerList;
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        // Replies arrive under the task id that was passed to doTaskAsync; in every case code
        // "10000" means success.
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // My own data, fed to getMineData. It is requested at start, when the game panel
            // opens, and after every successful create, steal or freeze. A successful refresh also
            // moves the add marker back beside me.
            case 1056:
                // "自定义Marker展示"
                if (message.getCode().equals("10000")) {
                    try {
                        Customer data = (Customer) message.getResult("Customer");
                        getMineData(data);
                    } catch (Exception e) {
                        Log.d(TAG, "错误信息：" + e.toString());
                    }
                } else {
                    mToast = getString(R.string.search_datafail);
                    toast(mToast);
                }
                break;
            // Newest users. Only page 1 turns the talk and game buttons on. A failure past page 1
            // restarts from page 1; a failure on page 1 turns them off and says nobody was found.
            case 1058:    //获取最新
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Customer> list = (ArrayList<Customer>) message.getResultList("Customer");
                        if (userPage == 1){
                            setButtonClick(true);
                        }
                        showUserList(list);
                    } catch (Exception e) {
                        Log.d(TAG, "错误信息：" + e.toString());
                    }
                } else if(userPage > 1){   //重新获取第一页
                    userPage = 1;
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("pageId", "1");
                    doTaskAsync(1058, "/customer/customerNew", cvParams);
                }else{
                    setButtonClick(false);
                    mToast = getString(R.string.search_meiyou);
                    toast(mToast);
                }
                break;
            // Users around the geocoded point. A failing later page retries page 1 around
            // aroundLL, and a failing page 1 still turns the buttons on.
            case 1059://显示附近的人
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Customer> list = (ArrayList<Customer>) message.getResultList("Customer");
                        showUserList(list);
                        if (geoPage == 1){
                            setButtonClick(true);
                        }
                        mToast = getString(R.string.search_xinde);
                        toast(mToast);
                    } catch (Exception e) {
                        Log.d(TAG, "错误信息：" + e.toString());
                    }
                } else if(geoPage > 1) {    //重新获取当前位置的附近的人
                    geoPage = 1;
                    showAroundUsers(aroundLL);
                }else{
                    setButtonClick(true);
                    mToast = getString(R.string.search_meiren);
                    toast(mToast);
                }
                break;
            // Friendship answer for the user last sent to /chat/isFriend.
            case 1047:
                if (message.getCode().equals("10000")) {
                    //是好友，可进行进一步操作
                    isFriend = true;
                }else{
                    //不是好友
                    isFriend = false;
                }
                break;
            // Permission for the guarded actions on this screen.
            case 1065:
                if (message.getCode().equals("10000")) {
                    iShow = true;
                }else{
                    iShow = false;
                }
                break;
            // A page with fewer than 10 posts hides 换一批; 10 or more shows it. Example: 7 items
            // hide it and 10 show it. The 1031, 1022 and 1027 cases use the same rule, and a
            // failed page 1 also hides it.
            case 1017:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Request> list = (ArrayList<Request>) message.getResultList("Request");
                        if (list.size() < 10){
                            newLayout.setVisibility(View.GONE);
                        }else{
                            newLayout.setVisibility(View.VISIBLE);
                        }
                        //显示数据
                        showRequestList(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else if(requestPage > 1){   //重新获取第一页
                    requestPage = 1;
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("pageId", "1");
                    doTaskAsync(1017,"/request/minesRequests", requestParams);
                }else{
                    newLayout.setVisibility(View.GONE);
                }
                break;
            // 想看 create succeeded: the new marker is drawn, then my data is refreshed so quota and
            // the add marker position update. Cases 1029, 1019 and 1024 do the same for the other
            // categories.
            case 1014:
                if (message.getCode().equals("10000")) {
                    mToast = getString(R.string.search_chenggong);
                    toast(mToast);
                    markerAddAction();
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", myId);
                    doTaskAsync(1056,"/customer/customerView", cvParams);
                }else{
                    mToast = getString(R.string.search_requestfail);
                    toast(mToast);
                }
                break;
            case 1029:
                if (message.getCode().equals("10000")) {
                    mToast = getString(R.string.search_chenggong);
                    toast(mToast);
                    markerAddAction();
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", myId);
                    doTaskAsync(1056,"/customer/customerView", cvParams);
                }else{
                    mToast = getString(R.string.search_knowfail);
                    toast(mToast);
                }
                break;
            case 1019:
                if (message.getCode().equals("10000")) {
                    mToast = getString(R.string.search_chenggong);
                    toast(mToast);
                    markerAddAction();
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", myId);
                    doTaskAsync(1056,"/customer/customerView", cvParams);
                }else{
                    mToast = getString(R.string.search_askfail);
                    toast(mToast);
                }
                break;
            case 1024:
                if (message.getCode().equals("10000")) {
                    mToast = getString(R.string.search_chenggong);
                    toast(mToast);
                    markerAddAction();
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", myId);
                    doTaskAsync(1056,"/customer/customerView", cvParams);
                }else{
                    mToast = getString(R.string.search_placefail);
                    toast(mToast);
                }
                break;
            case 1031:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Know> list = (ArrayList<Know>) message.getResultList("Know");
                        if (list.size() < 10){
                            newLayout.setVisibility(View.GONE);
                        }else{
                            newLayout.setVisibility(View.VISIBLE);
                        }
                        //显示数据
                        showKnowList(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else if(knowPage > 1){   //重新获取第一页
                    knowPage = 1;
                    HashMap<String, String> knowParams = new HashMap<>();
                    knowParams.put("pageId", "1");
                    doTaskAsync(1031,"/know/minesKnows", knowParams);
                }else{
                    newLayout.setVisibility(View.GONE);
                }
                break;
            case 1022:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Ask> list = (ArrayList<Ask>) message.getResultList("Ask");
                        if (list.size() < 10){
                            newLayout.setVisibility(View.GONE);
                        }else{
                            newLayout.setVisibility(View.VISIBLE);
                        }
                        //显示数据
                        showAskList(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else if(askPage > 1){   //重新获取第一页
                    askPage = 1;
                    HashMap<String, String> askParams = new HashMap<>();
                    askParams.put("pageId", "1");
                    doTaskAsync(1022,"/ask/minesAsks", askParams);
                }else{
                    newLayout.setVisibility(View.GONE);
                }
                break;
            case 1027:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Place> list = (ArrayList<Place>) message.getResultList("Place");
                        if (list.size() < 10){
                            newLayout.setVisibility(View.GONE);
                        }else{
                            newLayout.setVisibility(View.VISIBLE);
                        }
                        //显示数据
                        showPlaceList(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else if(placePage > 1){   //重新获取第一页
                    placePage = 1;
                    HashMap<String, String> placeParams = new HashMap<>();
                    placeParams.put("pageId", "1");
                    doTaskAsync(1027,"/place/minesPlaces", placeParams);
                }else{
                    newLayout.setVisibility(View.GONE);
                }
                break;
            // Video found for a tapped type-3 marker; asks before playing.
            case 1010:
                if (message.getCode().equals("10000")) {
                    try {
                        Video data = (Video) message.getResult("Video");
                        playVideoDialog(data);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    mToast = getString(R.string.search_yichang);
                    toast(mToast);
                }
                break;
            // Success lowers the local count at once for the toast, then the 1056 refresh replaces
            // it. 14002 means the target lacked coins and was frozen instead, so doFrozen and the
            // label change.
            case 1086:
                if (message.getCode().equals("10000")) {
                    myTimes--;
                    mToast = "当前还剩"+myTimes+"次盗币资格";
                    toast(mToast);
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", myId);
                    doTaskAsync(1056,"/customer/customerView", cvParams);
                }else if(message.getCode().equals("14001")) {
                    mToast = "盗金币资格已用完，无法盗取"+userName+"的金币";
                    toast(mToast);
                }else if(message.getCode().equals("14002")){
                    doFrozen = true;
                    frozenText.setText(getString(R.string.search_beidong));
                    mToast = "由于金币不足，"+userName+"已被你增加一重冰封";
                    toast(mToast);
                }else{
                    mToast = "从"+userName+"盗币失败";
                    toast(mToast);
                }
                break;
            // Whether the selected user is already frozen by me. Success blocks further freezing
            // and stealing; any other code clears doFrozen and restores the label.
            case 1085:
                if (message.getCode().equals("10000")) {
                    doFrozen = true;
                    frozenText.setText(getString(R.string.search_beidong));
                    mToast = userName+"已被你冰封，你不能重复冰冻";
                    toast(mToast);
                }else{
                    doFrozen = false;
                    frozenText.setText(getString(R.string.search_bingdong));
                }
                break;
            case 1081:
                if (message.getCode().equals("10000")) {
                    mToast = "成功冰冻"+userName+"，消耗一个冰冻值！";
                    toast(mToast);
                    doFrozen = true;
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", myId);
                    doTaskAsync(1056,"/customer/customerView", cvParams);
                }else if(message.getCode().equals("14002")){
                    mToast = "你已被冰封，无法执行此次冰冻操作";
                    toast(mToast);
                }else{
                    mToast = "冰冻"+userName+"失败";
                    toast(mToast);
                }
                break;
            // Face reply: stores the returned face id and requests customerView for the selected
            // userId; any other code falls back to face 1.
            case 1071:
                if (message.getCode().equals("10000")) {
                    try {
                        Face faceData = (Face) message.getResult("Face");
                        faceId = Integer.parseInt(faceData.getFaceid());
                        HashMap<String,String> cvParams = new HashMap<>();
                        cvParams.put("customerId",userId);
                        doTaskAsync(1056,"/customer/customerView", cvParams);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else{
                    faceId = 1;
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        // Adds nothing to the inherited network error handling.
        super.onNetworkError(taskId);
    }

    /**
     * 重写手机按键【Back】，实现返回效果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // A first BACK press forwards to UiVideos; super.onKeyDown still runs afterwards for
            // every key.
            forward(UiVideos.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建按键会话对象
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dispatches by view id to the matching action; any id not listed is ignored.
            switch (view.getId()) {
                case R.id.do_search:    //经纬度解析
                    doLocationAction();
                    break;
                case R.id.search_request:  //看
                    doRequestAction();
                    break;
                case R.id.search_connect:  //识
                    doKnowAction();
                    break;
                case R.id.search_ask:      //问
                    doAskAction();
                    break;
                case R.id.search_place:    //去
                    doPlaceAction();
                    break;
                case R.id.new_get:      //换一批
                    doNewAction();
                    break;
                case R.id.searchs:  //搜索按键
                    doSearchAction();
                    break;
                case R.id.steal:  //偷币按键
                    doStealAction();
                    break;
                case R.id.frozen:  //冰冻用户
                    doFrozenAction();
                    break;
                case R.id.game:   //进入游戏
                    doGameAction();
                    break;
                case R.id.update:  //刷新显示
                    doUpdateAction();
                    break;
                case R.id.dialog:  //开启对话
                    doDialogAction();
                    break;
                default:
                    break;
            }
        }
    };
}
