/*
 * Shows one column's author page. On each start it requests the column's subscriber count, the
 * author's profile and face, whether the viewer is subscribed, and page 1 of the author's videos,
 * each with doTaskAsync under a numeric task id. Answers come back in onTaskComplete, which
 * switches on that id to fill the text views, the face image and the subscribe button label, and
 * to merge video pages into videoList. The next button asks for the following page until a short
 * page or another code greys it out. The add button creates or deletes the subscription according
 * to iSubscribe, then asks for the count again.
 */
package com.selvavio.qianliyan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.list.VideoList;
import com.selvavio.model.Columns;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

public class UiColumn extends BaseUiAuth {

	private String TAG = "UiColumn";

	/** Variable Bundle **/
	private Bundle uiBundle;
	/**
	 * Read from the intent extras in onCreate; userId is sent as customerId with the profile, face
	 * and video requests.
	 */
	private String userId;
	private String columnId;
	private String mToast;
	private String userName;
	private String showContent;
	private String customerId;
	private String searchPage;
	private Bitmap faceBitmap;

	/** Control **/
	private ListView mListView;
	private Button nextButton;
	private Button addButton;
	private TextView subscribeText;
	private TextView nameText;
	private ImageView faceView;
	private LinearLayout logLayout;

	/**
	 * Last page requested: onStart resets it to 1 and each next press adds one, and the 1012
	 * handler reads it to tell the first page from later ones.
	 */
	private Integer pageId = 1;
	/**
	 * Whether the viewer is subscribed, as last set by the answer to task 1041, 1039 or 1040;
	 * addButtonAction picks delete or create from it.
	 */
	private Boolean iSubscribe = false;

