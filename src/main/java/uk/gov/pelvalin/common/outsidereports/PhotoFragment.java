/*
 * Shows a single remote image. newInstance stores the URL in the arguments bundle under "url", and
 * onCreateView reads it back and starts an asynchronous load into an image view that fills a
 * linear layout. Creating the fragment without newInstance leaves getArguments null, so
 * getPhotoUrl would fail.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class PhotoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout v = new LinearLayout(getActivity());
        AsyncImageView im = new AsyncImageView(getActivity());
        im.setLayoutParams(LayoutUtils.FPFP);
        v.addView(im);
        // The load carries the headers from WebService.standardHeaders().
        im.load(getPhotoUrl(), WebService.standardHeaders());
        return v;
    }

    public static PhotoFragment newInstance(String imageUrl) {
        // Instantiate a new fragment
        PhotoFragment fragment = new PhotoFragment();

        // Save the parameters
        Bundle passedArguments = Collections.bundleWithKeysAndValues("url", imageUrl);
        // Fragment arguments survive recreation by the system, so the URL is still there when the
        // fragment is rebuilt.
        fragment.setArguments(passedArguments);
        return fragment;
    }

    private String getPhotoUrl() {
        return getArguments().getString("url");
    }
}
