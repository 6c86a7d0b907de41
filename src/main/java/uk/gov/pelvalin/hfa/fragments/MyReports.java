/*
 * Shows the user's inside reports as a list and keeps the fetched InsideReportList on the hosting
 * InsideReports activity, so a later visit can refill the list without fetching again.
 * reloadListView either starts a loader for WebService.myReports() or copies the cached reports
 * into the adapter. On the first fill it adds either an empty-state view or a footer, each with an
 * add-report button and an optional emergency warning looked up by partner id. While the fragment
 * is started, two local broadcast receivers are registered: one forces a refetch when a new
 * notification arrives, and the other opens a report by id. Tapping a row pushes a MyReport
 * fragment whose target is this fragment.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.Row4;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

public class MyReports extends BaseFragment {
    /**
     * Created in onCreateView and filled only by reloadListView. It holds the same InsideReport
     * objects as the activity's cached list.
     */
    private ArrayAdapter<InsideReport> adapter;
    private ListView listView;
    /**
     * Loader id. The loader is destroyed before each fetch so the same id can be started again for
     * a forced reload.
     */
    private static final int LOADER_MY_REPORTS = 1;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer is added as not selectable, so positions that reach this listener belong
            // to report rows.
            MyReport myReport = MyReport.newInstance(adapter.getItem(position));
            // Makes this list the pushed fragment's target fragment.
            myReport.setTargetFragment(MyReports.this, 0);
            pushFragment(myReport, true);

        }
    };

    /**
     * Shared by the footer button and the empty-state button. Both push the report category
     * picker.
     */
    private final View.OnClickListener submitReportListener = v -> pushFragment(InsideReportCategories.newInstance(), true);

    public MyReports() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root holds only the list at first. setEmptyView later adds the empty-state layout
        // into this same parent.
        LinearLayout output = new LinearLayout(getActivity());
        output.setLayoutParams(LayoutUtils.FPFP);

        listView = new AppColorsListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(itemClickListener);
        output.addView(listView, LayoutUtils.FPFP);

        // The resource id is 0 because getView is overridden and builds a Row4 itself, so no
        // layout is ever inflated from that id.
        adapter = new ArrayAdapter<InsideReport>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles convertView. The cast holds because this adapter creates only Row4
                // rows.
                Row4 item = (Row4) convertView;
                if (item == null) item = new Row4(parent.getContext());

                InsideReport report = getItem(position);
                item.getTextView().setText(report.getTitle());
                // A bold title marks unread comments whatever the report's status is.
                if (report.isUnreadComments()) {
                    item.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    item.getTextView().setTypeface(Typeface.DEFAULT);
                }
                // we show the read / unread item if the report is open
                if (!report.getTenantStatus().equals("OPEN")) {
                    item.getImageView().setImageResource(R.drawable.icon_report_closed);
                } else {
                    if (report.isUnreadComments()) {
                        item.getImageView().setImageResource(R.drawable.icon_report_unread);
                    } else {
                        item.getImageView().setImageResource(R.drawable.icon_report_read);
                    }
                }
                return item;
            }
        };

        // The adapter must already exist here, because both the cache path and the loader path
        // fill it.
        reloadListView(false);
        return output;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cached list is written as XML under "reports" only when the activity holds one.
        if (((InsideReports) getActivity()).getMyReports() != null) {
            outState.putString("reports", SimpleXmlUtils.toXML(((InsideReports) getActivity()).getMyReports()));
        }
    }

    /**
     * With forceReload false, a list already cached on the activity is reused. With true, or when
     * nothing is cached, the reports are fetched again.
     */
    public void reloadListView(boolean forceReload) {
        if (((InsideReports) getActivity()).getMyReports() == null || forceReload) {
            destroyLoader(LOADER_MY_REPORTS, true);
            OnLoaderResultListener<InsideReportList> onMyReportsResultCallbacks = new OnLoaderResultListener<InsideReportList>() {
                @Override
                public void onLoaderResult(Loader<InsideReportList> loader, InsideReportList reportList) {
                    ((InsideReports) getActivity()).setMyReports(reportList);
                    // Clearing first stops repeated reloads from duplicating rows. A null report
                    // list leaves the adapter empty.
                    adapter.clear();
                    if (reportList.getReports() != null) {
                        for (InsideReport report : reportList.getReports()) {
                            adapter.add(report);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The list has no adapter only before the first fill, so the choice between
                    // empty view and footer is made once. A list that starts empty and later gains
                    // reports keeps the empty-view setup and gets no footer. setFooter runs before
                    // setAdapter, which older ListView versions required for footers.
                    if (listView.getAdapter() == null) {
                        if (((InsideReports) getActivity()).getMyReports().getReports() == null ||
                                ((InsideReports) getActivity()).getMyReports().getReports().size() == 0) {
                            setEmptyView();
                        } else {
                            setFooter();
                        }
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onLoaderError(Loader<InsideReportList> loader, Exception exception) {
                    // The load error is shown in an alert, and cancelling that alert pops this
                    // fragment.
                    showAlertDialog(exception.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                }

            };
            startLoader(LOADER_MY_REPORTS, R.string.loading_inside_reports, WebService.myReports(), onMyReportsResultCallbacks, new OnCancelPopFragmentListener());
        } else {
            // This is the cache path. It does the same refill and one-time adapter setup as the
            // loader result, without a network call.
            adapter.clear();
            if (((InsideReports) getActivity()).getMyReports().getReports() != null) {
                for (InsideReport report : ((InsideReports) getActivity()).getMyReports().getReports()) {
                    adapter.add(report);
                }
            }
            adapter.notifyDataSetChanged();
            if (listView.getAdapter() == null) {
                if (((InsideReports) getActivity()).getMyReports().getReports() == null ||
                        ((InsideReports) getActivity()).getMyReports().getReports().size() == 0) {
                    setEmptyView();
                } else {
                    setFooter();
                }
                listView.setAdapter(adapter);
            }
        }
    }

    public static MyReports newInstance() {
        return new MyReports();
    }

    /**
     * Changes the status in place on the cached report. The adapter holds the same object, so the
     * icon changes the next time that row is drawn. An unknown id is ignored.
     */
    public void updateReportStatus(int reportId, String status) {
        InsideReport report = ((InsideReports) getActivity()).getMyReports().findById(reportId);
        if (report != null) {
            report.setTenantStatus(status);
        }
    }

    /**
     * The footer is added with isSelectable false, so tapping the button area does not fire the
     * item click listener.
     */
    private void setFooter() {
        LinearLayout container = new LinearLayout(getActivity());
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);

        Button addReportButton = new Button(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = lp.bottomMargin = LayoutUtils.dipToPixels(getActivity(), 10);
        addReportButton.setLayoutParams(lp);
        addReportButton.setPadding(LayoutUtils.dipToPixels(getActivity(), 40), addReportButton.getPaddingTop(), LayoutUtils.dipToPixels(getActivity(), 40), addReportButton.getPaddingBottom());
        addReportButton.setText(R.string.ir_add_report);
        addReportButton.setOnClickListener(submitReportListener);
        container.addView(addReportButton);

        addEmergencyWarning(container);

        listView.addFooterView(container, null, false);
    }

    private void addEmergencyWarning(ViewGroup container) {
        // The warning string is found by name. For example, partner id 7 looks up
        // "inside_reports_warning_7". getIdentifier returns 0 when no such string exists, and then
        // nothing is added.
        int partnerId = App.getSettings().getPartner().getId();
        String ourPackageName = getActivity().getApplicationContext().getPackageName();

        String warningTextResourceName = "inside_reports_warning_" + partnerId;
        Log.d(getTag(), "addEmergencyWarning: " + warningTextResourceName);
        int warningTextResourceId = getResources().getIdentifier(warningTextResourceName, "string", ourPackageName);
        if (warningTextResourceId != 0) {
            TextView warning = new TextView(getActivity());
            warning.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            warning.setTextColor(0xa0000000);
            warning.setTextSize(20);
            warning.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = LayoutUtils.dipToPixels(getActivity(), 10);
            warning.setPadding(padding, padding, padding, padding);

            // An optional dial number uses the same partner suffix. When it exists, it is added
            // after a space, underlined, and tapping the warning opens the dialer with that
            // number.
            String warningDialMessage = "inside_reports_emergency_dial_" + partnerId;
            int resourceId = getResources().getIdentifier(warningDialMessage, "string", ourPackageName);
            String warningText = getString(warningTextResourceId);
            if (resourceId == 0) {
                warning.setText(warningText);
            } else {
                String dialNumber = getString(resourceId);
                SpannableString content = new SpannableString(warningText + " " + dialNumber);
                // The span starts after the warning text and the space. For example, with a
                // 20-character warning it covers index 21 to the end, so only the number is
                // underlined.
                content.setSpan(new UnderlineSpan(), warningText.length() + 1, content.length(), 0);
                warning.setText(content);
                warning.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only fills in the number in the dialer. The call is not placed.
                    intent.setData(Uri.parse("tel:" + getString(resourceId)));
                    startActivity(intent);
                });
            }

            container.addView(warning);
        }
    }

    /**
     * The empty state is built as text, then the optional warning, then the add button.
     */
    private void setEmptyView() {
        LinearLayout topLevel = new LinearLayout(getActivity());
        topLevel.setLayoutParams(LayoutUtils.FPFP);
        topLevel.setOrientation(LinearLayout.VERTICAL);
        topLevel.setGravity(Gravity.CENTER);

        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(0xa0000000);
        textView.setText(R.string.no_inside_reports);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        topLevel.addView(textView);

        addEmergencyWarning(topLevel);

        Button addReportButton = new Button(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = LayoutUtils.dipToPixels(getActivity(), 10);
        addReportButton.setLayoutParams(lp);
        addReportButton.setPadding(LayoutUtils.dipToPixels(getActivity(), 40), addReportButton.getPaddingTop(), LayoutUtils.dipToPixels(getActivity(), 40), addReportButton.getPaddingBottom());
        addReportButton.setText(R.string.ir_add_report);
        addReportButton.setOnClickListener(submitReportListener);
        topLevel.addView(addReportButton);

        ((ViewGroup) listView.getParent()).addView(topLevel);
        // ListView then shows topLevel while the adapter is empty and hides it once rows exist.
        listView.setEmptyView(topLevel);
    }

    @Override
    public void onStart() {
        // Both receivers are registered here and removed in onStop, so broadcasts only act while
        // the fragment is started.
        super.onStart();
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_inside_report_my_reports);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmNotificationReceiver,
                new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(viewReportReceiver,
                new IntentFilter(InsideReports.ACTION_VIEW_REPORT));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmNotificationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(viewReportReceiver);
    }

    private BroadcastReceiver viewReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The report opens only if the intent has EXTRA_REPORT_ID and that id is in the cached
            // list. Any other id does nothing.
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey(InsideReports.EXTRA_REPORT_ID)) {
                    int reportId = intent.getIntExtra(InsideReports.EXTRA_REPORT_ID, -1);
                    InsideReport insideReport = ((InsideReports) getActivity()).getMyReports().findById(reportId);
                    if (insideReport != null) {
                        MyReport myReport = MyReport.newInstance(insideReport);
                        myReport.setTargetFragment(MyReports.this, 0);
                        pushFragment(myReport, true, null);
                    }
                }
            }
        }
    };

    /**
     * Any new-notification broadcast forces a refetch, whatever the notification contains.
     */
    private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            reloadListView(true);
        }
    };

}
