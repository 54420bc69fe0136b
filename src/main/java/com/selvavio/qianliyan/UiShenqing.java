/*
 * Shows the friend requests sent to the user, page by page, in a list, with a Baidu map marking
 * where the selected requester is. Task 1095 returns a page, and applyShow merges it into
 * applyList, rebuilds the adapter and, while isFirst is set, selects row 0. Selecting a row stores
 * that request's fields and asks for the requester's customer record (task 1056), which
 * showApplyCustomer turns into the single marker. Tapping a row also opens an accept dialog that
 * sends task 1049; success resets paging and reloads page 1.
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
import com.selvavio.list.ApplyList;
import com.selvavio.model.Apply;
import com.selvavio.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：添加好友
 */
public class UiShenqing extends BaseUiAuth{

    private String TAG = "UiShenqing";
    private String mToast;
    private Button findButton;
    private Button nextButton;
    /**
     * Filled together by showApplyAction for the selected request; read later by the dialog, the
     * marker toast and the 1049 success toast.
     */
    private String userId;
    private String applyId;
    private String applyContent;
    private String showContent;
    private String userName;
    /**
     * pageId is the page last requested; onStart and an accepted request reset it to 1, and the
     * next button increments it.
     */
    private String nextPage;
    /**
     * While true, the next list build selects its first row automatically; cleared once that
     * happens and set again after an accepted request.
     */
    private Boolean isFirst = true;

    private ArrayList<Apply> applyList = new ArrayList<Apply>();
    /**
     * Snapshot of applyList taken in onPause and put back in onResume.
     */
    private ArrayList<Apply> initList = new ArrayList<Apply>();

