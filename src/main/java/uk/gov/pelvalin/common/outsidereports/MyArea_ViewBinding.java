/*
 * Connects a MyArea fragment to the views of its inflated layout and routes their clicks back to
 * it. The constructor looks up each required view under the source, stores typed references in the
 * fragment's fields, keeps its own reference to every clickable view, and installs a debounced
 * click listener that calls the matching MyArea method. unbind() undoes this by clearing the
 * fragment's view fields and detaching each listener. It may run only once after the constructor,
 * and afterwards the fragment's view fields are null.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.gov.pelvalin.hfa.R;

public class MyArea_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind() sets it to null, and that null is how a second unbind() is
   * detected.
   */
  private MyArea target;

  /**
   * Clickable views are kept only so unbind() can remove their listeners. The filter, refresh and
   * search buttons have no matching field in MyArea, so they can be reached only through these.
   */
  private View newReportButtonView;
  private View showSearchButtonView;
  private View mapViewButtonView;
  private View listViewButtonView;
  private View currentLocationButtonView;
  private View homeLocationButtonView;
  private View filterButtonView;
  private View refreshButtonView;
  private View searchButtonView;

  public MyArea_ViewBinding(final MyArea target, View source) {
    this.target = target;

    // Reused holder for each clickable view as it passes from lookup, to cast, to listener
    // registration.
    View view;
    // Each findRequired call throws if the id is absent from the layout. A layout missing any of
    // these views therefore fails at binding time rather than on first use.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.newReportButton, "field 'newReportButton' and method 'newReportButtonClicked'");
    target.newReportButton = Utils.castView(view, R.id.newReportButton, "field 'newReportButton'", Button.class);
    newReportButtonView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the main thread re-enables
    // it, so a double tap calls newReportButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newReportButtonClicked();
      }
    });
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.showSearchButton, "field 'showSearchButton' and method 'onShowSearchButtonClick'");
    target.showSearchButton = Utils.castView(view, R.id.showSearchButton, "field 'showSearchButton'", ImageButton.class);
    showSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowSearchButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mapViewButton, "field 'mapViewButton' and method 'switchToMapView'");
    target.mapViewButton = Utils.castView(view, R.id.mapViewButton, "field 'mapViewButton'", Button.class);
    mapViewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToMapView();
      }
    });
    view = Utils.findRequiredView(source, R.id.listViewButton, "field 'listViewButton' and method 'switchToListView'");
    target.listViewButton = Utils.castView(view, R.id.listViewButton, "field 'listViewButton'", Button.class);
    listViewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToListView();
      }
    });
    view = Utils.findRequiredView(source, R.id.currentLocationButton, "field 'currentLocationButton' and method 'onCurrentLocationButtonClick'");
    target.currentLocationButton = Utils.castView(view, R.id.currentLocationButton, "field 'currentLocationButton'", ImageButton.class);
    currentLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLocationButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.homeLocationButton, "field 'homeLocationButton' and method 'onHomeLocationButtonClick'");
    target.homeLocationButton = Utils.castView(view, R.id.homeLocationButton, "field 'homeLocationButton'", ImageButton.class);
    homeLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeLocationButtonClick();
      }
    });
    // searchLayout is bound to the search_plate id as a plain View, with no cast to a narrower
    // type.
    target.searchLayout = Utils.findRequiredView(source, R.id.search_plate, "field 'searchLayout'");
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.mapContainer, "field 'mapContainer'", ViewGroup.class);
    // The filter, refresh and search buttons are looked up only to attach click handlers, because
    // MyArea holds no field for them.
    view = Utils.findRequiredView(source, R.id.filterButton, "method 'onFilterButtonClick'");
    filterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.refreshButton, "method 'onRefreshButtonClick'");
    refreshButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchButton, "method 'onSearchButtonClick'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MyArea target = this.target;
    // Because target is nulled before anything else is cleared, a repeated call throws here
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.newReportButton = null;
    target.searchEditText = null;
    target.showSearchButton = null;
    target.mapViewButton = null;
    target.listViewButton = null;
    target.currentLocationButton = null;
    target.homeLocationButton = null;
    target.searchLayout = null;
    target.mapContainer = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    newReportButtonView.setOnClickListener(null);
    newReportButtonView = null;
    showSearchButtonView.setOnClickListener(null);
    showSearchButtonView = null;
    mapViewButtonView.setOnClickListener(null);
    mapViewButtonView = null;
    listViewButtonView.setOnClickListener(null);
    listViewButtonView = null;
    currentLocationButtonView.setOnClickListener(null);
    currentLocationButtonView = null;
    homeLocationButtonView.setOnClickListener(null);
    homeLocationButtonView = null;
    filterButtonView.setOnClickListener(null);
    filterButtonView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
