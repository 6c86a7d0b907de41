/*
 * Creates a WebView for each view and loads the url that newInstance put in the arguments.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

/**
 * Shows the page at the "url" argument. Links followed from it open in the same view.
 */
public class WebViewFragment extends BaseFragment {

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(Collections.bundleWithKeysAndValues("url", url));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setLayoutParams(LayoutUtils.FPFP);
        // Any WebViewClient, the default one included, is enough for the WebView to load followed
        // links itself.
        webView.setWebViewClient(new WebViewClient());
        // The page is loaded on each view creation, so a recreated view starts again at the
        // argument's url and not at the last page the user followed.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
