/*
 * Hosts the Splash fragment in the shared activity shell, without a title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.Splash;

public class SplashActivity extends AppActivity {

    @Override
    protected Fragment fragment() {
        return Splash.newInstance();
    }

}
