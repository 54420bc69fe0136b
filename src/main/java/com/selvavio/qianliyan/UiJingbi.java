/*
 * Shows two paged lists of coin records from the server, picked by the reward and steal tabs, and
 * lets the user tap a row to open an action panel for that row's customer. Each request goes out
 * through doTaskAsync with a numeric task id, and onTaskComplete switches on that id to fill the
 * list, the face button, the balance text and which panel buttons can be clicked. Click handlers
 * and replies share fields such as pageId, iReward, iShow, position, userId and userName, so a
 * reply acts on whatever tab and user are current when it arrives. A row tap chains requests: a
 * friend check, then on the steal tab a frozen-exist check, while the customer view reply fills
 * the counters the frozen button reads.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.list.CoinList;
import com.selvavio.model.Coins;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * customer, doTaskAsync, forward, toast and getContext are not declared here and come from the
 * superclass chain; every reply to doTaskAsync lands in onTaskComplete.
 */
public class UiJingbi extends BaseUiAuth {

    /**
     * yueText shows the viewer's coin balance from the 1056 reply; interactLayout is the action
     * panel that row taps open and close.
     */
    private TextView yueText;
    private LinearLayout interactLayout;

    private ListView mListView;
    /**
     * faceView is a Button used only as an image, its background set from the tapped user's face
     * reply.
     */
    private Button rewardButton, stealButton, faceView, nextButton;
    /**
     * recordButton and gameButton start hidden, and only changeButtonVisible shows one, after page
     * 1 of a list comes back without code 10000.
     */
    private Button recordButton, gameButton, personButton, frozenButton, friendButton, newButton;

    /**
     * coinsList backs the adapter built by coinsListShow and gathers rows across pages; initList
     * is the snapshot taken in onPause.
     */
    private ArrayList<Coins> coinsList = new ArrayList<>();
    private ArrayList<Coins> initList = new ArrayList<>();
    private CoinList coinsListAdapter;

    /**
     * Last page requested: set to 1 by onStart and the tab actions, raised by one on each
     * next-page tap.
     */
    private Integer pageId = 1;
    /**
     * Index of the row last selected, compared on each tap to choose between toggling and
     * switching; the tab actions reset it to 0, onStart does not.
     */
    private Integer position = 0;
    private Integer prePosition = 0;
    private Integer faceId = 0;
    /**
     * Both stay null until a customer view reply with code 10000 parses them.
     */
    private Integer frozenLevel, frozen;

    /**
     * iShow mirrors the panel's visibility, iReward tells which tab is shown, and iUpdate makes
     * the next successful customer view reply toast once.
     */
    private Boolean iShow = false;
    private Boolean iReward = true;
    private Boolean iUpdate = false;

    /**
     * userId and userName belong to the last tapped row and are read by the person, friend and
     * frozen actions.
     */
    private String mToast, customerId, userId, userName, searchPage;

