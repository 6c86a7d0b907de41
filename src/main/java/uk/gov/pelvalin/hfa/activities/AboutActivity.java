/*
 * Hosts the About fragment inside the shared single-fragment activity shell.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.About;

public class AboutActivity extends AppActivity {

    @Override
    protected Fragment fragment() {
        return About.newInstance();
    }

}
