package uk.gov.pelvalin.lib.app;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;

import uk.gov.pelvalin.lib.http.ProgressReporter;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Designed to be incorporated into a Fragment that implements
 * ProgressDialogFacade which is then passed in the constructor. This allows the
 * invoking Fragment to be recreated in the event of activity state restoration,
 * but the LoaderManager will retain the Loaders that were started.
 * 
 * After the Fragment is recreated it will need to invoke
 * attachToLoader(FragmentSpecificLoaderId) to associate the
 * new Fragment instance to existing running loaders.
 */
/* package */class LoaderManager {

	private static final boolean DEBUG = false;
	private HashMap<Integer, LoaderInfo<?>> loaderInfos = new HashMap<Integer, LoaderInfo<?>>();
	private ProgressDialogFacade progressDialogSupport;

	interface ProgressDialogFacade {
		void showProgressDialog(Object messageResIdOrString,
				OnCancelListener onCancelListener, ProgressReporter reporter);

		void showProgressDialog(Object messageResIdOrString,
				OnCancelListener onCancelListener);

		void dismissProgressDialog();

	}

	/**
	 * The facade is kept for the manager's lifetime, so one manager can outlive several Fragment
	 * instances while the loaders keep running.
	 */
	public LoaderManager(ProgressDialogFacade progressDialogSupport) {
		this.progressDialogSupport = progressDialogSupport;
	}

	/**
	 * 
	 * @param loaderId
	 *            unique ID for any loader within this Fragment
	 * @param singleUse
	 *            destroy the loader if a result is delivered
	 * @param messageResIdOrString
	 * @param onLoaderResultListener
	 * @param onCancelListener
	 */
	@SuppressWarnings("unchecked")
	public <D> void startLoader(final int loaderId, boolean singleUse,
			final Object messageResIdOrString, Loader<D> loader,
			OnLoaderResultListener<D> onLoaderResultListener,
			OnCancelListener onCancelListener) {
		// A single-use loader under the same id is abandoned without cancelling, so each call
		// starts a fresh loader.
		if (singleUse && getLoader(loaderId) != null) {
			destroyLoader(loaderId, false);
		}
		// An existing entry is reused as it stands: the passed loader, message and singleUse are
		// then ignored and only the listeners are reattached.
		LoaderInfo<D> loaderInfo = (LoaderInfo<D>) getLoaderInfo(loaderId);
		if (loaderInfo == null) {
			loaderInfo = new LoaderInfo<D>();
			loaderInfo.loader = loader;
			loaderInfo.messageResIdOrString = messageResIdOrString;
			loaderInfo.singleUse = singleUse;
			loaderInfos.put(loaderId, loaderInfo);
			// The wrapper looks up the entry by id at delivery time, so listeners swapped in later
			// by attachToLoader receive the result.
			loader.setListener(new OnLoaderResultListenerWrapper<D>(loaderId));
			loader.start();
		}
		doAttachToLoader(loaderId, loaderInfo, onLoaderResultListener,
				onCancelListener);
	}

	public <D> boolean attachToLoader(int loaderId,
			OnLoaderResultListener<D> onLoaderResultListener,
			OnCancelListener onCancelListener) {
		LoaderInfo<D> loaderInfo = getLoaderInfo(loaderId);
		if (loaderInfo == null) {
			return false;
		}
		doAttachToLoader(loaderId, loaderInfo, onLoaderResultListener,
				onCancelListener);
		return true;
	}

	private <D> boolean doAttachToLoader(final int loaderId,
			LoaderInfo<D> loaderInfo,
			OnLoaderResultListener<D> onLoaderResultListener,
			OnCancelListener onCancelListener) {
		loaderInfo.onLoaderResultListener = onLoaderResultListener;
		loaderInfo.onCancelListener = onCancelListener;
		// A dialog is shown only while the loader is still running and a message was given; a
		// loader that is a ProgressReporter also gets determinate progress.
		if (loaderInfo.messageResIdOrString != null
				&& !loaderInfo.loader.isFinished()) {
			progressDialogSupport
					.showProgressDialog(
							loaderInfo.messageResIdOrString,
							new OnCancelListenerWrapper<D>(loaderId),
							(loaderInfo.loader instanceof ProgressReporter) ? (ProgressReporter) loaderInfo.loader
									: null);
		}
		// A result that finished while no listener was attached is delivered again here, unless
		// the loader is paused.
		if (loaderInfo.loader.isFinished() && !loaderInfo.loader.isPaused()) {
			loaderInfo.loader.deliverResult();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void destroyLoader(final int loaderId, boolean cancel) {
		LoaderInfo<Object> loaderInfo = (LoaderInfo<Object>) loaderInfos
				.get(loaderId);
		if (loaderInfo == null) {
			return;
		}
		// The loader is abandoned before its entry is removed; cancel is passed straight through.
		loaderInfo.loader.abandon(cancel);
		loaderInfos.remove(loaderId);
	}

	public <D> Loader<D> getLoader(int loaderId) {
		LoaderInfo<D> loaderInfo = getLoaderInfo(loaderId);
		if (loaderInfo == null) {
			return null;
		}
		return loaderInfo.loader;
	}

	/*
	 * Called from a Fragment's onDestroy();
	 */
	void onDestroy() {
		// Iterates a copy of the keys because destroyLoader removes entries, which would break
		// iteration over the live key set.
		for (Object loaderId : loaderInfos.keySet().toArray()) {
			destroyLoader((Integer) loaderId, false);
		}
	}

	@SuppressWarnings("unchecked")
	void onResume() {
		// Iterates a copy, so the loop is unaffected if resuming a loader leads to destroyLoader
		// removing entries.
		for (Entry<Integer, LoaderInfo<?>> entry : new HashSet<Entry<Integer, LoaderInfo<?>>>(
				loaderInfos.entrySet())) {
			LoaderInfo<Object> loaderInfo = (LoaderInfo<Object>) entry
					.getValue();
			loaderInfo.loader.resume();
		}
	}

	@SuppressWarnings("unchecked")
	void onPause() {
		for (Entry<Integer, LoaderInfo<?>> entry : loaderInfos.entrySet()) {
			LoaderInfo<Object> loaderInfo = (LoaderInfo<Object>) entry
					.getValue();
			loaderInfo.loader.pause();
		}
	}

	/*
	 * Called from Fragment's onDestroyView to ensure dangling references to the
	 * destroyed Fragment view hierarchy are released immediately instead of
	 * waiting for the Loader to complete.
	 */
	void onDestroyView() {
		// Entries are kept so a recreated Fragment can reattach; with listeners cleared, results
		// are only logged as "loader detached".
		for (Entry<Integer, LoaderInfo<?>> entry : loaderInfos.entrySet()) {
			entry.getValue().onCancelListener = null;
			entry.getValue().onLoaderResultListener = null;
		}
	}

	@SuppressWarnings("unchecked")
	private <D> LoaderInfo<D> getLoaderInfo(int loaderId) {
		return (LoaderInfo<D>) loaderInfos.get(loaderId);
	}

	private class OnCancelListenerWrapper<D> implements OnCancelListener {

		private final int loaderId;

		private OnCancelListenerWrapper(final int loaderId) {
			this.loaderId = loaderId;
		}

		@SuppressWarnings("unchecked")
		public void onCancel(DialogInterface dialog) {
			LoaderInfo<D> loaderInfo = (LoaderInfo<D>) loaderInfos
					.get(loaderId);
			// A cancel with a caller listener cancels the loader as well; without one the loader
			// is only abandoned.
			if (loaderInfo.onCancelListener != null) {
				loaderInfo.onCancelListener.onCancel(dialog);
				destroyLoader(loaderId, true);
			} else {
				destroyLoader(loaderId, false);
			}
		}
	}

	private class OnLoaderResultListenerWrapper<D> implements
			OnLoaderResultListener<D> {

		private int loaderId;

		private OnLoaderResultListenerWrapper(int loaderId) {
			this.loaderId = loaderId;
		}

		public void onLoaderResult(Loader<D> loader, D result) {
			@SuppressWarnings("unchecked")
			LoaderInfo<D> loaderInfo = (LoaderInfo<D>) loaderInfos
					.get(loaderId);
			// Dismisses whenever a message was set, whether or not a dialog is showing now.
			if (loaderInfo.messageResIdOrString != null) {
				progressDialogSupport.dismissProgressDialog();
			}
			if (loaderInfo.onLoaderResultListener != null) {
				loaderInfo.onLoaderResultListener.onLoaderResult(loader, result);
			} else {
				BaseApp.logi("loader detached");
			}
			// Since one-shot loaders only ever have this listener assigned
			// directly to them via the LoaderManager, the loader can be
			// destroyed automatically.
			if (loaderInfo.singleUse) {
				destroyLoader(loaderId, false);
			}
		}

		@SuppressWarnings("unchecked")
		public void onLoaderError(Loader<D> loader, Exception ex) {
			LoaderInfo<D> loaderInfo = (LoaderInfo<D>) loaderInfos
					.get(loaderId);
			if (loaderInfo.messageResIdOrString != null) {
				progressDialogSupport.dismissProgressDialog();
			}
			if (loaderInfo.onLoaderResultListener != null) {
				loaderInfo.onLoaderResultListener.onLoaderError(loader, ex);
			} else {
				BaseApp.logi("loader detached");
			}
			if (loaderInfo.singleUse) {
				destroyLoader(loaderId, false);
			}
		}
	}

	/**
	 * Per-id record: loader, message and singleUse are fixed at start, while the listeners are
	 * replaced on each attach and cleared in onDestroyView.
	 */
	private static class LoaderInfo<D> {
		Loader<D> loader;
		Object messageResIdOrString;
		OnLoaderResultListener<D> onLoaderResultListener;
		OnCancelListener onCancelListener;
		boolean singleUse;
	}

}
