package com.bralavan.consumersdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;

public final class CardViewUtils {

    /**
     * Animates the view's alpha.
     *
     * @param view     View to animate
     * @param alpha    Final alpha
     * @param duration Duration of animation
     */
    public static void setAlphaWithDuration(View view, float alpha, int duration) {
        // The animation starts on its own on the next frame; the returned animator is not kept.
        view.animate().alpha(alpha).setDuration(duration);
    }

    /**
     * Sets front card background image depending on card issuer.
     *
     * @param view                 View whose background is set
     * @param context              Context used to load the drawable
     * @param ccConsumerCardIssuer Card issuer
     * @param animate              Should cross-fade from the current background or not
     */
    public static void setCardBackground(View view, Context context, CCConsumerCardIssuer ccConsumerCardIssuer,
                                         boolean animate) {

        int backgroundRes = 0;

        // A null issuer throws NullPointerException here. Issuers that aren't listed get the
        // initial background.
        switch (ccConsumerCardIssuer) {
            case ISSUER_VISA:
                backgroundRes = R.drawable.background_new_card_visa;
                break;
            case ISSUER_MAESTRO:
                backgroundRes = R.drawable.background_new_card_maestro;
                break;
            case ISSUER_DINERS:
                backgroundRes = R.drawable.background_new_card_diners;
                break;
            case ISSUER_DISCOVER:
                backgroundRes = R.drawable.background_new_card_discover;
                break;
            case ISSUER_MASTERCARD:
                backgroundRes = R.drawable.background_new_card_mastercard;
                break;
            case ISSUER_AMEX:
                backgroundRes = R.drawable.background_new_card_amex;
                break;
            case ISSUER_JCB:
                backgroundRes = R.drawable.background_new_card_jcb;
                break;
            default:
                backgroundRes = R.drawable.background_new_card_initial;
        }


        Drawable newBackground = ContextCompat.getDrawable(context, backgroundRes);

        if (animate == true) {
            // Cross-fades from the current background to the new one. If the view has no
            // background yet, the first layer is null.
            Drawable backgrounds[] = new Drawable[2];
            backgrounds[0] = view.getBackground();
            backgrounds[1] = newBackground;

            TransitionDrawable crossfader = new TransitionDrawable(backgrounds);
            // Cross-fade also fades out the old layer, so it doesn't show through a transparent
            // new background.
            crossfader.setCrossFadeEnabled(true);
            view.setBackground(crossfader);

            // 100 ms fade; the crossfader stays set as the view's background after the fade ends.
            crossfader.startTransition(100);
        } else {
            view.setBackground(newBackground);
        }
    }

    public static void setEnabledAlpha(View view, boolean enabled, boolean animate) {
        if (animate) {
            ViewPropertyAnimator animator = view.animate();

            // Disabled views are shown at half opacity. Enabled views return to full opacity.
            if (enabled)
                animator.alpha(1f);
            else
                animator.alpha(0.5f);

            animator.setDuration(100);
        } else {
            if (enabled)
                view.setAlpha(1f);
            else
                view.setAlpha(0.5f);
        }
    }

    /**
     * Sets front card icon image based on card issuer.
     *
     * @param view                 Target image view
     * @param context              Context used to load the drawable
     * @param ccConsumerCardIssuer Card issuer
     */
    public static void setCardIcon(ImageView view, Context context, CCConsumerCardIssuer ccConsumerCardIssuer) {
        int res = 0;

        // A null issuer throws NullPointerException here. Unlisted issuers get a transparent
        // image, so the icon disappears instead of keeping the old one.
        switch (ccConsumerCardIssuer) {
            case ISSUER_VISA:
                res = R.drawable.ic_card_white_visa;
                break;
            case ISSUER_MAESTRO:
                res = R.drawable.ic_card_white_maestro;
                break;
            case ISSUER_DINERS:
                res = R.drawable.ic_card_white_diners_club;
                break;
            case ISSUER_DISCOVER:
                res = R.drawable.ic_card_white_discover;
                break;
            case ISSUER_MASTERCARD:
                res = R.drawable.ic_card_white_mastercard;
                break;
            case ISSUER_AMEX:
                res = R.drawable.ic_card_white_amex;
                break;
            case ISSUER_JCB:
                res = R.drawable.ic_card_white_jcb;
                break;
            default:
                res = android.R.color.transparent;
        }

        view.setImageDrawable(ContextCompat.getDrawable(context, res));
    }

    /**
     * Sets validation icon (fail or approved).
     *
     * @param imageView  Target image view
     * @param context    Context used to load the drawable
     * @param isApproved Whether validation succeeded
     */
    public static void setValidationIcon(ImageView imageView, Context context, boolean isApproved) {
        imageView.setImageDrawable(
                ContextCompat.getDrawable(context, isApproved ?
                        R.drawable.ic_validation_success : R.drawable.ic_validation_error));
    }

    /**
     * Sets color card icon image regarding card issuer.
     *
     * @param imageView            Target image view
     * @param context              Context used to load the drawable
     * @param ccConsumerCardIssuer Card issuer
     */
    public static void setCardColorIcon(ImageView imageView, Context context, CCConsumerCardIssuer ccConsumerCardIssuer) {
        int res = 0;

        // Same mapping rules as setCardIcon, but with color icons: a null issuer throws and
        // unlisted issuers show a transparent image.
        switch (ccConsumerCardIssuer) {
            case ISSUER_VISA:
                res = R.drawable.ic_card_color_visa;
                break;
            case ISSUER_MAESTRO:
                res = R.drawable.ic_card_color_maestro;
                break;
            case ISSUER_DINERS:
                res = R.drawable.ic_card_color_diners_club;
                break;
            case ISSUER_DISCOVER:
                res = R.drawable.ic_card_color_discover;
                break;
            case ISSUER_MASTERCARD:
                res = R.drawable.ic_card_color_mastercard;
                break;
            case ISSUER_AMEX:
                res = R.drawable.ic_card_color_amex;
                break;
            case ISSUER_JCB:
                res = R.drawable.ic_card_color_jcb;
                break;
            default:
                res = android.R.color.transparent;
        }

        imageView.setImageDrawable(ContextCompat.getDrawable(context, res));
    }

}
