/*
 * Shows one inside report followed by its comment thread, which is loaded from a web service. The
 * report travels as XML in the fragment arguments and is parsed into a cached object on first use.
 * The list starts with a two-row placeholder adapter. When the comment loader returns, with a
 * result or an error, it switches to an adapter that adds a buttons row and one row per comment.
 * Local broadcasts, registered from onStart to onStop, reload the comments on push notifications
 * and scroll to the end when this report is requested.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.gov.pelvalin.common.outsidereports.PhotoFragment;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.CommentRow;
import uk.gov.pelvalin.hfa.uibits.LoadingRow;
import uk.gov.pelvalin.hfa.uibits.ReportContentsRow;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.hfa.vo.InsideReportCommentList;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class MyReport extends BaseFragment {

	/**
	 * Each request kind gets its own loader id, so the comment load, the mark-read call and the
	 * status change are started and destroyed independently.
	 */
	private static final int LOADER_COMMENTS = 1;
	private static final int LOADER_MARK_REPORT_READ = 2;
	private static final int LOADER_CLOSE_REOPEN = 3;
	private ListView listView;
	/**
	 * Kept in a field so reloadComments can restart the comment loader with the same callbacks; it
	 * is set only once onCreateView has run.
	 */
	private OnLoaderResultListener<InsideReportCommentList> onLoaderResultListener;
	
	/**
	 * Null until getReport parses it from the arguments; later status changes edit this cached
	 * copy.
	 */
	private InsideReport report;

	/**
	 * Holds the last successful comment load; loadedAdapter treats a null list, or a list with
	 * null comments, as zero comment rows.
	 */
	protected InsideReportCommentList comments;

	/**
	 * Set when a reload is asked for while the fragment has no view; onCreateView consumes it
	 * once.
	 */
	private boolean reloadCommentsOnCreateView;

	public static MyReport newInstance(InsideReport report) {
		// The report is stored as XML under the key "report", which getReport parses back, so the
		// report is rebuilt when the fragment is recreated.
		Bundle b = Collections.bundleWithKeysAndValues("report", SimpleXmlUtils.toXML(report));
		MyReport fragment = new MyReport();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Cancels any notification whose id equals the report id, since the report is now on
		// screen.
		nm.cancel(getReport().getReportId());

		// Only reports flagged with unread comments send the mark-read request and update the
		// activity.
		if (getReport().isUnreadComments())
			markReportRead(getReport().getReportId());
		
		LinearLayout root = new LinearLayout(getActivity());
		root.setLayoutParams(LayoutUtils.FPFP);
		
		listView = new AppColorsListView(getActivity());
		// Always-scroll transcript mode moves the list to the bottom when the adapter grows, so
		// newly loaded comments come into view.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setCacheColorHint(0);
		listView.setLayoutParams(LayoutUtils.FPFP);
		// Begins with the placeholder adapter: the report row plus a loading-comments row.
		listView.setAdapter(loadingAdapter);
		
		root.addView(listView);
		
		if (reloadCommentsOnCreateView) {
			// The flag is cleared first so a deferred reload is handled once, then the old comment
			// loader is dropped before the start below.
			reloadCommentsOnCreateView = false;
			destroyLoader(LOADER_COMMENTS, true);
		}
		onLoaderResultListener = new OnLoaderResultListener<InsideReportCommentList>() {
			
			@Override
			public void onLoaderResult(Loader<InsideReportCommentList> loader,
					InsideReportCommentList commentList) {
				// Stored before the adapter swap because loadedAdapter reads comments for both its
				// count and its rows.
				comments = commentList;
				listView.setAdapter(loadedAdapter);
			}
			
			@Override
			public void onLoaderError(Loader<InsideReportCommentList> loader,
					Exception e) {
				BaseApp.logError(""+e);
				showAlertDialog(e.getLocalizedMessage());
				// The loaded adapter is still shown on error, so the buttons row appears; comments
				// keeps its earlier value, and if that is null there are no comment rows.
				listView.setAdapter(loadedAdapter);
			}
		};
		startLoader(LOADER_COMMENTS, WebService.reportComments(getReport().getReportId()), onLoaderResultListener);

		return root;
	}

	public void reloadComments() {
		// Without a view, listView and the listener may not exist yet, so the reload waits for the
		// next onCreateView.
		if (getView() == null) 
			setReloadCommentsOnCreateView();
		else {
			destroyLoader(LOADER_COMMENTS, true);
			startLoader(LOADER_COMMENTS, WebService.reportComments(getReport().getReportId()), onLoaderResultListener);
		}
	}

	public void setReloadCommentsOnCreateView() {
		reloadCommentsOnCreateView = true;
	}

	private void updateCloseReopenButtonText(Button closeReopenButton) {
		// Only the status "OPEN" shows the close label; every other status shows reopen.
		if (getReport().getTenantStatus().equals("OPEN"))
			closeReopenButton.setText(R.string.ir_close);
		else
			closeReopenButton.setText(R.string.ir_reopen);
	}

	/**
	 * Two fixed rows, the report at position 0 and the loading row at 1, each with its own view
	 * type, so a recycled convertView always matches its cast.
	 */
	private BaseAdapter loadingAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				ReportContentsRow row = (ReportContentsRow) convertView;
				if (row == null)
					row = new ReportContentsRow(getActivity());
				
				row.setReport(getReport());
				// The photo listener is reattached on every bind and opens the report photo in a
				// PhotoFragment.
				row.getImageView().setOnClickListener( (v) -> {
					PhotoFragment f = PhotoFragment.newInstance(getReport().getPhotoUrl());
					pushFragment(f, true);
				});
				
				return row;
			} else {
				LoadingRow row = (LoadingRow) convertView;
				if (row == null) {
					row = new LoadingRow(getActivity());
					row.getTextView().setText(R.string.loading_comments);
				}
				return row;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}		

		@Override
		public boolean isEnabled(int position) {
			// No row is clickable as a whole; taps reach only the buttons and images inside rows.
			return false;
		}	
		
	};
		
	/**
	 * Row 0 is the report, row 1 the buttons and each later row a comment offset by two; three
	 * comments give a count of five, with positions 2 to 4 mapping to comments 0 to 2.
	 */
	private BaseAdapter loadedAdapter = new BaseAdapter() {
		
		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return 0;
			if (position == 1)
				return 1;
			return 2;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getCount() {
			int count = (comments != null && comments.getComments() != null) ? comments.getComments().size() : 0;
			return 2 + count;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				ReportContentsRow row = (ReportContentsRow) convertView;
				if (row == null)
					row = new ReportContentsRow(getActivity());
				
				row.setReport(getReport());
				row.getImageView().setOnClickListener( (v) -> {
					PhotoFragment f = PhotoFragment.newInstance(getReport().getPhotoUrl());
					pushFragment(f, true);
				});
				
				return row;
			} else if (position == 1) {
				// The buttons row ignores convertView and is rebuilt on each call, so it follows
				// the current status after notifyDataSetChanged.
				return setupButtonsRow();
			} else {
				CommentRow row = (CommentRow) convertView;
				if (row == null) {
					row = new CommentRow(getActivity());
				}
				// getItem subtracts the two fixed rows to find the comment.
				final InsideReportComment comment = getItem(position);
				row.setComment(comment);
				row.getImageView().setOnClickListener( (v) -> {
					PhotoFragment f = PhotoFragment.newInstance(comment.getPhotoUrl());
					pushFragment(f, true);
				});
				
				return row;
			}
		}

		// Open reports get an add-comment button and a close button with 20dp side padding; any
		// other status gets only a reopen button with 40dp.
		private View setupButtonsRow() {
			boolean isOpen = getReport().getTenantStatus().equals("OPEN");
			// wider buttons when only the close/reopen button is shown
			int padding = isOpen ? 20 : 40;
			LinearLayout buttonsRow = new LinearLayout(getActivity());
			buttonsRow.setGravity(Gravity.CENTER);
			if (isOpen) {
				Button addCommentButton = new Button(getActivity());
				addCommentButton.setText(R.string.add_comment);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int margin = LayoutUtils.dipToPixels(getActivity(), 10);
				params.rightMargin = margin;
				params.bottomMargin = margin;
				params.topMargin = margin;
				addCommentButton.setPadding(
						LayoutUtils.dipToPixels(getActivity(), padding), 
						addCommentButton.getPaddingTop(),
						LayoutUtils.dipToPixels(getActivity(), padding), 
						addCommentButton.getPaddingBottom());
				addCommentButton.setLayoutParams(params);
				buttonsRow.addView(addCommentButton);
				addCommentButton.setOnClickListener( (v) -> {
					AddCommentForm f = AddCommentForm.newInstance(getReport().getReportId());
					// Makes this fragment the form's target, so the form holds a reference back to
					// it.
					f.setTargetFragment(MyReport.this, 0);
					pushFragment(f , true);
				});
			}
			Button closeReopenButton = new Button(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int margin = LayoutUtils.dipToPixels(getActivity(), 10);
			params.rightMargin = margin;
			params.bottomMargin = margin;
			params.topMargin = margin;
			closeReopenButton.setLayoutParams(params);
			closeReopenButton.setPadding(
					LayoutUtils.dipToPixels(getActivity(), padding), 
					closeReopenButton.getPaddingTop(),
					LayoutUtils.dipToPixels(getActivity(), padding), 
					closeReopenButton.getPaddingBottom());
			buttonsRow.addView(closeReopenButton);
			updateCloseReopenButtonText(closeReopenButton);
			closeReopenButton.setOnClickListener( (v) -> {
					String newStatus;
					// Toggles the status: OPEN becomes FIXED and anything else becomes OPEN, and
					// each change is logged as an analytics event carrying the report id.
					if (getReport().getTenantStatus().equals("OPEN")) {
						newStatus = "FIXED";
						((AppActivity)getActivity()).trackEvent(getString(R.string.ga_event_close_report), null, null, (long) getReport().getReportId());		
					} else {
						newStatus = "OPEN";
						((AppActivity)getActivity()).trackEvent(getString(R.string.ga_event_reopen_report), null, null, (long) getReport().getReportId());		
					}
					// Changes the cached report first so the redraw below shows the new button
					// text, and the arguments' XML so a recreated fragment shows it too.
					getReport().setTenantStatus(newStatus);
					getArguments().putString("report", SimpleXmlUtils.toXML(getReport()));
					// The new status goes to the server, the activity and the target fragment; the
					// target is cast to MyReports, so this fragment must be given such a target.
					updateReportStatus(getReport().getReportId(), newStatus);
					((MyReports) getTargetFragment()).updateReportStatus(getReport().getReportId(), newStatus);
					
					// update the view
					notifyDataSetChanged();
				});
			return buttonsRow;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public InsideReportComment getItem(int position) {
			if (position == 0 || position == 1)
				return null;
			// Positions 0 and 1 hold no comment and return null.
			return comments.getComments().get(position - 2);
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}	
		
	};
	private BroadcastReceiver viewReportReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores intents with no report id extra, or with the -1 default, before comparing
			// against this report.
			if (intent.getExtras() == null || !intent.getExtras().containsKey(InsideReports.EXTRA_REPORT_ID))
				return;
			int reportId = intent.getIntExtra(InsideReports.EXTRA_REPORT_ID, -1);
			if (reportId == -1) 
				return;
			if (reportId == getReport().getReportId()) {
				BaseApp.log("Yahoo!");
				// Scrolls only once comments are shown; posting runs setSelection after the
				// pending layout, so it lands on the last row.
				if (listView.getAdapter() == loadedAdapter) {
					listView.post( () -> {
						listView.setSelection(loadedAdapter.getCount() - 1);
					});
				}
			}
		}
	};
	
	/**
	 * Reacts to every new push notification without reading the intent, reloading comments and
	 * marking this report read whichever report the notification concerns.
	 */
	private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadComments();
			markReportRead(getReport().getReportId());
		}
	};

	public InsideReport getReport() {
		// Parses the arguments once and reuses the object, so status changes made through it
		// persist for this fragment instance.
		if (report == null)
			report = SimpleXmlUtils.fromXML(InsideReport.class, getArguments().getString("report"));
		return report;
	}

	private void markReportRead(int reportId) {
		// Sends a one-off request with no result listener and also updates the hosting activity,
		// which must be InsideReports.
		startSingleUseLoader(LOADER_MARK_REPORT_READ, WebService.markReportRead(reportId), null);
		((InsideReports)getActivity()).markReportRead(reportId);
	}
	

	private void updateReportStatus(int reportId, String newStatus) {
		// Same pattern as markReportRead: a one-off server request plus an activity update, with
		// no handling of the result.
		startSingleUseLoader(LOADER_CLOSE_REOPEN, WebService.updateReportStatus(reportId, newStatus), null);
		((InsideReports)getActivity()).updateReportStatus(reportId, newStatus);
	}

	@Override
	public void onStart() {
		super.onStart();
		((AppActivity)getActivity()).trackView(R.string.ga_screen_inside_report_my_report);
		// Listen for new GCM notifications and requests to view a report
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				gcmNotificationReceiver,
				new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
		// Both receivers are registered here and unregistered in onStop, so broadcasts reach the
		// fragment only while it is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				viewReportReceiver,
				new IntentFilter(InsideReports.ACTION_VIEW_REPORT));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(viewReportReceiver);
	}

}
