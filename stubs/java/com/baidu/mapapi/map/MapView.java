/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: the map's view. A ViewGroup whose only child is the
   open info window's view (laid out above its position, so it shows and can be tapped). It draws a plain rendering of
   its BaiduMap: background and tile grid by map type, heat map, polygons and polylines, markers' bitmaps, the
   my-location dot, the scale bar and zoom buttons when shown. No map tiles. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends ViewGroup {
    private final BaiduMap map;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private boolean paused;
    private boolean destroyed;
    private View infoWindowView;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
        redraw();
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
        redraw();
    }

    /** Inspection: whether the scale bar is drawn. */
    public boolean isScaleControlShown() {
        return scaleControlShown;
    }

    /** Inspection: whether the zoom buttons are drawn. */
    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    public void onResume() {
        paused = false;
        map.resume();
    }

    /** Pauses the map: the heat-map frame animation stops advancing until onResume. */
    public void onPause() {
        paused = true;
        map.pause();
    }

    /** Releases the map: animation stopped, info window closed. */
    public void onDestroy() {
        destroyed = true;
        map.destroy();
    }

    /** Inspection: between onPause and onResume. */
    public boolean isPaused() {
        return paused;
    }

    /** Inspection: after onDestroy. */
    public boolean isDestroyed() {
        return destroyed;
    }

    // ---------------------------------------------------------------- info window child

    void setInfoWindowView(View v) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setInfoWindowView(v));
            return;
        }
        if (infoWindowView != null && infoWindowView != v) removeView(infoWindowView);
        if (v != null && v.getParent() != this) {
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            addView(v);
        }
        infoWindowView = v;
        requestLayout();
        invalidate();
    }

    void statusChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLayout();
            invalidate();
        } else {
            post(this::requestLayout);
            postInvalidate();
        }
    }

    void redraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) invalidate();
        else postInvalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getResources().getDisplayMetrics().widthPixels, widthMeasureSpec);
        int h = resolveSize(getResources().getDisplayMetrics().heightPixels, heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        InfoWindow window = map.getInfoWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            if (window != null && child == window.getView() && window.getPosition() != null) {
                Point p = map.getProjection().toScreenLocation(window.getPosition());
                int left = p.x - cw / 2, top = p.y + window.getYOffset() - ch;
                child.layout(left, top, left + cw, top + ch);
            } else {
                child.layout(0, 0, cw, ch);
            }
        }
        if (r - l > 0 && b - t > 0) map.viewLaidOut();
    }

    // ---------------------------------------------------------------- rendering

    @Override
    protected void onDraw(Canvas canvas) {
        drawMap(canvas, getWidth(), getHeight());
    }

    /** A bitmap of the view's size (the screen's while not laid out) with the map and its info window drawn. */
    Bitmap render() {
        int w = map.viewWidth(), h = map.viewHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getWidth() > 0 && getHeight() > 0) draw(canvas);
        else drawMap(canvas, w, h);
        return bitmap;
    }

    private void drawMap(Canvas canvas, int w, int h) {
        if (w <= 0 || h <= 0) return;
        Projection projection = map.getProjection();
        boolean satellite = map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE;
        canvas.drawColor(satellite ? Color.rgb(47, 74, 54) : Color.rgb(242, 239, 233));
        drawTileGrid(canvas, w, h, satellite);
        HeatMap heatMap = map.getHeatMap();
        if (heatMap != null) {
            heatMap.draw(canvas, projection, w, h, map.zoomLevel(), map.currentHeatMapFrame());
        }
        for (Overlay o : map.drawingOrder()) o.draw(canvas, projection);
        drawMyLocation(canvas, projection);
        if (scaleControlShown) drawScale(canvas, projection, h);
        if (zoomControlsShown) drawZoomButtons(canvas, w, h);
    }

    private void drawTileGrid(Canvas canvas, int w, int h, boolean satellite) {
        Paint paint = new Paint();
        paint.setColor(satellite ? Color.rgb(62, 92, 69) : Color.rgb(224, 220, 211));
        paint.setStrokeWidth(1);
        LatLng target = map.targetPosition();
        double z = map.zoomLevel();
        double ox = Projection.worldX(target.longitude, z) - w / 2.0, oy = Projection.worldY(target.latitude, z) - h / 2.0;
        // The lines mark where 256-pixel tile edges fall at the current centre and zoom, drawn in
        // place of the map imagery the SDK's MapView shows. The double modulo keeps the phase in
        // 0..255 even when the offset is negative: ox = -100 gives 156, so the first line is at x
        // = 100.
        for (double x = 256 - ((ox % 256) + 256) % 256; x < w; x += 256) canvas.drawLine((float) x, 0, (float) x, h, paint);
        for (double y = 256 - ((oy % 256) + 256) % 256; y < h; y += 256) canvas.drawLine(0, (float) y, w, (float) y, paint);
    }

    private void drawMyLocation(Canvas canvas, Projection projection) {
        MyLocationData data = map.getMyLocationData();
        if (!map.isMyLocationEnabled() || data == null) return;
        double[] s = projection.toScreen(new LatLng(data.latitude, data.longitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float accuracy = (float) (data.accuracy / projection.metersPerPixel(data.latitude));
        if (accuracy > 8) {
            paint.setColor(Color.argb(48, 33, 150, 243));
            canvas.drawCircle((float) s[0], (float) s[1], accuracy, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle((float) s[0], (float) s[1], 10, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawCircle((float) s[0], (float) s[1], 7, paint);
    }

    private void drawScale(Canvas canvas, Projection projection, int h) {
        double metresPerPixel = projection.metersPerPixel(map.targetPosition().latitude);
        double metres = 1;
        while (metres * 10 / metresPerPixel <= 100) metres *= 10;
        if (metres * 5 / metresPerPixel <= 100) metres *= 5;
        else if (metres * 2 / metresPerPixel <= 100) metres *= 2;
        float length = (float) (metres / metresPerPixel);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(3);
        paint.setTextSize(20);
        float y = h - 20;
        canvas.drawLine(16, y, 16 + length, y, paint);
        canvas.drawLine(16, y - 8, 16, y, paint);
        canvas.drawLine(16 + length, y - 8, 16 + length, y, paint);
        String label = metres >= 1000 ? String.format(Locale.US, "%.0f km", metres / 1000) : String.format(Locale.US, "%.0f m", metres);
        canvas.drawText(label, 16, y - 12, paint);
    }

    private void drawZoomButtons(Canvas canvas, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float size = 44, right = w - 16, bottom = h - 16;
        for (int i = 0; i < 2; i++) {
            float top = bottom - size * (2 - i);
            paint.setColor(Color.WHITE);
            canvas.drawRect(right - size, top, right, top + size, paint);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(4);
            float cx = right - size / 2, cy = top + size / 2;
            canvas.drawLine(cx - 10, cy, cx + 10, cy, paint);
            if (i == 0) canvas.drawLine(cx, cy - 10, cx, cy + 10, paint);
        }
    }
}
