// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * The map view: a plain background with each marker as a clickable image, the info window as a
 * clickable image, and "+" / "-" zoom buttons. Points are placed by a linear projection around
 * the map centre: 256 * 2^zoom pixels per 360 degrees of longitude, latitude stretched by
 * 1 / cos(centre latitude). A drag moves the map; a tap elsewhere goes to the map-click listener
 * with the point under it.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final LinearLayout zoomControls;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private ImageView infoView;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 239, 224));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton("+", 1));
        zoomControls.addView(zoomButton("-", -1));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to restart: the stand-in loads no tiles. */
    public void onResume() {
    }

    /** Nothing to stop: the stand-in loads no tiles. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    private Button zoomButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + step));
            }
        });
        return button;
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageBitmap(marker.icon.load(getResources()));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMarker(marker);
            }
        });
        marker.view = view;
        // The view's tag is its marker, so that whoever looks at the map can tell the markers apart.
        view.setTag(marker);
        // Kept in zIndex order below the info window and the zoom buttons.
        int index = 0;
        for (Marker other : map.markers) {
            if (other != marker && other.view != null && other.zIndex <= marker.zIndex) {
                index = Math.max(index, indexOfChild(other.view) + 1);
            }
        }
        addView(view, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void showInfoView(final InfoWindow infoWindow) {
        infoView = new ImageView(getContext());
        infoView.setImageBitmap(infoWindow.bitmap.load(getResources()));
        infoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindow.listener != null) {
                    infoWindow.listener.onInfoWindowClick();
                }
            }
        });
        addView(infoView, indexOfChild(zoomControls),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoView() {
        removeView(infoView);
        infoView = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Marker marker : map.markers) {
            place(marker.view, marker.getPosition(), 0);
        }
        if (infoView != null && map.infoWindow != null) {
            place(infoView, map.infoWindow.position, map.infoWindow.yOffset);
        }
    }

    /** Lays the view out with its bottom centre on the point, moved down by yOffset. */
    private void place(View view, LatLng point, int yOffset) {
        if (point == null) {
            return;
        }
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int x = (int) Math.round(screenX(point) - w / 2.0);
        int y = (int) Math.round(screenY(point)) - h + yOffset;
        view.layout(x, y, x + w, y + h);
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    private double latitudeStretch() {
        return 1 / Math.cos(Math.toRadians(map.getMapStatus().target.latitude));
    }

    private double screenX(LatLng point) {
        return getWidth() / 2.0 + (point.longitude - map.getMapStatus().target.longitude) * pixelsPerDegree();
    }

    private double screenY(LatLng point) {
        return getHeight() / 2.0
                - (point.latitude - map.getMapStatus().target.latitude) * pixelsPerDegree() * latitudeStretch();
    }

    /** The point under the given view coordinates. */
    private LatLng pointAt(float x, float y) {
        LatLng centre = map.getMapStatus().target;
        double ppd = pixelsPerDegree();
        return new LatLng(centre.latitude - (y - getHeight() / 2.0) / (ppd * latitudeStretch()),
                centre.longitude + (x - getWidth() / 2.0) / ppd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    LatLng target = pointAt(getWidth() / 2f - (event.getX() - lastX),
                            getHeight() / 2f - (event.getY() - lastY));
                    map.setMapStatus(MapStatusUpdateFactory.newLatLng(target));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.clickMap(pointAt(event.getX(), event.getY()));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = map.getMapStatus();
        String text = String.format(Locale.US, "%.5f, %.5f  zoom %.1f",
                status.target.latitude, status.target.longitude, status.zoom);
        canvas.drawText(text, 8, getHeight() - 8, textPaint);
    }
}
