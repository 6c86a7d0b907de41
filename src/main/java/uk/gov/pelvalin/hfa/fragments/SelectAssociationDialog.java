/*
 * Puts a SelectAssociation fragment into a frame that is built in code and given a new id, shown
 * in a light dialog theme. The child is added only when the child fragment manager has nothing in
 * that frame, so a child restored after recreation is kept rather than added a second time.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.app.BaseDialogFragment;

/**
 * Shows SelectAssociation's list and choice in a dialog, which can be dismissed only when the
 * "canDismiss" argument is true.
 */
public class SelectAssociationDialog extends BaseDialogFragment {

    private int containerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "canDismiss" argument must be set; Bundle.getBoolean gives false for a missing key,
        // which makes the dialog impossible to cancel.
        setCancelable(getArguments().getBoolean("canDismiss"));
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.choose_your_association);
        FrameLayout layout = new FrameLayout(getActivity());
        // The id is kept so onViewCreated looks for the child in, and adds it to, this same frame.
        containerId = nextViewId();
        layout.setId(containerId);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(containerId) == null) {
            getChildFragmentManager().beginTransaction().add(containerId, SelectAssociation.newInstance()).commit();
        }
    }
}
