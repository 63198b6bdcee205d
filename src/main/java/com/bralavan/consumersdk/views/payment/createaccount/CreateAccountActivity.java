/*
 * Lets the user add a payment card, either by typing it in or by swiping it on a card-reader
 * device. Text listeners on the card number and expiration fields write into the shared cardInfo,
 * update a card preview and enable the create button only when both fields are valid. Pressing the
 * button turns cardInfo into an account token, copies the contact fields onto the account and
 * saves it. The swiper is started only after audio recording permission is granted, and it
 * produces an account that is saved the same way. saveAccount finishes the screen only when the
 * save succeeds.
 */
package com.bralavan.consumersdk.views.payment.createaccount;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.CCConsumer;
import com.bralavan.consumersdk.CCConsumerApiBridgeCallbacks;
import com.bralavan.consumersdk.CCConsumerTokenCallback;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeResponse;
import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;
import com.bralavan.consumersdk.enums.CCConsumerExpirationDateSeparator;
import com.bralavan.consumersdk.enums.CCConsumerMaskFormat;
import com.bralavan.consumersdk.swiper.CCSwiperControllerFactory;
import com.bralavan.consumersdk.swiper.SwiperController;
import com.bralavan.consumersdk.swiper.SwiperControllerListener;
import com.bralavan.consumersdk.swiper.enums.BatteryState;
import com.bralavan.consumersdk.swiper.enums.SwiperError;
import com.bralavan.consumersdk.swiper.enums.SwiperType;
import com.bralavan.consumersdk.utils.CardViewUtils;
import com.bralavan.consumersdk.utils.ConsumerLog;
import com.bralavan.consumersdk.views.CCConsumerCreditCardNumberEditText;
import com.bralavan.consumersdk.views.CCConsumerExpirationDateEditText;
import com.bralavan.consumersdk.views.CCConsumerUiTextChangeListener;
import com.bralavan.consumersdk.views.payment.CCConsumerCardFormatter;
import com.bralavan.consumersdk.views.payment.ConsumerSdkHolder;
import com.bralavan.consumersdk.views.payment.PaymentBaseActivity;

/**
 * Class that collects all the actions necessary to create an account in the consumer SDK
 */
public class CreateAccountActivity extends PaymentBaseActivity {

    /**
     * The fully qualified class name is used as the tag for log calls.
     */
    private static final String TAG = CreateAccountActivity.class.getName();

    private EditText zipEditText;

    private RelativeLayout swipeCardLayout;
    private RelativeLayout cardLayout;

    private ImageView cardTypeImage;

    private ImageView cardTypeAccessoryImage;

    // Account Number Part
    private CCConsumerCreditCardNumberEditText cardNumberEditText;

    private TextView accountNumberText;
    private Button createAccountButton;

    private ImageView validCardNumberImage;

    // Expiration Date Part
    private CCConsumerExpirationDateEditText expirationDateEditText;

    private TextView expirationDateText;
    private ImageView validExpirationDateImage;

    /**
     * Updated by the field listeners and the zip check, then read by generateAccount to request
     * the token.
     */
    private CCConsumerCardInfo cardInfo;

    /**
     * Stays null until recording permission is granted; it is released in onDestroy.
     */
    private SwiperController swiperController;

    /**
     * Bundle key under which cardIssuer survives recreation, such as a screen rotation.
     */
    private final String accountTypeKey = "account_type_selected";
    /**
     * The issuer the card preview shows at the moment, so updateCardTypeUi redraws only when the
     * typed number changes issuer; it starts as ISSUER_OTHER on a fresh start.
     */
    private CCConsumerCardIssuer cardIssuer;

    private void setValidIndicator(ImageView validImage, boolean valid) {
        CardViewUtils.setValidationIcon(validImage, this, valid);
    }

    /**
     * Both the manual entry path and the swiper path end here. An error shows an alert and keeps
     * the screen open so the user can retry, and only a successful save finishes the screen.
     */
    private void saveAccount(CCConsumerAccount account) {
        ConsumerLog.logMessage(TAG, "[Account To Save]::" + account.toString());
        ConsumerSdkHolder.getInstance().getApiBridge().saveAccountToCustomer(account, new CCConsumerApiBridgeCallbacks() {
            @Override
            public void onApiResponse(CCConsumerApiBridgeResponse response) {
                if (response.getCCConsumerError() != null) {
                    showAlert(R.string.error, response.getCCConsumerError().getResponseMessage());
                }
                else {
                    finish();
                }
            }

        });
    }

