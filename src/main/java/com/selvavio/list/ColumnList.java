/*
 * Shows Columns records as tpl_list_column rows with an avatar button and a column name. getView
 * parses the avatar index from the record. It then fills a view holder that is created with the
 * row and kept in its tag for reuse. getItem and getItemId return the position.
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
import com.selvavio.model.Columns;
import com.selvavio.qianliyan.R;

import java.util.ArrayList;

public class ColumnList extends BaseList {

    private BaseUi ui;
    private LayoutInflater inflater;
    private ArrayList<Columns> columnList;
    private String columnName;
    private String userFace;
    private Integer faceId;

    public ColumnList(BaseUi ui, ArrayList<Columns> list) {
        this.ui = ui;
        inflater = LayoutInflater.from(this.ui);
        columnList = list;
    }

    @Override
    public int getCount() {
        return columnList.size();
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
        columnName = columnList.get(p).getColumname();
        // The avatar index comes from getFanscount and is parsed into an index for
        // C.resourceNames. A non-numeric or null value makes Integer.parseInt throw
        // NumberFormatException.
        userFace = columnList.get(p).getFanscount();
        faceId = Integer.parseInt(userFace);
        columnListItem columnItem = null;
        // Only the avatar and name are written for each row. The enter view is looked up and
        // cached in the holder, but getView writes nothing to it.
        if (v == null) {
            v = inflater.inflate(R.layout.tpl_list_column, null);
            columnItem = new columnListItem();
            columnItem.face = (Button) v.findViewById(R.id.tpl_list_column_image_face);
            columnItem.name = (TextView) v.findViewById(R.id.tpl_list_column_text_name);
            columnItem.enter = (TextView) v.findViewById(R.id.tpl_list_column_text_enter);
            columnItem.face.setBackgroundResource(C.resourceNames[faceId]);
            columnItem.name.setText(columnName);
            v.setTag(columnItem);
        } else {
            columnItem = (columnListItem) v.getTag();
            columnItem.face.setBackgroundResource(C.resourceNames[faceId]);
            columnItem.name.setText(columnName);
        }
        return v;
    }

    public final class columnListItem {
        public Button face;
        public TextView name;
        public TextView enter;
    }
}
