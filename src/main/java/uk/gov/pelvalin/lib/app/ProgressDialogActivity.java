/*
 * Keeps one progress dialog for the activity, shown either as an indeterminate spinner or as a
 * horizontal bar that a ProgressReporter drives in bytes and that displays a percentage. Show and
 * hide calls only queue a request and post a runnable to the app handler. When that runnable runs,
 * it applies just the latest queued request, so a quick show followed by a hide collapses into one
 * hide. Each request is queued after setupProgressDialog has made sure a dialog exists, and
 * onDestroy drops pending requests before dismissing the dialog.
 */
package uk.gov.pelvalin.lib.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.lib.http.ProgressListener;
import uk.gov.pelvalin.lib.http.ProgressReporter;
import uk.gov.pelvalin.lib2.BaseApp;

public class ProgressDialogActivity extends FragmentActivity {
	private PercentReportingProgressDialog progressDialog;
	/**
	 * Pending requests in order, true for show and false for hide; cleared once they are applied
	 * or unscheduled.
	 */
	private List<Boolean> progressDialogRequests = new ArrayList<Boolean>();
	/**
	 * One shared runnable instance lets removeCallbacks withdraw every posted copy at once.
	 */
	private Runnable progressDialogRequestsRunnable = () -> processProgressDialogRequests();

	private void processProgressDialogRequests() {
		if (progressDialogRequests.size() == 0) {
			return;
		}
		// While the activity is finishing, the dialog is dismissed instead of shown and the queue
		// is dropped.
		if (isFinishing()) {
			progressDialog.dismiss();
			progressDialog = null;
			unscheduleProgressDialogRequests();
		} else {
			// Only the most recent show/hide request matters
			Boolean scheduledShow = progressDialogRequests.get(progressDialogRequests.size() - 1);
			unscheduleProgressDialogRequests();
			if (scheduledShow) {
				progressDialog.show();
			} else {
				if (progressDialog.isShowing()) {
					progressDialog.hide();
				} else {
					BaseApp.logi("dismissing non-existent progress dialog");
				}
			}
		}
	}

	void showProgressDialog(Object messageResIdOrString, DialogInterface.OnCancelListener onCancelListener,
			ProgressReporter progReporter) {
		if (progReporter != null) {
			// A reporter gets a determinate bar and is given the dialog as its listener, so its
			// setMax and setProgress calls reach the dialog.
			setupProgressDialog(false);
			progReporter.setProgressListener(progressDialog);
		} else {
			setupProgressDialog(true);
		}
		if (messageResIdOrString instanceof Integer)
			progressDialog.setMessage(getText((Integer) messageResIdOrString));
		else
			progressDialog.setMessage(messageResIdOrString.toString());
		if (onCancelListener != null) {

			// Nulling progressDialog after a cancel makes the next setupProgressDialog build a
			// fresh dialog.
			DialogInterface.OnCancelListener listener = di -> {
				if (onCancelListener != null) {
					onCancelListener.onCancel(di);
				}
				progressDialog = null;
			};
			progressDialog.setOnCancelListener(listener);
			progressDialog.setCancelable(true);
		}
		// Nothing is shown yet; the request is applied later when the handler runs the posted
		// runnable.
		scheduleProgressDialogHideOrShow(true);
	}

	void dismissProgressDialog() {
		// Resets to spinner mode first; a dialog in bar mode is dismissed at once here because of
		// the mode switch.
		setupProgressDialog(true);
		scheduleProgressDialogHideOrShow(false);
	}

	void setupProgressDialog(boolean infinite) {
		if (progressDialog != null) {
			// A dialog in the other mode is dismissed and rebuilt rather than switched in place.
			if (progressDialog.isIndeterminate() != infinite) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		if (progressDialog == null) {
			progressDialog = new PercentReportingProgressDialog(this);
		}
		if (infinite) {
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
		}
		// Every setup leaves the dialog non-cancelable with no cancel listener; showProgressDialog
		// turns cancelling back on only when it is given a listener.
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(null);
	}

	private void scheduleProgressDialogHideOrShow(boolean show) {
		progressDialogRequests.add(show);
		// The same runnable may be posted several times; its first run applies the latest request
		// and clears the queue, so later runs return at size 0.
		BaseApp.getHandler().post(progressDialogRequestsRunnable);
	}

	private void unscheduleProgressDialogRequests() {
		BaseApp.getHandler().removeCallbacks(progressDialogRequestsRunnable);
		progressDialogRequests.clear();
	}

	@Override
	protected void onDestroy() {
		unscheduleProgressDialogRequests();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private static class PercentReportingProgressDialog extends ProgressDialog implements ProgressListener {
		private int totalBytes;
		private boolean inOnCreate;

		public PercentReportingProgressDialog(Context context) {
			super(context);
		}

		public PercentReportingProgressDialog(Context context, int theme) {
			super(context, theme);
		}

		// Progress arrives in bytes and is shown as a percentage of totalBytes
		@Override
		public void setProgress(int progress) {
			// With totalBytes 2000, progress 500 gives 25, progress 3000 is capped at 100, and
			// totalBytes 0 always gives 0.
			float fraction = (totalBytes > 0) ? (Math.min(100, ((float) progress) / (float) totalBytes * 100f))
					: 0;
			super.setProgress((int) fraction);
		}

		@Override
		public void setMax(int max) {
			// The bar maximum is always 100; the byte total is stored only from calls made outside
			// onCreate.
			super.setMax(100);
			if (!inOnCreate) {
				totalBytes = max;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Marks calls made while the dialog is being created, so that setMax ignores them.
			inOnCreate = true;
			super.onCreate(savedInstanceState);
			inOnCreate = false;
		}

	}

}