	/**
	 * videoList grows page by page and is what videoListShow binds to the list view; initList
	 * holds its copy across a pause.
	 */
	private ArrayList<Video> videoList = new ArrayList<Video>();
	private ArrayList<Video> initList = new ArrayList<Video>();
	private VideoList videoListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_column);

		/** Log Layout **/
		logLayout = (LinearLayout) findViewById(R.id.log);

		// getExtras() is used without a null check, so the launching intent must carry the userId
		// and columnId extras.
		uiBundle = getIntent().getExtras();
		userId = uiBundle.getString("userId");
		columnId = uiBundle.getString("columnId");
		mListView = (ListView) findViewById(R.id.list_view);
		nameText = (TextView) findViewById(R.id.name);
		subscribeText = (TextView) findViewById(R.id.subscribe);
		faceView = (ImageView) findViewById(R.id.face);
		nextButton = (Button) findViewById(R.id.next);
		addButton = (Button) findViewById(R.id.add);

		/** Button Listener **/
		nextButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// customer is dereferenced directly, so it must be set by the time onStart runs.
		customerId = customer.getId();
		HashMap<String, String> cparams = new HashMap<String, String>();
		cparams.put("columnsId", columnId);
		// Each request's answer is handled by the case with the same task id in onTaskComplete.
		doTaskAsync(1034, "/columns/columnsView", cparams);

		HashMap<String, String> uparams = new HashMap<String, String>();
		uparams.put("customerId", userId);
		doTaskAsync(1056, "/customer/customerView", uparams);

		HashMap<String, String> sparams = new HashMap<String, String>();
		sparams.put("columnsId", columnId);
		doTaskAsync(1041, "/subscribe/subscribeExist", sparams);

		HashMap<String, String> fparams = new HashMap<String, String>();
		fparams.put("customerId", userId);
		doTaskAsync(1071, "/face/faceView", fparams);

		// Page 1 again, with the next button as on the first start.
		pageId = 1;
		nextButton.setTextColor(getResources().getColor(R.color.black));
		nextButton.setClickable(true);
		HashMap<String, String> vparams = new HashMap<String, String>();
		vparams.put("pageId", "1");
		vparams.put("customerId", userId);
		doTaskAsync(1012, "/video/othersVideos", vparams);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A copy, so the videos shown stay in initList when onResume clears videoList.
		initList = new ArrayList<Video>(videoList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStart runs before onResume and its five requests answer later, so the page-1 videos
		// arrive after this refill and replace the list.
		if (videoList != null) {
			videoList.clear();
			// The saved rows go back into the live list, so paging and taps go on from them.
			videoList.addAll(initList);
		}

		updateVideoList(videoList);
		updateVideoList(initList);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next:
				nextButtonAction();
				break;
			case R.id.add:
				addButtonAction();
				break;
			}
		}
	};

	/**
	 * 定义下一页事件
	 */
	private void nextButtonAction() {
		// The page number rises before any answer arrives, so after page 1 the first press asks
		// for page 2 and the second for page 3, even if page 2 came back with another code.
		pageId = pageId + 1;
		searchPage = Integer.toString(pageId);
		HashMap<String, String> vparams = new HashMap<String, String>();
		vparams.put("pageId", searchPage);
		vparams.put("customerId", userId);
		doTaskAsync(1012, "/video/othersVideos", vparams);
	}

	/**
	 * 定义关注按钮事件
	 */
	private void addButtonAction() {
		// The flag only changes when the answer to the create or delete arrives, so a second press
		// before then sends the same request again.
		if (iSubscribe) {
			HashMap<String, String> sparams = new HashMap<String, String>();
			sparams.put("columnsId", columnId);
			doTaskAsync(1040, "/subscribe/subscribeDelete",
					sparams);
		} else {
			HashMap<String, String> sparams = new HashMap<String, String>();
			sparams.put("columnsId", columnId);
			doTaskAsync(1039, "/subscribe/subscribeCreate",
					sparams);
		}
	}

	/**
	 * 视频列表显示
	 */
	private void videoListShow(ArrayList<Video> getVideoList) {
		for (int i = 0; i < getVideoList.size(); i++) {
			Video addVideo = getVideoList.get(i);
			// Skips videos already shown, which relies on Video's equals().
			if (videoList.contains(addVideo) == false) {
				videoList.add(addVideo);
			}
		}
		// A new adapter is built over the whole merged list each time rather than appended to; the
		// scroll only happens past ten rows, so with eleven rows it moves to position 10.
		videoListAdapter = new VideoList(UiColumn.this, videoList);
		mListView.setAdapter(videoListAdapter);
		// 列表滚动到最新位置
		if (videoList.size() > 10) {
			videoListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(videoList.size() - 1);
		}
	}

	/**
	 * 更新视频列表
	 */
	private void updateVideoList(ArrayList<Video> myList) {
		// Same binding as videoListShow but with no merge, so the list passed in becomes what the
		// list view shows.
		videoListAdapter = new VideoList(UiColumn.this, myList);
		mListView.setAdapter(videoListAdapter);
		// 列表滚动到最新位置
		if (myList.size() > 10) {
			videoListAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(myList.size() - 1);
		}
	}

	/*************************************************** 网络回调 *************************************************************/

	/**
	 * 当网络成功返回
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {

		case 1034:
			if (message.getCode().equals("10000")) {
				try {
					Columns columnData = (Columns) message
							.getResult("Columns");
					// This case also runs again after each successful subscribe or unsubscribe, so
					// the count text is rebuilt from getFanscount() each time.
					showContent = "订阅："
							+ columnData.getFanscount();
					subscribeText.setText(showContent);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			break;

		case 1056:
			if (message.getCode().equals("10000")) {
				try {
					Customer userData = (Customer) message
							.getResult("Customer");
					userName = userData.getNickname();
					showContent = "专栏作者：" + userName;
					nameText.setText(showContent);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			break;

		case 1071:
			if (message.getCode().equals("10000")) {
				try {
					Face faceData = (Face) message.getResult("Face");
					// faceid is parsed as an index into C.resourceNames; a non-numeric id or an
					// index outside the array throws and is only logged, leaving the previous
					// image, while any code other than "10000" falls back to index 0.
					Integer faceIndex = Integer.parseInt(faceData.getFaceid());
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(C.resourceNames[faceIndex]);
					faceBitmap = bitmap.getBitmap();
					faceView.setImageBitmap(faceBitmap);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(C.resourceNames[0]);
				faceBitmap = bitmap.getBitmap();
				faceView.setImageBitmap(faceBitmap);
			}
			break;

		case 1041:
			if (message.getCode().equals("10000")) {
				// Any code other than "10000" is taken as not subscribed, so the button then
				// offers to subscribe.
				iSubscribe = true;
				addButton.setText(getString(R.string.column_delete));
			} else {
				iSubscribe = false;
				addButton.setText(getString(R.string.column_add));
			}
			break;

		case 1039:
			if (message.getCode().equals("10000")) {
				mToast = getString(R.string.column_success1);
				toast(mToast);

				iSubscribe = true;
				addButton.setText(getString(R.string.column_delete));

				HashMap<String, String> cparams = new HashMap<String, String>();
				cparams.put("columnsId", columnId);
				// Asks task 1034 again so the subscriber count shown follows the change.
				doTaskAsync(1034, "/columns/columnsView", cparams);
			} else {
				mToast = getString(R.string.column_fail1);
				toast(mToast);
			}
			break;

		case 1040:
			if (message.getCode().equals("10000")) {
				mToast = getString(R.string.column_success2);
				toast(mToast);

				iSubscribe = false;
				addButton.setText(getString(R.string.column_add));

				HashMap<String, String> cparams = new HashMap<String, String>();
				cparams.put("columnsId", columnId);
				doTaskAsync(1034, "/columns/columnsView", cparams);
			} else {
				mToast = getString(R.string.column_fail2);
				toast(mToast);
			}
			break;

		case 1012:
			// Page 1 (again after a start) replaces the rows that onResume restored.
			if (pageId == 1) videoList.clear();
			if (message.getCode().equals("10000")) {
				try {
					@SuppressWarnings("unchecked")
					ArrayList<Video> getVideoList = (ArrayList<Video>) message
							.getResultList("Video");
					// A page shorter than ten videos is taken as the last one; with exactly ten
					// the button stays active and the next press may come back with another code.
					if (getVideoList.size() < 10) {
						nextButton.setTextColor(getResources().getColor(
								R.color.gray));
						nextButton.setClickable(false);
					}
					logLayout.setVisibility(View.GONE);
					videoListShow(getVideoList);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {
				// Past page 1 the rows already shown stay and only the button is disabled; the
				// return skips the empty-list notice below.
				if (pageId > 1) {
					nextButton.setTextColor(getResources().getColor(R.color.gray));
					nextButton.setClickable(false);
					return;
				}
				// On page 1 videoList was just cleared above, so this binds an empty list before
				// the log layout and the column_null toast appear.
				videoListShow(videoList);
				logLayout.setVisibility(View.VISIBLE);
				nextButton.setTextColor(getResources().getColor(R.color.gray));
				nextButton.setClickable(false);
				mToast = getString(R.string.column_null);
				toast(mToast);
			}
			break;

		}
	}

	/**
	 * 当网络出错返回
	 */
	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
	}

	/**
	 * 定义返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Only the first press, not key repeats, calls forward; the event still goes on to
			// super.onKeyDown afterward in both cases.
			forward(UiGlobe.class);
		}
		return super.onKeyDown(keyCode, event);
	}

}
