/*
 * Hosts one fragment at a time in a full-screen FrameLayout with a fixed id, adding the subclass's
 * fragment() only on first creation. pushFragment swaps fragments with slide animations, or shows
 * dialog fragments. Tags of attached fragments are recorded so that getTopFragment can find the
 * tagged fragment whose view currently sits in the container. popFragment pops the back stack, or
 * finishes the activity when the stack is empty.
 */
package uk.gov.pelvalin.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.Set;

import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public abstract class SingleFragmentActivity extends BaseActivity {

	public final static int MAIN_VIEW_ID = 500;

	/**
	 * Tags are only ever added, so each one is checked against the live view hierarchy before its
	 * fragment counts as the top.
	 */
	private Set<String> knownTags = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(LayoutUtils.FPFP);
		layout.setId(MAIN_VIEW_ID);
		setContentView(layout);
		// The initial fragment is only added on first creation; on recreation
		// the fragment manager restores it.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(MAIN_VIEW_ID, fragment(), fragmentTag());
			ft.commit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		String tag = fragment.getTag();
		if (tag != null) {
			knownTags.add(tag);
		}
	}

	protected void pushFragment(Fragment fragment, boolean addToStack, String tag) {
		// A dialog fragment is shown through the transaction instead of replacing the container,
		// and it must go on the back stack.
		if (fragment instanceof DialogFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!addToStack) {
				throw new IllegalStateException("Don't attempt to display a dialog "
						+ "without pushing it to state.");
			}
			transaction.addToBackStack(null);
			((DialogFragment) fragment).show(transaction, tag);
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The first two animations play on push and the last two on pop; all four come from
			// app-specific values.
			transaction.setCustomAnimations(
					BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_LEFT_ENTER),
					BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_LEFT_EXIT),
					BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_RIGHT_ENTER),
					BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.FRAGMENT_SLIDE_RIGHT_EXIT));
			transaction.replace(MAIN_VIEW_ID, fragment, tag);
			if (addToStack) {
				transaction.addToBackStack(tag);
			}
			transaction.commit();
		}
	}

	void popFragment() {
		// Popping with no back stack entries left closes the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	void popToRootFragment() {
		// The count is read once up front and popFragment is called once for each entry counted.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			popFragment();
		}
	}

	public Fragment getTopFragment() {
		// Returns the first tag whose fragment view is a direct child of the container; if several
		// match, HashSet order decides which.
		for (String usedTag : knownTags) {
			Fragment fragment = findTopFragmentWithTag(usedTag);
			if (fragment != null) {
				return fragment;
			}
		}
		return null;
	}

	private Fragment findTopFragmentWithTag(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			return null;
		}
		View mainView = findViewById(MAIN_VIEW_ID);
		if (!(mainView instanceof ViewGroup)) {
			return null;
		}
		ViewGroup viewGroup = (ViewGroup) mainView;
		// Matches by identity against direct children only, so a fragment whose view is null or
		// nested deeper is not found.
		View fragView = fragment.getView();
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (fragView == viewGroup.getChildAt(i)) {
				return fragment;
			}
		}
		return null;
	}

	public void reloadTopFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Tagged as in onCreate, so onAttachFragment records the replacement whenever a tag is set.
		ft.replace(MAIN_VIEW_ID, fragment(), fragmentTag());
		ft.commit();
	}

	protected abstract Fragment fragment();

	/**
	 * With the default null tag, the initial fragment is never recorded, and getTopFragment cannot
	 * return it.
	 */
	protected String fragmentTag() {
		return null;
	}

}
