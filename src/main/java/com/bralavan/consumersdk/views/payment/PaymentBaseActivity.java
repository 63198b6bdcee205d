/*
 * Shared base for the payment screens, offering alert dialogs, a loading indicator and an
 * orientation rule. The loading indicator is a single `LoadingDialogFragment` added and found by
 * its tag. `showLoading` adds it only when no fragment with that tag is present. `hideLoading`
 * runs on the UI thread, flushes pending fragment transactions, then removes whatever fragment
 * carries the tag. `onCreate` locks phones to portrait before subclasses build their layouts.
 */
package com.bralavan.consumersdk.views.payment;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.views.payment.components.LoadingDialogFragment;

/**
 * Base activity for the Payment UI classes.
 */
public abstract class PaymentBaseActivity extends AppCompatActivity {


    /**
     * Displays a simple message alert.
     *
     * @param titleId   Id of the resource to be displayed as title.
     * @param message   The message to be displayed.
     */
    protected void showAlert(final int titleId, @NonNull final String message) {
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Same dialog as the other overload, but `clickListener` runs when OK is tapped; the other
     * overload passes null, so OK only dismisses.
     */
    protected void showAlert(final int titleId, @NonNull final String message, final DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, clickListener)
                .show();
    }
    /**
     * Shows the loading dialog fragment.
     */
    protected void showLoading() {
        // The tag check stops a second indicator from being stacked while one is already
        // committed.
        if (getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG) == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(LoadingDialogFragment.newInstance(), LoadingDialogFragment.TAG);
            // `commitAllowingStateLoss` does not throw when state has already been saved, as
            // `commit` would; the trade-off is that the add can be lost if the activity is
            // restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Hides the loading fragment dialog.
     */
    protected void hideLoading() {
        // Posting to the UI thread lets API callbacks call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without this flush, a dialog whose add transaction is still pending would not be
                // found, so it would be left on screen.
                getSupportFragmentManager().executePendingTransactions();

                final LoadingDialogFragment dialog = (LoadingDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(LoadingDialogFragment.TAG);

                if (null != dialog) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(dialog)
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // `is_phone` is a boolean resource; devices where it is false keep their normal
        // orientation behaviour.
        if(getResources().getBoolean(R.bool.is_phone)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
