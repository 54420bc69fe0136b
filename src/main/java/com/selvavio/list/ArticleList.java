/*
 * Shows Article records as tpl_list_article rows with content and time. getView builds the display
 * strings into instance fields for the current position. It writes them into a view holder stored
 * in the row's tag and reuses that holder when a recycled view is passed in. getItem and getItemId
 * return the position.
 */
package com.selvavio.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavio.base.BaseList;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Article;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class ArticleList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Article> articleList;
    private String showContent;
    private String showUptime;

    public ArticleList(BaseUi ui, ArrayList<Article> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        articleList = list;
    }

    @Override
    public int getCount() {
        return articleList.size();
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
        // Content gets the prefix 说说：, so content "hi" shows as 说说：hi. A null content shows as
        // 说说：null through string concatenation.
        showContent = "说说：" + articleList.get(p).getContent();
        showUptime = articleList.get(p).getUptime();
        articleListItem articleItem = null;
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_article, null);
            articleItem = new articleListItem();
            articleItem.content = (TextView) v.findViewById(R.id.tpl_list_article_content);
            articleItem.uptime = (TextView) v.findViewById(R.id.tpl_list_article_uptime);
            articleItem.content.setText(showContent);
            articleItem.uptime.setText(showUptime);
            v.setTag(articleItem);
        } else {
            // Recycled row: its tag already holds the TextViews, so only the texts are replaced.
            articleItem = (articleListItem) v.getTag();
            articleItem.content.setText(showContent);
            articleItem.uptime.setText(showUptime);
        }
        return v;
    }

    public final class articleListItem {
        public TextView content;
        public TextView uptime;
    }
}
