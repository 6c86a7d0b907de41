/*
 * Shows outside reports around a map centre, either as map markers or as a list. The user can move
 * the centre to the device location, a saved home location or a searched postcode. Each reload
 * runs two loaders in order: report categories first, then reports for the map's current centre,
 * because the icon lookups read the category list saved by the first step. The coordinate field
 * holds the last chosen centre and is saved across recreation, together with the map or list mode
 * and a pending report id. Map work is deferred through getMapWrapper().then, and a nested Popup
 * dialog shows a tapped marker and can open the full report display.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;
import java.util.Locale;

import uk.gov.pelvalin.applib.MapMarker;
import uk.gov.pelvalin.applib.MapWrapper;
import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.OutsideReportIcons;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ReportListItem;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.lib.app.BaseDialogFragment;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.permissions.LocationFragmentPermissionChecker;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.BaseApp;
import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.TimeoutLocationTracker;

public class MyArea extends BaseMapFragment {

  /**
   * Ids passed to startLoader and destroyLoader; a forced reload destroys only the reports loader.
   */
  private static final int OUTSIDE_REPORTS_LOADER = 2;
  static final int OUTSIDE_REPORT_TYPES_LOADER = 1;
  private static final int GEOCODE_LOADER = 3;

  /**
   * 20 is used when onStart centres on a single report; 12 is used after a saved centre or a
   * location fix is applied.
   */
  private static final int ZOOM_REPORT_VIEW = 20;
  private static final int ZOOM_DEFAULT = 12;

  @BindView(R.id.mapContainer)
  ViewGroup mapContainer;
  @BindView(R.id.listView)
  ListView listView;
  @BindView(R.id.mapViewButton)
  Button mapViewButton;
  @BindView(R.id.listViewButton)
  Button listViewButton;
  @BindView(R.id.newReportButton)
  Button newReportButton;
  @BindView(R.id.currentLocationButton)
  ImageButton currentLocationButton;
  @BindView(R.id.showSearchButton)
  ImageButton showSearchButton;
  @BindView(R.id.search_plate)
  View searchLayout;
  @BindView(R.id.searchEditText)
  EditText searchEditText;
  @BindView(R.id.homeLocationButton)
  ImageButton homeLocationButton;

  /**
   * Category list from the first reload step; it stays null until that result arrives, and both
   * icon lookups iterate it.
   */
  private List<OutsideReportCategory> reportTypes;
  /**
   * Last chosen map centre; while it is null, onCreateView asks for the device location instead of
   * reusing a centre.
   */
  private Coordinate coordinate;
  private TimeoutLocationTracker locationTracker;
  /**
   * true for map mode, false for list mode.
   */
  private boolean mapOrList = true;
  /**
   * Set when a reload is requested while not resumed; onResume consumes and clears it.
   */
  private boolean forceReloadOnResume;
  private LocationFragmentPermissionChecker locationPermissionChecker;
  private OutsideReport currentReport;
  /**
   * Report id to centre on in onStart; 0 means none.
   */
  private int reportIdToCenterOnStart;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only a recreated fragment restores these fields; a fresh instance keeps their current
    // values.
    if (savedInstanceState != null) {
      coordinate = Coordinate.fromBundle(savedInstanceState, "coordinate");
      reportIdToCenterOnStart = savedInstanceState.getInt("reportIdToCenterOnStart", 0);
      // A missing key reads as true, so the default map mode is restored.
      mapOrList = savedInstanceState.getBoolean("mapOrList", true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

    View layout = inflater.inflate(R.layout.my_area_layout, parent, false);
    // Binding must happen before the @BindView fields are used below.
    ButterKnife.bind(this, layout);

    layout.setBackgroundColor(App.getSettings().getColourScheme().getBg());

    listView.setBackgroundColor(Color.TRANSPARENT);
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setVisibility(View.GONE);
    // Resource id 0 is passed because getView builds each row itself, reusing convertView as a
    // ReportListItem when one is given.
    listView.setAdapter(new ArrayAdapter<OutsideReport>(getActivity(), 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

        ReportListItem ril = (ReportListItem) convertView;

        if (ril == null) {
          ril = new ReportListItem(parent.getContext());
        }

        OutsideReport report = getItem(position);
        if (report != null) {

          ril.getText1().setText(report.getLocationName());
          ril.getText2().setText(report.getType());
          // Resolved through the category list; 0 when no category name matches the report type.
          int resId = iconResourceForReport(report);
          ril.getImageView().setImageResource(resId);
        }

        return ril;
      }
    });

    newReportButton.getBackground().
        setColorFilter(App.getSettings().getColourScheme().getControlBg(), PorterDuff.Mode.MULTIPLY);
    newReportButton.setTextColor(App.getSettings().getColourScheme().getControlFg());

    searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchEditText.setOnEditorActionListener(imeSearchActionListener);

    // Remembers the tapped report and opens its full display, with this fragment passed in.
    listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
      ArrayAdapter<OutsideReport> adapter =
          (ArrayAdapter<OutsideReport>) listView.getAdapter();

      currentReport = adapter.getItem(position);
      pushFragment(OutsideReportDisplay.newInstance(currentReport, this, 1), true,
          "Outside Report");
    });

    // The home button is shown only when a home location is saved.
    homeLocationButton.setVisibility(App.getSettings().getMyLocation() == null ? View.GONE : View.VISIBLE);

    // Applies a restored list mode once the views exist.
    if (!mapOrList) {
      switchToListView();
    }

    // Once the map is ready its view fills the container. A restored centre is reused at zoom 12
    // and reports are loaded without a forced refetch; otherwise a location request starts, and
    // its fix later centres the map and reloads.
    this.getMapWrapper().then((MapWrapper mw) -> {

      mapContainer.addView(mw.getView(), LayoutUtils.FPFP);
      if(coordinate != null) {
        mw.setCenter(coordinate);
        mw.setZoom(ZOOM_DEFAULT);
        reloadReports(false);
      } else {
        startLocationTracker();
      }
    });

    return layout;
  }

  @Override
  public void onResume() {

    super.onResume();
    // A pending reload first empties the map and list by passing null, then restarts both loaders
    // with a forced refetch.
    if (forceReloadOnResume) {
      forceReloadOnResume = false;
      populateMapAndList(null);
      reloadReports(true);

    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);
    if (this.coordinate != null) {
      this.coordinate.putToBundle(outState, "coordinate");
    }

    outState.putInt("reportIdToCenterOnStart", reportIdToCenterOnStart);

    // Map mode is saved as true when the map view is visible and false when switchToListView has
    // hidden it.
    getMapWrapper().then((MapWrapper mw) -> {
      if (mw.getView() != null) {
        outState.putBoolean("mapOrList", mw.getView().
            getVisibility() == View.VISIBLE);
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {

    // The checker only exists after the first location request; before that, permission results
    // are ignored here.
    if (this.locationPermissionChecker != null) {
      this.locationPermissionChecker.onRequestPermissionsResult(
          requestCode, permissions, grantResults);
    }
  }

  /**
   * Reloads at once while resumed; otherwise it sets the flag so onResume reloads later.
   */
  public void setForceReloadOnResume() {

    if (this.isResumed()) {
      populateMapAndList(null);
      reloadReports(true);
    } else {
      forceReloadOnResume = true;
    }
  }

  /**
   * Starts a search on the keyboard search action or on an Enter key-down; returning false does
   * not consume the event.
   */
  private final TextView.OnEditorActionListener imeSearchActionListener =
      (textView, actionId, keyEvent) -> {
        boolean doSearch = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          doSearch = true;
        } else if (keyEvent != null &&
            keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
            keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          doSearch = true;
        }

        if (doSearch) {
          // Hides the keyboard, collapses the search bar and resets the button background, as
          // onSearchButtonClick does, but without its empty-text check.
          InputMethodManager imm =
              (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
          }
          searchLayout.setVisibility(View.GONE);
          showSearchButton.setBackgroundResource(R.drawable.btn_default_normal);
          doStartGeocodeRequest();
        }

        return false;
      };

  /**
   * Second reload step: fills the map and list with the fetched reports, or shows the loader's
   * error message.
   */
  private OnLoaderResultListener<List<OutsideReport>> reportsListener =
      new OnLoaderResultListener<List<OutsideReport>>() {

        @Override
        public void onLoaderResult(Loader<List<OutsideReport>> loader,
            List<OutsideReport> reports) {

          populateMapAndList(reports);
        }

        @Override
        public void onLoaderError(Loader<List<OutsideReport>> loader, Exception e) {

          showAlertDialog(e.getLocalizedMessage());
        }
      };

  /**
   * First reload step: stores the categories, then requests reports at the map's centre (longitude
   * first, then latitude) with the exclusions from settings.
   */
  private OnLoaderResultListener<List<OutsideReportCategory>> onReportTypesListener =
      new OnLoaderResultListener<List<OutsideReportCategory>>() {
        @Override
        public void onLoaderResult(Loader<List<OutsideReportCategory>> loader,
            List<OutsideReportCategory> reportCategories) {

          reportTypes = reportCategories;

          // The centre is read from the map wrapper rather than from the coordinate field.
          MyArea.this.getMapWrapper().then(mw -> {
            Coordinate coordinate = mw.getMapCenter();

            startLoader(OUTSIDE_REPORTS_LOADER, R.string.loading_outside_reports,
                WebService.outsideReports(coordinate.getLongitude(),
                    coordinate.getLatitude(), App.getSettings().getOutsideReportExcludes()),
                reportsListener,
                new BaseFragment.NopOnCancelListener());
          });
        }

        @Override
        public void onLoaderError(Loader<List<OutsideReportCategory>> loader, Exception e) {
          showAlertDialog(e.getLocalizedMessage());
        }
      };

  @OnClick(R.id.homeLocationButton)
  void onHomeLocationButtonClick() {

    // Nothing happens without a saved home location; the button is hidden in that case as well.
    if (App.getSettings().getMyLocation() == null) {
      return;
    }

    coordinate = new Coordinate(App.getSettings().getMyLocation().getLat(),
        App.getSettings().getMyLocation().getLon());

    MyArea.this.getMapWrapper().then(mw -> {
      mw.setCenter(coordinate);
      reloadReports(true);
    });
  }

  @OnClick(R.id.currentLocationButton)
  void onCurrentLocationButtonClick() {

    startLocationTracker();
  }

  @OnClick(R.id.filterButton)
  void onFilterButtonClick() {

    FilterDialogFragment fragment = FilterDialogFragment.newInstance();
    fragment.setTargetFragment(this, 0);
    pushFragment(fragment, true);
  }

  @OnClick(R.id.refreshButton)
  void onRefreshButtonClick() {

    reloadReports(true);
  }

  @OnClick(R.id.showSearchButton)
  void onShowSearchButtonClick() {

    // Toggles the search bar; the pressed background marks it as open.
    if (searchLayout.getVisibility() != View.GONE) {
      searchLayout.setVisibility(View.GONE);
      showSearchButton.setBackgroundResource(R.drawable.btn_default_normal);
    } else {
      searchLayout.setVisibility(View.VISIBLE);
      showSearchButton.setBackgroundResource(R.drawable.btn_default_pressed);
    }
  }

  @OnClick(R.id.searchButton)
  void onSearchButtonClick() {

    // An empty field shows an alert and starts no geocode request.
    if (TextUtils.isEmpty(searchEditText.getText())) {
      showAlertDialog(R.string.location_name_empty);
      return;
    }

    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    showSearchButton.setBackgroundResource(R.drawable.btn_default_normal);
    searchLayout.setVisibility(View.GONE);
    doStartGeocodeRequest();
  }

  @OnClick(R.id.newReportButton)
  void newReportButtonClicked() {

    pushFragment(OutsideReportCategories.newInstance(), true);
  }

  private TimeoutLocationTracker buildTimeoutLocationTracker() {

    // Passes 20000 and 3 * 60000 (180000) as the tracker's two time values. A timeout closes the
    // progress dialog and reports that no location was found; a fix stores coordinate, recentres
    // at zoom 12 and forces a reload.
    return new TimeoutLocationTracker(getActivity(), 20000, 3 * 60000,
        new TimeoutLocationTracker.OnLocationChangedListener() {
          @Override
          public void onLocationTimeout() {

            dismissProgressDialog();
            showAlertDialog(R.string.no_location2);
          }

          @Override
          public void onLocationChanged(Location location) {

            dismissProgressDialog();
            // A null location only closes the progress dialog.
            if (location != null) {

              coordinate = new Coordinate(location);

              getMapWrapper().then(mw -> {
                mw.setCenter(new Coordinate(location));
                mw.setZoom(ZOOM_DEFAULT);
                reloadReports(true);
              });
            }
          }
        });
  }

  private void startLocationTracker() {

    // The checker is created once and then reused. Its first callback shows a progress dialog
    // (cancelling it finishes the activity) and builds a new tracker; its second shows the
    // no-access alert.
    if (this.locationPermissionChecker == null) {
      this.locationPermissionChecker = new LocationFragmentPermissionChecker(
          this, () -> {

        showProgressDialog(R.string.determining_location,
            new BaseFragment.OnCancelFinishActivityListener());

        // Stops any running tracker before replacing it, so only one is active.
        if (locationTracker != null) {
          locationTracker.stop();
        }

        locationTracker = buildTimeoutLocationTracker();
      }, () -> {

        showAlertDialog(R.string.no_location_accesss);
      });
    }

    // The check runs on every call, so each press of the current-location button asks for a new
    // fix.
    this.locationPermissionChecker.checkAnyPermission();
  }

  /**
   * Only the reports loader is destroyed when forcing. The categories loader is started every
   * time, and its listener then starts the reports loader.
   */
  private void reloadReports(boolean forceRefetch) {

    if (forceRefetch) {
      destroyLoader(OUTSIDE_REPORTS_LOADER, true);
    }

    startLoader(OUTSIDE_REPORT_TYPES_LOADER, R.string.loading_report_categories,
        WebService.outsideReportTypes(), onReportTypesListener,
        new BaseFragment.NopOnCancelListener());
  }

  /**
   * null empties the list and map and redraws with no markers. A list refills the adapter in order
   * and adds one marker per report whose icon resolves; for example, three reports with one
   * unknown type give three rows, two markers and one logged error.
   */
  private void populateMapAndList(List<OutsideReport> reports) {

    getMapWrapper().then(mw -> {

      ArrayAdapter<OutsideReport> adapter = (ArrayAdapter<OutsideReport>) listView.getAdapter();
      adapter.clear();

      if (reports != null) {
        for (OutsideReport report : reports) {
          adapter.add(report);
        }
      }

      adapter.notifyDataSetChanged();

      mw.clearOverlays();

      if (reports == null) {
        mw.invalidate();
        return;
      }

      for (OutsideReport report : reports) {

        int resId = iconResourceForReport(report);
        if (resId == 0) {
          BaseApp.logError("couldn't find icon for report id=" + report.getReportId());
          continue;
        }

        // The cast requires each map icon resource to be a bitmap.
        BitmapDrawable icon = (BitmapDrawable) getResources().getDrawable(resId);
        // The report is read back from the marker's object, so one listener shape serves every
        // marker; it opens a Popup showing the menu icon.
        MapMarker.OnClickListener clickListener = mapMarker -> {

          currentReport = (OutsideReport) mapMarker.getObject();
          int resIdx = menuIconResourceForReport(currentReport);
          pushFragment(Popup.newInstance(currentReport, resIdx, MyArea.this), true);

          return true;
        };

        mw.addMapMarker(icon, report,
            new Coordinate(report.getLat(), report.getLon())).setOnClickListener(clickListener);
      }

      mw.invalidate();
    });
  }

  private void doStartGeocodeRequest() {

    // The text is sent exactly as typed, without trimming.
    String postcode = searchEditText.getText().toString();

    startSingleUseLoader(GEOCODE_LOADER, R.string.loading_geocode_postcode,
        WebService.geocodeLocation(postcode), new OnLoaderResultListener<PostcodeLocation>() {
          @Override
          public void onLoaderResult(Loader<PostcodeLocation> loader, PostcodeLocation location) {

            // A null result means the postcode was not found; otherwise the map recentres on the
            // WGS84 point and reloads with a forced refetch.
            if (location == null) {
              showAlertDialog(R.string.error_nopostcode);
            } else {

              coordinate = new Coordinate(location.coordinateLatWGS84, location.coordinateLongWGS84);

              MyArea.this.getMapWrapper().then(mw -> {

                mw.setCenter(coordinate);
                reloadReports(true);
              });
            }
          }

          @Override
          public void onLoaderError(Loader<PostcodeLocation> loader, Exception e) {

            showAlertDialog(e.getLocalizedMessage());
          }
        }, new BaseFragment.NopOnCancelListener());
  }

  /**
   * Linear search of the categories for a name equal to the report type; the first match gives the
   * map icon, and no match gives 0.
   */
  private int iconResourceForReport(OutsideReport report) {

    String reportType = report.getType();

    for (OutsideReportCategory orc : reportTypes) {
      if (orc.getName().equals(reportType)) {
        String prefix = orc.getImagePrefix();
        OutsideReportIcons ri = OutsideReportIcons.getInstance(prefix);
        return ri.getMapIcon();
      }
    }

    return 0;
  }

  /**
   * Same lookup as iconResourceForReport, but it returns the menu icon that the Popup shows.
   */
  private int menuIconResourceForReport(OutsideReport report) {

    String reportType = report.getType();

    for (OutsideReportCategory orc : reportTypes) {
      if (orc.getName().equals(reportType)) {
        String prefix = orc.getImagePrefix();
        OutsideReportIcons ri = OutsideReportIcons.getInstance(prefix);
        return ri.getMenuIcon();
      }
    }

    return 0;
  }

  @OnClick(R.id.mapViewButton)
  void switchToMapView() {

    mapOrList = true;
    listView.setVisibility(View.GONE);
    listViewButton.setEnabled(true);
    mapViewButton.setEnabled(false);
    currentLocationButton.setVisibility(View.VISIBLE);
    // Restores both location buttons hidden by list mode; home appears only when a home location
    // is saved.
    homeLocationButton.setVisibility(App.getSettings().getMyLocation() == null ? View.GONE : View.VISIBLE);

    getMapWrapper().then(mw -> {
      mw.getView().setVisibility(View.VISIBLE);
    });
  }

  @OnClick(R.id.listViewButton)
  void switchToListView() {

    mapOrList = false;
    listView.setVisibility(View.VISIBLE);
    listViewButton.setEnabled(false);
    mapViewButton.setEnabled(true);
    // List mode hides both location buttons along with the map view.
    currentLocationButton.setVisibility(View.GONE);
    homeLocationButton.setVisibility(View.GONE);

    getMapWrapper().then(mw -> {
      mw.getView().setVisibility(View.GONE);
    });
  }

  @Override
  public void onDestroyView() {

    // Stops the tracker and detaches the map view from the container, so a later onCreateView can
    // add that view again.
    if (locationTracker != null) {
      locationTracker.stop();
    }

    if (mapContainer != null) {
      mapContainer.removeAllViews();
    }

    super.onDestroyView();
  }

  public static MyArea newInstance() {

    return new MyArea();
  }

  /**
   * Read once in onStart, then cleared.
   */
  public void setCenterOnReportOnStart(int reportId) {

    this.reportIdToCenterOnStart = reportId;
  }

  @Override
  public void onStart() {

    super.onStart();

    // Looks for the id among the adapter's current rows and, if it is found, centres at zoom 20 in
    // map mode. The id is cleared either way, so a report that has not loaded yet is not centred
    // later.
    if (reportIdToCenterOnStart != 0) {
      this.getMapWrapper().then((MapWrapper mw) -> {

        this.switchToMapView();
        ArrayAdapter<OutsideReport> adapter =
            (ArrayAdapter<OutsideReport>) listView.getAdapter();

        for(int i = 0; i < adapter.getCount(); i++) {
          OutsideReport report = adapter.getItem(i);
          if(report != null && report.getReportId() == reportIdToCenterOnStart) {

            coordinate = new Coordinate(report.getLat(), report.getLon());
            mw.setCenter(coordinate);
            mw.setZoom(ZOOM_REPORT_VIEW);
            break;
          }
        }

        reportIdToCenterOnStart = 0;
      });
    }

    ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_myarea);
  }

  // helper class for report pop up
  public static class Popup extends BaseDialogFragment {

    /**
     * Argument keys for the report and its icon resource.
     */
    private static final String REPORT_XML = "REPORT_XML";
    private static final String RES_ID = "RES_ID";

    @BindView(R.id.iconImageView)
    ImageView iconImageView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.textTextView)
    TextView textTextView;

    private OutsideReport report;

    @Override
    public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      // The report is carried as XML in the arguments and parsed back here, so it is rebuilt after
      // recreation too.
      this.report = SimpleXmlUtils.fromXML(OutsideReport.class,
          getArguments().getString(REPORT_XML));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

      View layout = inflater.inflate(R.layout.pin_popup_dialog, parent, false);
      ButterKnife.bind(this, layout);

      // Menu icon resource chosen by MyArea; it is 0 when no category matched.
      iconImageView.setImageResource(getArguments().getInt(RES_ID));

      titleTextView.setText(report.getType());
      // Shows the id prefix string, a space and the report id, for example the prefix followed by
      // 42.
      textTextView.setText(
          String.format(Locale.getDefault(), "%s %d", this.getString(R.string.report_id_prefix),
              report.getReportId()));

      // Removes the dialog title and lets a touch outside the dialog dismiss it.
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
      getDialog().setCanceledOnTouchOutside(true);

      return layout;
    }

    @OnClick(R.id.moreButton)
    void onMoreButtonClick() {

      // Pops the popup first, then pushes the full report display, passing the popup's target
      // fragment (the MyArea that opened it).
      popFragment();
      pushFragment(OutsideReportDisplay.newInstance(report, getTargetFragment(),
          1), true, "Outside Report");
    }

    public static Popup newInstance(OutsideReport outsideReport, int resId,
        MyArea targetFragment) {

      Popup popup = new Popup();

      // The report is stored as XML and the icon as an int, and the MyArea passed in becomes the
      // target fragment that onMoreButtonClick later reads.
      popup.setArguments(Collections.bundleWithKeysAndValues(REPORT_XML,
          SimpleXmlUtils.toXML(outsideReport), RES_ID, resId));
      popup.setTargetFragment(targetFragment, 0);

      return popup;
    }
  }
}
