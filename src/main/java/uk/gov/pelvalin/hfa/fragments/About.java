/*
 * Shows the About screen, tinting its root and text with the current colour scheme, and wires two
 * buttons that open app-store links through ACTION_VIEW intents. The body text uses the heading
 * colour with reduced alpha, and each link is logged before it is launched.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib2.BaseApp;

public class About extends BaseFragment {

    // Fragment factory method
    public static About newInstance() {
        return new About();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_layout, container, false);

        // Every colour comes from App.getSettings() at inflation time, so a later change of scheme
        // shows only when the view is created again.
        view.findViewById(R.id.root_view).setBackgroundColor(App.getSettings().getColourScheme().getHomeHeadBg());

        ((TextView)view.findViewById(R.id.about_us_heading)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg());
        ((TextView)view.findViewById(R.id.about_market_heading)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg());
        ((TextView)view.findViewById(R.id.about_us_body)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg() & 0xa0ffffff);
        ((TextView)view.findViewById(R.id.about_market_body)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg() & 0xa0ffffff);

        view.findViewById(R.id.marketButton).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Points at this app's own store listing, built from the runtime package name.
            String url = "market://details?id=" + App.getApp().getPackageName();
            BaseApp.log(url);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        view.findViewById(R.id.moreFromButton).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The publisher name is wrapped in quotes so a name with spaces is searched as one
            // phrase.
            String url = "market://search?q=pub:\"" + getString(R.string.publisher_name) + "\"";
            BaseApp.log(url);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        return view;
    }

}
