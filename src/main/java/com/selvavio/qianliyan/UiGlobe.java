/*
 * Shows a paged list of columns in two modes that share one list, one adapter and one page
 * counter: "column" pages through /columns/columnsList (task 1035) and "follow" pages through
 * /subscribe/subscribeColumns (task 1036). Pressing the other mode's button clears the list,
 * resets pageId to 1 and asks for page 1. Pressing the current mode's button asks for the next
 * page instead. onStart forces column mode and also sends /columns/isColumnist (task 1037), whose
 * reply decides where the enter button leads. onPause copies the rows and onResume puts them back
 * until a page-1 reply replaces them. onTaskComplete appends each reply's rows, rebinds the
 * adapter and greys out a button once a page comes back with fewer than 10 rows.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.list.ColumnList;
import com.selvavio.model.Columns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 圈子 -- 专栏
 * Screen with two modes sharing one list: "column" lists all columns, "follow" lists followed
 * columns. The same buttons act as mode tabs or as "more", depending on the mode.
 */
public class UiGlobe extends BaseUiAuth {
    private ListView mListView;
    private LinearLayout logLayout;
    private Button enterButton;
    private Button columnButton;
    private Button followButton;
    private TextView logText;

    private String inUi = "column";   //column:专栏  follow：关注
    /**
     * String form of pageId, sent as the "pageId" parameter when asking for a later page.
     */
    private String searchPage;
    private String TAG = "UiGlobe";
    private ColumnList columnListAdapter;
    /**
     * Page last requested in the current mode. Both modes share it, and it is reset to 1 on every
     * mode switch and in onStart. onTaskComplete reads it to tell a first page from a later one.
     */
    private Integer pageId = 1;
    private Boolean iColumnist = false;             // 不是专栏作家
    private String columnId;
    private String userId;
    /**
     * Rows on screen. columnListShow grows it, and it is cleared on a mode switch or by a page-1
     * reply to task 1035.
     */
    private ArrayList<Columns> columnList = new ArrayList<Columns>();
    /**
     * Copy of columnList taken in onPause and put back in onResume.
     */
    private ArrayList<Columns> initList = new ArrayList<Columns>();


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_globe);

        mListView = (ListView) findViewById(R.id.list_view);
        logLayout = (LinearLayout) findViewById(R.id.log);
        logText = (TextView) findViewById(R.id.log_text);
        enterButton = (Button) findViewById(R.id.enter);
        columnButton = (Button) findViewById(R.id.column);
        followButton = (Button) findViewById(R.id.follow);
        enterButton.setOnClickListener(mOnClickListener);
        columnButton.setOnClickListener(mOnClickListener);
        followButton.setOnClickListener(mOnClickListener);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Back to the column mode and page 1 that the page-1 request below belongs to.
        inUi = "column";
        pageId = 1;
        // Both buttons are made clickable and black again, since a short last page in an earlier
        // visit may have greyed one out. The column button reads "more" because column mode is now
        // active.
        followButton.setText(getString(R.string.globe_follow));
        followButton.setClickable(true);
        followButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.black));
        columnButton.setClickable(true);
        columnButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.black));
        columnButton.setText(getString(R.string.globe_more));

        // 是否为专栏作家
        HashMap<String, String> cParams = new HashMap<String, String>();
        cParams.put("customerId", customer.getId());
        // The task 1037 reply sets iColumnist and the enter button's text. Until it arrives,
        // iColumnist keeps its earlier value, which is false on a fresh activity.
        doTaskAsync(1037, "/columns/isColumnist", cParams);

        // 专栏列表请求
        HashMap<String, String> columnParams = new HashMap<String, String>();
        columnParams.put("pageId", "1");
        doTaskAsync(1035, "/columns/columnsList", columnParams);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new list is built, so the later clear() on columnList cannot empty the saved rows.
        initList = new ArrayList<Columns>(columnList);//保存数据（副本）
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (columnList != null) {
            columnList.clear();
            // The saved rows go back into the live list, so paging and taps go on from them.
            columnList.addAll(initList);
        }
        // The second call is the one that stays bound, so the adapter and the tap handler end up
        // reading initList rather than columnList until columnListShow rebinds to columnList.
        updateColumnList(columnList); //更新界面
        updateColumnList(initList);   //加载数据
    }


    /**
     * Routes clicks by view id to one of the three button actions. Any other id is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enter:
                    enterButtonAction();
                    break;
                case R.id.column:
                    columnButtonAction();
                    break;
                case R.id.follow:
                    followButtonAction();
                    break;
            }
        }
    };

    private void enterButtonAction() {
        // iColumnist comes from the task 1037 reply. If the button is tapped before that reply
        // arrives on a fresh activity, it is false and the apply screen opens.
        if (iColumnist) {
            forward(UiSubscribe.class);// 有专栏，跳到发布页面
        } else {
            forward(UiApply.class);// 没有申请过专栏，跳到申请页面

        }
    }

    private void columnButtonAction() {
        // In column mode this button means "more". For example, pageId 1 becomes 2, and "2" is
        // sent, so the reply is appended to the rows already shown.
        if (inUi.equals("column")) {      // 在专栏页面，显示更多
            pageId += 1;
            searchPage = Integer.toString(pageId);
            HashMap<String, String> columnParams = new HashMap<String, String>();
            columnParams.put("pageId", searchPage);
            doTaskAsync(1035, "/columns/columnsList", columnParams);
        } else {                          // 在关注也面，返回专栏页面
            // The list is emptied before the page-1 request so that column rows are not appended
            // to the followed rows shown in follow mode.
            if (columnList != null) {
                columnList.clear();
            }
            inUi = "column";
            pageId = 1;
            // The follow button is re-enabled because a short page in follow mode may have greyed
            // it out.
            followButton.setText(getString(R.string.globe_follow));
            followButton.setClickable(true);
            followButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.black));
            // 更多
            columnButton.setText(getString(R.string.globe_more));
            // 专栏列表请求
            HashMap<String, String> columnParams = new HashMap<String, String>();
            columnParams.put("pageId", "1");
            doTaskAsync(1035, "/columns/columnsList", columnParams);

        }
    }

    private void followButtonAction() {
        // In follow mode this button means "more" and asks for the next page of followed columns.
        if (inUi.equals("follow")) {              // 关注页面
            pageId += 1;
            searchPage = Integer.toString(pageId);
            // 关注专栏请求
            HashMap<String, String> subParams = new HashMap<String, String>();
            subParams.put("pageId", searchPage);
            doTaskAsync(1036, "/subscribe/subscribeColumns", subParams);
        } else {                              // 专栏页面
            // The list is emptied first so that followed columns are not appended to the column
            // rows. The task 1036 handler does not clear on page 1 by itself.
            if (columnList != null) {
                columnList.clear();
            }
            // Because pageId is shared, switching resets it, and the next "more" in follow mode
            // sends "2".
            pageId = 1;
            inUi = "follow";
            // 专栏
            columnButton.setText(getString(R.string.globe_author));
            columnButton.setClickable(true);
            columnButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.black));
            // 更多
            followButton.setText(getString(R.string.globe_more));
            // 关注专栏请求
            HashMap<String, String> subParams = new HashMap<String, String>();
            subParams.put("pageId", "1");
            doTaskAsync(1036, "/subscribe/subscribeColumns", subParams);
        }
    }


    // list显示（还有更多列表)
    private void columnListShow(ArrayList<Columns> list) {
        // 加载数据
        for (int i = 0; i < list.size(); i++) {
            // A row is added only when contains(), which uses Columns' equals, does not find it
            // already in the list, so a repeated page adds nothing. For example, 10 rows plus a
            // page of 10 with 2 already present gives 18.
            Columns addColumn = list.get(i);
            if (!columnList.contains(addColumn)) {
                columnList.add(addColumn);
            }
        }
        // 数据显示
        columnListAdapter = new ColumnList(UiGlobe.this, columnList);
        // A fresh adapter over the whole columnList is bound each time. Past 10 rows the view
        // scrolls to the last row, so after "more" the end of the new page is in view.
        mListView.setAdapter(columnListAdapter);
        if (columnList.size() > 10) {
            columnListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(columnList.size() - 1);
        }

        // list点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // pos indexes columnList, which is the list the adapter above was built on.
                columnId = columnList.get(pos).getId();
                userId = columnList.get(pos).getCustomerid();
                Bundle params = new Bundle();
                params.putString("userId", userId);
                params.putString("columnId", columnId);
                forward(UiColumn.class, params);

            }
        });
    }

    // list刷新显示
    private void updateColumnList(ArrayList<Columns> list) {
        // 数据显示
        columnListAdapter = new ColumnList(UiGlobe.this, list);
        // Binds whichever list it is given, with no merging. The tap handler reads positions from
        // that same list.
        mListView.setAdapter(columnListAdapter);
        if (list.size() > 10) {
            columnListAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(list.size() - 1);
        }
        // list点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                columnId = list.get(pos).getId();
                userId = list.get(pos).getCustomerid();
                Bundle params = new Bundle();
                params.putString("userId", userId);
                params.putString("columnId", columnId);
                forward(UiColumn.class, params);

            }
        });
    }


    @Override
    public void onTaskComplete(int task, BaseMessage message) {
        // Replies are matched by task id. The reply code "10000" is the only case where the result
        // list is read.
        super.onTaskComplete(task, message);
        ArrayList<Columns> list;
        switch (task) {
            case 1035:       // 专栏列表
                // Page 1 (again after a start) replaces the rows that onResume restored.
                if (pageId == 1) columnList.clear();
                if (message.getCode().equals("10000")) {
                    try {
                        list = (ArrayList<Columns>) message.getResultList("Columns");
                        // On page 1 this hides the empty-list message that an earlier page-1 reply
                        // with no rows may have shown.
                        if (pageId == 1) {
                            logLayout.setVisibility(View.GONE);
                        }
                        // Fewer than 10 rows marks the last page. For example, 7 rows greys out
                        // "more" and makes it unclickable, while exactly 10 leaves it active.
                        if (list.size() < 10) {          // 没有更多了
                            columnButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.gray));
                            columnButton.setClickable(false);
                        }
                        columnListShow(list);
                    } catch (Exception e) {
                        // Any exception while reading or showing the list, including a failed
                        // cast, is only logged.
                        Log.d(TAG, e.toString());
                    }
                } else if (pageId > 1) { // 没有更多了
                    columnButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.gray));
                    columnButton.setClickable(false);
                } else {               // 没有专栏
                    columnButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.gray));
                    columnButton.setClickable(false);
                    // On page 1, columnList was already cleared above, so this rebinds the adapter
                    // over an empty list and the earlier rows disappear.
                    columnListShow(columnList);
                    logLayout.setVisibility(View.VISIBLE);
                    logText.setText(getString(R.string.globe_column));
                }
                break;
            case 1036:  // 关注专栏
                // Unlike task 1035, there is no page-1 clear here. followButtonAction empties the
                // list before it asks for page 1.
                if (message.getCode().equals("10000")) {
                    try {
                        list = (ArrayList<Columns>) message.getResultList("Columns");
                        if (list.size() < 10) {          // 没有更多了
                            followButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.gray));
                            followButton.setClickable(false);
                        }
                        columnListShow(list);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else if (pageId > 1) {  // 没有更多了
                    followButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.gray));
                    followButton.setClickable(false);
                } else {                // 没有关注的专栏
                    followButton.setTextColor(UiGlobe.this.getResources().getColor(R.color.gray));
                    followButton.setClickable(false);
                    // columnList was emptied in followButtonAction before page 1 was requested, so
                    // this shows an empty list under the message below.
                    columnListShow(columnList);
                    logLayout.setVisibility(View.VISIBLE);
                    logText.setText(getString(R.string.globe_dingyue));
                }
                break;
            case 1037:       // 是否为专栏作家
                // Only the code is checked. Any code other than "10000" sets iColumnist to false,
                // and the enter button then leads to the apply screen.
                if (message.getCode().equals("10000")) {
                    iColumnist = true;
                    enterButton.setText(getString(R.string.globe_in));
                } else {
                    iColumnist = false;
                    enterButton.setText(getString(R.string.globe_add));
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
        // Only the first press of back opens UiMine, not auto-repeats. The event is still passed
        // to the base class afterward.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            forward(UiMine.class);
        }
        return super.onKeyDown(keyCode, event);
    }

}
