/*
 * Lets the user choose the location for an outside report by placing a pin on a map, then hands
 * the pin's coordinate and address to OutsideReportForm. The pin can be placed by one tap, by a
 * GPS fix, by the saved home location, or by a postcode search, and it can be dragged afterwards.
 * Every placement goes through setOrUpdateMarker, which replaces any earlier marker and starts a
 * reverse geocode that fills locationName and the address label. mapCentre, markerCoordinate and
 * locationName are the shared state. They are saved in onSaveInstanceState and restored in
 * onCreate, so a restored instance skips the location search. Map work is queued through
 * getMapWrapper().then, so it runs only once the map is available.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.gov.pelvalin.applib.MapMarker;
import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.AsyncGeocoder;
import uk.gov.pelvalin.hfa.OutsideReportIcons;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ColorUtils;
import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.permissions.LocationFragmentPermissionChecker;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.TimeoutLocationTracker;

public class OutsideReportPinLocation extends BaseMapFragment {
    /**
     * Loader id used only for the postcode lookup.
     */
    private static final int GEOCODE_LOADER = 1;

    @BindView(R.id.addressTextView) TextView addressTextView;
    @BindView(R.id.gradientView) View gradientView;
    @BindView(R.id.homeLocationButton) ImageButton homeLocationButton;
    @BindView(R.id.doneButton) Button doneButton;
    @BindView(R.id.searchEditText) EditText searchEditText;

    @BindView(R.id.mapContainer) ViewGroup mapContainer;

    private OutsideReportCategory category;

    private LocationFragmentPermissionChecker locationPermissionChecker;

    /**
     * Non-null once any source has centred the map. onCreateView uses it to tell a restored
     * instance from a fresh one.
     */
    private Coordinate mapCentre;
    /**
     * Last pin position, including positions from dragging. It is saved so the pin can be redrawn
     * after recreation.
     */
    private Coordinate markerCoordinate;
    private MapMarker<Object> marker;
    /**
     * Reverse-geocoded address of the pin. It is null when the lookup gave nothing, and it is
     * passed on unchanged to the form.
     */
    private String locationName;

    private TimeoutLocationTracker locationTracker;

    /**
     * The coordinates are read back only when a saved state exists. A first launch leaves all
     * three fields null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mapCentre = Coordinate.fromBundle(savedInstanceState, "mapCentre");
            markerCoordinate = Coordinate.fromBundle(savedInstanceState, "markerCoordinate");
            locationName = savedInstanceState.getString("locationName");
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_pin_layout, container, false);
        ButterKnife.bind(this, view);

        ColourScheme colourScheme = App.getSettings().getColourScheme();

        view.setBackgroundColor(colourScheme.getBg());

        // Configure searchEditText to listen to ENTER/IME_ACTION_SEARCH and trigger the
        // search.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Handles both the keyboard's search action and a hardware Enter key-down. Returning true
        // marks the event as handled.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSearchButtonClick();
                    return true;
                }
                return false;
            }
        });

        doneButton.getBackground().setColorFilter(colourScheme.getControlBg(), PorterDuff.Mode.MULTIPLY);
        doneButton.setTextColor(colourScheme.getControlFg());

        // The home button is shown only when a home location is stored. onHomeLocationButtonClick
        // relies on this, because it reads that location without a null check.
        if (App.getSettings().getMyLocation() == null) {
            homeLocationButton.setVisibility(View.GONE);
        } else {
            homeLocationButton.setVisibility(View.VISIBLE);
        }

        gradientView.setBackgroundDrawable(
                ColorUtils.createGradientDrawable(gradientView, colourScheme.getHeadBg(),
                        0.35, 0.35));
        addressTextView.setTextColor(colourScheme.getHeadFg());


        // Runs once the map wrapper is ready, which may be after onCreateView has returned.
        getMapWrapper().then(mapWrapper -> {
            // Add map to layout
            mapContainer.addView(mapWrapper.getView(), LayoutUtils.FPFP);

            mapWrapper.setBuiltInZoomControls(true);

            mapWrapper.setZoom(16);

            // A restored centre means a location was already chosen, so no progress dialog or
            // location tracking is started.
            if (mapCentre != null) {
                mapWrapper.setCenter(mapCentre);
            } else {
                // Until a location is determined, let the user tap the map
                // to place the marker, and start determining the GPS location.
                allowPlacingMarkerByTapping();
                showProgressDialog(R.string.determining_location, new BaseFragment.OnCancelFinishActivityListener());
                startLocationTracker();
            }
            if (markerCoordinate != null) {
                setOrUpdateMarker(markerCoordinate);
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission results go to the checker only after startLocationTracker has created it.
        if (locationPermissionChecker != null) {
            locationPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each tap converts screen pixels to a map coordinate and places the pin. The listener then
     * removes itself, so only the first touch places a marker; after that the pin moves by
     * dragging.
     */
    private void allowPlacingMarkerByTapping() {
        getMapWrapper().then(mapWrapper -> {
            mapWrapper.getView().setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    Coordinate c = mapWrapper.pixelToCoordinate((int)event.getX(), (int)event.getY());
                    setOrUpdateMarker(c);
                    disallowPlacingMarkerByTapping();
                    // Not consuming the event lets the map handle the same touch as usual.
                    return false;
                }
            });
        });
    }

    private void disallowPlacingMarkerByTapping() {
        getMapWrapper().then(mapWrapper -> {
            mapWrapper.getView().setOnTouchListener(null);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity)getActivity()).trackView(R.string.ga_screen_outside_report_location);
    }
    /**
     * locationName is written even when null. The coordinates are written only when set, which
     * matches the null checks on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("locationName", locationName);
        if (mapCentre != null) mapCentre.putToBundle(outState, "mapCentre");
        if (markerCoordinate != null) markerCoordinate.putToBundle(outState, "markerCoordinate");
    }
    @Override
    public void onDestroyView() {
        // Stops location updates so they cannot act on a view that is being torn down.
        if (locationTracker != null) {
            locationTracker.stop();
        }

        // If we have a map inflated from R.layout.set_pin_layout, remove it.
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }

        super.onDestroyView();
    }

    /**
     * Empty input is refused before the keyboard is hidden or any request is made.
     */
    @OnClick(R.id.searchButton) void onSearchButtonClick() {
        if (TextUtils.isEmpty(searchEditText.getText())) {
            showAlertDialog(R.string.location_name_empty);
            return;
        }

        // Hide the IME
        InputMethodManager imf = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imf.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        startGeocodeRequest();
    }

    /**
     * Centres the map and sets the pin at the saved home location, which also starts a reverse
     * geocode for the address.
     */
    @OnClick(R.id.homeLocationButton) void onHomeLocationButtonClick() {
        mapCentre = new Coordinate(
                App.getSettings().getMyLocation().getLat(),
                App.getSettings().getMyLocation().getLon());
        getMapWrapper().then(mapWrapper -> {
            mapWrapper.setCenter(mapCentre);
            setOrUpdateMarker(mapCentre);
        });
    }

    @OnClick(R.id.myLocationButton) void onMyLocationButtonClick() {
        startLocationTracker();
    }

    /**
     * Uses the marker's current coordinate, so a drag since placement is included. Longitude comes
     * before latitude to match the parameter order of OutsideReportForm.newInstance.
     */
    @OnClick(R.id.doneButton) void onDoneButtonClick() {
        if (marker == null) {
            showAlertDialog(R.string.location_needed_to_proceed);
            return;
        }
        Coordinate c = marker.getCoordinate();
        pushFragment(OutsideReportForm.newInstance(getCategory(), c.getLongitude(), c.getLatitude(), locationName), true, null);
    }

    /**
     * The icon is chosen from the category's image prefix. Once the map is ready, the marker is
     * rebuilt, made draggable and reverse-geocoded.
     */
    private void setOrUpdateMarker(Coordinate coordinate)
    {
        OutsideReportIcons icons = OutsideReportIcons.getInstance(getCategory().getImagePrefix());
        getMapWrapper().then(mapWrapper -> {
            BitmapDrawable icon = (BitmapDrawable) getActivity().getResources().getDrawable(icons.getMapIcon());
            // Clearing the overlays removes the previous marker, so at most one pin is on the map.
            mapWrapper.clearOverlays();
            marker = mapWrapper.addMapMarker(icon, null, coordinate);
            markerCoordinate = coordinate;
            marker.setDraggable(true);
            marker.setOnDragListener(new MapMarker.OnDragListener<Object>() {
                public void onMapMarkerDragStart(MapMarker<Object> objectMapMarker) {
                }
                public void onMapMarkerDrag(MapMarker<Object> objectMapMarker) {
                }
                // Run a reverse geocode to get an approximate address
                public void onMapMarkerDragEnd(MapMarker<Object> objectMapMarker) {
                    markerCoordinate = objectMapMarker.getCoordinate();
                    startReverseGeocoder(markerCoordinate);
                }
            });
            startReverseGeocoder(coordinate);
        });
    }

    /**
     * Whatever the lookup returns replaces both the label and locationName. A null result blanks
     * the label and clears the name.
     */
    private void startReverseGeocoder(Coordinate coordinate)
    {
        new AsyncGeocoder(coordinate, (resultCoordinate, result) -> {
            addressTextView.setText((result != null) ? result : "");
            locationName = result;
        });
    }

    /**
     * Passes the category as XML, which getCategory parses later.
     */
    public static OutsideReportPinLocation newInstance(OutsideReportCategory category) {
        OutsideReportPinLocation result = new OutsideReportPinLocation();
        result.setArguments(Collections.bundleWithKeysAndValues("category", SimpleXmlUtils.toXML(category)));
        return result;
    }

    /**
     * Both callbacks close the progress dialog. A timeout shows an alert and leaves the pin to a
     * tap, a search or the home button.
     */
    private TimeoutLocationTracker buildTimeoutLocationTracker() {
        return new TimeoutLocationTracker(
                getActivity(), 20000L, 180000L, new TimeoutLocationTracker.OnLocationChangedListener() {
            public void onLocationTimeout() {
                dismissProgressDialog();
                showAlertDialog(R.string.no_location);
            }
            public void onLocationChanged(final Location location) {
                dismissProgressDialog();
                // A fix recentres the map, moves the pin there and ends tap placement. A null
                // location only closes the dialog.
                if (location != null) {
                    getMapWrapper().then(mapWrapper -> {
                        mapCentre = new Coordinate(location);
                        mapWrapper.setCenter(mapCentre);
                        setOrUpdateMarker(mapCentre);
                        disallowPlacingMarkerByTapping();
                    });
                }
            }
        });
    }

    private void startLocationTracker() {
        // Built once and kept, because onRequestPermissionsResult forwards to this same instance.
        // A denial closes the progress dialog, leaving the pin to a tap or a search.
        if (locationPermissionChecker == null) {
            locationPermissionChecker = new LocationFragmentPermissionChecker(this, () -> {
                showProgressDialog(R.string.determining_location, new BaseFragment.OnCancelFinishActivityListener());
                // On each grant a new tracker replaces the last one, and a progress dialog shows
                // until it reports a fix or a timeout.
                if (locationTracker != null) {
                    locationTracker.stop();
                }
                locationTracker = buildTimeoutLocationTracker();
            }, () -> dismissProgressDialog());
        }
        // Each call asks for permission again. When permission is granted, the grant callback
        // installs a fresh tracker.
        locationPermissionChecker.checkAnyPermission();
   }

    /**
     * The search text is sent as typed, untrimmed, to the postcode geocoding service under
     * GEOCODE_LOADER.
     */
    private void startGeocodeRequest() {
        String postcode = searchEditText.getText().toString();
        OnLoaderResultListener<PostcodeLocation> loaderResultListener = new OnLoaderResultListener<PostcodeLocation>() {
            public void onLoaderResult(Loader<PostcodeLocation> loader, final PostcodeLocation result) {
                // A null result means the postcode was not found. The marker and map are left
                // unchanged.
                if (result == null) {
                    showAlertDialog(R.string.error_nopostcode);
                } else {
                    getMapWrapper().then(mapWrapper -> {
                        // Create a new coordinate, update the current marker location, set centre
                        // location
                        mapCentre = new Coordinate(result.coordinateLatWGS84, result.coordinateLongWGS84);
                        // The new centre is built latitude first, the same order as in
                        // onHomeLocationButtonClick.
                        setOrUpdateMarker(mapCentre);
                        mapWrapper.setCenter(mapCentre);
                    });
                }
            }
            public void onLoaderError(Loader<PostcodeLocation> loader, Exception exception) {
                showAlertDialog(exception.getLocalizedMessage());
            }
        };
        startSingleUseLoader(
                GEOCODE_LOADER, R.string.loading_geocode_postcode,
                WebService.geocodeLocation(postcode),
                loaderResultListener, new BaseFragment.NopOnCancelListener());
    }

    /**
     * Lazily parses the category from the arguments, the same way as in OutsideReportForm.
     */
    private OutsideReportCategory getCategory() {
        if (category == null)
            category = SimpleXmlUtils.fromXML(OutsideReportCategory.class, getArguments().getString("category"));
        return category;
    }
}
