/*
 * Pages through the friend list returned by /chat/chatFriend (task 1046), treating a page with
 * fewer than 10 rows as the last. The next button asks for the following page, and each reply's
 * rows are appended with duplicates skipped. Tapping a row opens UiDuihua with that friend's id
 * and nickname. The invite button is hidden once page 1 has friends and shown when page 1 returns
 * none. onPause copies the rows and onResume puts them back until onStart's page-1 reply replaces
 * them.
 */
package com.selvavio.qianliyan;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.list.FriendList;
import com.selvavio.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友 -- 邀请
 */
public class UiHaoyou extends BaseUiAuth {
    private ListView mListView;
    private Button nextButton;
    private Button inviteButton;
    /**
     * String form of pageId, sent as the "pageId" parameter for later pages.
     */
    private String searchPage;
    /**
     * Page last requested. It is reset to 1 in onStart, and onTaskComplete reads it to decide
     * whether to clear the rows and how to handle an empty reply.
     */
    private Integer pageId = 1;
    private String userId;
    private String userName;
    private String mToast;

    private String TAG = "UiHaoyou";
    private FriendList friendListAdapter;
    /**
     * Rows on screen. friendShow appends to it, and a page-1 reply clears it.
     */
    private ArrayList<Customer> friendList = new ArrayList<Customer>();
    private ArrayList<Customer> initList = new ArrayList<Customer>();


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_haoyou);

        mListView = (ListView) findViewById(R.id.list_view);
        nextButton = (Button) findViewById(R.id.next);
        inviteButton = (Button) findViewById(R.id.invite);
        nextButton.setOnClickListener(mOnClickListener);
        inviteButton.setOnClickListener(mOnClickListener);


    }

    @Override
    public void onStart() {
        super.onStart();

        // 好友列表, from page 1 again on every start
        pageId = 1;
        // Each start asks for page 1 again. Its reply replaces the rows that onResume puts back.
        HashMap<String, String> friendParams = new HashMap<String, String>();
        friendParams.put("pageId", "1");
        doTaskAsync(1046, "/chat/chatFriend", friendParams);

    }

    @Override
    protected void onPause() {
        super.onPause();
        initList = new ArrayList<Customer>(friendList);//保存数据（副本，onResume 会清空 friendList）
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (friendList != null) {
            friendList.clear();
            // The saved rows go back into the live list, so paging and taps go on from them.
            friendList.addAll(initList);
        }
        // The second call is the one that stays bound, so the adapter and the tap handler read
        // initList until friendShow rebinds to friendList.
        updateFriendList(friendList); //更新界面
        updateFriendList(initList);   //加载数据
    }

    /**
     * Routes clicks by view id to the invite or next action. Any other id is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invite:
                    inviteButtonAction();
                    break;
                case R.id.next:
                    nextButtonAction();
                    break;
            }
        }
    };

    private void inviteButtonAction() {
        // Shows a toast before opening the share screen. The "fromUi" value "1" is passed on as
        // the bundle's "fromUi" entry.
        mToast = getString(R.string.haoyou_jinbi);
        toast(mToast);
        Bundle params = new Bundle();
        params.putString("fromUi", "1");
        // On Android 6.0 (API 23, M) and later the share flow goes through SharePermission first.
        // Older versions open UiShare directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            forward(SharePermission.class, params);
        } else {
            forward(UiShare.class, params);
        }
    }

    private void nextButtonAction() {
        // pageId is raised before the reply arrives. For example, after page 1 this sends "2".
        pageId += 1;
        searchPage = Integer.toString(pageId);
        // 好友列表
        HashMap<String, String> friendParams = new HashMap<String, String>();
        friendParams.put("pageId", searchPage);
        doTaskAsync(1046, "/chat/chatFriend", friendParams);

    }

    // 好友显示
    private void friendShow(ArrayList<Customer> list) {
        // 加载数据
        for (int i = 0; i < list.size(); i++) {
            // A friend is added only when contains(), which uses Customer's equals, does not find
            // it already in friendList, so a repeated page adds nothing.
            Customer addCustomer = list.get(i);
            if (!friendList.contains(addCustomer)) {
                friendList.add(addCustomer);
            }
        }
        // 数据显示
        friendListAdapter = new FriendList(UiHaoyou.this, friendList);
        // A fresh adapter over the whole friendList is bound each time. Past 10 rows the view
        // scrolls to the last row.
        mListView.setAdapter(friendListAdapter);
        if (friendList.size() > 10) {
            friendListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(friendList.size() - 1);
        }
        // list点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // pos indexes friendList, which is the list the adapter above was built on. The
                // "fromUi" value "7" goes into the bundle for UiDuihua.
                userId = friendList.get(pos).getId();
                userName = friendList.get(pos).getNickname();
                Bundle params = new Bundle();
                params.putString("fromUi", "7");
                params.putString("userId", userId);
                params.putString("userName", userName);
                forward(UiDuihua.class, params);
            }
        });
    }

    // 刷新好友
    private void updateFriendList(ArrayList<Customer> list) {
        // 数据显示
        friendListAdapter = new FriendList(UiHaoyou.this, list);
        // Binds whichever list it is given, with no merging. The tap handler reads positions from
        // that same list.
        mListView.setAdapter(friendListAdapter);
        if (list.size() > 10) {
            friendListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(list.size() - 1);
        }
        // list点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                userId = list.get(pos).getId();
                userName = list.get(pos).getNickname();
                Bundle params = new Bundle();
                params.putString("fromUi", "7");
                params.putString("userId", userId);
                params.putString("userName", userName);
                forward(UiDuihua.class, params);
            }
        });
    }


    @Override
    public void onTaskComplete(int task, BaseMessage message) {
        // Only task 1046 is handled. The reply code "10000" is the only case where the result list
        // is read.
        super.onTaskComplete(task, message);
        ArrayList<Customer> list;
        switch (task) {
            case 1046:       // 好友列表
                // Page 1 (again after a start) replaces the rows that onResume restored.
                if (pageId == 1) friendList.clear();
                if (message.getCode().equals("10000")) {
                    try {
                        list = (ArrayList<Customer>) message.getResultList("Customer");
                        // The next button is shown only for a full page. For example, 10 rows
                        // shows it and 9 rows hides it.
                        if (list.size() < 10) {          // 没有更多了
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        // The invite button is hidden once page 1 comes back with a list.
                        if (pageId == 1) {
                            inviteButton.setVisibility(View.GONE);
                        }
                        friendShow(list);
                    } catch (Exception e) {
                        // Any exception while reading or showing the list, including a failed
                        // cast, is only logged.
                        Log.d(TAG, e.toString());
                    }
                } else if (pageId > 1) { // 没有更多了
                    // Any other code on a later page counts as no more rows, so the next button is
                    // hidden and the rows shown stay.
                    nextButton.setVisibility(View.GONE);
                } else {
                    // A page-1 reply with any other code counts as having no friends. The invite
                    // button is shown and a toast explains it.
                    inviteButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                    mToast = getString(R.string.haoyou_meiyou);
                    toast(mToast);
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int task) {
        // Only the base class handles a network error. The list, the buttons and pageId are left
        // as they were.
        super.onNetworkError(task);
    }

    @Override
    //监控手机键盘事件
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first press of back opens UiVideos, not auto-repeats. The event is still passed
        // to the base class afterward.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            forward(UiVideos.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