    /**
     * Swiper callbacks drive the UI: the swipe prompt shows when the device is ready and hides
     * when it disconnects, and a generated token goes to saveAccount. Unlike generateAccount, this
     * path saves the account without copying the form's contact fields.
     */
    private void initSwiper() {
        swiperController = new CCSwiperControllerFactory().create(this, SwiperType.BBPosDevice, new SwiperControllerListener() {
            @Override
            public void onStartTokenGeneration() {
                showLoading();
            }

            @Override
            public void onTokenGenerated(CCConsumerAccount account, CCConsumerError error) {
                hideLoading();
                // Check for error
                if (error != null) {
                    showAlert(R.string.error, error.getResponseMessage());
                } else {
                    // Save account
                    saveAccount(account);
                }
            }

            @Override
            public void onBatteryState(BatteryState state) {
                Log.d(TAG, state.toString());
            }

            @Override
            public void onSwiperReadyForCard() {
                swipeCardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwiperConnected() {

            }

            @Override
            public void onSwiperDisconnected() {
                swipeCardLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(SwiperError error) {
                Log.d(TAG, error.toString());
            }
        });
    }

    /**
     * Copies six contact fields into the account as typed, so a blank field becomes an empty
     * string; the zip is not copied here, because it goes into cardInfo before the token request.
     */
    private void fillAccountFromForm(CCConsumerAccount account) {
        account.setName(((EditText)findViewById(R.id.edit_text_name)).getText().toString());
        account.setEmail(((EditText)findViewById(R.id.edit_text_email)).getText().toString());
        account.setPhone(((EditText)findViewById(R.id.edit_text_phone)).getText().toString());
        account.setAddress(((EditText)findViewById(R.id.edit_text_street)).getText().toString());
        account.setCity(((EditText)findViewById(R.id.edit_text_city)).getText().toString());
        account.setRegion(((EditText)findViewById(R.id.edit_text_state)).getText().toString());
    }

    private void checkRecordPermission() {
        // Request code 1 is matched in onRequestPermissionsResult, so the swiper starts either
        // now, if permission is already held, or after the user grants it.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
        } else {
            initSwiper();
        }
    }

    /**
     * Changes the button only when its state must flip: it is enabled when both fields are valid
     * and disabled when either one is invalid. Example: card valid, date invalid and button
     * disabled matches neither branch; once the date becomes valid, the first branch enables it.
     */
    private void updateSaveButton() {
        // We need to unlock only if the PAN and ExpirationDate length is Valid
        if (cardNumberEditText.isCardNumberValid() && expirationDateEditText.isExpirationDateValid() && !createAccountButton.isEnabled()) {
            CardViewUtils.setEnabledAlpha(createAccountButton, true, true);
            createAccountButton.setEnabled(true);
        }
        else if (createAccountButton.isEnabled() &&
                (!cardNumberEditText.isCardNumberValid() || !expirationDateEditText.isExpirationDateValid())) {
            CardViewUtils.setEnabledAlpha(createAccountButton, false, true);
            createAccountButton.setEnabled(false);
        }
    }

    // Checks whether the card background color and the icon type need to change
    private void updateCardTypeUi() {
        // cardIssuer is updated only here, so typing more digits of the same issuer does not
        // reload the background or icons.
        if (!cardIssuer.equals(cardInfo.getAccountType())) {
            CardViewUtils.setCardBackground(cardLayout, this, cardInfo.getAccountType(), true);
            cardIssuer = cardInfo.getAccountType();
            CardViewUtils.setCardIcon(cardTypeImage, this, cardInfo.getAccountType());
            CardViewUtils.setCardColorIcon(cardTypeAccessoryImage, this, cardInfo.getAccountType());
        }
    }

    /**
     * Uses the first character of a string resource as the default mask; values from the shared
     * card formatter override a default only when the formatter and that value are both non-null.
     * Mask format and date separator are set only when supplied, so otherwise the edit texts keep
     * their own settings.
     */
    private void applyFormatting() {
        // Set defaults, then apply custom
        char maskCharacter = this.getString(R.string.create_account_single_dot_text).charAt(0);
        CCConsumerMaskFormat maskFormat = null;
        CCConsumerExpirationDateSeparator expirationDateSeparator = null;

        CCConsumerCardFormatter formatter = ConsumerSdkHolder.getInstance().getCardFormatter();
        if (formatter != null) {
            if (ConsumerSdkHolder.getInstance().getCardFormatter().getMaskCharacter() != null) {
                maskCharacter = ConsumerSdkHolder.getInstance().getCardFormatter().getMaskCharacter();
            }
            if (ConsumerSdkHolder.getInstance().getCardFormatter().getCCConsumerMaskFormat() != null) {
                maskFormat = ConsumerSdkHolder.getInstance().getCardFormatter().getCCConsumerMaskFormat();
            }
            if (ConsumerSdkHolder.getInstance().getCardFormatter().getCCConsumerExpirationDateSeparator() != null) {
                expirationDateSeparator = ConsumerSdkHolder.getInstance().getCardFormatter().getCCConsumerExpirationDateSeparator();
            }
        }

        cardNumberEditText.setMaskCharacter(maskCharacter);
        if (maskFormat != null) {
            cardNumberEditText.setCCConsumerMaskFormat(maskFormat);
        }
        if (expirationDateSeparator != null) {
            expirationDateEditText.setCCConsumerExpirationDateSeparator(expirationDateSeparator);
        }
    }

    private void generateAccount() {
        // Loading stays visible until one of the token callbacks hides it.
        showLoading();
        CCConsumer.getInstance().getApi().generateAccountForCard(cardInfo, new CCConsumerTokenCallback() {
            @Override
            public void onCCConsumerTokenResponse(CCConsumerAccount account) {
                // The contact fields are copied onto the returned account before it is saved, so
                // the saved account carries them.
                fillAccountFromForm(account);
                // Loading is hidden before the save request starts, so no spinner shows while the
                // save runs.
                hideLoading();
                saveAccount(account);
            }

            @Override
            public void onCCConsumerTokenResponseError(CCConsumerError error) {
                hideLoading();
                showAlert(R.string.error, error.getResponseMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.activity_create_account);

        // If the screen is rotated we get here the info
        cardIssuer = (savedInstanceState != null) ? (CCConsumerCardIssuer)savedInstanceState.getSerializable(accountTypeKey) : CCConsumerCardIssuer.ISSUER_OTHER;

        // Card info filled from the form, used to generate the account
        cardInfo = new CCConsumerCardInfo();

        swipeCardLayout = findViewById(R.id.relative_layout_swipe_card);
        cardLayout = findViewById(R.id.relative_layout_card);
        cardTypeImage = findViewById(R.id.image_view_card_type);
        accountNumberText = findViewById(R.id.text_view_account_number);
        expirationDateText = findViewById(R.id.text_view_expiration_date);
        createAccountButton = findViewById(R.id.button_create_account);
        zipEditText = findViewById(R.id.edit_text_zip);

        // Account Number part
        cardNumberEditText = findViewById(R.id.edit_text_card_number);
        validCardNumberImage = findViewById(R.id.image_view_valid_card_number);
        cardTypeAccessoryImage = findViewById(R.id.image_view_card_type_accessory);

        // Expiration Date Part
        expirationDateEditText = findViewById(R.id.edit_text_expiration_date);
        validExpirationDateImage = findViewById(R.id.image_view_valid_expiration_date);

        // Runs after both card fields are found, because it sets their mask and separator.
        applyFormatting();

        // Set the text listeners for Account Number and Expiration date
        cardNumberEditText.setCreditCardTextChangeListener(new CCConsumerUiTextChangeListener() {
            @Override
            public void onTextChanged() {
                // cardInfo is updated first, so updateCardTypeUi below reads the issuer of the
                // number just typed.
                cardNumberEditText.setCardNumberOnCardInfo(cardInfo);

                // Update the UI text for the card number
                if (!TextUtils.isEmpty(cardNumberEditText.getText())) {
                    accountNumberText.setText(cardNumberEditText.getText());
                }
                else {
                    accountNumberText.setText("");
                }

                // Update the card theme and colors to fit the card issuer
                updateCardTypeUi();

                // Update the validity indicator of the card number
                setValidIndicator(validCardNumberImage, cardNumberEditText.isCardNumberValid());

                // In case we need to unlock this button we do it here
                updateSaveButton();
            }
        });

        expirationDateEditText.setExpirationDateTextChangeListener(new CCConsumerUiTextChangeListener() {
            @Override
            public void onTextChanged() {
                // Update the UI text
                if (!TextUtils.isEmpty(expirationDateEditText.getText())) {
                    expirationDateText.setText(expirationDateEditText.getText());
                }
                else {
                    expirationDateText.setText("");
                }

                // Here cardInfo is updated after the preview text; the validity check and button
                // update that follow read the edit text, not cardInfo.
                expirationDateEditText.setExpirationDateOnCardInfo(cardInfo);

                setValidIndicator(validExpirationDateImage, expirationDateEditText.isExpirationDateValid());
                updateSaveButton();
            }
        });

        Button titleButton = findViewById(R.id.button_title);
        // The shared title button is reused as the screen heading.
        titleButton.setText(R.string.create_account_text);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The postal code goes into cardInfo only when the zip field has text, and this
                // happens right before the token request so the latest value is used.
                if (!TextUtils.isEmpty(zipEditText.getText())) {
                    cardInfo.setPostalCode(zipEditText.getText().toString());
                }
                generateAccount();
            }
        });

        // Run once at start, so the button state matches the fields before the user types; an
        // enabled button with empty fields gets disabled.
        updateSaveButton();

        // Called last, because swiper callbacks change swipeCardLayout, which must already be
        // found.
        checkRecordPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is null when permission was never granted, so release runs only for a
        // started swiper.
        if (swiperController != null) {
            swiperController.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // An empty result, as when the request is cancelled, or a denial leaves the swiper
            // off, and manual entry still works.
            case 1: // We just need to take get permissions for Audio recording.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSwiper();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can restore the issuer after the activity is recreated.
        outState.putSerializable(accountTypeKey, cardIssuer);
    }

}
