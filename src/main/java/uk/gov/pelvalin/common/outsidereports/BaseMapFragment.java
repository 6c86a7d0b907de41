package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.applib.MapWrapper;
import uk.gov.pelvalin.applib.MapWrapperV2;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib2.map.MapViewHelperV2;

/**
 * A fragment with a map. The map is made with each view through MapViewHelperV2, which gets the
 * lifecycle calls its MapView needs; the subclass adds the map's view to its own layout.
 */
public abstract class BaseMapFragment extends BaseFragment {

    private MapViewHelperV2 mapViewHelper;
    private MapWrapper mapWrapper;
    private final List<OnMapReadyListener> waiting = new ArrayList<OnMapReadyListener>();

    public interface OnMapReadyListener {
        void onMapReady(MapWrapper mapWrapper);
    }

    /**
     * The map once it is ready: then(listener) runs the listener at once when the map is there,
     * otherwise as soon as it is.
     */
    public class PendingMapWrapper {
        public void then(OnMapReadyListener listener) {
            if (mapWrapper != null) {
                listener.onMapReady(mapWrapper);
            } else {
                waiting.add(listener);
            }
        }
    }

    protected PendingMapWrapper getMapWrapper() {
        return new PendingMapWrapper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MapViewHelperV2 helper = new MapViewHelperV2(getActivity());
        mapViewHelper = helper;
        // The helper puts the MapView in a frame of its own; the subclass adds it to its layout.
        ((ViewGroup) helper.onCreateView(savedInstanceState)).removeView(helper.getView());
        ((MapView) helper.getView()).getMapAsync(googleMap -> {
            if (mapViewHelper != helper) {
                return;
            }
            mapWrapper = new MapWrapperV2((MapView) helper.getView(), helper.getMap());
            List<OnMapReadyListener> ready = new ArrayList<OnMapReadyListener>(waiting);
            waiting.clear();
            for (OnMapReadyListener listener : ready) {
                listener.onMapReady(mapWrapper);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapViewHelper != null) {
            mapViewHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapViewHelper != null) {
            mapViewHelper.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapViewHelper != null) {
            mapViewHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (mapViewHelper != null) {
            mapViewHelper.onDestroyView();
            mapViewHelper.onDestroy();
            mapViewHelper = null;
        }
        mapWrapper = null;
        super.onDestroyView();
    }
}
