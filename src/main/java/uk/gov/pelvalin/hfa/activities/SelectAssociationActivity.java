/*
 * Hosts the association selection fragment under a title bar reading the choose-your-association
 * string resource.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.fragments.SelectAssociation;

public class SelectAssociationActivity extends AppActivity {

    @Override
    protected Fragment fragment() {
        return SelectAssociation.newInstance();
    }

    @Override
    protected String customWindowTitle() {
        return getString(R.string.choose_your_association);
    }

}
