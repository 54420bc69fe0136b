/*
 * Binds a list of Customer records into rows of the tpl_list_referee layout, each showing a face
 * image, the nickname and a label built from the frozen field. getView reads the record at the
 * requested position into instance fields. It then either inflates a new row and caches its three
 * widgets in a RefereeListItem stored as the view's tag, or reuses the cached widgets of a
 * recycled row. Both branches set every widget, so nothing from a row's earlier use stays on
 * screen.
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

public class RefereeList extends BaseList {
	private BaseUi ui;
	private LayoutInflater inflater;
	private ArrayList<Customer> refereeList;
	private String userId;
	private String userName;
	private String userFace;
	private String userReferee;
	private String showName;
	private String showReferee;
	private Integer faceId;

	public RefereeList(BaseUi ui, ArrayList<Customer> refereeList) {
		this.ui = ui;
		inflater = LayoutInflater.from(this.ui);
		this.refereeList = refereeList;
	}

	public int getCount() {
		return refereeList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// The per-row values are instance fields that each getView call overwrites, so they only
		// describe the row currently being bound.
		userId = refereeList.get(position).getId();
		userName = refereeList.get(position).getNickname();
		userReferee = refereeList.get(position).getFrozen();
		userFace = refereeList.get(position).getIntegration();
		// The integration field must be a decimal string whose value is a valid index into
		// C.resourceNames; for example, "2" selects the third entry. A non-numeric value makes
		// parseInt throw.
		faceId = Integer.parseInt(userFace);
		showName = userName;
		showReferee = "推荐：" + userReferee;

		if (view == null) {
			view = inflater.inflate(R.layout.tpl_list_referee, null);
			RefereeListItem refereeListItem = new RefereeListItem();
			refereeListItem.face = (Button) view.findViewById(R.id.tpl_list_referee_image_face);
			refereeListItem.name = (TextView) view.findViewById(R.id.tpl_list_referee_text_name);
			refereeListItem.referee = (TextView) view.findViewById(R.id.tpl_list_referee_text_referee);
			refereeListItem.face.setBackgroundResource(C.resourceNames[faceId]);
			refereeListItem.name.setText(showName);
			refereeListItem.referee.setText(showReferee);
			view.setTag(refereeListItem);
		} else {
			RefereeListItem refereeListItem = (RefereeListItem) view.getTag();
			refereeListItem.face.setBackgroundResource(C.resourceNames[faceId]);
			refereeListItem.name.setText(showName);
			refereeListItem.referee.setText(showReferee);
		}
		return view;
	}

	/**
	 * Holder for one row's widgets, kept as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	public final class RefereeListItem {
		public Button face;
		public TextView name;
		public TextView referee;
	}
}