    private ListView mListView;
    private Marker applyMarker;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Parsed from the selected request's status and used as an index into C.resourceNames for the
     * dialog icon.
     */
    private Integer faceId = 1;
    private Integer pageId = 1;
    private Integer position = 0;
    private RelativeLayout mapLayout;
    private ApplyList applyAdapter;
    /**
     * One descriptor is shared by every marker and recycled in onDestroy.
     */
    private BitmapDescriptor applyBD = BitmapDescriptorFactory.fromResource(R.drawable.user);      // 申请者标记图标
    /**
     * Shared by both buttons, dispatching on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find:
                    findButtonAction();
                    break;
                case R.id.next:
                    nextButtonAction();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shenqing);

        mListView = (ListView)findViewById(R.id.list_view);
        mMapView = (MapView)findViewById(R.id.id_mapView);
        mapLayout = (RelativeLayout) findViewById(R.id.map);
        findButton = (Button) findViewById(R.id.find);
        nextButton = (Button) findViewById(R.id.next);
        findButton.setOnClickListener(mOnClickListener);
        nextButton.setOnClickListener(mOnClickListener);

        mBaiduMap = mMapView.getMap();
        // Initial zoom 16; showApplyCustomer later zooms to 14 on the requester.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);

        /**
         *
         * 地图上点击坐标逻辑
         */
        initMapClickEvent();
        // Both map listeners are registered once, for the life of the activity.
        initMarkerClickEvent();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start reloads page 1, and the results are merged into applyList by applyShow;
        // paging goes on from there.
        pageId = 1;
        HashMap<String, String> applyParams = new HashMap<String, String>();
        applyParams.put("pageId", "1");
        doTaskAsync(1095, "/apply/applyGet", applyParams);
    }
    @Override
    protected void onPause() {
        super.onPause();
        initList = new ArrayList<Apply>(applyList);  // a copy, since onResume clears applyList
        // The map view's pause, resume and destroy calls follow the activity's.
        mMapView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // applyList is created at declaration and never reassigned, so the restore runs on every
        // resume.
        if (applyList != null) {
            applyList.clear();
            // The saved rows go back into the live list, so paging and taps go on from them.
            applyList.addAll(initList);
        }
        // The second call wins: initList becomes the adapter's data and the list that taps read,
        // until a 1095 result makes applyShow replace both. If isFirst is still true and rows
        // exist, the first call selects row 0.
        updateApplyList(applyList);
        updateApplyList(initList);
        mMapView.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled before the map view is destroyed; mMapView is null afterwards.
        applyBD.recycle();
        mMapView.onDestroy();
        mMapView = null;
    }

    private void findButtonAction() {
        mToast = getString(R.string.shenqing_get);
        toast(mToast);
        forward(UiSearch.class);
    }
    private void nextButtonAction() {
        // Incremented before the request; the 1095 branch only clears applyList when pageId is 1,
        // so later pages are appended.
        pageId++;
        nextPage = Integer.toString(pageId);
        HashMap<String, String> applyParams = new HashMap<String, String>();
        applyParams.put("pageId", nextPage);
        doTaskAsync(1095, "/apply/applyGet", applyParams);
    }

    private void initMapClickEvent(){
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // A plain map tap recentres on the tapped point.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                mBaiduMap.animateMapStatus(u);
            }
            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves POI taps unconsumed.
                return false;
            }
        });
    }
    private void initMarkerClickEvent(){
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // At most one marker exists at a time, so the toast uses userName of the current
                // selection.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                mBaiduMap.animateMapStatus(u);
                mToast = "申请者："+userName+"的当前位置";
                toast(mToast);
                // Returning true consumes the marker tap.
                return true;
            }
        });
    }

    private void applyShow(ArrayList<Apply> list){
        for(int i=0;i<list.size();i++){
            Apply addApply = list.get(i);
            // Duplicates are skipped through ArrayList.contains, which compares with Apply's
            // equals; a page fetched again after onResume only adds rows not already present.
            if(!applyList.contains(addApply))
                applyList.add(addApply);
        }
        // A new adapter is built on every call; with more than 10 rows the list scrolls to its
        // last row, bringing a newly appended page into view.
        applyAdapter = new ApplyList(UiShenqing.this, applyList);
        mListView.setAdapter(applyAdapter);
        if(applyList.size() > 10){
            applyAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(applyList.size()-1);
        }
        // The listener reads applyList at tap time, so a position refers to the merged list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showApplyAction(applyList, pos);
                makeFriendAction();
            }
        });

        if(isFirst && applyList.size()>0){
            isFirst = false;
            showApplyAction(applyList,0);
        }
    }

    /**
     * Like applyShow without merging: the given list itself becomes the adapter's data and the
     * list that taps read.
     */
    private void updateApplyList(ArrayList<Apply> list){
        applyAdapter = new ApplyList(UiShenqing.this, list);
        mListView.setAdapter(applyAdapter);
        if(list.size() > 10){
            applyAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(list.size()-1);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showApplyAction(list, pos);
                makeFriendAction();
            }
        });
        if(isFirst && list.size()>0){
            isFirst = false;
            showApplyAction(list,0);
        }
    }

    private void showApplyAction(ArrayList<Apply> list, Integer position){
        // All fields come from the same row and are overwritten together; the customer lookup uses
        // the requester id, not the request id.
        applyId = list.get(position).getId();
        applyContent = list.get(position).getContent();
        userId = list.get(position).getFromeid();
        userName = list.get(position).getNickname();
        // The status must be numeric text, or parseInt throws NumberFormatException.
        faceId = Integer.parseInt(list.get(position).getStatus());
        HashMap<String, String> cvParams = new HashMap<String, String>();
        cvParams.put("customerId", userId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    private void showApplyCustomer(Customer applyer){
        //移除上一个申请者的标记
        if(applyMarker!=null){
            applyMarker.remove();
            applyMarker = null;
        }
        String latitudes = applyer.getLatitude();
        String longitudes = applyer.getLongitude();
        // Missing coordinates or these exact string values mean no known location, and only a
        // toast is shown.
        if(latitudes==null || longitudes==null || latitudes.equals("4.9E-324") || longitudes.equals("4.9E-324") || latitudes.equals("0.0") || longitudes.equals("0.0")){
            mToast = getString(R.string.shengqing_yichang);
            toast(mToast);
        }else{
            Double latitude = Double.parseDouble(latitudes);
            Double longitude = Double.parseDouble(longitudes);
            //定义Maker坐标点
            LatLng ll = new LatLng(latitude,longitude);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions().position(ll).icon(applyBD).zIndex(5);
            //在地图上添加Marker，并显示
            applyMarker = (Marker)(mBaiduMap.addOverlay(overlayOptions));

            MapStatus.Builder builder = new MapStatus.Builder();
            // Centres on the requester at zoom 14.
            builder.target(ll).zoom(14.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void makeFriendAction() {
        // Built from the fields of the last selected row; faceId picks the icon.
        showContent = userName + "说："+applyContent;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shenqing_tianjia));
        builder.setMessage(showContent);
        builder.setIcon(C.resourceNames[faceId]);
        builder.setPositiveButton(getString(R.string.shenqing_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> applyParams = new HashMap<String, String>();
                applyParams.put("applyId", applyId);
                // Sends the request id; the outcome arrives in onTaskComplete as task 1049.
                doTaskAsync(1049, "/chat/chatApply", applyParams);
            }
        });
        builder.setNegativeButton(getString(R.string.shenqing_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    public void onTaskComplete(int task_id, BaseMessage data) {
        super.onTaskComplete(task_id, data);
        switch(task_id){
            case 1095:
                // Page 1 (again after a start) replaces the rows that onResume restored.
                if (pageId == 1) applyList.clear();
                if (data.getCode().equals("10000")) {
                    try {
                        ArrayList<Apply> getList = (ArrayList<Apply>)data.getResultList("Apply");
                        // A page of fewer than 10 rows is taken as the last one and hides the next
                        // button.
                        if(getList.size() < 10){
                            nextButton.setVisibility(View.GONE);
                        }else{
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        // A successful first page shows the map and hides the search button.
                        if(pageId==1){
                            mapLayout.setVisibility(View.VISIBLE);
                            findButton.setVisibility(View.GONE);
                        }
                        applyShow(getList);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else{
                    // A failed later page only hides the next button and keeps the rows; a failed
                    // first page shows the emptied list, hides the map and offers the search
                    // button instead.
                    if(pageId>1){
                        nextButton.setVisibility(View.GONE);
                    }else{
                        applyShow(applyList);
                        mapLayout.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        findButton.setVisibility(View.VISIBLE);
                        mToast = getString(R.string.shengqing_meiyou);
                        toast(mToast);
                    }
                }
                break;
            case 1056:
                if (data.getCode().equals("10000")) {
                    try {
                        // The marker is drawn only if the cast and the coordinate parsing succeed;
                        // exceptions are logged under TAG.
                        Customer applyer = (Customer)data.getResult("Customer");
                        showApplyCustomer(applyer);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else{
                    showContent = getString(R.string.shenqing_null);
                    toast(showContent);
                }
                break;
            case 1049:
                if (data.getCode().equals("10000")) {
                    showContent = userName + getString(R.string.shenqing_success);
                    toast(showContent);
                    // Accepting resets paging and selection, clears every map overlay and reloads
                    // page 1, whose first row is then selected automatically.
                    pageId = 1;
                    position = 0;
                    isFirst = true;
                    mBaiduMap.clear();
                    if (applyList != null) {
                        applyList.clear();
                    }
                    HashMap<String, String> applyParams = new HashMap<String, String>();
                    applyParams.put("pageId", "1");
                    doTaskAsync(1095, "/apply/applyGet", applyParams);
                }else{
                    showContent = getString(R.string.shenqing_fail);
                    toast(showContent);
                }
                break;
        }
    }
    @Override
    public void onNetworkError(int task_id) {
        super.onNetworkError(task_id);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to UiVideos; the event is still passed to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 监听到返回按钮点击事件
            forward(UiVideos.class);
        }
        return super.onKeyDown(keyCode, event);
    }

}
