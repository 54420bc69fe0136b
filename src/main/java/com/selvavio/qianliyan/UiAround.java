/*
 * Shows nearby posts of four kinds as map markers around the signed-in user and lets the user step
 * through them, read a poster's message in a popup and open a reply screen for one post. A kind
 * button sets inModel, removes the previous kind's markers and requests page one, while the update
 * button requests the next page; each list reply becomes markers whose extra bundle carries the
 * post's id, poster, text, time and list index. A marker tap or the next button fills the
 * selected-post fields and starts a chain of replies: the poster's face (1071), then the poster's
 * nickname (1061), then a popup at markerPosition. The user's own location comes from a customer
 * request (1056), which the user's own face reply and every kind switch or update trigger.
 * Replying needs a selected post within 1000 meters, measured by calDistance.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.model.Ask;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Know;
import com.selvavio.model.Place;
import com.selvavio.model.Request;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 周围页面，在地图上显示附近的观看、实事、心问和新来标记
 */
public class UiAround extends BaseUiAuth {

    /**
     * Map view whose lifecycle calls are forwarded from onPause, onResume and onDestroy; it is set
     * to null in onDestroy, so nothing may use it after that.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Holds the popup most recently built by one of the show*Popup methods.
     */
    private InfoWindow mInfoWindow;

    /**
     * Popup text: either the around_yichang fallback or the nickname and post text joined by a
     * full-width colon.
     */
    private String showContent;
    /**
     * Empty-result panel, hidden in onCreate and shown by showLogLayout(true) when page one of the
     * current kind does not return "10000".
     */
    private LinearLayout logLayout;
    private TextView logText;
    /**
     * Caption that each kind button sets to its own string.
     */
    private TextView updateText;
    private Button kankanButton;
    private Button jieshiButton;
    private Button wentiButton;
    private Button laizheButton;
    /**
     * Update, next and reply act only once a kind has been chosen (iSelected), and
     * setButtonClickable turns them off while the current kind has no page-one data.
     */
    private Button updateButton;
    private Button nextButton;
    private Button replyButton;

    /**
     * Poster of the selected post; it keys the face and nickname requests and is passed to the
     * reply screen.
     */
    private String userId;
    /**
     * Nickname from the latest 1061 reply; the popups fall back to a fixed message while it is
     * null.
     */
    private String userName;
    /**
     * Signed-in customer's id, read in onStart; it keys the user's own face and customer requests.
     */
    private String myId;
    /**
     * Selected kind: "1" request, "2" know, "3" ask, "4" place. Every branch on it tests "1" to
     * "3" and sends any other value to the place case. It starts at "1" even though no list is
     * loaded until a kind button is pressed.
     */
    private String inModel = "1";

    /**
     * Each of the four groups here (request, know, ask, place) holds the selected post of its
     * kind. A marker tap fills a group from that marker's bundle, and the next button fills it
     * from the kind's list. The group matching inModel feeds the popup, the reply dialog and the
     * reply screen.
     */
    private String requestId;
    private String requestContent;
    private String requestUptime;

    private String knowId;
    private String knowContent;
    private String knowUptime;

    private String askId;
    private String askContent;
    private String askUptime;

    private String placeId;
    private String placeContent;
    private String placeUptime;

    private String mToast;

    /**
     * Own coordinates as the customer record returns them; the retries of the know, ask and place
     * lists also send them as lant and lont.
     */
    private String myLatitude;
    private String myLongitude;
    /**
     * Parsed own coordinates, the origin for calDistance; they stay null until a usable location
     * has arrived, so replyButtonAction needs that to have happened first.
     */
    private Double mineLatitude;
    private Double mineLongitude;
    /**
     * Meters from the user to the selected post, computed on each reply attempt.
     */
    private Double distance;

    private LatLng myPosition;
    /**
     * Type code written into each new marker's bundle under typeId: "2" to "5" for the four kinds;
     * the own marker uses "1".
     */
    private String markerType;
    /**
     * Index, as a string, of a post within the page list it came from; it is stored in the marker
     * bundle and read back on a tap to set currentPosition.
     */
    private String mPosition;

    /**
     * Map point of the selected post; the popup is anchored here, and the kind and update buttons
     * re-centre on it.
     */
    private LatLng markerPosition;
    /**
     * String and double forms of the selected post's coordinates: the strings go to the reply
     * screen, and the doubles go to calDistance and LatLng.
     */
    private String markerLatitude;
    private String markerLongitude;
    private Double markerLatitudes;
    private Double markerLongitudes;

    /**
     * Page number, as a string, of the most recent next-page request.
     */
    private String searchPage;
    /**
     * Index into C.resourceNames taken from the latest face reply; it is reset to 1 when a face
     * request does not return "10000".
     */
    private Integer faceId = 1;
    /**
     * Page counter per kind: a kind button resets its counter to 1 and the update button
     * increments it. A non-"10000" reply past page 1 resets the counter to 1 and refetches page
     * one, so paging wraps around instead of stopping.
     */
    private Integer requestPages = 1;
    private Integer knowPages = 1;
    private Integer askPages = 1;
    private Integer placePages = 1;
    /**
     * Index of the selected post within the current kind's list; set from a tapped marker, stepped
     * by the next button and reset to 0 by update. A kind switch does not reset it.
     */
    private Integer currentPosition = 0;

    /**
     * True until the first customer reply arrives; that reply creates the centre marker, and later
     * replies only move it.
     */
    private Boolean firstGet = true;
    /**
     * Routes the next face reply. True means the reply belongs to a selected post and continues to
     * the nickname and popup; false means it is the user's own and continues to the customer
     * request. It is cleared as soon as a reply consumes it.
     */
    private Boolean showFace = false;
    /**
     * True only after a post is selected by a marker tap or the next button; reply refuses
     * otherwise. Map taps, own-marker taps, kind switches and updates clear it.
     */
    private Boolean doConfirm = false;
    /**
     * Set by the first kind button press and never cleared in this class; it gates update, next
     * and reply.
     */
    private Boolean iSelected = false;

