// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status; markers and the info window are child views of the MapView.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM_LEVEL = 3;
    private static final float MAX_ZOOM_LEVEL = 19;
    /** Shown before the app moves the map: Tiananmen, Beijing. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915119, 116.403963);
    private static final float DEFAULT_ZOOM = 12;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MapStatus mStatus = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM);
    private OnMapStatusChangeListener mStatusChangeListener;
    private OnMarkerClickListener mMarkerClickListener;
    private final List<View> mMarkerViews = new ArrayList<>();
    private InfoWindow mInfoWindow;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** The own position is not drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM_LEVEL;
    }

    /** Applies the update now; the listener hears start, change and finish later, on the main thread. */
    public void animateMapStatus(MapStatusUpdate update) {
        LatLng target = update.mTarget != null ? update.mTarget : mStatus.target;
        float zoom = Float.isNaN(update.mZoom) ? mStatus.zoom + update.mZoomBy : update.mZoom;
        zoom = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoom));
        final MapStatus status = new MapStatus(target, zoom);
        mStatus = status;
        mMapView.requestLayout();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusChangeListener != null) {
                    mStatusChangeListener.onMapStatusChangeStart(status);
                    mStatusChangeListener.onMapStatusChange(status);
                    mStatusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    /** Only MarkerOptions are used; the marker is shown as an ImageView child of the MapView, tagged with the Marker. */
    public Overlay addOverlay(OverlayOptions options) {
        // Any other OverlayOptions fails this cast, while the Baidu SDK also draws polylines and
        // other overlays.
        final Marker marker = new Marker((MarkerOptions) options);
        ImageView view = new ImageView(mMapView.getContext());
        if (marker.getIcon() != null) {
            view.setImageBitmap(marker.getIcon().mBitmap);
        }
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerClickListener != null) {
                    mMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mMapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMarkerViews.add(view);
        return marker;
    }

    /** The window's view becomes a child of the MapView (one window at a time). */
    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        mMapView.addView(infoWindow.mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow.mView);
            mInfoWindow = null;
        }
    }

    /** Places the markers (their bottom at their point) and the info window over the map centred on the status. */
    void placeViews() {
        for (View view : mMarkerViews) {
            place(view, ((Marker) view.getTag()).getPosition(), view.getHeight() / 2);
        }
        if (mInfoWindow != null) {
            place(mInfoWindow.mView, mInfoWindow.mPosition, mInfoWindow.mView.getHeight() / 2 - mInfoWindow.mYOffset);
        }
    }

    /** A plain Mercator projection: 256 * 2^zoom dp around the world. */
    private void place(View view, LatLng point, int up) {
        if (point == null) {
            return;
        }
        double pxPerDegree = 256 * Math.pow(2, mStatus.zoom) / 360
                * mMapView.getResources().getDisplayMetrics().density;
        view.setTranslationX((float) ((point.longitude - mStatus.target.longitude) * pxPerDegree));
        view.setTranslationY((float) ((mercator(mStatus.target.latitude) - mercator(point.latitude))
                * pxPerDegree - up));
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }

    /** Removes the markers and the info window. */
    public void clear() {
        for (View view : mMarkerViews) {
            mMapView.removeView(view);
        }
        mMarkerViews.clear();
        hideInfoWindow();
    }
}
