/*
 * Hosts the MyArea fragment from the common outside-reports package, under a title bar labelled
 * with the outside report string.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.common.outsidereports.MyArea;
import uk.gov.pelvalin.hfa.R;

public class MyAreaActivity extends AppActivity {

    @Override
    protected Fragment fragment() {
        return MyArea.newInstance();
    }

    @Override
    protected String customWindowTitle() {
        return getString(R.string.outside_report);
    }

}
