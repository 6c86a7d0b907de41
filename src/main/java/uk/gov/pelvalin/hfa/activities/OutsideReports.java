/*
 * Hosts the outside report categories fragment in the shared activity shell, without a title bar.
 */
package uk.gov.pelvalin.hfa.activities;

import androidx.fragment.app.Fragment;

import uk.gov.pelvalin.common.outsidereports.OutsideReportCategories;

public class OutsideReports extends AppActivity {

    @Override
    protected Fragment fragment() {
        return OutsideReportCategories.newInstance();
    }

}
