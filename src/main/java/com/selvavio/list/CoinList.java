/*
 * Lists Coins records as tpl_list_coin rows with an avatar, a nickname and a coin amount line.
 * getView reads the record, parses the avatar index and labels the amount by the reward flag. It
 * then writes the values into a holder cached on the row. getItem and getItemId return the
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
import com.selvavio.model.Coins;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class CoinList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Coins> coinList;
    private String showName;
    private String showNumber;
    private String showReward;
    private String showFace;
    private Integer faceId;

    public CoinList(BaseUi ui, ArrayList<Coins> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        coinList = list;
    }

    @Override
    public int getCount() {
        return coinList.size();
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
        showName = coinList.get(p).getNickname();
        showNumber = coinList.get(p).getNumber();
        showReward = coinList.get(p).getReward();
        // The avatar index is taken from getUptime and parsed with Integer.parseInt, so it must be
        // numeric. It selects the entry of C.resourceNames used as the button background.
        showFace = coinList.get(p).getUptime();
        faceId = Integer.parseInt(showFace);
        // Reward flag "1" labels the amount as 打赏金币 and any other value labels it as 盗取金币. For
        // number "50", reward "1" shows 打赏金币：50 and reward "0" shows 盗取金币：50. A null flag throws
        // NullPointerException.
        if(showReward.equals("1")){
            showNumber = "打赏金币：" + showNumber;
        }else {
            showNumber = "盗取金币：" + showNumber;
        }
        CoinListItem coinItem = null;
        // The first call for a row inflates the layout and caches its views in a CoinListItem tag.
        // Later calls with a recycled view reuse the tag and overwrite all three widgets.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_coin, null);
            coinItem = new CoinListItem();
            coinItem.face = (Button) v.findViewById(R.id.tpl_list_coin_image_face);
            coinItem.name = (TextView) v.findViewById(R.id.tpl_list_coin_text_name);
            coinItem.number = (TextView) v.findViewById(R.id.tpl_list_coin_text_number);
            coinItem.face.setBackgroundResource(C.resourceNames[faceId]);
            coinItem.name.setText(showName);
            coinItem.number.setText(showNumber);
            v.setTag(coinItem);
        } else {
            coinItem = (CoinListItem) v.getTag();
            coinItem.face.setBackgroundResource(C.resourceNames[faceId]);
            coinItem.name.setText(showName);
            coinItem.number.setText(showNumber);
        }
        return v;
    }

    public final class CoinListItem {
        public Button face;
        public TextView name;
        public TextView number;
    }
}
