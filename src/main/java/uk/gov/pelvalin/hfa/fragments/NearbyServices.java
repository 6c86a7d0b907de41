/*
 * Lists service microsites near the device, and tapping one opens it in a web view. When the view
 * is created, a coordinate restored from instance state leads straight to a fetch. Without one,
 * the fragment checks location permission and starts a TimeoutLocationTracker, and the first fix
 * stores the coordinate and starts the fetch. The coordinate is the state shared by the tracker
 * callback, the loader request and the saved instance state.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.Row1;
import uk.gov.pelvalin.hfa.vo.Microsite;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.permissions.LocationFragmentPermissionChecker;
import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.TimeoutLocationTracker;

public class NearbyServices extends BaseFragment {

    private ArrayAdapter<Microsite> adapter;
    /**
     * Set by a location fix or restored from the bundle. reloadNearbyServices needs it to be
     * non-null.
     */
    private Coordinate coordinate;
    private TimeoutLocationTracker locationTracker;
    private final static int LOADER_SERVER = 1;
    private LocationFragmentPermissionChecker locationPermissionChecker;

    public NearbyServices() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout topLevel = new LinearLayout(getActivity());
        ListView listView = new AppColorsListView(getActivity());
        listView.setCacheColorHint(0);
        topLevel.addView(listView);
        // The resource id is 0 because getView builds each Row1 itself.
        adapter = new ArrayAdapter<Microsite>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row1 row = (Row1) convertView;
                if (row == null) row = new Row1(parent.getContext(), false);
                Microsite microsite = getItem(position);
                row.getTextView().setText(microsite.getTitle());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Microsite microsite = adapter.getItem(position);
            // The URL is plain concatenation of the base and the microsite name, with no separator
            // added.
            WebViewFragment webView = WebViewFragment.newInstance(App.getSettings().urlMicrositeBase() + microsite.getName());
            pushFragment(webView, true);
        });

        // A restored coordinate skips the location lookup, so recreating the view refetches at
        // once instead of waiting for a new fix.
        if (savedInstanceState != null) {
            coordinate = Coordinate.fromBundle(savedInstanceState, "coordinate");
        }
        if (coordinate != null) {
            reloadNearbyServices();
        } else {
            checkPermissionAndStartLocationTracker();
        }

        return topLevel;
    }

    public void checkPermissionAndStartLocationTracker() {
        // The checker is created once and reused, so onRequestPermissionsResult forwards to the
        // same checker that asked. The first callback shows a progress dialog whose cancel
        // finishes the activity, then builds the tracker. The second callback is empty.
        if (locationPermissionChecker == null) {
            locationPermissionChecker = new LocationFragmentPermissionChecker(this, () -> {
                showProgressDialog(R.string.determining_location, new BaseFragment.OnCancelFinishActivityListener());
                locationTracker = buildTimeoutLocationTracker();
            }, () -> {});
        }
        locationPermissionChecker.checkAnyPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are ignored if no permission check was ever started.
        if (locationPermissionChecker != null) {
            locationPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the tracker so no location callback arrives after the view is gone.
        if (locationTracker != null) {
            locationTracker.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The coordinate is saved only after a fix. Without one, a recreated fragment asks for
        // location again.
        if (coordinate != null) {
            coordinate.putToBundle(outState, "coordinate");
        }
        super.onSaveInstanceState(outState);
    }

    private TimeoutLocationTracker buildTimeoutLocationTracker() {
        TimeoutLocationTracker.OnLocationChangedListener locationChangedListener = new TimeoutLocationTracker.OnLocationChangedListener() {
            @Override
            public void onLocationTimeout() {
                // On timeout, an alert is shown whose cancel pops this fragment.
                dismissProgressDialog();
                showAlertDialog(R.string.no_location).setOnCancelListener(new OnCancelPopFragmentListener());
            }

            @Override
            public void onLocationChanged(Location newLocation) {
                dismissProgressDialog();
                // Each delivered location replaces the coordinate and starts another load under
                // the same loader id.
                coordinate = new Coordinate(newLocation);
                reloadNearbyServices();
            }
        };
        return new TimeoutLocationTracker(getActivity(), 10000L, 300000L, locationChangedListener);
    }

    public void reloadNearbyServices() {
        startLoader(LOADER_SERVER, R.string.loading_nearby_services, WebService.nearbyServices(
                        coordinate.getLongitude(), coordinate.getLatitude()),
                new OnLoaderResultListener<List<Microsite>>() {
                    @Override
                    public void onLoaderResult(Loader<List<Microsite>> loader, List<Microsite> result) {
                        // Clearing first avoids duplicate rows. A null result leaves the list
                        // empty.
                        adapter.clear();
                        if (result != null) {
                            for (Microsite microsite : result) {
                                adapter.add(microsite);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoaderError(Loader<List<Microsite>> loader, Exception exception) {
                        // Load errors show an alert whose cancel pops this fragment.
                        showAlertDialog(exception.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                    }
                }, new BaseFragment.OnCancelPopFragmentListener());
    }
}
