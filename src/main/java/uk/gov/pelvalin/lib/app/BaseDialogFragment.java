/*
 * Dialog fragment, kept across configuration changes, that forwards its work elsewhere. Loaders go
 * through a LoaderManager bound to it, progress dialogs go to the host ProgressDialogActivity, and
 * fragment navigation goes to a host SingleFragmentActivity. An alert shown through
 * showAlertDialog is hidden silently in onPause and rebuilt in onResume. Each lifecycle callback
 * is passed on to the LoaderManager after the fragment's own work.
 */
package uk.gov.pelvalin.lib.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.lib.http.ProgressReporter;

/**
 * Base dialog fragment providing:
 *
 * <ul>
 *  <li>Management of, and attaching to, Loaders
 *  <li>Progress dialogs shown through the hosting ProgressDialogActivity
 *  <li>Alert dialogs which are hidden on pause and shown again on resume
 * </ul>
 */
public class BaseDialogFragment extends DialogFragment implements LoaderManager.ProgressDialogFacade {

    /**
     * Counting view ids from here keeps them apart from the ids handed out by BaseFragment, which
     * start at 2000.
     */
    private static final int    FIRST_VIEW_ID = 1000;
    
    /**
     * Wrapper of the alert that onResume shows again; null when none is to be restored.
     */
    private AlertDialogWrapper  alertDialog;
    private LoaderManager       loaderManager;
    private int                 nextViewId = FIRST_VIEW_ID;
    
    
    public BaseDialogFragment () {
        // Retaining the instance keeps the LoaderManager and the alert across activity recreation;
        // the manager is created once here with this fragment as its owner.
        setRetainInstance (true);
        loaderManager = new LoaderManager (this);
    }
    
    @Override
    public void onDestroyView () {
        // DialogFragment listens for its own dialog's dismissal. Removing that listener on a
        // retained fragment keeps the view teardown from being taken as the user dismissing the
        // dialog.
        if ( getDialog () != null
                && getRetainInstance () ) {
            getDialog ().setOnDismissListener (null);
        }
        
        super.onDestroyView ();
        loaderManager.onDestroyView ();
        
        // The next view creation hands out the same ids again (1000, 1001, and so on), so the
        // rebuilt views match the old ones.
        nextViewId = FIRST_VIEW_ID;
    }
    
    /**
     * Since we are retaining this fragment, IDs must be unique within the
     * activity -- which is why we start at FIRST_VIEW_ID
     */
    protected int  nextViewId () {
        int     next = this.nextViewId++;
        
        return (next);
    }
    
    @Override
    public void showProgressDialog (Object message, DialogInterface.OnCancelListener listener) {
        showProgressDialog (message, listener, null);
    }
    
    @Override
    public void showProgressDialog (Object message, DialogInterface.OnCancelListener listener, ProgressReporter reporter) {
        // The cast fails with ClassCastException if the host is not a ProgressDialogActivity;
        // dismissProgressDialog has the same requirement.
        ProgressDialogActivity  activity = (ProgressDialogActivity) getActivity ();
        
        activity.showProgressDialog (message, listener, reporter);
    }
    
    @Override
    public void dismissProgressDialog () {
        ProgressDialogActivity  activity = (ProgressDialogActivity) getActivity ();
        
        activity.dismissProgressDialog ();
    }
    
    protected void popFragment () {
        // Navigation is delegated to the host, so any other host makes this throw a clear
        // exception instead of failing on the cast.
        if ( ! (getActivity () instanceof SingleFragmentActivity) ) {
            throw (new UnsupportedOperationException ("Can only pop a fragment on a SingleFragmentActivity"));
        }
        
        SingleFragmentActivity  activity = (SingleFragmentActivity) getActivity ();
        
        activity.popFragment ();
    }
    
    protected void popToRootFragment () {
        if ( ! (getActivity () instanceof SingleFragmentActivity) ) {
            throw (new UnsupportedOperationException ("Can only popToRoot() on a SingleFragmentActivity"));
        }
        
        SingleFragmentActivity      activity = (SingleFragmentActivity) getActivity ();
        
        activity.popToRootFragment ();
    }
    
    protected void pushFragment (Fragment fragment, boolean addToStack) {
        pushFragment (fragment, addToStack, null);
    }
    
    protected void pushFragment (Fragment fragment, boolean addToStack, String tag) {
        if ( ! (getActivity () instanceof SingleFragmentActivity) ) {
            throw (new UnsupportedOperationException ("Can only push a fragment on a SingleFragmentActivity"));
        }
        
        SingleFragmentActivity  activity = (SingleFragmentActivity) getActivity ();
        
        // addToStack and tag are passed through unchanged; the two-argument form sends a null tag.
        activity.pushFragment (fragment, addToStack, tag);
    }
    
