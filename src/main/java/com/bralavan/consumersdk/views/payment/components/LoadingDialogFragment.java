/*
 * Shows a loading spinner in a dialog that the user cannot dismiss by going back or tapping
 * outside. onCreate makes the fragment show as a dialog that cannot be cancelled. onCreateView
 * inflates the spinner layout, removes the dialog title, makes the window background transparent
 * and tints the spinner with the color from the theme.
 */
package com.bralavan.consumersdk.views.payment.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.bralavan.ccconsumersdk.R;

/**
 * Non-cancelable loading spinner dialog
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * Tag string for callers to use with the fragment manager when showing or finding this dialog.
     */
    public static final String TAG = "b";

    public static LoadingDialogFragment newInstance(){
        return new LoadingDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        // Turning off cancel means back presses and outside touches leave the dialog open, so it
        // closes only when code dismisses it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_spinner, container, false);
        // getDialog is used here because setShowsDialog(true) means the dialog exists before
        // onCreateView runs.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();

        if (window != null) {
            // Remove the title and make the background transparent
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Get color of Payment Theme and apply for this spinner
        TypedValue typedValue = new TypedValue();
        Context context = getContext();
        // Passing true follows resource references, so typedValue.data ends up holding the final
        // color value of the theme attribute.
        context.getTheme().resolveAttribute(R.attr.consumerSpinningIndicatorColor, typedValue, true);
        int selectedColor = typedValue.data;
        ProgressBar spinner = view.findViewById(R.id.progress);
        // SRC_IN keeps the drawable's shape and alpha but replaces its color with the theme color.
        spinner.getIndeterminateDrawable().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);

        return view;
    }
}
