/*
 * Binds a list of Customer records into rows of tpl_list_subscribe, each with a face image, the
 * nickname and an online-state label. getView maps the record to display values. It then fills
 * either a freshly inflated row, whose widgets it caches in a SubscribeListItem tag, or the cached
 * widgets of a recycled row. Both branches set all three widgets, so no value leaks from a row's
 * previous use.
 */
package com.selvavio.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvavio.base.BaseList;
import com.selvavio.base.BaseUi;
import com.selvavio.base.C;
import com.selvavio.model.Customer;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class SubscribeList extends BaseList {
	private BaseUi ui;
	private LayoutInflater inflater;
	private ArrayList<Customer> subscribeList;
	private String userName;
	private String showFace;
	private String showName;
	private String showStatus;
	private Integer faceId;

	public SubscribeList(BaseUi ui, ArrayList<Customer> subscribeList) {
		this.ui = ui;
		inflater = LayoutInflater.from(this.ui);
		this.subscribeList = subscribeList;
	}

	public int getCount() {
		return subscribeList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		userName = subscribeList.get(position).getNickname();
		showFace = subscribeList.get(position).getIntegration();
		showStatus = subscribeList.get(position).getOnline();
		// As in the referee list, integration must parse to an index within C.resourceNames, or
		// parseInt or the array access throws.
		faceId = Integer.parseInt(showFace);
		showName = userName;
		// Only the exact string "0" produces the offline label; any other value shows the online
		// label. A null online field makes equals throw.
		if (showStatus.equals("0")) {
			showStatus = "离线";
		} else {
			showStatus = "在线";
		}

		// A null view means no recycled row is available, so the layout is inflated and its
		// widgets are looked up once.
		if (view == null) {
			view = inflater.inflate(R.layout.tpl_list_subscribe, null);
			SubscribeListItem subscribeListItem = new SubscribeListItem();

			subscribeListItem.face = (Button) view.findViewById(R.id.tpl_list_subscribe_image_face);
			subscribeListItem.name = (TextView) view.findViewById(R.id.tpl_list_subscribe_text_name);
			subscribeListItem.status = (TextView) view.findViewById(R.id.tpl_list_subscribe_text_online);
			subscribeListItem.face.setBackgroundResource(C.resourceNames[faceId]);
			subscribeListItem.name.setText(showName);
			subscribeListItem.status.setText(showStatus);
			view.setTag(subscribeListItem);
		} else {
			SubscribeListItem subscribeListItem = (SubscribeListItem) view.getTag();
			subscribeListItem.face.setBackgroundResource(C.resourceNames[faceId]);
			subscribeListItem.name.setText(showName);
			subscribeListItem.status.setText(showStatus);
		}

		return view;
	}

	public final class SubscribeListItem {
		public Button face;
		public TextView name;
		public TextView status;
	}

}
