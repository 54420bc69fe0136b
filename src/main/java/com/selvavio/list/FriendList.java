/*
 * Shows Customer records as tpl_list_friend rows with an avatar, a nickname and an online label.
 * getView takes the avatar index from integration and turns the online code into a label. It then
 * fills a view holder cached on the row. getItem and getItemId return the position.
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

public class FriendList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Customer> friendList;
    private String userName;
    private String showFace;
    private String showStatus;
    private String showName;
    private Integer faceId;

    public FriendList(BaseUi ui, ArrayList<Customer> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        friendList = list;
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int p, View v, ViewGroup parent) {
        userName = friendList.get(p).getNickname();
        // integration is parsed with Integer.parseInt as the index into C.resourceNames, so it
        // must be a numeric string. For example, "3" selects entry 3, while a non-numeric value
        // throws NumberFormatException.
        showFace = friendList.get(p).getIntegration();
        showStatus = friendList.get(p).getOnline();
        faceId = Integer.parseInt(showFace);
        showName = userName;
        // Online code "0" shows 离线. Every other non-null value shows 在线, and null throws
        // NullPointerException on equals.
        if(showStatus.equals("0")){
            showStatus = "离线";
        }else{
            showStatus = "在线";
        }
        FriendListItem friendItem = null;
        // Inflating happens only when no recycled view is passed. The FriendListItem tag then
        // saves later findViewById calls. Both branches write all three widgets, so no data from
        // the previous row stays.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_friend, null);
            friendItem = new FriendListItem();
            friendItem.face = (Button) v.findViewById(R.id.tpl_list_friend_image_face);
            friendItem.name = (TextView) v.findViewById(R.id.tpl_list_friend_text_name);
            friendItem.status = (TextView) v.findViewById(R.id.tpl_list_friend_text_online);
            friendItem.face.setBackgroundResource(C.resourceNames[faceId]);
            friendItem.name.setText(showName);
            friendItem.status.setText(showStatus);
            v.setTag(friendItem);
        } else {
            friendItem = (FriendListItem) v.getTag();
            friendItem.face.setBackgroundResource(C.resourceNames[faceId]);
            friendItem.name.setText(showName);
            friendItem.status.setText(showStatus);
        }
        return v;
    }

    public final class FriendListItem {
        public Button face;
        public TextView name;
        public TextView status;
    }
}
