/*
 * Stand-in for Google Maps' MapView: a plain coloured view that shows each marker's bitmap where
 * the camera puts it. A tap on a marker reaches the map's marker click listener, and a draggable
 * marker follows the finger, telling the map's drag listener. No map tiles are drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        setBackgroundColor(0xFFDDE8D0);
    }

    // The stand-in keeps no state beyond the map object, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) { }

    public void onResume() { }

    public void onPause() { }

    public void onSaveInstanceState(Bundle outState) { }

    public void onDestroy() { }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void showMarker(Marker marker) {
        addView(new MarkerView(getContext(), marker), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            MarkerView view = (MarkerView) getChildAt(i);
            Point point = projection.toScreenLocation(view.marker.getPosition());
            int x = point.x - Math.round(view.marker.getAnchorU() * view.getMeasuredWidth());
            int y = point.y - Math.round(view.marker.getAnchorV() * view.getMeasuredHeight());
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }

    private class MarkerView extends ImageView {

        private final Marker marker;
        private float downX;
        private float downY;
        private Point start;
        private boolean dragging;

        MarkerView(Context context, Marker marker) {
            super(context);
            this.marker = marker;
            if (marker.getIcon() != null) {
                setImageBitmap(marker.getIcon().getBitmap());
            } else {
                // With no icon this draws a red dot 24 dp wide, where the library shows its
                // default pin.
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                dot.getPaint().setColor(Color.RED);
                int size = Math.round(24 * getResources().getDisplayMetrics().density);
                dot.setIntrinsicWidth(size);
                dot.setIntrinsicHeight(size);
                setImageDrawable(dot);
            }
            setContentDescription(marker.getTitle());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    start = map.getProjection().toScreenLocation(marker.getPosition());
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts here once the finger moves past the touch slop, whereas the
                    // library starts a marker drag only on a long press.
                    if (!dragging && marker.isDraggable()
                            && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        dragging = true;
                        if (map.markerDragListener != null) map.markerDragListener.onMarkerDragStart(marker);
                    }
                    if (dragging) {
                        marker.setPosition(map.getProjection().fromScreenLocation(
                                new Point(start.x + Math.round(dx), start.y + Math.round(dy))));
                        MapView.this.requestLayout();
                        if (map.markerDragListener != null) map.markerDragListener.onMarkerDrag(marker);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (map.markerDragListener != null) map.markerDragListener.onMarkerDragEnd(marker);
                    } else {
                        map.onMarkerTapped(marker);
                    }
                    break;
                default:
                    break;
            }
            // Every touch on a marker is consumed, and the map background handles no gestures, so
            // the camera never pans or zooms by touch as the library's does.
            return true;
        }
    }
}
