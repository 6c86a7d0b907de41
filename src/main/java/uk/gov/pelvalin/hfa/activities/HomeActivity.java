/*
 * Hosts the Home fragment in the shared activity shell, without a title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.Home;

public class HomeActivity extends AppActivity {

    @Override
    protected Fragment fragment() {
        return new Home();
    }

}
