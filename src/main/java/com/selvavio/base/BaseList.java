package com.selvavio.base;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类；各列表自行保存 BaseUi 与数据并实现 getCount/getItem/getItemId/getView。
 */
public abstract class BaseList extends BaseAdapter {

}
