/*
 * Shows a paged list of short posts, lets the user write one, and opens an author's page when a
 * row is tapped. onStart asks the server for page 1 (task 1073), the "next" button asks for later
 * pages, and onTaskComplete merges each returned page into articleList, which backs the ListView.
 * Posting sends task 1072; on success the list is cleared and page 1 is fetched again. onPause
 * copies articleList into initList and onResume puts that copy back. The reply handler reads
 * pageId, so each reply is judged against the page last asked for.
 */
package com.selvavio.qianliyan;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.list.ArticleList;
import com.selvavio.model.Article;

import java.util.ArrayList;
import java.util.HashMap;

public class UiShuoshuo extends BaseUiAuth {

	private ListView mListView;
	private LinearLayout logLayout;
	private RelativeLayout writeLayout;
	private EditText contentEdit;
	private Button sendButton;
	private Button resetButton;
	private Button nextButton;
	private Button writeButton;
	/**
	 * Page last requested. Starts at 1, rises with each "next" tap and goes back to 1 on each
	 * start and after a successful post.
	 */
	private Integer pageId = 1;
	private String searchPage;
	private String customerId;
	private String articleContent;
	private ArticleList articleListAdapter;
	private Integer prePosition = 0;
	/**
	 * True while the write panel is shown; the write button flips it, and a successful post sets
	 * it back to false.
	 */
	private Boolean iShow = false;
	private String mToast;
	private String TAG = "UiShuoshuo";
	private String userId;
	private String userName;
	/**
	 * Live rows that later pages are merged into; initList holds the copy taken on pause.
	 */
	private ArrayList<Article> articleList = new ArrayList<Article>();
	private ArrayList<Article> initList = new ArrayList<Article>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_shuoshuo);
		
		mListView = (ListView) findViewById(R.id.list_view);
		logLayout = (LinearLayout) findViewById(R.id.log);
		writeLayout = (RelativeLayout) findViewById(R.id.shuxie);
		contentEdit = (EditText) findViewById(R.id.content);
		sendButton = (Button) findViewById(R.id.send);
		resetButton = (Button) findViewById(R.id.reset);
		nextButton = (Button) findViewById(R.id.next);
		writeButton = (Button) findViewById(R.id.write);
		sendButton.setOnClickListener(mOnClickListener);
		resetButton.setOnClickListener(mOnClickListener);
		nextButton.setOnClickListener(mOnClickListener);
		writeButton.setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		// Kept so that taps on the user's own posts can be told apart from taps on other authors'
		// posts.
		customerId = customer.getId();
		final HashMap<String, String> arParams = new HashMap<String, String>();
		// Asks for page 1, so pageId goes back to 1 with it.
		pageId = 1;
		arParams.put("pageId", "1");
		doTaskAsync(1073, "/article/articleList", arParams);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// A new list is built rather than sharing articleList, so the clear in onResume does not
		// also empty the snapshot.
		initList = new ArrayList<Article>(articleList);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		if (articleList != null) {
			articleList.clear();
			// The saved rows go back into the live list, so paging and taps go on from them.
			articleList.addAll(initList);
		}
		// Both calls rebuild the adapter; the second one, on initList, is the one left bound to
		// the ListView and its tap handler.
		updateArticleList(articleList);
		updateArticleList(initList);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.send:
				sendButtonAction();
				break;
			case R.id.reset:
				resetButtonAction();
				break;
			case R.id.next:
				nextButtonAction();
				break;
			case R.id.write:
				writeButtonAction();
				break;
			}
		}
	};
	
	private void nextButtonAction() {
		
		// The page number is raised before the request, e.g. 1 becomes 2 and "2" is sent; the
		// reply handler reads this same field.
		pageId += 1;
		searchPage = Integer.toString(pageId);
		final HashMap<String, String> arParams = new HashMap<String, String>();
		arParams.put("pageId", searchPage);
		doTaskAsync(1073, "/article/articleList", arParams);
	}
	
	private void sendButtonAction() {
		
		articleContent = contentEdit.getText().toString().trim();
		// Only a getLength result from 1 to 140 sends the post; e.g. 140 is sent, while 141 sends
		// nothing and gets the toast below.
		if (getLength(articleContent) > 0 && getLength(articleContent) < 141) {
			final HashMap<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("content", articleContent);
			doTaskAsync(1072, "/article/articleCreate", articleParams);
		}
		if (getLength(articleContent) > 140) {
			mToast = getString(R.string.shuoshuo_duoliao);
			toast(mToast);
		}
		else if (getLength(articleContent) <= 0) {
			mToast = getString(R.string.shuoshuo_bukong);
			toast(mToast);
		}
	}
	
	private void resetButtonAction() {
		
		contentEdit.setText("");
	}
	
	private void writeButtonAction() {
		
		if (iShow) {
			iShow = false;
			writeLayout.setVisibility(View.GONE);
		}
		else {
			iShow = true;
			writeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void articleListShow(ArrayList<Article> getArticleList) {
		
		// Rows already present, as judged by contains, are skipped, so a page fetched twice does
		// not add duplicates.
		for (int i = 0; i < getArticleList.size(); i ++) {
			Article addArticle = getArticleList.get(i);
			if (!articleList.contains(addArticle)) {
				articleList.add(addArticle);
			}
		}
		// A fresh adapter is built over the whole list on each call; past 10 rows the view scrolls
		// to the last row so the new page is in sight.
		articleListAdapter = new ArticleList(UiShuoshuo.this, articleList);
		mListView.setAdapter(articleListAdapter);
		if (articleList.size() > 10) {
			articleListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(articleList.size() - 1);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// pos indexes articleList, the same list the adapter was built on.
				userId = articleList.get(pos).getCustomerid();
				// A tap on the user's own post only shows a toast; any other author is opened in
				// UiPerson with their id and name.
				if (userId.equals(customerId)) {
					mToast = getString(R.string.shuoshuo_ziji);
					toast(mToast);
				}
				else {
					userName = articleList.get(pos).getCustomername();
					mToast = "跳转到作者：" + userName + "的空间";
					toast(mToast);
					Bundle params = new Bundle();
					params.putString("userId", userId);
					params.putString("userName", userName);
					forward(UiPerson.class, params);
				}
			}
		});
	}
	
	private void updateArticleList(final ArrayList<Article> list) {
		
		// Unlike articleListShow, the given list is bound as it is with no merging, and taps read
		// from that same list.
		articleListAdapter = new ArticleList(UiShuoshuo.this, list);
		mListView.setAdapter(articleListAdapter);
		if (list.size() > 10) {
			articleListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(list.size() - 1);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				userId = list.get(pos).getCustomerid();
				if (userId.equals(customerId)) {
					mToast = getString(R.string.shuoshuo_ziji);
					toast(mToast);
				}
				else {
					userName = list.get(pos).getCustomername();
					mToast = "跳转到作者：" + userName + "的空间";
					toast(mToast);
					Bundle params = new Bundle();
					params.putString("userId", userId);
					params.putString("userName", userName);
					forward(UiPerson.class, params);
				}
			}
		});
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1073:
			// Page 1 (again after a start) replaces the rows that onResume restored.
			if (pageId == 1) articleList.clear();
			// "10000" is the only code treated as success here.
			if (message.getCode().equals("10000")) {
				try {
					ArrayList<Article> getArticleList = (ArrayList<Article>) message.getResultList("Article");
					if (pageId == 1) {
						logLayout.setVisibility(View.GONE);
					}
					// A page with fewer than 10 rows hides "next", e.g. 7 rows hide it and 10 rows
					// show it.
					if (getArticleList.size() < 10) {
						nextButton.setVisibility(View.GONE);
					}
					else {
						nextButton.setVisibility(View.VISIBLE);
					}
					articleListShow(getArticleList);
				} 
				catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			else {
				// A failed later page only hides "next" and keeps the rows already loaded; a
				// failed page 1 rebinds the list just cleared above and shows logLayout.
				if (pageId > 1) {
					nextButton.setVisibility(View.GONE);
				}
				else {
					articleListShow(articleList);
					logLayout.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.GONE);
				}
			}
			break;
		case 1072:
			if (message.getCode().equals("10000")) {
				// pageId is set to 1 before the new request, so its reply clears and replaces the
				// list.
				pageId = 1;
				iShow = false;
				contentEdit.setText("");
				writeLayout.setVisibility(View.GONE);
				if (articleList != null) {
					articleList.clear();
				}
				final HashMap<String, String> arParams = new HashMap<String, String>();
				arParams.put("pageId", "1");
				doTaskAsync(1073, "/article/articleList", arParams);
				mToast = getString(R.string.shuoshuo_chenggong);
				toast(mToast);
			}
			else {
				mToast = getString(R.string.shuoshuo_shibai);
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
		
		// Only the first press of back forwards to UiMine; the key is still passed on to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			forward(UiMine.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
