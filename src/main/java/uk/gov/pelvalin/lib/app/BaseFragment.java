/*
 * Fragment, kept across configuration changes, that hands its work to others: loaders to a
 * LoaderManager created for it, progress dialogs to the host ProgressDialogActivity, and
 * navigation to a host SingleFragmentActivity. showAlertDialog keeps the alert's wrapper so that
 * onPause can hide it without a dismissal notice and onResume can rebuild it. A dismissal by the
 * user calls alertDialogDismissed, and the alert is then forgotten. Lifecycle callbacks are
 * forwarded to the LoaderManager after this class's own work.
 */
package uk.gov.pelvalin.lib.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.lib.http.ProgressReporter;

/**
 * Base fragment providing:
 *
 * <ul>
 *  <li>Management of, and attaching to, Loaders
 *  <li>Progress dialogs shown through the hosting ProgressDialogActivity
 *  <li>Alert dialogs which are hidden on pause and shown again on resume
 * </ul>
 */
public class BaseFragment extends Fragment implements LoaderManager.ProgressDialogFacade {

    /**
     * Ids handed out by this class start here, apart from the 1000 range used by
     * BaseDialogFragment.
     */
    private static final int    FIRST_VIEW_ID = 2000;
    
    /**
     * Set by showAlertDialog and cleared when the user dismisses the alert; while it is non-null,
     * onResume shows the alert again.
     */
    private AlertDialogWrapper  alertDialog;
    private LoaderManager       loaderManager;
    private int                 nextViewId = FIRST_VIEW_ID;
    
    
    public BaseFragment () {
        super ();
        
        // Retained so that the LoaderManager and the alert state outlive activity recreation; the
        // manager is made once per instance.
        setRetainInstance (true);
        loaderManager = new LoaderManager (this);
    }
    
    @Override
    public void onDestroyView () {
        super.onDestroyView ();
        loaderManager.onDestroyView ();
        
        // Rewinds the ids once the view is gone, so a rebuilt view gets the same ids as before.
        nextViewId = FIRST_VIEW_ID;
    }
    
    /**
     * Since we are retaining this fragment, IDs must be unique within the
     * activity -- which is why we start at FIRST_VIEW_ID
     */
    protected int  nextViewId () {
        // The post-increment returns the current value and then advances it: the first call after
        // a reset gives 2000, the next 2001.
        int     next = this.nextViewId++;
        
        return (next);
    }
    
    @Override
    public void showProgressDialog (Object message, DialogInterface.OnCancelListener listener) {
        // Passes a null progress reporter.
        showProgressDialog (message, listener, null);
    }
    
    @Override
    public void showProgressDialog (Object message, DialogInterface.OnCancelListener listener, ProgressReporter reporter) {
        // Casting the host fails with ClassCastException unless it extends ProgressDialogActivity;
        // dismissProgressDialog relies on the same host.
        ProgressDialogActivity  activity = (ProgressDialogActivity) getActivity ();
        
        activity.showProgressDialog (message, listener, reporter);
    }
    
    @Override
    public void dismissProgressDialog () {
        ProgressDialogActivity  activity = (ProgressDialogActivity) getActivity ();
        
        activity.dismissProgressDialog ();
    }
    
    protected void popFragment () {
        // Checked up front so that a wrong host gets a clear UnsupportedOperationException;
        // popToRootFragment and pushFragment check the same way.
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
        
        activity.pushFragment (fragment, addToStack, tag);
    }
    
    public AlertDialogFacade showAlertDialog (Object message) {
        // Replaces any earlier wrapper in the field. The returned facade lets the caller add a
        // cancel listener or change the text after showing.
        alertDialog = new AlertDialogWrapper (this).setMessage (message).show ();
        
        return (alertDialog);
    }
    
    void alertDialogDismissed () {
        // Called by AlertDialogWrapper's dismiss listener, except when the dismissal came from
        // dismissSilently.
        alertDialog = null;
    }
    
    @Override
    public void onPause () {
        super.onPause ();
        
        if ( alertDialog != null ) {
            // Hides the alert without notification, so alertDialog stays set for onResume.
            alertDialog.dismissSilently ();
        }

        loaderManager.onPause ();
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        
        if ( alertDialog != null ) {
            // dismissSilently nulled the wrapper's dialog, so show() builds a fresh one with the
            // stored message and cancel listener.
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
        // The second argument is false here and true in the single-use forms; this short form
        // passes no progress message and no cancel listener.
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
     * What showAlertDialog returns. Both setters return the facade so that calls can be chained,
     * and both update a dialog that is already on screen.
     */
    public interface AlertDialogFacade {
        public AlertDialogFacade setMessage (Object message);
        public AlertDialogFacade setOnCancelListener (DialogInterface.OnCancelListener listener);
    }
    
    public class OnCancelPopFragmentListener implements DialogInterface.OnCancelListener {
        
        @Override
        public void onCancel (DialogInterface dialog) {
            // Throws when the host is not a SingleFragmentActivity, because popFragment checks the
            // host.
            BaseFragment.this.popFragment ();
        }
    }
    
    public class OnCancelFinishActivityListener implements DialogInterface.OnCancelListener {
        
        @Override
        public void onCancel (DialogInterface dialog) {
            BaseFragment.this.getActivity ().finish ();
        }
    }
    
    /**
     * Lets a caller pass a cancel listener that ignores the cancel.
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
    public class OnClickActivityStarter implements View.OnClickListener {
        
        private Class<? extends Activity>       activityClass;
        
        
        public OnClickActivityStarter (Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }
        
        @Override
        public void onClick (View v) {
            // Needs the fragment attached, because the host activity is the intent's context.
            Intent      intent = new Intent (BaseFragment.this.getActivity (), activityClass);
            
            BaseFragment.this.startActivity (intent);
        }
    }
}
