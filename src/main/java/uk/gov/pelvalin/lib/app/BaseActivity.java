/*
 * Adds two reusable listeners to the progress-dialog activity. One starts a given activity with a
 * bare intent when a view is clicked; the other finishes this activity when a dialog is cancelled.
 */
package uk.gov.pelvalin.lib.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public class BaseActivity extends ProgressDialogActivity {
    
    protected class OnClickActivityStarter implements View.OnClickListener {
        
        private Class<? extends Activity>       activityClass;
        
        
        public OnClickActivityStarter (Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }
        
        @Override
        public void onClick (View v) {
            // No extras are added, so the target activity receives only its class.
            Intent      intent = new Intent (BaseActivity.this, activityClass);
            
            BaseActivity.this.startActivity (intent);
        }
    }
    
    public class OnCancelFinishActivityListener implements DialogInterface.OnCancelListener {
        
        @Override
        public void onCancel (DialogInterface dialog) {
            BaseActivity.this.finish ();
        }
    }
}
