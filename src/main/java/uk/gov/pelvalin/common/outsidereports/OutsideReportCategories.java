/*
 * Shows the list of outside report categories fetched from the web service and, when one is
 * tapped, opens the pin-location step for that category. onCreateView builds a plain LinearLayout
 * holding a list and starts a loader for the categories. On success, it fills the list with an
 * adapter that draws each category's menu icon and name. A load error shows an alert, and
 * cancelling that alert, or cancelling the loading itself, pops this fragment.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import uk.gov.pelvalin.hfa.OutsideReportIcons;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.ImageViewListItem1;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class OutsideReportCategories extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());

        final AppColorsListView listView = new AppColorsListView(getActivity());
        // A transparent cache colour hint avoids a solid fill behind the rows while the list
        // scrolls.
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLayoutParams(LayoutUtils.FPFP);
        view.addView(listView);

        // Starts loader id 1 with a loading message. The final listener pops the fragment if the
        // user cancels while loading.
        startLoader(1, R.string.loading_report_categories,
                WebService.outsideReportTypes(),
                new OnLoaderResultListener<List<OutsideReportCategory>>() {
                    @Override
                    public void onLoaderResult(Loader<List<OutsideReportCategory>> loader, List<OutsideReportCategory> result) {
                        // The layout resource 0 is never inflated, because getView is overridden
                        // and builds its own rows.
                        listView.setAdapter(new ArrayAdapter<OutsideReportCategory>(getActivity(), 0, result) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Recycled rows are reused as ImageViewListItem1, and a new row is
                                // created only when the list has none to recycle.
                                ImageViewListItem1 view = (ImageViewListItem1) convertView;
                                if (view == null) {
                                    view = new ImageViewListItem1(parent.getContext());
                                }

                                OutsideReportCategory category = getItem(position);

                                // The icon is chosen by the category's image prefix, so each row
                                // shows the menu icon that OutsideReportIcons gives for that
                                // prefix.
                                OutsideReportIcons reportIcons = OutsideReportIcons.getInstance(category.getImagePrefix());
                                int menuIconResource = reportIcons.getMenuIcon();

                                view.getImageView().setImageResource(menuIconResource);
                                view.getTextView().setText(category.getName());

                                return view;
                            }
                        });
                    }

                    @Override
                    public void onLoaderError(Loader<List<OutsideReportCategory>> loader, Exception e) {
                        // Cancelling the error dialog also pops the fragment, so the user is not
                        // left on an empty list.
                        showAlertDialog(e.getLocalizedMessage())
                                .setOnCancelListener(new OnCancelPopFragmentListener());
                    }
                }, new OnCancelPopFragmentListener());

        // The adapter is set only after loading, so clicks can reach items only once there is data.
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The item is read back from the adapter set in onLoaderResult, at the tapped
            // position.
            OutsideReportCategory category =
                    (OutsideReportCategory) ((ArrayAdapter) listView.getAdapter()).getItem(position);
            // The chosen category is handed to OutsideReportPinLocation, which is pushed on top of
            // this list.
            pushFragment(OutsideReportPinLocation.newInstance(category), true, null);
        });

        return view;
    }

    public static OutsideReportCategories newInstance() {
        return new OutsideReportCategories();
    }

    @Override
    public void onStart() {
        // After the base onStart, the screen view is recorded through the hosting AppActivity,
        // which this cast requires the host to be.
        super.onStart();
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_category);
    }
}
