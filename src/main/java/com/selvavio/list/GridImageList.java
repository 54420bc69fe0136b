/*
 * Adapts an array of drawable resource ids to a GridView, one square ImageView per id, with the
 * position doubling as item id. getView builds a view only when none is recycled and otherwise
 * just swaps the image.
 */
package com.selvavio.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvavio.base.BaseList;

/**
 * Adapter for the face grid of UiMood: one ImageView per face drawable, position = face index.
 */
public class GridImageList extends BaseList {

    private Context context;
    private int[] images;

    public GridImageList(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int p, View v, ViewGroup parent) {
        ImageView imageView;
        // New views are 64 dp times the screen density, truncated: at density 2.0 that is 128 px
        // square.
        if (v == null) {
            // 64dp 见方的头像
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // Recycled views come from this adapter, so they are ImageViews.
            imageView = (ImageView) v;
        }
        imageView.setImageResource(images[p]);
        return imageView;
    }
}
