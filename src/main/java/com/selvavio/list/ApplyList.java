/*
 * Turns a list of Apply records into tpl_list_apply rows, each with an avatar button, name, time
 * and content. getView reads the record at the position into instance fields and formats display
 * strings. It then writes them into a view holder cached on the row, so the fields only hold
 * values for the row being drawn. getItem and getItemId both return the position itself, not the
 * Apply.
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
import com.selvavio.model.Apply;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class ApplyList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Apply> applyList;
    private String applyId;
    private String userId;
    private String userName;
    private String userContent;
    private String userFace;
    private String upTime;
    private String showName;
    private String showContent;
    private String showUptime;
    private Integer faceId;

    /**
     * Stores the list without copying. getCount and getView read it directly, so it must not be
     * null.
     */
    public ApplyList(BaseUi ui, ArrayList<Apply> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        applyList = list;
    }

    @Override
    public int getCount() {
        return applyList.size();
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
        applyId = applyList.get(p).getId();
        userId = applyList.get(p).getFromeid();
        userName = applyList.get(p).getNickname();
        userContent = applyList.get(p).getContent();
        userFace = applyList.get(p).getStatus();
        upTime = applyList.get(p).getUptime();
        // Content, name and time must all be present; if any is null, all three texts show the
        // placeholder 显示异常. Content longer than 18 characters is cut: a 25-character text becomes
        // its first 18 characters plus "...".
        if(userContent != null && userName != null && upTime != null){
            showName = "名称：" + userName;
            showUptime = upTime;
            if(userContent.length() > 18){
                showContent = "内容：" + userContent.substring(0, 18) + "...";
            }else{
                showContent = "内容：" + userContent;
            }
        }else{
            showName = "显示异常";
            showUptime = "显示异常";
            showContent = "显示异常";
        }
        // The status string becomes faceId, the index into C.resourceNames, and defaults to 1 when
        // null. A non-numeric value makes Integer.parseInt throw NumberFormatException.
        if(userFace != null){
            faceId = Integer.parseInt(userFace);
        }else{
            faceId = 1;
        }
        applyListItem applyItem = null;
        // A fresh view is inflated without a parent and its child views are stored in an
        // applyListItem tag. A recycled view reuses that tag. Both branches set all four widgets,
        // or the previous row's data would still show.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_apply, null);
            applyItem = new applyListItem();
            applyItem.face = (Button) v.findViewById(R.id.tpl_list_apply_face);
            applyItem.name = (TextView) v.findViewById(R.id.tpl_list_apply_name);
            applyItem.time = (TextView) v.findViewById(R.id.tpl_list_apply_uptime);
            applyItem.content = (TextView) v.findViewById(R.id.tpl_list_apply_content);
            applyItem.face.setBackgroundResource(C.resourceNames[faceId]);
            applyItem.name.setText(showName);
            applyItem.time.setText(showUptime);
            applyItem.content.setText(showContent);
            v.setTag(applyItem);
        } else {
            applyItem = (applyListItem) v.getTag();
            applyItem.face.setBackgroundResource(C.resourceNames[faceId]);
            applyItem.name.setText(showName);
            applyItem.time.setText(showUptime);
            applyItem.content.setText(showContent);
        }
        return v;
    }

    /**
     * Holder kept in each row's tag, so findViewById runs only once per inflated row.
     */
    public final class applyListItem {
        public Button face;
        public TextView name;
        public TextView time;
        public TextView content;
    }
}
