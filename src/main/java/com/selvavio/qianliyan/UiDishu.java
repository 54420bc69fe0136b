/*
 * Runs a timed ten-level game on a Baidu map: starting a level asks the server for that level's
 * points (task 1057), puts one hamster marker on each point, and counts down while the player taps
 * markers. pageId carries the level through every path. It is raised when the point list arrives,
 * so during play it already names the next level, and it is lowered again if time runs out with
 * hamsters left. Clearing a level reports pass and score (task 1068), and screen start reads saved
 * progress (task 1069). The countdown Runnable runs on the activity's Handler; it is removed on
 * pause, win, timeout and back, and posted again on resume while a level runs.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.selvavio.model.Customer;
import com.selvavio.model.Hamster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * @流程 onCreate->Button-click事件->doTaskAsync-><-onTaskComplete->forward
 */

public class UiDishu extends BaseUiAuth {
    // 页数
    private Integer pageId = 1;
    // 时间(秒)
    private Integer timeCount = 100;
    // 通关时间
    private Integer passTime = 100;
    // 用时
    private Integer reduceCount = 0;
    // 仓鼠
    private Integer hamsterCount = 0;
    // 金币
    private Integer hamsterCoins = 0;
    // 类名
    private String TAG = "UiDishu";
    // 地图
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    // 显示
    private TextView timeText;
    private TextView passText;
    private TextView countText;
    private TextView zoomText;
    private TextView numberText;
    // 按钮
    private Button startButton;
    private Button toastButton;
    // 缩放
    private Float zoomLevel;
    // 页号
    private String searchPage;
    // 用户号
    private String customerId;
    // 得分
    private String updateScore;
    // 序号
    private String dieNumber;
    // 提示
    private String showContent;
    private String mToast;
    // 黑名单
    private String numberList;
    // marker数组
    private ArrayList<Marker> hamsterMarkers = new ArrayList<Marker>();
    // 图标
    private BitmapDescriptor oneHamster = BitmapDescriptorFactory.fromResource(R.drawable.one);
    private BitmapDescriptor twoHamster = BitmapDescriptorFactory.fromResource(R.drawable.two);
    /**
     * Only ever refers to oneHamster or twoHamster, whichever icon the last placed marker got; it
     * holds no bitmap of its own.
     */
    private BitmapDescriptor showHamster;
    // 计时器
    private Handler handler = new Handler();
    /**
     * Fires once a second while a level runs: drops timeCount by one, shows it and queues itself
     * again. At zero it judges the level: hamsters left means failure, none left means the level
     * counts as cleared.
     */
    private Runnable runnable = new Runnable() {
        public void run(){
            timeCount--;
            showContent = "倒计时：" + String.valueOf(timeCount) + " 秒";
            timeText.setText(showContent);
            // Posted before the zero check, so the removeCallbacks below cancels this very post
            // and no tick follows zero.
            handler.postDelayed(this, 1000);
            if (timeCount == 0) {
                handler.removeCallbacks(runnable);
                if (hamsterCount > 0) {
                    // pageId was raised when the level's points arrived, so lowering it makes the
                    // next start replay the same level.
                    pageId--;
                    mToast = getString(R.string.hamster_shibai);
                } else {
                    // pageId above 10 means level 10 was the one just played, because reply 1057
                    // raised it to 11; the game wraps to level 1 with no report sent.
                    if (pageId > 10) {
                        pageId = 1;
                        mToast = getString(R.string.hamster_gongxi);
                    } else {
                        // pageId - 1 is the level just cleared. Example: clearing level 4 leaves
                        // pageId at 5, so pass is "4" and the score is 4 × 5 = 20 coins.
                        searchPage = Integer.toString(pageId - 1);
                        hamsterCoins = (pageId - 1) * 5;
                        updateScore = Integer.toString(hamsterCoins);
                        HashMap<String, String> haParams = new HashMap<String, String>();
                        haParams.put("pass", searchPage);
                        haParams.put("score", updateScore);
                        doTaskAsync(1068, "/hamster/hamsterCreate", haParams);
                        mToast = "闯关成功，可以进入第" + String.valueOf(pageId) + "关";
                    }
                }
                toast(mToast);
                // 重新显示开始按钮
                startButton.setVisibility(View.VISIBLE);
            }
        }
    };
    //初始化进入界面
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_dishu);
        // 地图基地
        mMapView = (MapView) findViewById(R.id.id_mapView);
        mBaiduMap = mMapView.getMap();
        // 设置最大最小缩放
        mBaiduMap.setMaxAndMinZoomLevel(8.0F,18.0F);
        // 绑定界面控件
        timeText = (TextView) findViewById(R.id.time_text);
        passText = (TextView) findViewById(R.id.pass_text);
        countText = (TextView) findViewById(R.id.count_text);
        // 显示当前地图的缩放级别
        zoomText = (TextView) findViewById(R.id.zoom_text);
        numberText = (TextView) findViewById(R.id.number_text);
        startButton = (Button) findViewById(R.id.start);
        toastButton = (Button) findViewById(R.id.toast);
        // 绑定监听器
        startButton.setOnClickListener(mOnClickListener);
        toastButton.setOnClickListener(mOnClickListener);
        //显示地图缩放级别
        zoomLevel = mBaiduMap.getMapStatus().zoom;
        showContent = "缩放："+Float.toString(zoomLevel);
        zoomText.setText(showContent);
        //初始化地图监听器
        initMapClickEvent();
        //初始化Marker监听器
        initMarkerClickEvent();
    }

    // 从背景返回都回调这里
    protected void onResume() {
        super.onResume();
        // The MapView is driven by the activity's lifecycle: resume, pause and destroy are passed
        // on to it here and in the two methods below.
        mMapView.onResume();
        // A level still running (start button hidden) counts on from where it paused.
        if (startButton.getVisibility() == View.GONE) {
            // onPause removed any pending tick, so exactly one tick is queued here, not two.
            handler.postDelayed(runnable, 1000);
        }
    }
    // 暂停时停止计时
    protected void onPause() {
        super.onPause();
        // Cancels the pending tick so the countdown does not run while the screen is paused;
        // onResume queues it again.
        handler.removeCallbacks(runnable);
        mMapView.onPause();
    }
    // 退出时释放占用的资源
    protected void onDestroy() {
        super.onDestroy();
        //释放图资源
        oneHamster.recycle();
        twoHamster.recycle();
        if (showHamster != null) {
            showHamster.recycle();
        }
        mMapView.onDestroy();
        mMapView = null;
    }

    protected void onStart() {
        super.onStart();
        // Asks the server for the saved progress each time the screen starts with no level
        // running (start button shown). The reply (1069) sets the level to offer.
        customerId = customer.getId();
        if (startButton.getVisibility() == View.GONE) {
            return;
        }
        HashMap<String, String> haParams = new HashMap<String, String>();
        haParams.put("customerId", customerId);
        doTaskAsync(1069, "/hamster/hamsterView", haParams);
    }

    /**
     * Tapping the map shows the current zoom and pans the map to centre on the tapped point; POI
     * taps return false and do nothing here.
     */
    private void initMapClickEvent() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener (){
            public void onMapClick(LatLng latLng){
                //显示地图缩放级别
                zoomLevel = mBaiduMap.getMapStatus().zoom;
                showContent = "缩放："+Float.toString(zoomLevel);
                zoomText.setText(showContent);
                /**     * 变化地图状态工厂    */
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                /**     * 变换中心点到地理坐标点     参数：经纬度     */
                mBaiduMap.animateMapStatus(u);
            }
            public boolean onMapPoiClick(MapPoi mapPoi){
                return false;
            }
        });
    }
    //获取Marker的点击事件
    private void initMarkerClickEvent(){
        // Pans to the tapped marker, then counts a hit only while time remains and the zoom read
        // here is 14 or more; below 14 the player gets a hint instead. Returning true marks the
        // tap as consumed.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // 移动到marker的位置上
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                mBaiduMap.animateMapStatus(u);
                //显示地图缩放级别
                zoomLevel = mBaiduMap.getMapStatus().zoom;
                showContent = "缩放："+Float.toString(zoomLevel);
                zoomText.setText(showContent);
                //time在大于0的时候才有效
                if (timeCount > 0) {
                    if (zoomLevel < 14) {
                        mToast = getString(R.string.hamster_tishi);
                        toast(mToast);
                    } else {
                        // position is the marker's index in this level's point list, set in
                        // hamsterListShow.
                        dieNumber = marker.getExtraInfo().getString("position");
                        // numberList holds the numbers already hit this level, each after a comma.
                        // A marker found there is ignored, so one hamster lowers the count only once.
                        if (numberList != null && (numberList + ",").contains("," + dieNumber + ",")) {
                            // 出现冲突，忽略本次冲突
                        } else {
                            marker.setVisible(false);
                            // numberList is null at level start, so the first hit gives text
                            // beginning "null". After hits on 3 then 7 it reads "null,3,7"; the
                            // check above pads it to "null,3,7," so ",7," matches hamster 7 but
                            // never 17.
                            numberList += "," + dieNumber;
                            // 显示消灭哪一只
                            showContent = dieNumber + "号消灭";
                            numberText.setText(showContent);
                            //显示剩余多少只
                            hamsterCount--;
                            showContent = "剩余"
                                    + " " + String.valueOf(hamsterCount)
                                    + " 只";
                            countText.setText(showContent);
                            // The last hamster fell before time ran out, so the win is settled
                            // here instead of in the runnable.
                            if (hamsterCount == 0 && timeCount > 0) {
                                // 停止计时
                                handler.removeCallbacks(runnable);
                                // pageId above 10 means level 10 was just cleared; progress wraps
                                // to 1 with no report to the server.
                                if (pageId > 10) {
                                    pageId = 1;
                                    mToast = getString(R.string.hamster_gongxi);
                                    toast(mToast);
                                    startButton.setVisibility(View.VISIBLE);
                                } else {
                                    searchPage = Integer.toString(pageId - 1);
                                    hamsterCoins = (pageId - 1) * 5;
                                    updateScore = Integer.toString(hamsterCoins);
                                    HashMap<String, String> haParams = new HashMap<String, String>();
                                    haParams.put("pass", searchPage);
                                    haParams.put("score", updateScore);
                                    doTaskAsync(1068, "/hamster/hamsterCreate", haParams);
                                    // Time used is the level's limit minus what is left. Example:
                                    // level 3 has 100 - 10 × 2 = 80 seconds; with 50 left it shows
                                    // 30 seconds, the report carries pass 3 and score 15, and the
                                    // toast names level 4.
                                    reduceCount = passTime - timeCount;
                                    mToast = "用时" + String.valueOf(reduceCount) + "秒，成功进入第" + String.valueOf(pageId) + "关";
                                    toast(mToast);
                                    // 通关之后，重新显示开始按钮
                                    startButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    mToast = getString(R.string.hamster_jieshu);
                    toast(mToast);
                }
                return true;
            }
        });
    }

    // Button触发
    // 监听button动作
    private View.OnClickListener mOnClickListener = new View.OnClickListener () {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start:
                    startButtonAction();
                    break;
                case R.id.toast:
                    toastButtonAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows one fixed string resource as a toast and changes no game state.
     */
    private void toastButtonAction() {
        mToast = getString(R.string.hamster_chaozuo);
        toast(mToast);
    }

    /**
     * Resets the board for level pageId and requests its points. The countdown, the markers and
     * the hiding of the start button all wait for the 1057 reply, so nothing can be played until
     * it arrives.
     */
    private void startButtonAction() {
        // 清空
        if (hamsterMarkers != null) {
            for (Marker marker : hamsterMarkers) {
                marker.remove();
            }
            hamsterMarkers.clear();
        }
        // 进度提示
        mToast = "开始第"+pageId+"关游戏";
        toast(mToast);
        // 初始化
        // 显示关数
        showContent = "【游戏：第 " + pageId + "/10 关】";
        passText.setText(showContent);
        // 初始时间
        timeCount = (100 - 10 * (pageId - 1));
        passTime =  (100 - 10 * (pageId - 1));
        showContent = "倒计时：" + timeCount + " 秒";
        timeText.setText(showContent);
        // 显示消灭
        showContent = getString(R.string.hamster_die);
        numberText.setText(showContent);
        // 清空黑名单
        numberList = null;
        // 地图缩放级别
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zooms out below 14, the zoom at which hits count, so the player has to search and zoom
        // in again.
        builder.zoom(6);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // 请求本关的数据
        searchPage = Integer.toString(pageId);
        HashMap<String, String> clParams = new HashMap<String, String>();
        clParams.put("pageId", searchPage);
        // The reply comes back through onTaskComplete under id 1057.
        doTaskAsync(1057, "/customer/customerList", clParams);
    }

    // 在地图上显示仓鼠标记并开始计时
    private void hamsterListShow(ArrayList<Customer> list) {
        // Icons alternate by index: even indexes get twoHamster, odd ones get oneHamster.
        for (int i = 0; i < list.size(); i++) {
            if ((i % 2) == 0) {
                showHamster = twoHamster;
            } else {
                showHamster = oneHamster;
            }

            String hLatitude = list.get(i).getLatitude();
            String hLongitude = list.get(i).getLongitude();
            String hPosition = Integer.toString(i);
            Double latitude = Double.parseDouble(hLatitude);
            Double longitude = Double.parseDouble(hLongitude);
            // Each marker sits 0.0005 degrees north and east of its point; coordinates arrive as
            // strings and are parsed here.
            LatLng hLL = new LatLng(latitude + 0.0005, longitude + 0.0005);
            // zIndex表示Marker显示优先级
            OverlayOptions overlayOptions = new MarkerOptions().position(hLL).icon(showHamster).zIndex(5);
            // 获取对应的图层
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle params = new Bundle ();
            // This index string is what a marker tap reads back as the hamster's number and its
            // key in numberList.
            params.putString("position", hPosition);
            marker.setExtraInfo(params);
            hamsterMarkers.add(marker);
        }
        // Taken from the markers actually added, overwriting the list size set before this call.
        hamsterCount = hamsterMarkers.size();
        // 显示剩余数量
        showContent = "剩余 " + hamsterCount + " 只";
        countText.setText(showContent);
        // 显示时间
        showContent = "倒计时：" + passTime + " 秒";
        timeText.setText(showContent);
        // 开启计时
        handler.postDelayed(runnable, 1000);
    }
    // 处理异步任务结果
    public void onTaskComplete(int taskId, BaseMessage message) {
        // Results of the three server calls arrive here by task id, and each branch acts only on
        // code "10000".
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1057:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Customer> list = (ArrayList<Customer>) message.getResultList("Customer");
                        // Raised as soon as the points arrive, so during play pageId names the
                        // next level; the timer and the click handler subtract one to get the
                        // level being played.
                        pageId++;
                        hamsterCount = list.size();
                        // A hidden start button marks a level as running, which onStart and
                        // onResume check.
                        startButton.setVisibility(View.GONE);
                        hamsterListShow(list);
                    } catch (Exception e) {
                        // An exception while reading the list or placing markers is only logged.
                        Log.d(TAG, e.toString());
                    }
                } else {
                    mToast = getString(R.string.hamster_chushi);
                    toast(mToast);
                }
                break;
            case 1069:
                if (message.getCode().equals("10000")) {
                    try {
                        Hamster hamsterData = (Hamster) message.getResult("Hamster");
                        // The saved pass is the last cleared level, so the offer is one past it.
                        // Example: pass "3" gives pageId 4 and a button offering level 4; at 10 or
                        // more the player is told everything is done and sent to UiMine.
                        pageId = Integer.parseInt(hamsterData.getPass());
                        pageId++;
                        if (pageId < 10) {
                            searchPage = Integer.toString(pageId);
                            showContent = "开始第" + searchPage + "关";
                            startButton.setText(showContent);
                            showContent = "【游戏：第 " + searchPage + "/10 关】";
                            passText.setText(showContent);
                        } else {
                            // 全部完成
                            mToast = getString(R.string.hamster_suoyou);
                            toast(mToast);
                            forward (UiMine.class);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
                break;
            case 1068:
                if (message.getCode().equals("10000")) {
                    // hamsterCoins still holds the score computed when this report was sent.
                    mToast = "此次通关获得金币" + hamsterCoins + "枚";
                    toast(mToast);
                    // 显示下一关
                    searchPage = Integer.toString(pageId);
                    showContent = "开始第" + searchPage + "关";
                    startButton.setText(showContent);
                }
                break;
        }
    }

    /**
     * Only defers to the base class; the screen's game state is left as it is.
     */
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press the countdown is stopped if it is running and the app moves to
        // UiMine; the key still goes to the base handler, whose result is returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (timeCount > 0) {
                handler.removeCallbacks(runnable);
            }
            forward(UiMine.class);
        }
        return super.onKeyDown(keyCode, event);
    }


}
