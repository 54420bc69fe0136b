/*
 * Shows the paged chat history between the signed-in customer and another user whose id and name
 * arrive in the launching intent's extras. onStart builds a conversation key from the two numeric
 * ids, then asks for the current page and for a friend check. Each "next" click asks for the
 * following page with the same key. Replies come back through onTaskComplete: pages are merged
 * into one growing list, and a non-friend answer sends a third request whose topic fields are
 * kept. The back key reads the friend flag and the topic fields to choose the next screen, so it
 * relies on those replies having arrived.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.list.TalkList;
import com.selvavio.model.Chat;
import com.selvavio.model.Talk;

import java.util.ArrayList;
import java.util.HashMap;

public class UiLists extends BaseUiAuth {

    private String TAG = "UiLists";
    private String mToast;
    /**
     * Starts at 1 and only ever grows; it is sent as the pageId parameter.
     */
    private Integer pageId = 1;
    private Integer lastPosition = 0;
    private String userName, userId, customerId, mold, chatTopic, topicId;
    private String page;
    private Bundle bundleDatas;
    private Boolean isFriend = false;
    private TextView listShow;
    private ListView mListView;
    /**
     * Holds every page received so far and is never cleared. onStart sends the current pageId,
     * which is not reset, and duplicates are dropped in showTalkList.
     */
    private ArrayList<Talk> addList = new ArrayList<>();
    private TalkList talkAdapter;
    private Button nextButton;
    private Talk container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_lists);
        mListView = (ListView) findViewById(R.id.list_view);
        nextButton = (Button) findViewById(R.id.xia_ye);
        listShow = (TextView) findViewById(R.id.show);
        nextButton.setOnClickListener(mOnClickListener);
        bundleDatas = this.getIntent().getExtras();
        // Both extras are needed, because onStart parses userId as an integer.
        userId = bundleDatas.getString("userId");
        userName = bundleDatas.getString("userName");
        mToast = "显示与" + userName + "的对聊天记录";
        listShow.setText(mToast);
    }

    @Override
    protected void onStart() {
        super.onStart();
        customerId = customer.getId();
        // Both ids must be numeric strings; parseInt throws NumberFormatException otherwise.
        Integer uId = Integer.parseInt(userId);
        Integer cId = Integer.parseInt(customerId);
        // conversation key: smaller id first
        if (uId > cId) {
            // For userId "42" and customerId "7", uId > cId, so mold is "7.42". The same pair
            // gives the same key from either user's side.
            mold = customerId + "." + userId;
        } else {
            mold = userId + "." + customerId;
        }
        page = Integer.toString(pageId);
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("mold", mold);
        urlParams.put("pageId", page);
        // Uses the same mold and pageId parameters as nextButtonAction, so the first page and
        // later pages share one key.
        this.doTaskAsync(1093, "/talk/talkList", urlParams);
        HashMap<String, String> frParams = new HashMap<>();
        // The friend check is keyed on the other user's id, not on the conversation key.
        frParams.put("customerId", userId);
        this.doTaskAsync(1047, "/chat/isFriend", frParams);
    }

    private void nextButtonAction() {
        // Incremented before the request, so the first click asks for page 2; a failed request
        // does not roll it back.
        pageId++;
        page = Integer.toString(pageId);
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("mold", mold);
        urlParams.put("pageId", page);
        this.doTaskAsync(1093, "/talk/talkList", urlParams);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xia_ye:
                    nextButtonAction();
                    break;
            }
        }
    };

    /**
     * Skips items already in addList, as decided by Talk's equals. It then binds a new adapter
     * over the whole list and scrolls to the last row: with 9 items held and 9 new ones,
     * lastPosition becomes 17.
     */
    private void showTalkList(ArrayList<Talk> list) {
        for (int i = 0; i < list.size(); i++) {
            container = list.get(i);
            if (!addList.contains(container)) {
                addList.add(container);
            }
        }
        talkAdapter = new TalkList(this, addList);
        mListView.setAdapter(talkAdapter);
        talkAdapter.notifyDataSetChanged();
        // When addList is empty this gives -1.
        lastPosition = addList.size() - 1;
        mListView.smoothScrollToPosition(lastPosition);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1093:
                if (message.getCode().equals("10000")) {
                    try {
                        ArrayList<Talk> list = (ArrayList<Talk>) message.getResultList("Talk");
                        showTalkList(list);
                        // A page with fewer than 9 items is taken as the last one and hides the
                        // button; a page of 9 or more leaves it visible.
                        if (list.size() < 9) {
                            nextButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A failed cast or a failure while building the list is only printed, and
                        // the button stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    // Any code other than "10000", for a first or a later page, shows the
                    // empty-list toast and hides the button.
                    mToast = getString(R.string.lists_null);
                    toast(mToast);
                    nextButton.setVisibility(View.GONE);
                }
                break;
            case 1047:
                if (message.getCode().equals("10000")) {
                    isFriend = true;
                } else {
                    isFriend = false;
                    // Only non-friends fetch topic data, sent under the key "model" with the
                    // conversation key.
                    HashMap<String, String> cParams = new HashMap<>();
                    cParams.put("model", mold);
                    this.doTaskAsync(1044, "/chat/chatView", cParams);
                }
                break;
            case 1044:
                if (message.getCode().equals("10000")) {
                    try {
                        Chat chatData = (Chat) message.getResult("Chat");
                        chatTopic = chatData.getTopic();
                        topicId = chatData.getTopicid();
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    // Without topic data, the fallback uses topic "user" and the other user's id
                    // as topicId.
                    chatTopic = "user";
                    topicId = userId;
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
        // Only the first back press forwards; the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFriend) {
                Bundle params = new Bundle();
                params.putString("fromUi", "7");
                params.putString("userId", userId);
                params.putString("userName", userName);
                this.forward(UiDuihua.class, params);
            } else {
                Bundle params = new Bundle();
                params.putString("fromUi", "9");
                params.putString("userId", userId);
                params.putString("userName", userName);
                // chatTopic and topicId are null if the 1044 reply has not arrived yet, or if it
                // only ever reached the catch branch.
                params.putString("chatTopic", chatTopic);
                params.putString("topicId", topicId);
                this.forward(UiLiaoliao.class, params);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
