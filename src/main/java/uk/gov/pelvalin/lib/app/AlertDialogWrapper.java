/*
 * Wraps an AlertDialog for a fragment so that the dialog can be torn down and rebuilt. The
 * message, cancel listener and extra buttons are kept in fields, and show() builds a fresh dialog
 * from them whenever none is live. dismissSilently() hides the dialog without telling the owner.
 * Any other dismissal reports back to a BaseFragment owner so that it forgets the alert. show()
 * must run before dismissSilently().
 */
package uk.gov.pelvalin.lib.app;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import uk.gov.pelvalin.lib2.BaseApp;

class AlertDialogWrapper implements BaseFragment.AlertDialogFacade {
   
    /**
     * Extra buttons, keyed by the button constant given to setButton; they are applied to each
     * newly built dialog.
     */
    private Map<Integer, ButtonData>    buttonData = new HashMap<Integer, ButtonData>();
    
    private Fragment                            fragment;
    /**
     * Kept so that a dialog rebuilt after a pause gets the same cancel behaviour.
     */
    private DialogInterface.OnCancelListener    listener;
    private String                              text;
    /**
     * Null while no dialog is on screen; show() uses this to decide whether to build one.
     */
    private AlertDialog                         dialog;
    /**
     * Set only by dismissSilently and cleared by the dismiss listener once that dismissal has been
     * handled.
     */
    private boolean                             skipDismissNotification;
    
    AlertDialogWrapper (BaseDialogFragment fragment) {
        this.fragment = fragment;
    }
    
    AlertDialogWrapper (BaseFragment fragment) {
        this.fragment = fragment;
    }
    
    void dismissSilently () {
        // The dialog field is dereferenced here, so this needs a dialog that show() has built.
        // Nulling it afterwards lets the next show() build a new one.
        skipDismissNotification = true;
        dialog.dismiss();
        dialog = null;
    }
    
    AlertDialogWrapper show () {
        if ( dialog != null ) {
            return (this);
        }
        
        // The fragment's activity is the dialog's context, so the fragment must be attached.
        AlertDialog.Builder     builder = new AlertDialog.Builder (fragment.getActivity());
        
        builder.setMessage (text);
        builder.setNegativeButton (BaseApp.getBaseApp().getAppSpecificValue (BaseApp.AppSpecificValue.ALERT_DISMISS),
                                   (DialogInterface dialog, int id) -> {
            // Cancelling rather than dismissing makes this button fire the stored cancel listener
            // as well.
            dialog.cancel();
        });
        
        dialog = builder.show();
        // The listener and the buttons are attached after builder.show() has returned the live
        // dialog.
        dialog.setOnCancelListener (listener);
                
        for ( Integer key : buttonData.keySet() ) {
            ButtonData      data = buttonData.get (key);
            
            dialog.setButton (key, data.text, data.onClickListener);
        }
        
        dialog.setOnDismissListener ((DialogInterface dialog) -> {
            // A dismissal that follows dismissSilently leaves the owner's reference in place, so
            // the owner can show the alert again.
            if ( ! skipDismissNotification ) {
                if ( fragment instanceof BaseFragment ) {
                    ((BaseFragment) fragment).alertDialogDismissed ();
                }
            }
            
            skipDismissNotification = false;
        });
        
        return (this);
    }

    @Override
    public AlertDialogWrapper setMessage (Object message) {
        // An Integer is read as a string resource id; anything else uses toString(), so a null
        // message throws.
        if ( message instanceof Integer ) {
            int     res = (Integer) message;
            
            text = fragment.getString (res);
        } else {
            text = message.toString();
        }
        
        if ( dialog != null ) {
            dialog.setMessage (text);
        }
        
        return (this);
    }

    @Override
    public BaseFragment.AlertDialogFacade setOnCancelListener (DialogInterface.OnCancelListener listener) {
        this.listener = listener;
        
        // Updates a dialog that is already showing, as setMessage does.
        if ( dialog != null ) {
            dialog.setOnCancelListener (listener);
        }
        
        return (this);
    }
    
    private static class ButtonData {
        private String                              text;
        private DialogInterface.OnClickListener     onClickListener;
    }
}
