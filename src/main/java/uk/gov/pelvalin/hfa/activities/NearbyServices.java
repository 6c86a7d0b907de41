/*
 * Hosts the nearby-services fragment, referenced by full package name because it shares this
 * activity's simple class name, under a titled bar.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.hfa.R;

public class NearbyServices extends AppActivity {

    @Override
    protected Fragment fragment() {
        return new uk.gov.pelvalin.hfa.fragments.NearbyServices();
    }

    @Override
    protected String customWindowTitle() {
        return getString(R.string.nearby_services);
    }

}
