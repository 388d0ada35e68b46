/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an icon at a position on the map, with its own info
   window; drawn by MapView, hit by BaiduMap.performClick. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile String title;
    private volatile float rotate;
    final boolean clickable;
    final boolean flat;
    final float anchorX, anchorY, scaleX, scaleY;

    Marker(MarkerOptions o) {
        position = o.position;
        icon = o.icon;
        title = o.title;
        rotate = o.rotate;
        clickable = o.clickable;
        flat = o.flat;
        anchorX = o.anchorX;
        anchorY = o.anchorY;
        scaleX = o.scaleX;
        scaleY = o.scaleY;
        zIndex = o.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) return;
        this.position = position;
        changed();
    }

    /** Moves the marker and, when this marker's info window is shown, the window with it. */
    public void setPositionWithInfoWindow(LatLng position) {
        setPosition(position);
        BaiduMap m = map;
        if (m != null && position != null) m.moveInfoWindowOf(this, position);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }

    /** Shows the window above this marker's position (the window follows setPositionWithInfoWindow). */
    public void showInfoWindow(InfoWindow infoWindow) {
        BaiduMap m = map;
        if (m != null && infoWindow != null) m.showInfoWindowOf(this, infoWindow);
    }

    /** Hides the info window if it is this marker's. */
    public void hideInfoWindow() {
        BaiduMap m = map;
        if (m != null) m.hideInfoWindowOf(this);
    }

    /** Screen rectangle of the icon (unrotated), or null without an icon. */
    RectF iconRect(Projection projection) {
        BitmapDescriptor d = icon;
        if (d == null || d.getBitmap() == null) return null;
        double[] s = projection.toScreen(position);
        float w = d.getBitmap().getWidth() * scaleX, h = d.getBitmap().getHeight() * scaleY;
        float left = (float) s[0] - anchorX * w, top = (float) s[1] - anchorY * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        double[] s = projection.toScreen(position);
        BitmapDescriptor d = icon;
        Bitmap bitmap = d == null ? null : d.getBitmap();
        canvas.save();
        canvas.translate((float) s[0], (float) s[1]);
        canvas.rotate(-rotate);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.scale(scaleX, scaleY);
            canvas.drawBitmap(bitmap, -anchorX * bitmap.getWidth(), -anchorY * bitmap.getHeight(), null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(230, 60, 50));
            canvas.drawCircle(0, 0, 6, paint);
        }
        canvas.restore();
    }
}
