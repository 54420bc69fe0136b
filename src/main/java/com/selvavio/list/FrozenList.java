/*
 * Lists Frozen records as tpl_list_frozen rows with an avatar, a nickname and a time. getView
 * reads the avatar index from getBefrozen and shortens long nicknames. It then writes the values
 * into a holder cached in the row's tag. getItem and getItemId return the position.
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
import com.selvavio.model.Frozen;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class FrozenList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Frozen> frozenList;
    private String showFace;
    private String showName;
    private String showTime;
    private Integer faceId;

    public FrozenList(BaseUi ui, ArrayList<Frozen> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        frozenList = list;
    }

    @Override
    public int getCount() {
        return frozenList.size();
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
        showFace = frozenList.get(p).getBefrozen();
        showName = frozenList.get(p).getNickname();
        showTime = frozenList.get(p).getUptime();
        // getBefrozen must be a numeric string. Its parsed value indexes C.resourceNames for the
        // button background, and any other text throws NumberFormatException.
        faceId = Integer.parseInt(showFace);
        // Nicknames longer than 10 characters are cut to 10 plus "...", so a 12-character name
        // keeps its first 10 characters and gains "...". A 10-character name is unchanged. A null
        // nickname throws NullPointerException on length.
        if(showName.length() > 10){
            showName = showName.substring(0, 10) + "...";
        }
        FrozenListItem frozenItem = null;
        // New rows get a FrozenListItem holder and recycled rows reuse theirs. In both cases every
        // widget is rewritten.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_frozen, null);
            frozenItem = new FrozenListItem();
            frozenItem.face = (Button) v.findViewById(R.id.tpl_list_frozen_image_face);
            frozenItem.name = (TextView) v.findViewById(R.id.tpl_list_frozen_text_name);
            frozenItem.time = (TextView) v.findViewById(R.id.tpl_list_frozen_text_time);
            frozenItem.face.setBackgroundResource(C.resourceNames[faceId]);
            frozenItem.name.setText(showName);
            frozenItem.time.setText(showTime);
            v.setTag(frozenItem);
        } else {
            frozenItem = (FrozenListItem) v.getTag();
            frozenItem.face.setBackgroundResource(C.resourceNames[faceId]);
            frozenItem.name.setText(showName);
            frozenItem.time.setText(showTime);
        }
        return v;
    }

    public final class FrozenListItem {
        public Button face;
        public TextView name;
        public TextView time;
    }
}
