/*
 * Builds the home screen from the partner and colour scheme in Settings and hands HomeView its
 * buttons in a fixed order: known modules, partner services, then About and the change of
 * association. moduleButton keeps the home-repairs button in a field, and onResume reads the
 * unread count from Settings onto it each time the screen comes back. Service buttons go through
 * openService, which picks between another app, its store page and the in-app Service activity.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AboutActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.activities.NearbyServices;
import uk.gov.pelvalin.hfa.activities.Service;
import uk.gov.pelvalin.hfa.uibits.HomeButton;
import uk.gov.pelvalin.hfa.uibits.HomeView;
import uk.gov.pelvalin.hfa.vo.Module;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.hfa.vo.PartnerService;
import uk.gov.pelvalin.lib.app.BaseFragment;

/**
 * The partner's home screen: a button per module and per service, then About and the change of
 * association. The home-repairs button carries the unread count.
 */
public class Home extends BaseFragment {

    private HomeButton homeRepairsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Partner partner = App.getSettings().getPartner();
        HomeView homeView = new HomeView(getActivity());
        homeView.setTitle(partner.getName());
        homeView.updateColors(App.getSettings().getColourScheme());

        List<HomeButton> buttons = new ArrayList<HomeButton>();
        // Cleared on every view creation, so a new view never badges a button left from an older
        // one; moduleButton sets it again only when a HomeRepairs module is listed.
        homeRepairsButton = null;
        // A null module or service list adds no buttons; About and the change of association are
        // added in every case.
        if (partner.getModules() != null) {
            for (Module module : partner.getModules()) {
                // moduleButton gives null for any key it does not handle, and such modules are
                // skipped rather than shown as blank buttons.
                HomeButton button = moduleButton(module);
                if (button != null) {
                    buttons.add(button);
                }
            }
        }
        if (partner.getServices() != null) {
            for (PartnerService service : partner.getServices()) {
                HomeButton button = new HomeButton(getActivity());
                button.setText(service.getName());
                button.setDrawableUrl(service.getIcon(getActivity()));
                // The lambda captures this pass's service, so each button opens its own service.
                button.setOnClickListener(v -> openService(service));
                buttons.add(button);
            }
        }

        HomeButton about = new HomeButton(getActivity());
        about.setText(getString(R.string.about));
        about.setDrawable(getResources().getDrawable(R.drawable.home_about));
        about.setOnClickListener(new OnClickActivityStarter(AboutActivity.class));
        buttons.add(about);

        HomeButton changeAssociation = new HomeButton(getActivity());
        changeAssociation.setText(getString(R.string.change_association));
        changeAssociation.setDrawable(getResources().getDrawable(R.drawable.home_change_association));
        // Pushes SelectAssociation inside this app, rather than starting an activity as the other
        // buttons do.
        changeAssociation.setOnClickListener(v -> pushFragment(SelectAssociation.newInstance(true), true));
        buttons.add(changeAssociation);

        // The list order is the order the user sees.
        homeView.setButtons(buttons);
        return homeView;
    }

    /**
     * Null for a module this app does not know.
     */
    private HomeButton moduleButton(Module module) {
        int title;
        Class<? extends Activity> activity;
        // Each known key picks a title and an activity: HomeRepairs opens InsideReports,
        // StreetReports opens MyAreaActivity and NearbyServices opens NearbyServices.
        if (module.getKey() == Module.Key.HomeRepairs) {
            title = R.string.inside_report;
            activity = InsideReports.class;
        } else if (module.getKey() == Module.Key.StreetReports) {
            title = R.string.outside_report;
            activity = MyAreaActivity.class;
        } else if (module.getKey() == Module.Key.NearbyServices) {
            title = R.string.nearby_services;
            activity = NearbyServices.class;
        } else {
            return null;
        }
        HomeButton button = new HomeButton(getActivity());
        button.setText(getString(title));
        button.setDrawableUrl(module.getIcon(getActivity()));
        button.setOnClickListener(new OnClickActivityStarter(activity));
        // If two HomeRepairs modules are listed, the later one's button gets the badge.
        if (module.getKey() == Module.Key.HomeRepairs) {
            homeRepairsButton = button;
        }
        return button;
    }

    /**
     * A service with a package opens that app, or its store page when it is not installed; any
     * other opens its page.
     */
    private void openService(PartnerService service) {
        Intent intent;
        if (service.isApplication()) {
            intent = getActivity().getPackageManager().getLaunchIntentForPackage(service.getPackage());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + service.getPackage()));
            }
        } else {
            // A web service opens in the app's Service activity, which gets the url and the name
            // as extras.
            intent = new Intent(getActivity(), Service.class);
            intent.putExtra(Service.EXTRA_URL, service.getUrl());
            intent.putExtra(Service.EXTRA_NAME, service.getName());
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when the partner has no HomeRepairs module, and then no badge is shown.
        if (homeRepairsButton != null) {
            int unread = App.getSettings().getUnreadReportCount();
            // A count of 0 or below passes null, which clears the badge; a count of 3 shows "3".
            homeRepairsButton.updateBadgeValue(unread > 0 ? Integer.toString(unread) : null);
        }
    }
}
