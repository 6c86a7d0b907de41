/*
 * Shows a web page in a WebViewFragment, taking both the URL and the title bar text from the
 * launching intent's extras. The extra keys are built from this class's canonical name. When the
 * name extra is missing, customWindowTitle returns null and no title bar is drawn.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.hfa.fragments.WebViewFragment;

public class Service extends AppActivity {

    public final static String EXTRA_NAME = Service.class.getCanonicalName() + ".name";
    public final static String EXTRA_URL = Service.class.getCanonicalName() + ".url";

    @Override
    protected Fragment fragment() {
        return WebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected String customWindowTitle() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }

}
