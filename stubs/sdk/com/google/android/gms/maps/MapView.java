/*
 * Stand-in for the Google Maps Android API's MapView (com.google.android.gms.maps). No tiles can be had: the view
 * draws a plain ground with its map's markers at their Web Mercator places around the camera, the open info
 * window's title above its marker, and a tap near a marker is a marker click.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final float MARKER_RADIUS_DP = 8f;
    private static final float TOUCH_RADIUS_DP = 24f;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    // The stand-in keeps no state between lifecycles and loads nothing, so these have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right > left && bottom > top) {
            map.onLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            float[] point = toScreen(marker);
            paint.setColor(Color.rgb(0xD0, 0x20, 0x20));
            canvas.drawCircle(point[0], point[1], MARKER_RADIUS_DP * density, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), point[0] - paint.measureText(marker.getTitle()) / 2,
                        point[1] - 2 * MARKER_RADIUS_DP * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        Marker nearest = null;
        double nearestDistance = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            float[] point = toScreen(marker);
            double distance = Math.hypot(point[0] - event.getX(), point[1] - event.getY());
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            map.onMarkerTapped(nearest);
        }
        performClick();
        return true;
    }

    private float[] toScreen(Marker marker) {
        double scale = 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
        double dx = CameraUpdate.worldX(marker.getPosition().longitude) - CameraUpdate.worldX(map.getCameraPosition().target.longitude);
        double dy = CameraUpdate.worldY(marker.getPosition().latitude) - CameraUpdate.worldY(map.getCameraPosition().target.latitude);
        return new float[]{(float) (getWidth() / 2.0 + dx * scale), (float) (getHeight() / 2.0 + dy * scale)};
    }
}
