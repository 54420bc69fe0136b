/*
 * Shows Chat records as tpl_list_chat rows with an avatar button, a name and an online label.
 * getView maps record fields onto the row, parses the avatar index and converts the status code to
 * a label. It then fills a view holder cached in the row's tag. getItem and getItemId return the
 * position.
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
import com.selvavio.model.Chat;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class ChatList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Chat> chatList;
    private String userId;
    private String userName;
    private String showFace;
    private String showStatus;
    private String showName;
    private Integer faceId;

    public ChatList(BaseUi ui, ArrayList<Chat> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        chatList = list;
    }

    @Override
    public int getCount() {
        return chatList.size();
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
        // The name comes from getMold, the status code from getFriend and the avatar index from
        // getUptime. userId is read from getTargetid but is not shown in the row.
        userId = chatList.get(p).getTargetid();
        userName = chatList.get(p).getMold();
        showStatus = chatList.get(p).getFriend();
        showFace = chatList.get(p).getUptime();
        // getUptime must hold a whole number that indexes C.resourceNames. Any other text makes
        // Integer.parseInt throw NumberFormatException.
        faceId = Integer.parseInt(showFace);
        showName = userName;
        // Only the exact string "0" shows 离线. Any other value, such as "1" or "2", shows 在线, and a
        // null value throws NullPointerException on equals.
        if(showStatus.equals("0")){
            showStatus = "离线";
        }else{
            showStatus = "在线";
        }
        ChatListItem chatItem = null;
        // Both the new-view and recycled-view branches set the avatar, name and status, because a
        // recycled row still carries the previous record's content.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_chat, null);
            chatItem = new ChatListItem();
            chatItem.face = (Button) v.findViewById(R.id.tpl_list_chat_image_face);
            chatItem.name = (TextView) v.findViewById(R.id.tpl_list_chat_text_name);
            chatItem.status = (TextView) v.findViewById(R.id.tpl_list_chat_text_online);
            chatItem.face.setBackgroundResource(C.resourceNames[faceId]);
            chatItem.name.setText(showName);
            chatItem.status.setText(showStatus);
            v.setTag(chatItem);
        } else {
            chatItem = (ChatListItem) v.getTag();
            chatItem.face.setBackgroundResource(C.resourceNames[faceId]);
            chatItem.name.setText(showName);
            chatItem.status.setText(showStatus);
        }
        return v;
    }

    public final class ChatListItem {
        public Button face;
        public TextView name;
        public TextView status;
    }
}