    /**
     * User's own marker, created by locationCenter and moved by updateCustomer; its bundle typeId
     * is "1".
     */
    private Marker centerMarker;
    /**
     * Latest page of each kind; each show*List replaces the reference with the page it was given,
     * so the indices stored in the marker bundles refer to these lists.
     */
    private ArrayList<Request> requestList = new ArrayList<>();
    private ArrayList<Know> knowList = new ArrayList<>();
    private ArrayList<Ask> askList = new ArrayList<>();
    private ArrayList<Place> placeList = new ArrayList<>();

    /**
     * Markers of each kind; show*List appends the kind's new markers and then points preMarkerList
     * at that list.
     */
    private ArrayList<Marker> requestMarkerList = new ArrayList<>();
    private ArrayList<Marker> knowMarkerList = new ArrayList<>();
    private ArrayList<Marker> askMarkerList = new ArrayList<>();
    private ArrayList<Marker> placeMarkerList = new ArrayList<>();
    /**
     * Alias of the marker list filled last. Because it is the same list object, removing and
     * clearing it before a switch or update also empties that kind's own marker list.
     */
    private ArrayList<Marker> preMarkerList = new ArrayList<>();

    /**
     * Marker icons loaded from drawables once per instance and recycled in onDestroy.
     */
    private BitmapDescriptor mineBD = BitmapDescriptorFactory.fromResource(R.drawable.user);
    private BitmapDescriptor requestBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangkan);
    private BitmapDescriptor knowBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangshi);
    private BitmapDescriptor askBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangwen);
    private BitmapDescriptor placeBD = BitmapDescriptorFactory.fromResource(R.drawable.xiangqu);

    private String TAG = "UiAround";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_around);
        mMapView = (MapView) findViewById(R.id.id_bmapView);
        mBaiduMap = mMapView.getMap();
        logLayout = (LinearLayout) findViewById(R.id.log);
        logText = (TextView) findViewById(R.id.log_text);
        updateText = (TextView) findViewById(R.id.update_text);
        kankanButton = (Button) findViewById(R.id.kan_kan);
        jieshiButton = (Button) findViewById(R.id.jie_shi);
        wentiButton = (Button) findViewById(R.id.wen_ti);
        laizheButton = (Button) findViewById(R.id.lai_zhe);
        updateButton = (Button) findViewById(R.id.geng_xin);
        nextButton = (Button) findViewById(R.id.qie_huan);
        replyButton = (Button) findViewById(R.id.ying_da);
        // All seven buttons share one listener that dispatches on the view id.
        updateButton.setOnClickListener(mOnClickListener);
        replyButton.setOnClickListener(mOnClickListener);
        nextButton.setOnClickListener(mOnClickListener);
        kankanButton.setOnClickListener(mOnClickListener);
        jieshiButton.setOnClickListener(mOnClickListener);
        wentiButton.setOnClickListener(mOnClickListener);
        laizheButton.setOnClickListener(mOnClickListener);

        // The empty-result panel stays hidden until a kind returns no data.
        logLayout.setVisibility(View.GONE);
        // Both listeners are installed before any marker exists; markers added later are told
        // apart by the typeId in their bundle.
        initMapClickEvent();
        initMarkerClickEvent();
        // Initial zoom is 15; selecting a post zooms to 16, and switching kind or updating zooms
        // out to 13.
        MapStatusUpdate msu= MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);
        // Gives the main_tab_3 button this screen's tab background.
        ImageButton imageButton = (ImageButton) findViewById(R.id.main_tab_3);
        imageButton.setBackgroundResource(R.drawable.zhouwei_0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // customer is inherited state. Because this runs on every start, coming back to the screen
        // fetches the user's own face again and, through that reply, the user's location.
        myId = customer.getId();
        HashMap<String, String> faceParams = new HashMap<>();
        faceParams.put("customerId", myId);
        // With showFace false, the face reply leads to the customer request (1056), which places
        // or moves the user's marker.
        doTaskAsync(1071, "/face/faceView", faceParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the five marker icons before destroying the map view; the icons must not be
        // used after this.
        requestBD.recycle();
        knowBD.recycle();
        askBD.recycle();
        placeBD.recycle();
        mineBD.recycle();
        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * 设置更新、切换、回答按钮是否可点击
     * @param able Boolean
     */
    private void setButtonClickable(Boolean able) {
        // Only update, next and reply change; the kind buttons stay clickable, so another kind can
        // always be chosen.
        updateButton.setClickable(able);
        nextButton.setClickable(able);
        replyButton.setClickable(able);
    }

    /**
     * 改变下方按钮的颜色
     * @param model String
     */
    private void changeButtonColor(String model) {
        // All four buttons are reset to white first so that only the chosen kind is black; any
        // model other than "1" to "3" highlights laizheButton.
        kankanButton.setTextColor(getResources().getColor(R.color.white));
        jieshiButton.setTextColor(getResources().getColor(R.color.white));
        wentiButton.setTextColor(getResources().getColor(R.color.white));
        laizheButton.setTextColor(getResources().getColor(R.color.white));
        if (model.equals("1")) {
            kankanButton.setTextColor(getResources().getColor(R.color.black));
        } else if (model.equals("2")) {
            jieshiButton.setTextColor(getResources().getColor(R.color.black));
        } else if (model.equals("3")) {
            wentiButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            laizheButton.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 各种按钮点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Update, reply and next show the around_xuanzhe toast until a kind button has set
            // iSelected; each kind button shows its own toast and then switches kind.
            switch (v.getId()) {
                case R.id.geng_xin :
                    if (iSelected) {
                        updateButtonAction();
                    } else {
                        mToast = getString(R.string.around_xuanzhe);
                        toast(mToast);
                    }
                    break;
                case R.id.ying_da :
                    if (iSelected) {
                        replyButtonAction();
                    } else {
                        mToast = getString(R.string.around_xuanzhe);
                        toast(mToast);
                    }
                    break;
                case R.id.qie_huan:
                    if (iSelected) {
                        nextButtonAction();
                    } else {
                        mToast = getString(R.string.around_xuanzhe);
                        toast(mToast);
                    }
                    break;
                case R.id.kan_kan:
                    mToast = getString(R.string.around_kankans);
                    toast(mToast);
                    requestButtonAction();
                    break;
                case R.id.jie_shi:
                    mToast = getString(R.string.around_jieshis);
                    toast(mToast);
                    knowButtonAction();
                    break;
                case R.id.wen_ti:
                    mToast = getString(R.string.around_wentis);
                    toast(mToast);
                    askButtonAction();
                    break;
                case R.id.lai_zhe:
                    mToast = getString(R.string.around_laizhes);
                    toast(mToast);
                    placeButtonAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 我要回答的点击事件
     */
    private void replyButtonAction() {
        // doConfirm is set only by selecting a post, so a reply with no selection gets the
        // around_queding toast instead.
        if (doConfirm) {
            mBaiduMap.hideInfoWindow();
            // Re-centres on the post at zoom 16 before the distance check, so the map moves even
            // when the reply is refused.
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(markerPosition).zoom(16.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Longitude comes first in calDistance's parameters. Example: with both points on the
            // equator and 0.01 degrees of longitude apart, the result is about 1112 m, which is
            // over 1000, so the reply is refused.
            distance = calDistance(mineLongitude, mineLatitude, markerLongitudes, markerLatitudes);
            // 1000 meters is the reply radius; a distance of exactly 1000 still passes.
            if (distance > 1000) {
                mToast = getString(R.string.around_yuanliao);
                toast(mToast);
            } else {
                String title = getString(R.string.around_biaoti);
                String message;
                // The dialog text joins the poster's nickname from the 1061 reply with the content
                // field of the current kind.
                if (inModel.equals("1")) {
                    message = userName + "：" + requestContent;
                } else if (inModel.equals("2")) {
                    message = userName + "：" + knowContent;
                } else if (inModel.equals("3")) {
                    message = userName + "：" + askContent;
                } else {
                    message = userName + "：" + placeContent;
                }
                AlertDialog.Builder  dialogs = new AlertDialog.Builder(this);
                dialogs.setTitle(title);
                dialogs.setMessage(message);
                // faceId from the latest face reply picks the dialog icon; after a selection's
                // face reply has arrived, that is the poster's face.
                dialogs.setIcon(C.resourceNames[faceId]);
                dialogs.setPositiveButton(getString(R.string.around_yingda),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toReplyAction();
                            }
                        });
                // Cancel has no listener, so it only closes the dialog.
                dialogs.setNegativeButton(getString(R.string.around_quxiao), null);
                dialogs.create().show();
            }
        } else {
            mToast = getString(R.string.around_queding);
            toast(mToast);
        }
    }

    /**
     * 我要回答的跳转
     */
    private void toReplyAction() {
        Bundle params = new Bundle();
        // Bundles the origin tag "3", the kind, the poster, the selected post's id, text and time,
        // and the post's coordinates as strings, then forwards to UiLiaoliao.
        params.putString("fromUi", "3");
        params.putString("inModel", inModel);
        params.putString("userId", userId);
        params.putString("userName", userName);
        if (inModel.equals("1")) {
            params.putString("id", requestId);
            params.putString("content", requestContent);
            params.putString("uptime", requestUptime);
        } else if (inModel.equals("2")) {
            params.putString("id", knowId);
            params.putString("content", knowContent);
            params.putString("uptime", knowUptime);
        } else if (inModel.equals("3")) {
            params.putString("id", askId);
            params.putString("content", askContent);
            params.putString("uptime", askUptime);
        } else {
            params.putString("id", placeId);
            params.putString("content", placeContent);
            params.putString("uptime", placeUptime);
        }
        // These strings come from Double.toString of the marker position after a tap, or straight
        // from the list entry after next.
        params.putString("latitude", markerLatitude);
        params.putString("longitude", markerLongitude);
        forward(UiLiaoliao.class, params);
    }

    /**
     * 切换下一条
     */
    private void nextButtonAction() {
        // Next counts as a selection, so reply works straight after it without a marker tap.
        mBaiduMap.hideInfoWindow();
        doConfirm = true;
        // Steps to the next entry of the current list and wraps to the first once the position
        // reaches or passes the size (it may pass it after a switch to a shorter list). This
        // relies on the list holding at least one entry.
        currentPosition = currentPosition + 1;
        if (inModel.equals("1")) {
            if (currentPosition >= requestList.size()) {
                currentPosition = 0;
            }
            // Each branch copies the entry's fields into the selected-post fields, then requests
            // the poster's face with showFace set.
            requestId = requestList.get(currentPosition).getId();
            requestContent = requestList.get(currentPosition).getContent();
            requestUptime = requestList.get(currentPosition).getUptime();
            userId = requestList.get(currentPosition).getCustomerid();
            // showFace true sends the face reply on to the nickname request and the popup, not to
            // the user's own location.
            showFace = true;
            HashMap<String, String> faceParams = new HashMap<>();
            faceParams.put("customerId", userId);
            doTaskAsync(1071, "/face/faceView", faceParams);
            markerLatitude = requestList.get(currentPosition).getLatitude();
            markerLongitude = requestList.get(currentPosition).getLongitude();
        } else if (inModel.equals("2")) {
            if (currentPosition >= knowList.size()) {
                currentPosition = 0;
            }
            knowId = knowList.get(currentPosition).getId();
            knowContent = knowList.get(currentPosition).getContent();
            knowUptime = knowList.get(currentPosition).getUptime();
            userId = knowList.get(currentPosition).getCustomerid();
            showFace = true;
            HashMap<String, String> faceParams = new HashMap<>();
            faceParams.put("customerId", userId);
            doTaskAsync(1071, "/face/faceView", faceParams);
            markerLatitude = knowList.get(currentPosition).getLatitude();
            markerLongitude = knowList.get(currentPosition).getLongitude();
        } else if (inModel.equals("3")) {
            if (currentPosition >= askList.size()) {
                currentPosition = 0;
            }
            askId = askList.get(currentPosition).getId();
            askContent = askList.get(currentPosition).getContent();
            askUptime = askList.get(currentPosition).getUptime();
            userId = askList.get(currentPosition).getCustomerid();
            showFace = true;
            HashMap<String, String> faceParams = new HashMap<>();
            faceParams.put("customerId", userId);
            doTaskAsync(1071, "/face/faceView", faceParams);
            markerLatitude = askList.get(currentPosition).getLatitude();
            markerLongitude = askList.get(currentPosition).getLongitude();
        } else {
            if (currentPosition >= placeList.size()) {
                currentPosition = 0;
            }
            placeId = placeList.get(currentPosition).getId();
            placeContent = placeList.get(currentPosition).getContent();
            placeUptime = placeList.get(currentPosition).getUptime();
            userId = placeList.get(currentPosition).getCustomerid();
            showFace = true;
            HashMap<String, String> faceParams = new HashMap<>();
            faceParams.put("customerId", userId);
            doTaskAsync(1071, "/face/faceView", faceParams);
            markerLatitude = placeList.get(currentPosition).getLatitude();
            markerLongitude = placeList.get(currentPosition).getLongitude();
        }
        // Coordinates are parsed from strings; a value Double.parseDouble cannot read throws
        // NumberFormatException here.
        markerLatitudes = Double.parseDouble(markerLatitude);
        markerLongitudes = Double.parseDouble(markerLongitude);
        markerPosition = new LatLng(markerLatitudes, markerLongitudes);
        MapStatus.Builder builder = new MapStatus.Builder();
        // The popup that follows the nickname reply is anchored at the markerPosition set just
        // above.
        builder.target(markerPosition).zoom(16.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 更新按钮点击处理
     */
    private void updateButtonAction() {
        // Clears the selection: the popup is hidden, the reply image goes back to m0, doConfirm
        // becomes false and the position returns to 0.
        mBaiduMap.hideInfoWindow();
        replyButton.setBackgroundResource(R.drawable.m0);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zooms out to 13 around the last selected post.
        builder.target(markerPosition).zoom(13.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        currentPosition = 0;
        doConfirm = false;

        // Removes the current kind's markers so that only the next page's markers remain.
        if (preMarkerList != null) {
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        // Hands off to the kind's next-page request, which increments its page counter first.
        if (inModel.equals("1")) {
            updateRequestAction();
        } else if (inModel.equals("2")) {
            updateKnowAction();
        } else if (inModel.equals("3")) {
            updateAskAction();
        } else {
            updatePlaceAction();
        }
        // Also refreshes the user's own location, which moves the centre marker.
        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", myId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    /**
     * 加载下一页观看列表
     */
    private void updateRequestAction() {
        // Example: with page 1 shown, the first update asks for page 2; if that request does not
        // return "10000", onTaskComplete resets the counter to 1 and refetches page one.
        requestPages = requestPages + 1;
        searchPage = Integer.toString(requestPages);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("pageId", searchPage);
        doTaskAsync(1018, "/request/aroundRequests", requestParams);
    }

    /**
     * 加载下一页实事列表
     */
    private void updateKnowAction() {
        // Same paging as updateRequestAction for the know kind; its retry in onTaskComplete also
        // sends lant and lont.
        knowPages = knowPages + 1;
        searchPage = Integer.toString(knowPages);
        HashMap<String, String> knowParams = new HashMap<>();
        knowParams.put("pageId", searchPage);
        doTaskAsync(1032, "/know/aroundKnows", knowParams);
    }

    /**
     * 加载下一页心问列表
     */
    private void updateAskAction() {
        // Same paging as updateRequestAction for the ask kind.
        askPages = askPages + 1;
        searchPage = Integer.toString(askPages);
        HashMap<String, String> askParams = new HashMap<>();
        askParams.put("pageId", searchPage);
        doTaskAsync(1023, "/ask/aroundAsks", askParams);
    }

    /**
     * 加载下一页新来列表
     */
    private void updatePlaceAction() {
        // Same paging as updateRequestAction for the place kind.
        placePages = placePages + 1;
        searchPage = Integer.toString(placePages);
        HashMap<String, String> placeParams = new HashMap<>();
        placeParams.put("pageId", searchPage);
        doTaskAsync(1028, "/place/aroundPlaces", placeParams);
    }

    /**
     * 观看按钮点击事件
     */
    private void requestButtonAction() {
        // Switching kind restarts at page 1 and drops the selection, but the old selected-post
        // fields stay until a new post replaces them.
        inModel = "1";
        requestPages = 1;
        doConfirm = false;
        iSelected = true;

        MapStatus.Builder builder = new MapStatus.Builder();
        // Zooms out to 13 around the last selected post.
        builder.target(markerPosition).zoom(13.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        replyButton.setBackgroundResource(R.drawable.m0);

        // Highlights this kind's button and sets the caption for it.
        changeButtonColor(inModel);
        updateText.setText(R.string.around_xinkan);
        mBaiduMap.hideInfoWindow();

        // Removes the markers of the kind shown before; since preMarkerList aliases that kind's
        // list, that list is emptied as well.
        if (preMarkerList != null) {
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("pageId", "1");
        // Page one is requested with a literal "1", matching the reset counter, so the reply
        // handler treats it as page one and re-enables the buttons.
        doTaskAsync(1018, "/request/aroundRequests", requestParams);

        // The user's own location is refreshed on every kind switch.
        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", myId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    /**
     * 实事按钮点击事件
     */
    private void knowButtonAction() {
        // Same sequence as requestButtonAction, with inModel "2", knowPages and the know endpoint.
        inModel = "2";
        knowPages = 1;
        doConfirm = false;
        iSelected = true;

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(markerPosition).zoom(13.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        replyButton.setBackgroundResource(R.drawable.m0);

        changeButtonColor(inModel);
        updateText.setText(R.string.around_xinjie);
        mBaiduMap.hideInfoWindow();

        if (preMarkerList != null) {
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        HashMap<String, String> knowParams = new HashMap<>();
        knowParams.put("pageId", "1");
        doTaskAsync(1032, "/know/aroundKnows", knowParams);

        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", myId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    /**
     * 心问按钮点击事件
     */
    private void askButtonAction() {
        // Same sequence as requestButtonAction, with inModel "3", askPages and the ask endpoint.
        inModel = "3";
        askPages = 1;
        doConfirm = false;
        iSelected = true;

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(markerPosition).zoom(13.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        replyButton.setBackgroundResource(R.drawable.m0);

        changeButtonColor(inModel);
        updateText.setText(R.string.around_xinwen);
        mBaiduMap.hideInfoWindow();

        if (preMarkerList != null) {
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }
        HashMap<String, String> askParams = new HashMap<>();
        askParams.put("pageId", "1");
        doTaskAsync(1023, "/ask/aroundAsks", askParams);

        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", myId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    /**
     * 新来按钮点击事件
     */
    private void placeButtonAction() {
        // Same sequence as requestButtonAction, with inModel "4", placePages and the place
        // endpoint.
        inModel = "4";
        placePages = 1;
        doConfirm = false;
        iSelected = true;

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(markerPosition).zoom(13.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        replyButton.setBackgroundResource(R.drawable.m0);

        changeButtonColor(inModel);
        updateText.setText(R.string.around_xinlai);
        mBaiduMap.hideInfoWindow();

        if (preMarkerList != null) {
            for (Marker marker : preMarkerList) {
                marker.remove();
            }
            preMarkerList.clear();
        }

        HashMap<String, String> placeParams = new HashMap<>();
        placeParams.put("pageId", "1");
        doTaskAsync(1028, "/place/aroundPlaces", placeParams);

        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", myId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    /**
     * 在地图上增加我要观看标记
     * @param list ArrayList<Request>
     */
    private void showRequestList(ArrayList<Request> list) {
        // Adds one marker per entry at zIndex 5, each with its own bundle; an empty page adds no
        // markers but still replaces requestList.
        for (int i = 0; i < list.size(); i ++) {
            String requestIds = list.get(i).getId();
            String requestUsers = list.get(i).getCustomerid();
            String requestLatitude = list.get(i).getLatitude();
            String requestLongitude = list.get(i).getLongitude();
            String requestContents = list.get(i).getContent();
            String requestUptimes = list.get(i).getUptime();
            // An unreadable coordinate throws NumberFormatException, which the try block in
            // onTaskComplete catches; the entries after it get no marker, and requestList keeps
            // its previous page.
            Double requestLatitudee = Double.parseDouble(requestLatitude);
            Double requestLongitudee = Double.parseDouble(requestLongitude);
            LatLng requestLL = new LatLng(requestLatitudee, requestLongitudee);
            markerType = "2";
            // The index i is stored so a tap can set currentPosition to this entry's place in the
            // list.
            mPosition = Integer.toString(i);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(requestLL)
                    .icon(requestBD)
                    .zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            // The bundle keys are specific to this kind (request*) and must match the keys read in
            // requestMarkerAction.
            bundle.putString("typeId", markerType);
            bundle.putString("requestIds", requestIds);
            bundle.putString("requestUser", requestUsers);
            bundle.putString("requestContent", requestContents);
            bundle.putString("requestPosition", mPosition);
            bundle.putString("requestUptime", requestUptimes);
            marker.setExtraInfo(bundle);
            requestMarkerList.add(marker);
        }
        // Assigned after the loop, so the indices in the bundles refer to this list.
        requestList = list;
        // preMarkerList now aliases requestMarkerList, so the next switch or update removes these
        // markers.
        preMarkerList = requestMarkerList;
    }

    /**
     * 在地图上增加实事标记
     * @param list ArrayList<Know>
     */
    private void showKnowList(ArrayList<Know> list) {
        // Same as showRequestList, with typeId "3" and know* keys that knowMarkerAction reads
        // back.
        for (int i = 0; i < list.size(); i ++) {
            String knowIds = list.get(i).getId();
            String knowUsers = list.get(i).getCustomerid();
            String knowLatitude = list.get(i).getLatitude();
            String knowLongitude = list.get(i).getLongitude();
            String knowContents = list.get(i).getContent();
            String knowUptime = list.get(i).getUptime();
            Double knowLatitudee = Double.parseDouble(knowLatitude);
            Double knowLongitudee = Double.parseDouble(knowLongitude);
            LatLng knowLL = new LatLng(knowLatitudee, knowLongitudee);
            markerType = "3";
            mPosition = Integer.toString(i);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(knowLL)
                    .icon(knowBD)
                    .zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId", markerType);
            bundle.putString("knowIds", knowIds);
            bundle.putString("knowUser", knowUsers);
            bundle.putString("knowContent", knowContents);
            bundle.putString("knowPosition", mPosition);
            bundle.putString("knowUptime", knowUptime);
            marker.setExtraInfo(bundle);
            knowMarkerList.add(marker);
        }
        knowList = list;
        preMarkerList = knowMarkerList;
    }

    /**
     * 在地图上增加心问标记
     * @param list ArrayList<Ask>
     */
    private void showAskList(ArrayList<Ask> list) {
        // Same as showRequestList, with typeId "4" and ask* keys that askMarkerAction reads back.
        for (int i = 0; i < list.size(); i ++) {
            String askIds = list.get(i).getId();
            String askUsers = list.get(i).getCustomerid();
            String askLatitude = list.get(i).getLatitude();
            String askLongitude = list.get(i).getLongitude();
            String askContents = list.get(i).getContent();
            String askUptime = list.get(i).getUptime();
            Double askLatitudee = Double.parseDouble(askLatitude);
            Double askLongitudee = Double.parseDouble(askLongitude);
            LatLng askLL = new LatLng(askLatitudee, askLongitudee);
            markerType = "4";
            mPosition = Integer.toString(i);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(askLL)
                    .icon(askBD)
                    .zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId", markerType);
            bundle.putString("askIds", askIds);
            bundle.putString("askUser", askUsers);
            bundle.putString("askContent", askContents);
            bundle.putString("askPosition", mPosition);
            bundle.putString("askUptime", askUptime);
            marker.setExtraInfo(bundle);
            askMarkerList.add(marker);
        }
        askList = list;
        preMarkerList = askMarkerList;
    }

    /**
     * 在地图上增加新来标记
     * @param list ArrayList
     */
    private void showPlaceList(ArrayList<Place> list) {
        // Same as showRequestList, with typeId "5" and place* keys that placeMarkerAction reads
        // back.
        for (int i = 0; i < list.size(); i ++) {
            String placeIds = list.get(i).getId();
            String placeUsers = list.get(i).getCustomerid();
            String placeLatitude = list.get(i).getLatitude();
            String placeLongitude = list.get(i).getLongitude();
            String placeContents = list.get(i).getContent();
            String placeUptime = list.get(i).getUptime();
            Double placeLatitudee = Double.parseDouble(placeLatitude);
            Double placeLongitudee = Double.parseDouble(placeLongitude);
            LatLng placeLL = new LatLng(placeLatitudee, placeLongitudee);
            markerType = "5";
            mPosition = Integer.toString(i);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(placeLL)
                    .icon(placeBD)
                    .zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId", markerType);
            bundle.putString("placeIds", placeIds);
            bundle.putString("placeUser", placeUsers);
            bundle.putString("placeContent", placeContents);
            bundle.putString("placePosition", mPosition);
            bundle.putString("placeUptime", placeUptime);
            marker.setExtraInfo(bundle);
            placeMarkerList.add(marker);
        }
        placeList = list;
        preMarkerList = placeMarkerList;
    }

    /**
     * 地图点击事件
     */
    private void initMapClickEvent() {

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                // Tapping the map cancels the selection, so reply is refused until a post is
                // chosen again, and pans the map to the tapped point.
                doConfirm = false;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                mBaiduMap.animateMapStatus(u);
            }
        });

    }

    /**
     * 标记点击事件
     */
    private void initMarkerClickEvent() {

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker this class adds carries a typeId bundle: "1" for the user, and "2"
                // to "5" for request, know, ask and place.
                String markerTypes = marker.getExtraInfo().getString("typeId");
                Integer markerId = Integer.parseInt(markerTypes);
                LatLng ll = marker.getPosition();
                // Pans to the tapped marker before dispatching on its type.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                switch (markerId) {
                    case 1:
                        myMarkAction();
                        break;
                    case 2:
                        requestMarkerAction(marker);
                        break;
                    case 3:
                        knowMarkerAction(marker);
                        break;
                    case 4:
                        askMarkerAction(marker);
                        break;
                    case 5:
                        placeMarkerAction(marker);
                        break;
                    default:
                        break;
                }
                // Returns true for every marker, including unknown types.
                return true;
            }
        });
    }

    /**
     * 新来标记处理
     * @param clickMarker Marker
     */
    private void placeMarkerAction(Marker clickMarker) {
        // Marks a place post as selected: showFace sends the face reply on to the popup, and
        // doConfirm enables reply.
        showFace = true;
        doConfirm = true;
        // The double coordinates come from the marker itself, and the string forms are rebuilt
        // from them for the reply screen.
        markerPosition = clickMarker.getPosition();
        markerLatitudes = clickMarker.getPosition().latitude;
        markerLongitudes = clickMarker.getPosition().longitude;
        markerLatitude = Double.toString(markerLatitudes);
        markerLongitude = Double.toString(markerLongitudes);
        userId = clickMarker.getExtraInfo().getString("placeUser");
        placeId = clickMarker.getExtraInfo().getString("placeIds");
        placeContent = clickMarker.getExtraInfo().getString("placeContent");
        placeUptime = clickMarker.getExtraInfo().getString("placeUptime");
        mPosition = clickMarker.getExtraInfo().getString("placePosition");
        // currentPosition takes the marker's stored index, so next continues from the following
        // entry.
        currentPosition = Integer.parseInt(mPosition);
        HashMap<String, String> faceParams = new HashMap<>();
        faceParams.put("customerId", userId);
        // Starts the chain of face (1071), then nickname (1061), then popup.
        doTaskAsync(1071, "/face/faceView", faceParams);
    }

    /**
     * 心问标记处理
     * @param clickMarker Marker
     */
    private void askMarkerAction(Marker clickMarker) {
        // Same as placeMarkerAction, with the ask* keys written by showAskList.
        showFace = true;
        doConfirm = true;
        markerPosition = clickMarker.getPosition();
        markerLatitudes = clickMarker.getPosition().latitude;
        markerLongitudes = clickMarker.getPosition().longitude;
        markerLatitude = Double.toString(markerLatitudes);
        markerLongitude = Double.toString(markerLongitudes);
        userId = clickMarker.getExtraInfo().getString("askUser");
        askId = clickMarker.getExtraInfo().getString("askIds");
        askContent = clickMarker.getExtraInfo().getString("askContent");
        askUptime = clickMarker.getExtraInfo().getString("askUptime");
        mPosition = clickMarker.getExtraInfo().getString("askPosition");
        currentPosition = Integer.parseInt(mPosition);
        HashMap<String, String> faceParams = new HashMap<>();
        faceParams.put("customerId", userId);
        doTaskAsync(1071, "/face/faceView", faceParams);
    }

    /**
     * 实事标记处理
     * @param clickMarker Marker
     */
    private void knowMarkerAction(Marker clickMarker) {
        // Same as placeMarkerAction, with the know* keys written by showKnowList.
        showFace = true;
        doConfirm = true;
        markerPosition = clickMarker.getPosition();
        markerLatitudes = clickMarker.getPosition().latitude;
        markerLongitudes = clickMarker.getPosition().longitude;
        markerLatitude = Double.toString(markerLatitudes);
        markerLongitude = Double.toString(markerLongitudes);
        userId = clickMarker.getExtraInfo().getString("knowUser");
        knowId = clickMarker.getExtraInfo().getString("knowIds");
        knowContent = clickMarker.getExtraInfo().getString("knowContent");
        knowUptime = clickMarker.getExtraInfo().getString("knowUptime");
        mPosition = clickMarker.getExtraInfo().getString("knowPosition");
        currentPosition = Integer.parseInt(mPosition);
        HashMap<String, String> faceParams = new HashMap<>();
        faceParams.put("customerId", userId);
        doTaskAsync(1071, "/face/faceView", faceParams);
    }

    /**
     * 我要观看标记处理
     * @param clickMarker Marker
     */
    private void requestMarkerAction(Marker clickMarker) {
        // Same as placeMarkerAction, with the request* keys written by showRequestList.
        showFace = true;
        doConfirm = true;
        markerPosition = clickMarker.getPosition();
        markerLatitudes = clickMarker.getPosition().latitude;
        markerLongitudes = clickMarker.getPosition().longitude;
        markerLatitude = Double.toString(markerLatitudes);
        markerLongitude = Double.toString(markerLongitudes);
        userId = clickMarker.getExtraInfo().getString("requestUser");
        requestId = clickMarker.getExtraInfo().getString("requestIds");
        requestContent = clickMarker.getExtraInfo().getString("requestContent");
        requestUptime = clickMarker.getExtraInfo().getString("requestUptime");
        mPosition = clickMarker.getExtraInfo().getString("requestPosition");
        currentPosition = Integer.parseInt(mPosition);
        HashMap<String, String> faceParams = new HashMap<>();
        faceParams.put("customerId", userId);
        doTaskAsync(1071, "/face/faceView", faceParams);
    }

    /**
     * 自己标记处理
     */
    private void myMarkAction() {
        // Tapping one's own marker cancels any selection and only shows a toast.
        doConfirm = false;
        mToast = getString(R.string.around_yourself);
        toast(mToast);
    }

    /**
     * 显示数据空白布局
     * @param show Boolean
     */
    private void showLogLayout(Boolean show) {
        // Shown only when page one of the current kind does not return "10000"; the text is chosen
        // by inModel.
        if (show) {
            logLayout.setVisibility(View.VISIBLE);
            if (inModel.equals("1")) {
                logText.setText(R.string.around_meikans);
            } else if (inModel.equals("2")) {
                logText.setText(R.string.around_meishi);
            } else if (inModel.equals("3")) {
                logText.setText(R.string.around_meiwen);
            } else {
                logText.setText(R.string.around_meilai);
            }
        } else {
            logLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 对自己进行定位
     * @param myData Customer
     */
    private void locationCenter(Customer myData) {
        myLatitude = myData.getLatitude();
        myLongitude = myData.getLongitude();
        // A null value, the string "4.9E-324" or "0.0" in either coordinate counts as no location:
        // the user gets a toast, is sent to UiQuanxian, and no marker is created.
        if (myLatitude == null || myLongitude == null ||
                myLatitude.equals("4.9E-324") || myLongitude.equals("4.9E-324") ||
                myLatitude.equals("0.0") || myLongitude.equals("0.0")) {
            mToast = getString(R.string.around_shoudong);
            toast(mToast);
            forward(UiQuanxian.class);
        } else {
            // Otherwise parses both strings, adds the user's marker with typeId "1" and pans to
            // it.
            mineLatitude = Double.parseDouble(myLatitude);
            mineLongitude = Double.parseDouble(myLongitude);
            myPosition = new LatLng(mineLatitude, mineLongitude);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(myPosition)
                    .icon(mineBD)
                    .zIndex(5);
            // The returned marker is kept so that updateCustomer can move it instead of adding
            // another.
            centerMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putString("typeId", "1");
            centerMarker.setExtraInfo(bundle);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myPosition);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 更新自己的位置
     * @param myData Customer
     */
    private void updateCustomer(Customer myData) {
        myLatitude = myData.getLatitude();
        myLongitude = myData.getLongitude();
        // Same validity test as locationCenter.
        if (myLatitude == null || myLongitude == null ||
                myLatitude.equals("4.9E-324") || myLongitude.equals("4.9E-324") ||
                myLatitude.equals("0.0") || myLongitude.equals("0.0")) {
            mToast = getString(R.string.around_shoudong);
            toast(mToast);
            forward(UiQuanxian.class);
        } else {
            mineLatitude = Double.parseDouble(myLatitude);
            mineLongitude = Double.parseDouble(myLongitude);
            myPosition = new LatLng(mineLatitude, mineLongitude);
            // Moves the existing centre marker, so locationCenter must have created it first.
            centerMarker.setPosition(myPosition);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myPosition);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 查看观看内容
     */
    private void showRequestPopup() {
        // Falls back to around_yichang when the post text or the nickname is null.
        showContent = getString(R.string.around_yichang);
        if (!(requestContent == null) && !(userName == null)) {
            showContent = userName + "：" + requestContent;
        }
        // Renders a TextView into a bitmap; the padding and the maximum width are given in pixels.
        TextView location = new TextView(UiAround.this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setMaxWidth(400);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.black));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        // Anchored at markerPosition with a y offset of -40; tapping the popup hides it.
        mInfoWindow = new InfoWindow(btv, markerPosition,
                -40, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();

            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 查看实事内容
     */
    private void showKnowPopup() {
        // Same layout as showRequestPopup, for the know text.
        showContent = getString(R.string.around_yichang);
        if (!(knowContent == null) && !(userName == null)) {
            showContent = userName + "：" + knowContent;
        }
        TextView location = new TextView(UiAround.this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setMaxWidth(400);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.black));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        mInfoWindow = new InfoWindow(btv, markerPosition,
                -40, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();

            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 查看心问内容
     */
    private void showAskPopup() {
        // Same layout as showRequestPopup, for the ask text.
        showContent = getString(R.string.around_yichang);
        if (!(askContent == null) && !(userName == null)) {
            showContent = userName + "：" + askContent;
        }
        TextView location = new TextView(UiAround.this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setMaxWidth(400);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.black));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        mInfoWindow = new InfoWindow(btv, markerPosition,
                -40, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();

            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
    }
    
    /**
     * 查看新来内容
     */
    private void showPlacePopup() {
        // Same layout as showRequestPopup, for the place text.
        showContent = getString(R.string.around_yichang);
        if (!(placeContent == null) && !(userName == null)) {
            showContent = userName + "：" + placeContent;
        }
        TextView location = new TextView(UiAround.this);
        location.setBackgroundResource(R.drawable.popup);
        location.setPadding(30, 20, 30, 40);
        location.setMaxWidth(400);
        location.setText(showContent);
        location.setTextColor(getResources().getColor(R.color.black));
        BitmapDescriptor btv = BitmapDescriptorFactory.fromView(location);
        mInfoWindow = new InfoWindow(btv, markerPosition,
                -40, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();

            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 计算两点间的距离（米）
     * @param lngA Double
     * @param latA Double
     * @param lngB Double
     * @param latB Double
     * @return distance
     */
    public static double calDistance(double lngA, double latA, double lngB, double latB) {
        // Spherical law of cosines: the central angle is acos(sin latA·sin latB + cos latA·cos
        // latB·cos(lngB−lngA)), with degrees turned into radians by π/180, times a radius of
        // 6.371004E06 meters. Identical points give acos(1) = 0. Example: latA 0, latB 0.01, same
        // longitude gives 1.745E-4 rad, about 1112 m.
        double AB = 6.371004E06 * Math.acos(Math.sin(Math.PI * latA / 180.0)
                * Math.sin(Math.PI * latB / 180.0) + Math.cos(Math.PI * latA / 180.0)
                * Math.cos(Math.PI * latB / 180.0)
                * Math.cos(Math.PI * lngB / 180.0 - Math.PI * lngA / 180.0));
        return AB;
    }


    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        // Dispatches each async reply by the task id given to doTaskAsync; results are read only
        // when the code is "10000".
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1018:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Request> list = (ArrayList<Request>) message.getResultList("Request");
                        // Only a page-one reply re-enables the buttons and hides the empty panel;
                        // later pages just add markers.
                        if (requestPages == 1) {
                            setButtonClickable(true);
                            showLogLayout(false);
                        }
                        showRequestList(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-"10000" reply past page one wraps paging back to page one and
                    // refetches it; on page one it disables update, next and reply and shows the
                    // empty panel.
                    if (requestPages > 1) {
                        requestPages = 1;
                        HashMap<String, String> requestParams = new HashMap<>();
                        requestParams.put("pageId", "1");
                        doTaskAsync(1018, "/request/aroundRequests", requestParams);
                    } else {
                        setButtonClickable(false);
                        showLogLayout(true);
                    }
                }
                break;
            case 1056:
                // The first customer reply creates the centre marker, and later ones move it.
                if (message.getCode().equals("10000")) {
                    try {
                        Customer myData = (Customer) message.getResult("Customer");
                        if (firstGet) {
                            firstGet = false;
                            locationCenter(myData);
                        } else {
                            updateCustomer(myData);
                        }
                    } catch (Exception e) {
                        // A failure while reading the customer is only logged, and the marker
                        // stays where it was.
                        Log.d(TAG, "异常信息：" + e.toString());
                    }
                }
                break;
            case 1071:
                if (message.getCode().equals("10000")) {
                    try {
                        Face faceData = (Face) message.getResult("Face");
                        // faceid arrives as a string and becomes the index into C.resourceNames
                        // used for the reply button image and the dialog icon.
                        faceId = Integer.parseInt(faceData.getFaceid());
                        // showFace true means this is the selected poster's face: show it on the
                        // reply button and fetch the nickname. False means it is the user's own
                        // face: continue to the customer request.
                        if (showFace) {
                            showFace = false;
                            replyButton.setBackgroundResource(C.resourceNames[faceId]);
                            HashMap<String, String> userParams = new HashMap<>();
                            userParams.put("customerId", userId);
                            doTaskAsync(1061, "/customer/showRequester", userParams);
                        } else {
                            HashMap<String, String> cvParams = new HashMap<>();
                            cvParams.put("customerId", myId);
                            doTaskAsync(1056, "/customer/customerView", cvParams);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    // On failure faceId falls back to 1 and the same routing follows, but the
                    // reply button image is left as it was.
                    faceId = 1;
                    if (showFace) {
                        showFace = false;
                        HashMap<String, String> userParams = new HashMap<>();
                        userParams.put("customerId", userId);
                        doTaskAsync(1061, "/customer/showRequester", userParams);
                    } else {
                        HashMap<String, String> cvParams = new HashMap<>();
                        cvParams.put("customerId", myId);
                        doTaskAsync(1056, "/customer/customerView", cvParams);
                    }
                }
                break;
            case 1032:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Know> list = (ArrayList<Know>) message.getResultList("Know");
                        if (knowPages == 1) {
                            setButtonClickable(true);
                            showLogLayout(false);
                        }
                        showKnowList(list);
                    } catch (Exception e) {
                        Log.d(TAG, "异常信息：" + e.toString());
                    }
                } else {
                    // Same wrap-around rule as the request case.
                    if (knowPages > 1) {
                        knowPages = 1;
                        HashMap<String, String> knowParams = new HashMap<>();
                        // This retry sends the user's coordinates as lant and lont in addition to
                        // the page id.
                        knowParams.put("lant", myLatitude);
                        knowParams.put("lont", myLongitude);
                        knowParams.put("pageId", "1");
                        doTaskAsync(1032, "/know/aroundKnows", knowParams);
                    } else {
                        setButtonClickable(false);
                        showLogLayout(true);
                    }
                }
                break;
            case 1023:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Ask> list = (ArrayList<Ask>) message.getResultList("Ask");
                        if (askPages == 1) {
                            setButtonClickable(true);
                            showLogLayout(false);
                        }
                        showAskList(list);
                    } catch (Exception e) {
                        Log.d(TAG, "异常信息：" + e.toString());
                    }
                } else {
                    if (askPages > 1) {
                        askPages = 1;
                        HashMap<String, String> askParams = new HashMap<>();
                        askParams.put("lant", myLatitude);
                        askParams.put("lont", myLongitude);
                        askParams.put("pageId", "1");
                        doTaskAsync(1023, "/ask/aroundAsks", askParams);
                    } else {
                        setButtonClickable(false);
                        showLogLayout(true);
                    }
                }
                break;
            case 1028:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Place> list = (ArrayList<Place>) message.getResultList("Place");
                        if (placePages == 1) {
                            setButtonClickable(true);
                            showLogLayout(false);
                        }
                        showPlaceList(list);
                    } catch (Exception e) {
                        Log.d(TAG, "异常信息：" + e.toString());
                    }
                } else {
                    if (placePages > 1) {
                        placePages = 1;
                        HashMap<String, String> placeParams = new HashMap<>();
                        placeParams.put("lant", myLatitude);
                        placeParams.put("lont", myLongitude);
                        placeParams.put("pageId", "1");
                        doTaskAsync(1028, "/place/aroundPlaces", placeParams);
                    } else {
                        setButtonClickable(false);
                        showLogLayout(true);
                    }
                }
                break;
            case 1061:
                // The nickname is the last step of the selection chain, and this is the only place
                // the popups are shown, so no popup appears when this request does not return
                // "10000".
                if (message.getCode().equals("10000")) {
                    try {
                        Customer userData = (Customer) message.getResult("Customer");
                        userName = userData.getNickname();
                        if (inModel.equals("1")) {
                            showRequestPopup();
                        } else if (inModel.equals("2")){
                            showKnowPopup();
                        } else if (inModel.equals("3")) {
                            showAskPopup();
                        } else {
                            showPlacePopup();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "异常信息：" + e.toString());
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
        // On the first back press (repeat count 0) it opens UiVideos and still passes the key to
        // the superclass, so the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            forward(UiVideos.class);
        }
        return super.onKeyDown(keyCode, event);
    }

}