    private String TAG = "UiJingbi";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_jingbi);

        yueText = (TextView) findViewById(R.id.yue);
        interactLayout = (LinearLayout) findViewById(R.id.interact);

        mListView = (ListView) findViewById(R.id.list_view);
        rewardButton = (Button) findViewById(R.id.reward);
        stealButton = (Button) findViewById(R.id.steal);
        faceView = (Button) findViewById(R.id.lian_pu);
        nextButton = (Button) findViewById(R.id.xia_ye);

        recordButton = (Button) findViewById(R.id.pai_she);
        gameButton = (Button) findViewById(R.id.you_xi);
        personButton = (Button) findViewById(R.id.kong_jian);
        frozenButton = (Button) findViewById(R.id.bing_dong);
        friendButton = (Button) findViewById(R.id.hao_you);
        newButton = (Button) findViewById(R.id.shua_xin);

        rewardButton.setOnClickListener(mOnClickListener);
        stealButton.setOnClickListener(mOnClickListener);
        nextButton.setOnClickListener(mOnClickListener);

        recordButton.setOnClickListener(mOnClickListener);
        gameButton.setOnClickListener(mOnClickListener);
        personButton.setOnClickListener(mOnClickListener);
        frozenButton.setOnClickListener(mOnClickListener);
        friendButton.setOnClickListener(mOnClickListener);
        newButton.setOnClickListener(mOnClickListener);

        // The panel and the record and game buttons start hidden; the list replies and row taps
        // decide when they appear.
        gameButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        interactLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read again on every start, so each customer view request asks about the logged-in
        // customer, not the tapped user.
        customerId = customer.getId();

        // Every start shows the reward list from page 1, as the reward tab does, with the panel
        // closed. Grey marks the list tab currently shown.
        pageId = 1;
        iReward = true;
        interactLayout.setVisibility(View.GONE);
        iShow = false;
        rewardButton.setTextColor(getResources().getColor(R.color.gray));
        stealButton.setTextColor(getResources().getColor(R.color.black));

        // Both requests are in flight together and their replies may come in either order;
        // separate cases handle each.
        HashMap<String, String> rewardParams = new HashMap<>();
        rewardParams.put("pageId", "1");
        doTaskAsync(1089, "/coins/shangList", rewardParams);

        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", customerId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a copy of the rows shown, so the clear in onResume does not empty it.
        initList = new ArrayList<Coins>(coinsList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart runs before onResume, so the page 1 reply from onStart usually arrives after
        // this restore and replaces these rows.
        if (coinsList != null) {
            coinsList.clear();
            // The saved rows go back into the live list, so paging and taps go on from them.
            coinsList.addAll(initList);
        }
        // Each call builds a fresh adapter; the second leaves the adapter and tap listener bound
        // to initList until coinsListShow binds coinsList again.
        updateCoinsList(coinsList);
        updateCoinsList(initList);
    }

    /**
     * One listener serves every registered button; an id without a case does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reward:
                    rewardButtonAction();
                    break;
                case R.id.steal:
                    stealButtonAction();
                    break;
                case R.id.xia_ye:
                    nextButtonAction();
                    break;
                case R.id.pai_she:
                    recordButtonAction();
                    break;
                case R.id.you_xi:
                    gameButtonAction();
                    break;
                case R.id.kong_jian:
                    personButtonAction();
                    break;
                case R.id.bing_dong:
                    frozenButtonAction();
                    break;
                case R.id.hao_you:
                    friendButtonAction();
                    break;
                case R.id.shua_xin:
                    newButtonAction();
                    break;
            }
        }
    };

    private void rewardButtonAction() { // 赏金榜
        // Rows are cleared here so the page 1 reply starts from an empty list, since coinsListShow
        // only appends.
        if (coinsList != null) {
            coinsList.clear();
        }
        pageId = 1;
        // Resets the selection so the next tap is compared against row 0, and closes the panel
        // because the rows are about to change.
        position = 0;
        iReward = true;
        rewardButton.setTextColor(getResources().getColor(R.color.gray));
        stealButton.setTextColor(getResources().getColor(R.color.black));
        interactLayout.setVisibility(View.GONE);
        iShow = false;
        // These stay hidden until an empty page 1 reply shows one of them.
        gameButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);

        HashMap<String, String> rewardParams = new HashMap<>();
        rewardParams.put("pageId", "1");
        doTaskAsync(1089, "/coins/shangList", rewardParams);
    }

    private void stealButtonAction() { // 偷金榜
        // Mirrors rewardButtonAction with the tab colours swapped, iReward false and task 1088;
        // the 1088 reply does not clear rows itself, so this clear is what empties the list.
        if (coinsList != null) {
            coinsList.clear();
        }
        pageId = 1;
        position = 0;
        iReward = false;
        rewardButton.setTextColor(getResources().getColor(R.color.black));
        stealButton.setTextColor(getResources().getColor(R.color.gray));
        interactLayout.setVisibility(View.GONE);
        iShow = false;
        gameButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);

        HashMap<String, String> stealParams = new HashMap<>();
        stealParams.put("pageId", "1");
        doTaskAsync(1088, "/coins/touList", stealParams);
    }

    private void newButtonAction() { // 刷新
        // Only this flag makes the 1056 reply toast; the same request sent from onStart, a
        // steal-tab tap or a freeze does not. If this reply fails, the flag stays set and the next
        // successful 1056 reply toasts instead.
        iUpdate = true;
        HashMap<String, String> cvParams = new HashMap<>();
        cvParams.put("customerId", customerId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    private void gameButtonAction() { // 游戏
        // Toasts first, then opens UiSearch.
        mToast = getString(R.string.jinbi_youxi);
        toast(mToast);
        forward(UiSearch.class);
    }

    private void personButtonAction() { // 空间
        // Passes the last tapped row's user, so the panel must have been opened by a tap before
        // this button can be reached.
        Bundle params = new Bundle();
        params.putString("fromUi", "15");
        params.putString("userId", userId);
        params.putString("userName", userName);
        forward(UiPerson.class, params);
    }

    private void frozenButtonAction() { // 冰冻
        // Both counters are null until a successful customer view reply sets them, and until then
        // the tap does nothing. A viewer with a positive frozen count is sent to the dialog, and a
        // freeze request is sent only when frozenLevel is positive.
        if (frozen == null || frozenLevel == null) {
            return;
        }
        if (frozen > 0) {
            frozenAlertDialog();
        } else if (frozenLevel > 0) {
            HashMap<String, String> urlParams = new HashMap<>();
            // Here customerId carries the tapped user's id, while the 1056 requests send the
            // viewer's own customerId.
            urlParams.put("customerId", userId);
            doTaskAsync(1081, "/frozen/bingDong", urlParams);
        } else {
            mToast = getString(R.string.search_buzu);
            toast(mToast);
        }
    }

    private void frozenAlertDialog() {
        // frozen is non-null here: both callers run only after frozenButtonAction's null guard,
        // and later replies only ever assign parsed ints.
        String message = "你已经被冰冻" + frozen + "重，无法冰冻TA！";
        new AlertDialog.Builder(this).setTitle(R.string.jinbi_biaoti).setMessage(message)
                .setPositiveButton(R.string.jinbi_jiedong, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forward(UiBingdong.class);
                    }
                }).setNegativeButton(R.string.jinbi_fangqi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void friendButtonAction() { // 好友申请
        // A multi-line field of up to 25 lines, read only when the send button is pressed.
        final EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.TOP);
        edit.setSingleLine(false);
        edit.setHorizontallyScrolling(false);
        edit.setMaxWidth(300);
        edit.setMaxLines(25);

        String applyTitle = "添加" + userName + "成为好友？";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(applyTitle);
        builder.setIcon(R.drawable.request);
        builder.setView(edit);
        builder.setPositiveButton(getString(R.string.jinbi_send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Text is read inside the click so it holds what was typed at press time.
                String applyContent = edit.getText().toString();
                // Non-empty text shorter than 140 is sent; longer text gets the too-long toast;
                // empty text falls to the last branch and asks for input.
                if (getLength(applyContent) > 0 && getLength(applyContent) < 140) {
                    HashMap<String, String> aParams = new HashMap<String, String>();
                    // The request goes to the user of the last tapped row, whatever row is visible
                    // when send is pressed.
                    aParams.put("toId", userId);
                    aParams.put("content", applyContent);
                    doTaskAsync(1094, "/apply/applyCreate", aParams);
                } else if (getLength(applyContent) > 140) {
                    mToast = getString(R.string.jinbi_duoliao);
                    toast(mToast);
                } else {
                    mToast = getString(R.string.jinbi_shuru);
                    toast(mToast);
                }
            }
        });
        // A null listener makes cancel just close the dialog.
        builder.setNegativeButton(getString(R.string.jinbi_cancel), null);
        builder.create().show();
    }

    private void recordButtonAction() { // 拍摄
        mToast = getString(R.string.jinbi_youzhi);
        toast(mToast);
        Bundle params = new Bundle();
        params.putString("fromUi", "0");
        // Three routes by API level: above KITKAT_WATCH and at least M goes to RecordPermission,
        // for example API 23; above KITKAT_WATCH but below M goes to UiRecordd, for example API
        // 22; KITKAT_WATCH and lower goes to UiRecord.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                forward(RecordPermission.class, params);
            } else {
                forward(UiRecordd.class, params);
            }
        } else {
            forward(UiRecord.class, params);
        }
    }

    private void nextButtonAction() { // 下页
        // Raised before the request, so from page 1 the request asks for "2"; pageId is not
        // lowered again if that page comes back empty.
        pageId++;
        searchPage = Integer.toString(pageId);
        // The endpoint follows the tab shown; the rows are not cleared, so the reply appends to
        // the current list.
        if (iReward) {
            HashMap<String, String> rewardParams = new HashMap<>();
            rewardParams.put("pageId", searchPage);
            doTaskAsync(1089, "/coins/shangList", rewardParams);
        } else {
            HashMap<String, String> stealParams = new HashMap<>();
            stealParams.put("pageId", searchPage);
            doTaskAsync(1088, "/coins/touList", stealParams);
        }
    }

    private void coinsListShow(ArrayList<Coins> list) {
        // Skips any row coinsList already holds as judged by List.contains, so a repeated reply
        // adds nothing twice.
        for (int i = 0; i < list.size(); i++) {
            Coins addCoins = list.get(i);
            if (!coinsList.contains(addCoins)) {
                coinsList.add(addCoins);
            }
        }
        // The adapter is rebuilt on every call rather than updated in place.
        coinsListAdapter = new CoinList(this, coinsList);
        mListView.setAdapter(coinsListAdapter);
        // With more than 10 rows the list scrolls to the last one, so newly added rows come into
        // view; with 20 rows it scrolls to index 19.
        if (coinsList.size() > 10) {
            coinsListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(coinsList.size() - 1);
        }

        // The listener reads coinsList at tap time, so pos indexes the live rows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                userId = coinsList.get(pos).getCustomerid();
                // Tapping the selected row again toggles the action panel. Tapping another row
                // opens the panel if it is closed, keeps it open and checks the new user again.
                // position starts at 0, so the first tap on row 0 counts as a tap on the selected
                // row.
                if (position == pos) { // 当前选中
                    if (iShow) { // 交互显示
                        iShow = false;
                        interactLayout.setVisibility(View.GONE);
                    } else { // 交互不显示
                        iShow = true;
                        interactLayout.setVisibility(View.VISIBLE);
                        changeButtonShow(iReward);
                    }
                } else {
                    if (!iShow) { // 交互不显示
                        iShow = true;
                        interactLayout.setVisibility(View.VISIBLE);
                    }
                    changeButtonShow(iReward);
                    position = pos;
                }
                // Every tap, toggling or not, records the tapped user (first, so the checks above
                // ask about this user) and fetches that user's face.
                userName = coinsList.get(pos).getNickname();
                HashMap<String, String> faceParams = new HashMap<>();
                faceParams.put("customerId", userId);
                doTaskAsync(1071, "/face/faceView", faceParams);
            }
        });
    }

    private void updateCoinsList(final ArrayList<Coins> list) {
        // Unlike coinsListShow this binds the given list as is, without merging it into coinsList.
        coinsListAdapter = new CoinList(this, list);
        mListView.setAdapter(coinsListAdapter);
        if (list.size() > 10) {
            coinsListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(list.size() - 1);
        }

        // The listener captures list, so taps index that list even after coinsList changes; the
        // branches match coinsListShow's listener.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                userId = list.get(pos).getCustomerid();
                if (position == pos) { // 当前选中
                    if (iShow) { // 交互显示
                        iShow = false;
                        interactLayout.setVisibility(View.GONE);
                    } else { // 交互不显示
                        iShow = true;
                        interactLayout.setVisibility(View.VISIBLE);
                        changeButtonShow(iReward);
                    }
                } else {
                    if (!iShow) { // 交互不显示
                        iShow = true;
                        interactLayout.setVisibility(View.VISIBLE);
                    }
                    changeButtonShow(iReward);
                    position = pos;
                }
                userName = list.get(pos).getNickname();
                HashMap<String, String> faceParams = new HashMap<>();
                faceParams.put("customerId", userId);
                doTaskAsync(1071, "/face/faceView", faceParams);
            }
        });
    }

    private void changeButtonShow(Boolean show) { // 改变好友按钮显示
        // The friend check goes out on every call, and its reply decides whether the visible
        // action button can be clicked.
        HashMap<String, String> frParams = new HashMap<>();
        frParams.put("customerId", userId);
        doTaskAsync(1047, "/chat/isFriend", frParams);
        // Callers pass iReward: the reward tab shows the friend button, the steal tab shows the
        // frozen button and fetches the viewer's counters again so frozenButtonAction reads
        // current values.
        if (show) { // 赏金榜
            friendButton.setVisibility(View.VISIBLE);
            frozenButton.setVisibility(View.GONE);
        } else {
            friendButton.setVisibility(View.GONE);
            frozenButton.setVisibility(View.VISIBLE);
            HashMap<String, String> cvParams = new HashMap<>();
            cvParams.put("customerId", customerId);
            doTaskAsync(1056, "/customer/customerView", cvParams);
        }
    }

    private void changeButtonVisible(Boolean show) { // 改变游戏按钮显示
        // Called only after an empty page 1 reply: the reward tab shows the record button, the
        // steal tab the game button.
        if (show) { // 赏金榜
            recordButton.setVisibility(View.VISIBLE);
            gameButton.setVisibility(View.GONE);
        } else { // 偷金榜
            recordButton.setVisibility(View.GONE);
            gameButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        // The superclass runs first; this switch then handles only the task ids sent from this
        // screen.
        super.onTaskComplete(taskId, message);

        switch (taskId) {
            case 1071: // 脸谱
                if (message.getCode().equals("10000")) {
                    try {
                        Face faceData = (Face) message.getResult("Face");
                        // The parsed id indexes C.resourceNames; a non-numeric id or an index out
                        // of range is caught and logged, leaving the face unchanged.
                        faceId = Integer.parseInt(faceData.getFaceid());
                        faceView.setBackgroundResource(C.resourceNames[faceId]);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    // Any other reply code shows the entry at index 1.
                    faceId = 1;
                    faceView.setBackgroundResource(C.resourceNames[faceId]);
                }
                break;
            case 1089: // 赏金榜
                // Page 1 (again after a start) replaces the rows that onResume restored.
                if (pageId == 1) coinsList.clear();
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Coins> list = (ArrayList<Coins>) message.getResultList("Coins");
                        // Fewer than 10 rows means no further page, so 7 rows hide the next
                        // button; exactly 10 keeps it, and an empty next page hides it through the
                        // else branch.
                        if (list.size() < 10) {
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        coinsListShow(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else { // 无数据
                    // After page 1 an empty reply only hides the next button and keeps the rows
                    // already shown.
                    if (pageId > 1) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        // coinsList already holds every row it would add, so this only rebinds the
                        // adapter and tap listener to the current, possibly cleared, rows.
                        coinsListShow(coinsList);
                        nextButton.setVisibility(View.GONE);
                        changeButtonVisible(true);
                    }
                }
                break;
            case 1088: // 偷金榜
                // Handled like 1089 except that rows are not cleared here and the game button is
                // the one shown on an empty page 1.
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Coins> list = (ArrayList<Coins>) message.getResultList("Coins");
                        if (list.size() < 10) {
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        coinsListShow(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else { // 无数据
                    if (pageId > 1) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        coinsListShow(coinsList);
                        nextButton.setVisibility(View.GONE);
                        changeButtonVisible(false);
                    }
                }
                break;
            case 1056: // 客户详情
                if (message.getCode().equals("10000")) {
                    try {
                        Customer user = (Customer) message.getResult("Customer");
                        // A parse failure is caught and logged, leaving frozenLevel and frozen at
                        // their earlier values, which may still be null.
                        frozenLevel = Integer.parseInt(user.getFrozenlevel());
                        frozen = Integer.parseInt(user.getFrozen());
                        mToast = "金币总额：" + user.getIntegration() + "枚";
                        yueText.setText(mToast);
                        // Clears the flag before toasting, so one refresh gives one toast.
                        if (iUpdate) {
                            iUpdate = false;
                            mToast = getString(R.string.jinbi_wancheng);
                            toast(mToast);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "错误信息：" + e.toString());
                    }
                } else {
                    // Other reply codes put an error text in the balance field and leave the
                    // counters as they were.
                    mToast = getString(R.string.jinbi_yichang);
                    yueText.setText(mToast);
                }
                break;
            case 1094: // 申请好友
                if (message.getCode().equals("10000")) {
                    mToast = getString(R.string.jinbi_success);
                    toast(mToast);
                    // The friend button stays unclickable until a later friend check reply on the
                    // reward tab sets it clickable again.
                    friendButton.setClickable(false);
                } else {
                    mToast = getString(R.string.jinbi_fail);
                    toast(mToast);
                }
                break;
            case 1047: // 是否好友
                // Code 10000 here means already friends, and the toast names userName, so it
                // refers to the last tapped user.
                if (message.getCode().equals("10000")) {
                    if (iReward) {
                        friendButton.setClickable(false);
                        mToast = userName + "是你的好朋友，无需重复好友申请";
                        toast(mToast);
                    } else {
                        frozenButton.setClickable(false);
                        mToast = userName + "已是你的好朋友，无法冰冻TA";
                        toast(mToast);
                    }
                } else {
                    // When they are not friends, the reward tab enables the friend button, while
                    // the steal tab needs one more check before the frozen button can be used.
                    if (iReward) {
                        friendButton.setClickable(true);
                    } else {
                        HashMap<String, String> frParams = new HashMap<>();
                        frParams.put("customerId", userId);
                        doTaskAsync(1085, "/frozen/frozenExist", frParams);
                    }
                }
                break;
            case 1085: // 监测冰冻
                // Code 10000 means the viewer has already frozen this user, so the button is
                // disabled; any other code enables it.
                if (message.getCode().equals("10000")) {
                    frozenButton.setClickable(false);
                    mToast = userName + "已被你冰冻，不能重复冰冻";
                    toast(mToast);
                } else {
                    frozenButton.setClickable(true);
                }
                break;
            case 1081: // 用户冰冻
                // After a success the viewer's counters are fetched again so the next tap sees the
                // new frozenLevel.
                if (message.getCode().equals("10000")) {
                    frozenButton.setClickable(false);
                    mToast = "冰冻成功，消耗一个冰冻值！";
                    toast(mToast);
                    HashMap<String, String> cvParams = new HashMap<>();
                    cvParams.put("customerId", customerId);
                    doTaskAsync(1056, "/customer/customerView", cvParams);
                } else if (message.getCode().equals("14002")) {
                    mToast = getString(R.string.jinbi_beifeng);
                    toast(mToast);
                    frozenButton.setClickable(false);
                    frozenAlertDialog();
                } else {
                    mToast = getString(R.string.jinbi_bailiao);
                    toast(mToast);
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats are ignored so a held key forwards only once. super
        // still runs, so default back handling follows the forward.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            forward(UiMine.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
