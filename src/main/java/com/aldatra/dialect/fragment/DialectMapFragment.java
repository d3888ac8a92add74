/*
 * Shows a map of dialect resources around the user, with one marker per resource, and opens a
 * resource's detail page when its info window is tapped. Two location proxies feed the same
 * onLocationChanged. The one started in onActivityCreated supplies the first fix, which is saved
 * and used to fetch resource lists for types 1 to 11 in turn. The other, started when the map
 * calls activate, feeds the map's own location layer. lastMarker tracks the marker drawn with its
 * selected icon: showing an info window moves the selection, and a map click clears it. MapView
 * lifecycle calls are forwarded, and both proxies are removed in onDestroyView.
 */
package com.aldatra.dialect.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvotia.utils.DensityUtil;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.squareup.picasso.Picasso;
import com.aldatra.dialect.R;
import com.aldatra.dialect.VideoDetail;
import com.aldatra.dialect.base.MyFragment;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.ResItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own location source, location listener, marker click handler, info window
 * adapter and info window click handler for the map.
 */
public class DialectMapFragment extends MyFragment implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
    private AMap aMap;


    @Bind(R.id.dialect_map)
    MapView mapView;
    private LatLng lastLatlng;
    /**
     * The marker currently drawn with its selected icon; null until the first info window is
     * shown.
     */
    private Marker lastMarker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialect_map_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The MapView gets its create call, with any saved state, before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        initMap();
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        // Network positioning with updates at least 5000 ms and 15 m apart; GPS is then turned off
        // for this proxy.
        mLocationManagerProxy.requestLocationData("lbs", 5000, 15, this);
        mLocationManagerProxy.setGpsEnable(false);
    }

    private void initMap() {
        // Registering the location source before enabling the location layer is what leads the map
        // to call activate.
        aMap.setLocationSource(this);
        // This map version needs a style before its location layer can show a fix.
        aMap.setMyLocationStyle(new MyLocationStyle());
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        CameraUpdate update = CameraUpdateFactory.zoomTo(17);
        aMap.moveCamera(update);
        // A tap on the empty map hides the open info window and gives the selected marker its
        // normal icon back.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (lastMarker != null) {
                    lastMarker.hideInfoWindow();
                    setNormal(lastMarker);
                }
            }
        });
    }

    /**
     * Fetches one resource type per request and chains the next type from the success callback.
     * Starting at 1, the calls go for types 1 to 11 and the call with 12 returns at once. A failed
     * request ends the chain, so later types are not fetched. The position is sent as longitude
     * first, then latitude.
     */
    private void getList(final LatLng latLng, final int resTypeId) {
        if (resTypeId > 11) return;
        Net net = new Net(getActivity(), "resinfoapi/list");
        net.setParams("resInfo.position[0]", latLng.longitude);
        net.setParams("resInfo.position[1]", latLng.latitude);
        net.setParams("resInfo.resTypeId", resTypeId);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String result = json.getString("list");
                    showList(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs outside the try, so a body that fails to parse still moves on to the next
                // type.
                getList(latLng, resTypeId + 1);
            }

            @Override
            public void onFail(int code, String data) {

            }
        });
    }

    private void showList(String result) {
        Gson gson = new Gson();
        List<ResItem> list = gson.fromJson(result, new TypeToken<List<ResItem>>() {
        }.getType());
        int resId = 0;
        // The first item's type picks the icon for every marker in this list. For example,
        // resTypeId 1 gives marker_1 and resTypeId 11 gives marker_11. An empty list leaves
        // resId 0 but adds no markers.
        if (list.size() > 0) {
            // marker icons are consecutive drawables, one per resource type
            resId = list.get(0).resTypeId + R.drawable.marker_1 - 1;
        }
        for (int i = 0; i < list.size(); i++) {
            ResItem item = list.get(i);
            // Items without an address get no marker.
            if (item.resAddress != null) {
                LatLng latLng = new LatLng(item.resAddress.latitude, item.resAddress.longitude);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(resId);
                Marker marker = aMap.addMarker(new MarkerOptions().title("家乡话")
                        .position(latLng).icon(icon).draggable(true));
                // The ResItem travels with the marker; setNormal, setSelected, the info window and
                // the click handler all cast it back.
                marker.setObject(item);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState can arrive after onDestroyView has unbound mapView, hence the null
        // check.
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        // Removes the updates of both proxies; the map does not deactivate its location source
        // when it is destroyed.
        stopLocation();
        deactivate();
        // Must come before ButterKnife.unbind, which sets mapView to null.
        if (mapView != null)
            mapView.onDestroy();
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    /**
     * Proxy for the first fix. It keeps delivering updates until stopLocation, and those later
     * fixes only reach the map through mListener.
     */
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Set by activate and cleared by deactivate; null means the map's location layer is not
     * listening.
     */
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    /**
     * Lets only the first fix save the location and start the marker fetch.
     */
    private boolean isFirst = true;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Fixes from either proxy reach this method. A zero error code forwards the fix to the
        // map's location layer; any other code is logged instead.
        if (mListener != null && amapLocation != null) {

            if (amapLocation != null
                    && amapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
            } else {
                Log.e("AmapErr", "Location ERR:"
                        + amapLocation.getAMapException().getErrorCode());
            }
        }
        // The first non-null callback saves its coordinates and starts the fetch at type 1;
        // clearing isFirst keeps later fixes from fetching again.
        if (amapLocation != null && isFirst) {
            isFirst = false;
            LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            userInfo.saveLocation(latLng);
            getList(latLng, 1);
        }
    }

    /**
     * The android.location callbacks are required by the listener interface but do nothing; fixes
     * arrive through the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    /**
     * Called by the map once its location layer is enabled. The null check keeps repeated calls
     * from starting a second proxy; this one updates at least 60 s and 10 m apart.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
            mAMapLocationManager.requestLocationData(
                    "lbs", 60 * 1000, 10, this);
        }
    }

    /**
     * Safe to call more than once: the proxy is released only when present, and the field is then
     * null.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    /**
     * Returning false leaves the map's default marker handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtil.showLog("on marker click");
        return false;
    }

    /**
     * Moves the selection before building the view: the previous marker goes back to its normal
     * icon and this one gets the selected icon. Tapping the same marker again resets and reselects
     * it, so it stays selected. Because a view is returned, the map uses it as the whole window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        LogUtil.showLog("get info window");
        setNormal(lastMarker);
        setSelected(marker);
        lastMarker = marker;
        ResItem item = (ResItem) marker.getObject();
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_window, null);
        ImageView thumb = (ImageView) infoView.findViewById(R.id.thumb);
        TextView author = (TextView) infoView.findViewById(R.id.author);
        TextView dialectType = (TextView) infoView.findViewById(R.id.dialect_type);
        TextView title = (TextView) infoView.findViewById(R.id.title);
        TextView content = (TextView) infoView.findViewById(R.id.content);
        TextView time = (TextView) infoView.findViewById(R.id.time);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The thumbnail is a 48 dp square converted to pixels and centre-cropped; default_error is
        // shown if the cover fails to load.
        int width = DensityUtil.dip2px(getActivity(), 48);
        Picasso.with(getActivity()).load(item.getResCoverImg()).error(R.drawable.default_error).resize(width, width).centerCrop().into(thumb);
        author.setText(item.createUser);
        // The item's resType must be non-null here.
        dialectType.setText(item.resType.resTypeName);
        title.setText(item.resTitle);
        title.setCompoundDrawablesWithIntrinsicBounds(item.isVideo() ? R.drawable.ic_map_video : R.drawable.ic_map_audio, 0, 0, 0);
        content.setText(item.getDesc());
        time.setText(item.getCreateDate());
        return infoView;
    }

    /**
     * Builds the same view as getInfoWindow, with the same selection change, so a change to one
     * must be made to the other.
     */
    @Override
    public View getInfoContents(Marker marker) {
        LogUtil.showLog("get info contents");
        setNormal(lastMarker);
        setSelected(marker);
        lastMarker = marker;
        ResItem item = (ResItem) marker.getObject();
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_window, null);
        ImageView thumb = (ImageView) infoView.findViewById(R.id.thumb);
        TextView author = (TextView) infoView.findViewById(R.id.author);
        TextView dialectType = (TextView) infoView.findViewById(R.id.dialect_type);
        TextView title = (TextView) infoView.findViewById(R.id.title);
        TextView content = (TextView) infoView.findViewById(R.id.content);
        TextView time = (TextView) infoView.findViewById(R.id.time);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        int width = DensityUtil.dip2px(getActivity(), 48);
        Picasso.with(getActivity()).load(item.getResCoverImg()).error(R.drawable.default_error).resize(width, width).centerCrop().into(thumb);
        author.setText(item.createUser);
        dialectType.setText(item.resType.resTypeName);
        title.setText(item.resTitle);
        title.setCompoundDrawablesWithIntrinsicBounds(item.isVideo() ? R.drawable.ic_map_video : R.drawable.ic_map_audio, 0, 0, 0);
        content.setText(item.getDesc());
        time.setText(item.getCreateDate());
        return infoView;
    }

    /**
     * Unlike setSelected, this accepts null, so it can be called before any marker was selected.
     * For example, resTypeId 3 gives marker_1 + 2, that is marker_3.
     */
    private void setNormal(Marker marker) {
        if (marker != null) {
            ResItem obj = (ResItem) marker.getObject();
            int resId = obj.resTypeId - 1 + R.drawable.marker_1;
            marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
        }
    }

    private void setSelected(Marker marker) {
        ResItem obj = (ResItem) marker.getObject();
        // Selected icons use their own base. For example, resTypeId 1 gives marker_selected_1.
        int resId = obj.resTypeId - 1 + R.drawable.marker_selected_1;
        marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
    }

    /**
     * Opens the detail screen with the ResItem stored on the tapped marker.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        openActivity(VideoDetail.class, (ResItem) marker.getObject());
    }
}
