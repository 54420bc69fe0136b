/*
 * Pages through the chat list returned by /chat/chatList (task 1045), treating a page with fewer
 * than 10 rows as the last. The next button asks for the following page, and each reply's rows are
 * appended with duplicates skipped. Tapping a row opens UiLiaoliao with the row's target id, mold,
 * topic and topic id. The chat button stays hidden until a page-1 reply returns no list, and then
 * it leads to UiSearch. onPause copies the rows and onResume puts them back until onStart's page-1
 * reply replaces them.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.list.ChatList;
import com.selvavio.model.Chat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聊天 -- 寻人
 */
public class UiJiaoliu extends BaseUiAuth {
    private ListView mListView;
    private RelativeLayout nextLayout;
    private Button chatButton;
    private Button nextButton;
    /**
     * Page last requested. It is reset to 1 in onStart, and onTaskComplete reads it to decide
     * whether to clear the rows and how to handle an empty reply.
     */
    private Integer pageId = 1;
    private String userId;
    private String userName;
    private String topicId;
    private String topic;
    private String showContent;

    private String TAG = "UiJiaoliu";
    private ChatList chatListAdapter;
    /**
     * Rows on screen. chatListShow appends to it, and a page-1 reply clears it.
     */
    private ArrayList<Chat> chatList = new ArrayList<Chat>();
    /**
     * Copy of chatList taken in onPause and put back in onResume.
     */
    private ArrayList<Chat> initList = new ArrayList<Chat>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_jiaoliu);

        mListView = (ListView) findViewById(R.id.list_view);
        // Visibility is switched on this surrounding layout, not on the next button itself.
        nextLayout = (RelativeLayout) findViewById(R.id.next);
        nextButton = (Button) findViewById(R.id.xia_ye);
        chatButton = (Button) findViewById(R.id.chat);
        nextButton.setOnClickListener(mOnClickListener);
        chatButton.setOnClickListener(mOnClickListener);
        // The chat button is hidden at creation. Only a page-1 reply without a list shows it, and
        // nothing here hides it again.
        chatButton.setVisibility(View.GONE);


    }

    @Override
    public void onStart() {
        super.onStart();

        // 聊天列表
        pageId = 1;
        HashMap<String, String> chatParams = new HashMap<String, String>();
        chatParams.put("pageId", "1");
        // 1045 is the task id onTaskComplete matches on. Each start requests page 1, and paging
        // starts over from it.
        doTaskAsync(1045, "/chat/chatList", chatParams);

    }

    @Override
    protected void onPause() {
        super.onPause();
        initList = new ArrayList<Chat>(chatList);//保存数据（副本，onResume 会清空 chatList）
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatList != null) {
            chatList.clear();
            // The saved rows go back into the live list, so paging and taps go on from them.
            chatList.addAll(initList);
        }
        // The second call is the one that stays bound, so the adapter and the tap handler read
        // initList until chatListShow rebinds to chatList.
        updateChatList(chatList); //更新界面
        updateChatList(initList);   //加载数据
    }

    /**
     * Routes clicks by view id to the chat or next action. Any other id is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat:
                    chatButtonAction();
                    break;
                case R.id.xia_ye:
                    nextButtonAction();
                    break;
            }
        }
    };

    private void chatButtonAction() {
        // Shows a toast, then opens UiSearch.
        showContent = getString(R.string.jiaoliu_zhaoren);
        toast(showContent);
        forward(UiSearch.class);
    }

    private void nextButtonAction() {
        // pageId is raised before the reply arrives. For example, after page 1 this sends "2".
        pageId += 1;
        String page = Integer.toString(pageId);
        // 聊天列表
        HashMap<String, String> chatParams = new HashMap<String, String>();
        chatParams.put("pageId", page);
        doTaskAsync(1045, "/chat/chatList", chatParams);

    }

    // 聊天显示
    private void chatListShow(ArrayList<Chat> list) {
        // 加载数据
        for (int i = 0; i < list.size(); i++) {
            // A chat is added only when contains(), which uses Chat's equals, does not find it
            // already in chatList, so a repeated page adds nothing.
            Chat addChat = list.get(i);
            if (!chatList.contains(addChat)) {
                chatList.add(addChat);
            }
        }
        // 数据显示
        chatListAdapter = new ChatList(UiJiaoliu.this, chatList);
        // A fresh adapter over the whole chatList is bound each time. Past 10 rows the view
        // scrolls to the last row.
        mListView.setAdapter(chatListAdapter);
        if (chatList.size() > 10) {
            chatListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(chatList.size() - 1);
        }
        // list点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // pos indexes chatList, which is the list the adapter above was built on. The
                // value from getMold() is passed on as "userName", and "fromUi" is "9".
                userId = chatList.get(pos).getTargetid();
                userName = chatList.get(pos).getMold();
                topic = chatList.get(pos).getTopic();
                topicId = chatList.get(pos).getTopicid();
                Bundle params = new Bundle();
                params.putString("fromUi", "9");
                params.putString("userId", userId);
                params.putString("userName", userName);
                params.putString("chatTopic", topic);
                params.putString("topicId", topicId);
                forward(UiLiaoliao.class, params);
            }
        });
    }

    // 刷新聊天
    private void updateChatList(ArrayList<Chat> list) {
        // 数据显示
        chatListAdapter = new ChatList(UiJiaoliu.this, list);
        // Binds whichever list it is given, with no merging. The tap handler reads the same fields
        // as in chatListShow, but from this list.
        mListView.setAdapter(chatListAdapter);
        if (list.size() > 10) {
            chatListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(list.size() - 1);
        }
        // list点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                userId = list.get(pos).getTargetid();
                userName = list.get(pos).getMold();
                topic = list.get(pos).getTopic();
                topicId = list.get(pos).getTopicid();
                Bundle params = new Bundle();
                params.putString("fromUi", "9");
                params.putString("userId", userId);
                params.putString("userName", userName);
                params.putString("chatTopic", topic);
                params.putString("topicId", topicId);
                forward(UiLiaoliao.class, params);
            }
        });
    }

    @Override
    public void onTaskComplete(int task, BaseMessage message) {
        // Only task 1045 is handled. The reply code "10000" is the only case where the result list
        // is read.
        super.onTaskComplete(task, message);
        ArrayList<Chat> list;
        switch (task) {
            case 1045:       // 聊天列表
                // Page 1 (again after a start) replaces the rows that onResume restored.
                if (pageId == 1) chatList.clear();
                if (message.getCode().equals("10000")) {
                    try {
                        list = (ArrayList<Chat>) message.getResultList("Chat");
                        // The next layout is shown only for a full page. For example, 10 rows
                        // shows it and 9 rows hides it.
                        if (list.size() < 10) {          // 没有更多了
                            nextLayout.setVisibility(View.GONE);
                        } else {
                            nextLayout.setVisibility(View.VISIBLE);
                        }
                        chatListShow(list);
                    } catch (Exception e) {
                        // Any exception while reading or showing the list, including a failed
                        // cast, is only logged.
                        Log.d(TAG, e.toString());
                    }
                } else if (pageId > 1) { // 没有更多了
                    // Any other code on a later page counts as no more rows, so the next layout is
                    // hidden and the rows shown stay.
                    nextLayout.setVisibility(View.GONE);
                } else {
                    // A page-1 reply with any other code counts as no chats. Paging is hidden and
                    // the chat button, which leads to UiSearch, appears.
                    nextLayout.setVisibility(View.GONE);
                    chatButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int task) {
        // Only the base class handles a network error. The list, the layout and pageId are left as
        // they were.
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
