/*
 * Robolectric tests of the home screen with partner 751 chosen. Each home button must start its
 * screen or store page, a service page must show its title and load its URL, the association
 * dialog must switch partner and restart at the splash screen, and About must use the partner's
 * colours and store links. The helpers find a HomeButton by its text, tap its image, run the main
 * looper, and return the intent that was started.
 */
package uk.gov.pelvalin.hfa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.gov.pelvalin.hfa.activities.AboutActivity;
import uk.gov.pelvalin.hfa.activities.HomeActivity;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.activities.NearbyServices;
import uk.gov.pelvalin.hfa.activities.Service;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.fragments.SelectAssociationDialog;
import uk.gov.pelvalin.hfa.uibits.HomeButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Jobs 3, 12 and 13: Home's buttons, a partner service's page, About. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test, so each screen finds partner 751 already chosen in the settings.
     */
    @Before
    public void signInTo751() throws Exception {
        signIn(751);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // Each clickHomeButton call takes the next started intent, so the assertions read the
        // intents in the order the buttons were tapped.
        Activity home = launch(HomeActivity.class);

        assertEquals(InsideReports.class.getName(), clickHomeButton(home, "Home repairs").getComponent().getClassName());
        assertEquals(MyAreaActivity.class.getName(), clickHomeButton(home, "Street reports").getComponent().getClassName());
        assertEquals(NearbyServices.class.getName(), clickHomeButton(home, "Nearby services").getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), clickHomeButton(home, "About").getComponent().getClassName());
        // A service with a URL opens the in-app Service page; the expected URL carries the partner
        // id 751 in its path.
        Intent rent = clickHomeButton(home, "Pay your rent");
        assertEquals(Service.class.getName(), rent.getComponent().getClassName());
        assertEquals("http://localhost:18751/hfa/services/751/rent", rent.getStringExtra(Service.EXTRA_URL));
        // A service with a package name opens that package's store page instead of a screen of
        // this app.
        Intent app = clickHomeButton(home, "Tenant newsletter");
        assertEquals("market://details?id=org.example.castell.newsletter", app.getDataString());
    }

    @Test
    public void servicePageIsTitledWithItsNameAndLoadsItsUrl() {
        // The intent is built by hand with the name and URL that Home would pass, so the page is
        // tested apart from Home.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Service.class)
                .putExtra(Service.EXTRA_NAME, "Pay your rent").putExtra(Service.EXTRA_URL, "http://localhost:18751/hfa/services/751/rent");

        Activity service = launch(Service.class, intent);

        // The first text on the screen is the page title.
        assertEquals("Pay your rent", texts(screen(service)).get(0));
        WebView page = viewOf(screen(service), WebView.class);
        assertEquals("http://localhost:18751/hfa/services/751/rent", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void changeAssociationShowsTheListInADialogAndRestartsWithTheChoice() throws Exception {
        Activity home = launch(HomeActivity.class);

        clickHomeButton(home, "Change association");
        // The dialog fills its list only after the partners load, so the test idles until the name
        // appears instead of checking at once.
        idleUntil("the dialog's list", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Afon Housing"));
        // Index 1 expects the dialog to have been added after exactly one other fragment.
        SelectAssociationDialog shown = (SelectAssociationDialog) ((HomeActivity) home).getSupportFragmentManager()
                .getFragments().get(1);
        assertTrue(shown.isCancelable());
        assertEquals("Choose your association", texts(dialog().getWindow().getDecorView()).get(0));
        clickRow(dialog().getWindow().getDecorView(), "Afon Housing");

        // Choosing Afon Housing stores it as the partner, with id 311, and restarts the app at the
        // splash screen.
        assertTrue(next(home) instanceof SplashActivity);
        assertEquals(311, App.getSettings().getPartner().getId());
    }

    @Test
    public void aboutIsInThePartnersColoursAndOpensTheStore() {
        Activity about = launch(AboutActivity.class);

        View root = about.findViewById(R.id.root_view);
        // 0xFF0B5345 is partner 751's colour; LibraryTest reads the same value as the home header
        // background.
        assertEquals(0xFF0B5345, ((ColorDrawable) root.getBackground()).getColor());
        withText(screen(about), "Rate this app").performClick();
        // Rate this app links to the store page of this app's own package.
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        withText(screen(about), "More from the publisher").performClick();
        assertEquals("market://search?q=pub:\"Housing Association Apps\"", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w900dp-h500dp-land")
    public void landscapeRowsOfFourKeepTheButtonsInOrder() {
        // Runs under a wide landscape configuration, where Home lays out its buttons in rows of
        // four.
        Activity home = launch(HomeActivity.class);

        HomeButton newsletter = homeButton(home, "Tenant newsletter");
        HomeButton about = homeButton(home, "About");
        HomeButton change = homeButton(home, "Change association");
        // The newsletter starts a later row than Home repairs, and the newsletter, About and
        // Change association buttons sit left to right on that same row.
        assertTrue(homeButton(home, "Home repairs").getTop() < newsletter.getTop());
        assertEquals(newsletter.getTop(), change.getTop());
        assertTrue(newsletter.getLeft() < about.getLeft() && about.getLeft() < change.getLeft());
        View inner = (View) change.getParent();
        // The container must end before another row of buttons would fit, so no empty row follows
        // the last one.
        assertTrue(inner.getHeight() + " tall, last row ends at " + change.getBottom(),
                inner.getHeight() < change.getBottom() + change.getHeight());
    }

    /**
     * Walks up from the view showing the title to the HomeButton that encloses it; a title outside
     * any HomeButton would climb past the root and fail.
     */
    private static HomeButton homeButton(Activity home, String title) {
        View view = withText(screen(home), title);
        while (!(view instanceof HomeButton)) {
            view = (View) view.getParent();
        }
        return (HomeButton) view;
    }

    /** Taps the home button's image and returns the intent that it starts, if any. */
    private static Intent clickHomeButton(Activity home, String title) {
        ((ViewGroup) homeButton(home, title).getChildAt(0)).getChildAt(0).performClick();
        // Runs pending main-thread work so the click's activity start has happened before the
        // intent is read; the result is null if nothing was started.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }
}