    public BaseFragment.AlertDialogFacade showAlertDialog (Object message) {
        // The wrapper is kept so that onPause and onResume can hide and rebuild it. The returned
        // facade lets the caller set a cancel listener afterwards.
        alertDialog = new AlertDialogWrapper (this).setMessage (message).show ();
        
        return (alertDialog);
    }
    
    void alertDialogDismissed () {
        alertDialog = null;
    }
    
    @Override
    public void onPause () {
        super.onPause ();
        
        if ( alertDialog != null ) {
            // dismissSilently leaves alertDialog set, so onResume shows the same message again.
            alertDialog.dismissSilently ();
        }

        loaderManager.onPause ();
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        
        if ( alertDialog != null ) {
            // show() builds a new dialog because dismissSilently cleared the old one.
            alertDialog.show ();
        }

        loaderManager.onResume ();
    }
    
    @Override
    public void onDestroy () {
        super.onDestroy ();
        
        loaderManager.onDestroy ();
    }
    
    public <D> void startLoader (int loaderId, Loader<D> loader, OnLoaderResultListener<D> loadListener) {
        // The second argument is false here and true in the single-use forms. These short forms
        // pass no progress message and no cancel listener.
        loaderManager.startLoader (loaderId, false, null, loader, loadListener, null);
    }
    
    public <D> void startSingleUseLoader (int loaderId, Loader<D> loader, OnLoaderResultListener<D> loadListener) {
        loaderManager.startLoader (loaderId, true, null, loader, loadListener, null);
    }
    
    public <D> void startLoader (int loaderId, Object progressMessage, Loader<D> loader, OnLoaderResultListener<D> loadListener, DialogInterface.OnCancelListener cancelListener) {
        loaderManager.startLoader (loaderId, false, progressMessage, loader, loadListener, cancelListener);
    }
    
    public <D> void startSingleUseLoader (int loaderId, Object progressMessage, Loader<D> loader, OnLoaderResultListener<D> loadListener, DialogInterface.OnCancelListener cancelListener) {
        loaderManager.startLoader (loaderId, true, progressMessage, loader, loadListener, cancelListener);
    }
    
    public <D> boolean attachToLoader (int loaderId, OnLoaderResultListener<D> loadListener, DialogInterface.OnCancelListener cancelListener) {
        return (loaderManager.attachToLoader (loaderId, loadListener, cancelListener));
    }
    
    public void destroyLoader (int loaderId, boolean force) {
        loaderManager.destroyLoader  (loaderId, force);
    }
    
    public <D> Loader<D> getLoader (int loaderId) {
        return (loaderManager.getLoader (loaderId));
    }
    
    
    /**
     * Cancel listener that pops this fragment, so it throws when the host is not a
     * SingleFragmentActivity.
     */
    public class OnCancelPopFragmentListener implements DialogInterface.OnCancelListener {
        
        @Override
        public void onCancel (DialogInterface dialog) {
            BaseDialogFragment.this.popFragment ();
        }
    }
    
    public class OnCancelFinishActivityListener implements DialogInterface.OnCancelListener {
        
        @Override
        public void onCancel (DialogInterface dialog) {
            BaseDialogFragment.this.getActivity ().finish ();
        }
    }
    
    /**
     * For callers that must pass a cancel listener but want a cancel to change nothing.
     */
    public static class NopOnCancelListener implements DialogInterface.OnCancelListener {
        
        @Override
        public void onCancel (DialogInterface dialog) {
            // do nothing
        }
    }
    
    /**
     * Starts the given activity, with no extra parameters, when the view is clicked:
     *
     * <blockquote><pre>
     * Button               newActivityButton = findViewById (R.id.newActivityButton);
     * View.OnClickListener starter = new OnClickActivityStarter (NewActivityClass.class);
     *
     * newActivityButton.setOnClickListener (starter);
     * </pre></blockquote>
     */
    protected class OnClickActivityStarter implements View.OnClickListener {
        
        private Class<? extends Activity>       activityClass;
        
        
        public OnClickActivityStarter (Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }
        
        @Override
        public void onClick (View v) {
            // The host activity is the intent's context, so clicks must arrive while the fragment
            // is attached.
            Intent      intent = new Intent (BaseDialogFragment.this.getActivity (), activityClass);
            
            BaseDialogFragment.this.startActivity (intent);
        }
    }
}
