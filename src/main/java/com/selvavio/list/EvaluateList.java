/*
 * Lists Evaluate records as tpl_list_evaluate rows showing the evaluation text and a time line.
 * getView formats both strings into instance fields for the current position. It writes them into
 * a holder stored in the row's tag and reuses that holder for recycled rows. getItem and getItemId
 * return the position.
 */
package com.selvavio.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavio.base.BaseList;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Evaluate;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class EvaluateList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Evaluate> evaluateList;
    private String showContent;
    private String showTime;

    public EvaluateList(BaseUi ui, ArrayList<Evaluate> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        evaluateList = list;
    }

    @Override
    public int getCount() {
        return evaluateList.size();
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
        showContent = evaluateList.get(p).getContent();
        // Only the time gets a prefix, 评价：, so time "2 days" becomes 评价：2 days. The content is
        // shown unchanged.
        showTime = "评价：" + evaluateList.get(p).getUptime();
        evaluateListItem evaluateItem = null;
        // A new row is inflated without a parent and its two TextViews are cached. A recycled row
        // reads them back from its tag. Both paths reset the texts.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_evaluate, null);
            evaluateItem = new evaluateListItem();
            evaluateItem.content = (TextView) v.findViewById(R.id.tpl_list_evaluate_content);
            evaluateItem.time = (TextView) v.findViewById(R.id.tpl_list_evaluate_uptime);
            evaluateItem.content.setText(showContent);
            evaluateItem.time.setText(showTime);
            v.setTag(evaluateItem);
        } else {
            evaluateItem = (evaluateListItem) v.getTag();
            evaluateItem.content.setText(showContent);
            evaluateItem.time.setText(showTime);
        }
        return v;
    }

    public final class evaluateListItem {
        public TextView content;
        public TextView time;
    }
}
