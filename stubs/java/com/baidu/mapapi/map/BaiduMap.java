/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the state of one map view (status, overlays, heat
   map and its frame animation, info window, map type, my-location data) and its listeners. No tiles and no server:
   MapView draws a plain rendering of this state. Gestures for pages and tests: performClick, performPoiClick,
   performPan. Status changes are applied at once (animateMapStatus does not animate). */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MIN_ZOOM = 4f, MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        /** True when the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Told of every status change: start (through both overloads), change, finish. */
    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile LatLng target = new LatLng(39.915, 116.404);
    private volatile float zoom = 12f;
    private int mapType = MAP_TYPE_NORMAL;
    private volatile MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private InfoWindow infoWindow;
    private Marker infoWindowOwner;
    private volatile HeatMap heatMap;
    private volatile int heatMapFrame;
    private boolean heatMapAnimating;
    private boolean paused;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    private final Runnable heatMapTick = new Runnable() {
        @Override
        public void run() {
            HeatMap h = heatMap;
            if (!isHeatMapFrameAnimationRunning()) return;
            heatMapFrame = (heatMapFrame + 1) % h.getFrames().size();
            redraw();
            mainHandler.postDelayed(this, frameInterval(h));
        }
    };

    BaiduMap(MapView view) {
        this.view = view;
    }

    // ---------------------------------------------------------------- status

    public MapStatus getMapStatus() {
        Projection p = getProjection();
        LatLng nw = p.fromScreen(0, 0), se = p.fromScreen(viewWidth(), viewHeight());
        LatLngBounds bound = new LatLngBounds.Builder().include(nw).include(se).build();
        return new MapStatus(target, zoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update, OnMapStatusChangeListener.REASON_API_ANIMATION);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    private void applyStatus(MapStatusUpdate update, int reason) {
        if (update == null) return;
        OnMapStatusChangeListener listener = statusChangeListener;
        MapStatus before = getMapStatus();
        if (listener != null) {
            listener.onMapStatusChangeStart(before);
            listener.onMapStatusChangeStart(before, reason);
        }
        MapStatus next = update.apply(before, viewWidth(), viewHeight());
        if (next.target != null) target = next.target;
        if (!Float.isNaN(next.zoom)) zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        view.statusChanged();
        if (listener != null) {
            MapStatus now = getMapStatus();
            listener.onMapStatusChange(now);
            listener.onMapStatusChangeFinish(now);
        }
    }

    LatLng targetPosition() {
        return target;
    }

    float zoomLevel() {
        return zoom;
    }

    int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** The callback runs (on the main looper) once the view has been laid out with a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) mainHandler.post(callback::onMapLoaded);
    }

    void viewLaidOut() {
        if (loaded) return;
        loaded = true;
        OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback != null) mainHandler.post(callback::onMapLoaded);
    }

    // ---------------------------------------------------------------- overlays

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        if (options == null) return added;
        for (OverlayOptions o : options) {
            Overlay overlay = addOverlay(o);
            if (overlay != null) added.add(overlay);
        }
        return added;
    }

    /** Inspection: the overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            if (overlay == infoWindowOwner) hideInfoWindow();
            redraw();
        }
    }

    /** Removes every overlay, the info window and the heat map. */
    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        hideInfoWindow();
        HeatMap h = heatMap;
        if (h != null) removeHeatMap(h);
        redraw();
    }

    /** Overlays in drawing order: lines and shapes first, markers on top, each by z-index then insertion. */
    List<Overlay> drawingOrder() {
        List<Overlay> list = new ArrayList<>(overlays);
        Collections.sort(list, (a, b) -> {
            int ma = a instanceof Marker ? 1 : 0, mb = b instanceof Marker ? 1 : 0;
            return ma != mb ? ma - mb : Integer.compare(a.zIndex, b.zIndex);
        });
        return list;
    }

    // ---------------------------------------------------------------- info window

    public void showInfoWindow(InfoWindow window) {
        showInfoWindowOf(null, window);
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowOwner = null;
        view.setInfoWindowView(null);
    }

    /** Inspection: the info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    void showInfoWindowOf(Marker owner, InfoWindow window) {
        if (window == null) return;
        if (owner != null) window.setPosition(owner.getPosition());
        infoWindow = window;
        infoWindowOwner = owner;
        view.setInfoWindowView(window.getView());
    }

    void hideInfoWindowOf(Marker owner) {
        if (infoWindow != null && infoWindowOwner == owner) hideInfoWindow();
    }

    void moveInfoWindowOf(Marker owner, LatLng position) {
        InfoWindow w = infoWindow;
        if (w != null && infoWindowOwner == owner) {
            w.setPosition(position);
            view.statusChanged();
        }
    }

    // ---------------------------------------------------------------- map type, my location

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    // ---------------------------------------------------------------- heat map

    /** Shows the heat map (replacing any other), at its first frame when framed; plays it if the animation is on. */
    public void addHeatMap(HeatMap heatMap) {
        if (heatMap == null) return;
        HeatMap old = this.heatMap;
        if (old != null && old != heatMap) removeHeatMap(old);
        heatMap.map = this;
        this.heatMap = heatMap;
        heatMapFrame = 0;
        scheduleHeatMapFrame();
        redraw();
    }

    /** Inspection: the heat map shown, or null. */
    public HeatMap getHeatMap() {
        return heatMap;
    }

    void removeHeatMap(HeatMap h) {
        if (heatMap != h) return;
        mainHandler.removeCallbacks(heatMapTick);
        heatMap = null;
        h.map = null;
        heatMapFrame = 0;
        redraw();
    }

    /**
     * Turns the map's heat-map frame animation on: the framed heat map shown (or the next one added) plays its frames
     * in a loop, each for animationDuration / frame count ms, while the view is not paused.
     */
    public void startHeatMapFrameAnimation() {
        heatMapAnimating = true;
        scheduleHeatMapFrame();
    }

    /** Turns the frame animation off; the frame on show stays. */
    public void stopHeatMapFrameAnimation() {
        heatMapAnimating = false;
        mainHandler.removeCallbacks(heatMapTick);
    }

    /** Shows frame index of the framed heat map; an index outside its frames is ignored. */
    public void setHeatMapFrameAnimationIndex(int index) {
        HeatMap h = heatMap;
        if (h == null || h.getFrames() == null || index < 0 || index >= h.getFrames().size()) return;
        heatMapFrame = index;
        redraw();
    }

    /** Inspection: the frame of the framed heat map on show. */
    public int getHeatMapFrameAnimationIndex() {
        return heatMapFrame;
    }

    /** Inspection: whether frames are playing now (animation on, a framed heat map shown, the view not paused). */
    public boolean isHeatMapFrameAnimationRunning() {
        HeatMap h = heatMap;
        return heatMapAnimating && !paused && h != null && h.getFrames() != null && !h.getFrames().isEmpty();
    }

    private void scheduleHeatMapFrame() {
        mainHandler.removeCallbacks(heatMapTick);
        HeatMap h = heatMap;
        if (isHeatMapFrameAnimationRunning()) mainHandler.postDelayed(heatMapTick, frameInterval(h));
    }

    int currentHeatMapFrame() {
        return heatMapFrame;
    }

    private static long frameInterval(HeatMap h) {
        return Math.max(1, h.getAnimationDuration() / Math.max(1, h.getFrames().size()));
    }

    // ---------------------------------------------------------------- snapshot, lifecycle

    /** Hands the callback (on the main looper) a bitmap of the view's size drawn from the view. */
    public void snapshot(SnapshotReadyCallback callback) {
        if (callback == null) return;
        mainHandler.post(() -> callback.onSnapshotReady(view.render()));
    }

    void pause() {
        paused = true;
        mainHandler.removeCallbacks(heatMapTick);
    }

    void resume() {
        paused = false;
        scheduleHeatMapFrame();
    }

    void destroy() {
        stopHeatMapFrameAnimation();
        hideInfoWindow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    void redraw() {
        view.redraw();
    }

    // ---------------------------------------------------------------- gestures (stand-in only)

    /**
     * A tap at p: the topmost clickable marker whose icon covers p's screen point gets onMarkerClick (true is
     * returned); otherwise the map click listener gets onMapClick(p) (false is returned).
     */
    public boolean performClick(LatLng p) {
        if (p == null) return false;
        Projection projection = getProjection();
        double[] s = projection.toScreen(p);
        List<Overlay> order = drawingOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            if (!(order.get(i) instanceof Marker)) continue;
            Marker m = (Marker) order.get(i);
            RectF r = m.iconRect(projection);
            if (m.clickable && r != null && r.contains((float) s[0], (float) s[1])) {
                OnMarkerClickListener l = markerClickListener;
                if (l != null) l.onMarkerClick(m);
                return true;
            }
        }
        OnMapClickListener l = mapClickListener;
        if (l != null) l.onMapClick(p);
        return false;
    }

    /** A tap on a POI printed on the base map. */
    public void performPoiClick(MapPoi poi) {
        OnMapClickListener l = mapClickListener;
        if (l != null && poi != null) l.onMapPoiClick(poi);
    }

    /** A drag that brings target to the view centre (zoom kept), told to the listener with REASON_GESTURE. */
    public void performPan(final LatLng newTarget) {
        if (newTarget == null) return;
        applyStatus(new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int w, int h) {
                return new MapStatus(newTarget, current.zoom, null);
            }
        }, OnMapStatusChangeListener.REASON_GESTURE);
    }
}
