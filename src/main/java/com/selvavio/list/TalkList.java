/*
 * Binds chat messages (Talk records) into rows of tpl_list_talk. Each row holds two message
 * layouts, and the code shows one and hides the other depending on who sent the message. The
 * signed-in customer's id is captured once in the constructor. getView compares each message's
 * fromid against it, puts the message text in both layouts and the face image on both buttons, and
 * toggles visibility. Widgets are cached in a TalkListItem tag, so recycled rows skip
 * findViewById.
 */
package com.selvavio.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseList;
import com.selvavio.base.BaseUi;
import com.selvavio.base.C;
import com.selvavio.model.Talk;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

//个人消息列表适配器
public class TalkList extends BaseList {
	private BaseUi ui;
	private LayoutInflater inflater;
	private ArrayList<Talk> talkList;
	private String customerId;
	private String fromId;
	private String mContent;
	private String cMold;
	private String fromFace;
	private Integer faceFrom;

	public TalkList(BaseUi ui, ArrayList<Talk> talkList) {
		this.ui = ui;
		inflater = LayoutInflater.from(this.ui);
		this.talkList = talkList;
		// This is read only once, so BaseAuth must already hold a customer when the adapter is
		// built, and this instance never sees a later change of customer.
		customerId = BaseAuth.getCustomer().getId();
	}

	public int getCount() {
		return talkList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		fromId = talkList.get(position).getFromid();
		mContent = talkList.get(position).getMessage();
		cMold = talkList.get(position).getMold();
		// The mold string must contain an "x"; the digits before the first one give the face
		// index. For example, "4x7" yields "4" and then 4, which indexes C.resourceNames.
		Integer index = cMold.indexOf("x");
		fromFace = cMold.substring(0, index);
		faceFrom = Integer.parseInt(fromFace);
		if (view == null) {
			view = inflater.inflate(R.layout.tpl_list_talk, null);
			TalkListItem talkListItem = new TalkListItem();

			talkListItem.face1 = (Button) view.findViewById(R.id.tpl_list_to_face);
			talkListItem.face2 = (Button) view.findViewById(R.id.tpl_list_from_face);
			talkListItem.content1 = (TextView) view.findViewById(R.id.to_content);
			talkListItem.content2 = (TextView) view.findViewById(R.id.from_content);
			talkListItem.fromLayout = (RelativeLayout) view.findViewById(R.id.from);
			talkListItem.toLayout = (RelativeLayout) view.findViewById(R.id.to);
			// Both text views receive the message because only one of the two layouts is visible
			// at a time.
			talkListItem.content1.setText(mContent);
			talkListItem.content2.setText(mContent);
			// When fromId is null neither branch runs, so the faces and visibility stay as the
			// inflated layout or the recycled row left them.
			if (fromId != null) {
				// A message sent by the current customer shows the "to" layout; a message from
				// anyone else shows the "from" layout.
				if (fromId.equals(customerId)) {
					talkListItem.face1.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.face2.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.fromLayout.setVisibility(View.GONE);
					talkListItem.toLayout.setVisibility(View.VISIBLE);
				} else {
					talkListItem.face1.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.face2.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.fromLayout.setVisibility(View.VISIBLE);
					talkListItem.toLayout.setVisibility(View.GONE);
				}
			}
			view.setTag(talkListItem);
		} else {
			TalkListItem talkListItem = (TalkListItem) view.getTag();
			talkListItem.content1.setText(mContent);
			talkListItem.content2.setText(mContent);
			if (fromId != null) {
				if (fromId.equals(customerId)) {
					talkListItem.face1.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.face2.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.fromLayout.setVisibility(View.GONE);
					talkListItem.toLayout.setVisibility(View.VISIBLE);
				} else {
					talkListItem.face1.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.face2.setBackgroundResource(C.resourceNames[faceFrom]);
					talkListItem.fromLayout.setVisibility(View.VISIBLE);
					talkListItem.toLayout.setVisibility(View.GONE);
				}
			}
		}

		return view;
	}

	public final class TalkListItem {
		public Button face1;
		public Button face2;
		public TextView content1;
		public TextView content2;
		public RelativeLayout fromLayout;
		public RelativeLayout toLayout;
	}

}
