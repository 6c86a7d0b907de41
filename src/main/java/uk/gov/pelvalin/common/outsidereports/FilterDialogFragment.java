/*
 * Lets the user choose which outside-report categories to exclude, and keeps that choice in the
 * app settings. onCreateDialog copies the stored exclude list into two sets, builds the list view,
 * and asks the target MyArea fragment to load the categories. The loaded list fills the view, and
 * a row is checked when its name is in the current excludes. Taps toggle names in currentExcludes.
 * OK writes them back and asks MyArea to reload on resume, but only when they differ from the
 * snapshot.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.lib.app.BaseDialogFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;

public class FilterDialogFragment extends BaseDialogFragment
{
    @BindView(R.id.listView)
    ListView          listView;
    @BindView(R.id.emptyView)
    View              emptyView;
    @BindView(R.id.progressTextView)
    TextView          progressTextView;

    /**
     * Snapshot of the stored excludes, taken when the dialog is built. On OK it is compared with
     * currentExcludes to tell whether anything changed.
     */
    private Set<String> originalExcludes;
    /**
     * Category names the user has marked to exclude; a checked row means its name is in this set.
     */
    private Set<String> currentExcludes;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            OutsideReportCategory category = (OutsideReportCategory) parent.getAdapter().getItem(position);

            // Toggles by name, so the set and the row's check mark flip together; a second tap on
            // the same row undoes the first.
            if (currentExcludes.contains(category.getName()))
            {
                currentExcludes.remove(category.getName());
                checkedTextView.setChecked(false);
            }
            else
            {
                currentExcludes.add(category.getName());
                checkedTextView.setChecked(true);
            }
        }
    };

    /**
     * Builds a fresh HashSet and drops duplicate entries, so the two calls in onCreateDialog yield
     * separate sets.
     */
    private static <T> Set<T> listToSet(List<T> list)
    {
        Set<T> set = new HashSet<>();
        for (T t : list)
        {
            set.add(t);
        }
        return set;
    }

    /**
     * The returned order follows HashSet iteration, so the stored order may differ from the order
     * that was read.
     */
    private static <T> List<T> setToList(Set<T> set)
    {
        List<T> list = new ArrayList<>();
        for (T t : set)
        {
            list.add(t);
        }
        return list;
    }

    public static FilterDialogFragment newInstance()
    {
        return new FilterDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        originalExcludes = listToSet(App.getSettings().getOutsideReportExcludes());
        // Read a second time rather than sharing originalExcludes, so toggles do not also change
        // the snapshot.
        currentExcludes = listToSet(App.getSettings().getOutsideReportExcludes());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.listview_layout, null);
        // Binding must come before the listView, emptyView and progressTextView uses below, which
        // are null until then.
        ButterKnife.bind(this, view);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setEmptyView(emptyView);

        progressTextView.setText(R.string.loading_report_categories);

        startLoader();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(R.string.filter_types);
        alertDialog.setView(view);
        alertDialog.setNegativeButton(R.string.cancel, (d, i) -> dismiss());
        alertDialog.setPositiveButton(R.string.OK, (d, i) ->
        {
            // Set equality ignores order, so toggling a category and then toggling it back leaves
            // settings untouched and requests no reload.
            if (!currentExcludes.equals(originalExcludes))
            {
                App.getSettings().setOutsideReportExcludes(setToList(currentExcludes));
                getMyAreaFragment().setForceReloadOnResume();
            }
            dismiss();
        });

        return alertDialog.create();
    }

    /**
     * Requires the target fragment to be a MyArea, or the cast throws. With no target, the calls
     * made on the result fail with a NullPointerException.
     */
    private MyArea getMyAreaFragment()
    {
        return (MyArea) getTargetFragment();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_myarea_report);
    }

    private void startLoader()
    {
        // The load runs through MyArea's loader under its OUTSIDE_REPORT_TYPES_LOADER id rather
        // than in this dialog.
        getMyAreaFragment().startLoader(MyArea.OUTSIDE_REPORT_TYPES_LOADER, WebService.outsideReportTypes(),
            new OnLoaderResultListener<List<OutsideReportCategory>>()
            {
                @Override
                public void onLoaderResult(Loader<List<OutsideReportCategory>> loader, List<OutsideReportCategory> list)
                {
                    listView.setVisibility(View.VISIBLE);
                    // Resource id 0 is never inflated, because getView is overridden and builds
                    // each row itself.
                    listView.setAdapter(new ArrayAdapter<OutsideReportCategory>(getActivity(), 0, list)
                    {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent)
                        {
                            String category = getItem(position).getName();

                            CheckedTextView view = (CheckedTextView) convertView;

                            if (view == null)
                            {
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                view = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
                            }

                            view.setText(category);
                            // Set on every call, because a recycled row keeps the check state of
                            // whatever category it showed before.
                            view.setChecked(currentExcludes.contains(category));

                            return view;
                        }
                    });
                }

                @Override
                public void onLoaderError(Loader<List<OutsideReportCategory>> loader, Exception exception)
                {
                    // On a failed load, the exception's localized message is shown in an alert,
                    // and no adapter is set on the list.
                    showAlertDialog(exception.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                }
            });
    }
}
