/*
 * Lets the user choose a partner association. The partner list is fetched behind a spinner. A tap
 * fetches that partner's full record, stores it in the app settings, and restarts the app from the
 * splash screen. Loading the list and loading one partner use separate loader ids, so they do not
 * collide.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.Row3;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class SelectAssociation extends BaseFragment {

    private ListView listView;
    private final static int ASSOCIATIONS_SERVER_LOADER = 1;
    private static final int PARTNER_SERVER_LOADER = 2;

    public SelectAssociation() {
    }

    /**
     * Returns a SelectAssociationDialog, not this class, with a "canDismiss" argument. The
     * no-argument newInstance below returns this fragment.
     */
    public static SelectAssociationDialog newInstance(boolean canDismiss) {
        SelectAssociationDialog selectAssociationFragment = new SelectAssociationDialog();
        selectAssociationFragment.setArguments(Collections.bundleWithKeysAndValues("canDismiss",canDismiss));
        return selectAssociationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout topLevel = new RelativeLayout(getActivity());
        topLevel.setGravity(Gravity.CENTER);

        // The spinner is visible and the list is hidden until the first load result arrives. On an
        // error, only the spinner is hidden.
        final ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setPadding(0, 50, 0, 50);
        listView = new ListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setLayoutParams(LayoutUtils.FPFP);
        listView.setVisibility(View.GONE);
        topLevel.addView(listView);
        topLevel.addView(progressBar);

        // Rows are Row3 views. The text colour comes from the current colour scheme and is set
        // only when a row is created, so recycled rows keep it.
        final ArrayAdapter adapter = new ArrayAdapter<Partner>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row3 item = (Row3) convertView;
                if (item == null) {
                    item = new Row3(parent.getContext());
                    ((TextView)item.findViewById(R.id.text1)).setTextColor(App.getSettings().getColourScheme().getFg());
                }
                item.setAssociation(getItem(position));

                return item;
            }
        };
        listView.setAdapter(adapter);

        // The list is fetched again each time the view is created.
        startLoader(ASSOCIATIONS_SERVER_LOADER, WebService.getAssociations(), new OnLoaderResultListener<List<Partner>>() {
            @Override
            public void onLoaderResult(Loader<List<Partner>> loader, List<Partner> associations) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The adapter is read back from the list. It is the same instance set just above.
                ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
                adapter.clear();
                if (associations != null) {
                    for(Partner part : associations) {
                        adapter.add(part);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderError(Loader<List<Partner>> loader, Exception exception) {
                progressBar.setVisibility(View.GONE);
                // Cancelling the error alert finishes the activity, because there is nothing to
                // choose from.
                showAlertDialog(exception.getLocalizedMessage()).setOnCancelListener(new OnCancelFinishActivityListener());
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only the tapped partner's id is used. The full partner record is fetched fresh by
            // loadTheme.
            loadTheme((Partner)listView.getItemAtPosition(position));
        });

        return topLevel;
    }

    private void loadTheme(Partner partner) {
        // The partner name fills the placeholder in the loading message.
        String loadingText = String.format(getString(R.string.loading_partner_theme), partner.getName());
        OnLoaderResultListener resultCallbacks = new OnLoaderResultListener<Partner>() {
            @Override
            public void onLoaderResult(Loader<Partner> loader, Partner partner) {
                // The fetched partner replaces the one in settings before the restart, so the
                // restarted app starts with the new partner.
                App.getSettings().setPartner(partner);
                doRestart();
            }

            @Override
            public void onLoaderError(Loader<Partner> loader, Exception exception) {
                // This alert has no cancel handler, so the user stays on the list and can try
                // again.
                showAlertDialog(exception.getLocalizedMessage());
            }
        };
        Loader<Partner> loader = WebService.getAssociation(partner.getId());
        // Cancelling the loading dialog does nothing, which also leaves the user on the list.
        startSingleUseLoader(PARTNER_SERVER_LOADER, loadingText, loader, resultCallbacks,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //do nothing
                    }
                });
    }

    private void doRestart() {
        Intent i = new Intent(getActivity(), SplashActivity.class);// create an Intent object which starts the desired activity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// clear the activities on top of the splash screen
        getActivity().startActivity(i);
        // Finishing the host also closes it when no SplashActivity was below it for CLEAR_TOP to
        // clear.
        getActivity().finish();
    }

    public static Fragment newInstance() {
        return new SelectAssociation();
    }

}
