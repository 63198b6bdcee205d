/*
 * Loads a saved account from the launching intent, shows its card type, last four, expiry and
 * holder details in a form, and sends the edited values through the shared API bridge. onCreate
 * must find every view before fillForm and the expiry listener use them. The listener keeps the
 * validation icon and the Save button in step with the expiry field, and updateSaveButton runs
 * once more at the end so the button matches the prefilled date. saveAccount writes the form back
 * into the same account object before the bridge call, and the callback then either shows the
 * error message or finishes with RESULT_OK.
 */
package com.bralavan.consumersdk.views.payment.editaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.CCConsumerApiBridgeCallbacks;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeResponse;
import com.bralavan.consumersdk.utils.CardViewUtils;
import com.bralavan.consumersdk.views.CCConsumerExpirationDateEditText;
import com.bralavan.consumersdk.views.CCConsumerUiTextChangeListener;
import com.bralavan.consumersdk.views.payment.ConsumerSdkHolder;
import com.bralavan.consumersdk.views.payment.PaymentBaseActivity;

/**
 * Edits a saved account: its expiration date and its holder's details. The card number stays as
 * it was tokenized. The changes go to the host app through the API bridge's updateAccount.
 */
public class EditAccountActivity extends PaymentBaseActivity {

    /**
     * The caller must put a Parcelable CCConsumerAccount under this key, or onCreate throws before
     * any view is filled.
     */
    public static final String ACCOUNT_EDIT_KEY = "account_edit_key";

    /**
     * This one instance is read by fillForm, changed in place by saveAccount, and then passed to
     * updateAccount.
     */
    private CCConsumerAccount account;

    private CCConsumerExpirationDateEditText expirationDateEditText;
    private ImageView validExpirationDateImage;
    private Button saveButton;

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText streetEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText zipEditText;

    /**
     * Save is enabled only while the expiry field reports a valid date, and setEnabledAlpha gets
     * the same flag so the button's look and behaviour agree.
     */
    private void updateSaveButton() {
        boolean valid = expirationDateEditText.isExpirationDateValid();
        CardViewUtils.setEnabledAlpha(saveButton, valid, true);
        saveButton.setEnabled(valid);
    }

    private void fillForm() {
        ((TextView) findViewById(R.id.text_view_account_type)).setText(account.getAccountType().toString());
        ((TextView) findViewById(R.id.text_view_account_last_four)).setText(account.getLast4());
        CardViewUtils.setCardColorIcon((ImageView) findViewById(R.id.image_view_card_type), this, account.getAccountType());

        // The stored date has no separator; the field's watcher formats it as it is set.
        expirationDateEditText.setText(account.getExpirationDate());
        nameEditText.setText(account.getName());
        emailEditText.setText(account.getEmail());
        phoneEditText.setText(account.getPhone());
        streetEditText.setText(account.getAddress());
        cityEditText.setText(account.getCity());
        stateEditText.setText(account.getRegion());
        zipEditText.setText(account.getPostalCode());
    }

    /**
     * The expiry is read by letting the field fill a fresh CCConsumerCardInfo and is then taken
     * back without a separator, so the account keeps the same separator-free form that fillForm
     * loaded.
     */
    private void saveAccount() {
        CCConsumerCardInfo cardInfo = new CCConsumerCardInfo();
        expirationDateEditText.setExpirationDateOnCardInfo(cardInfo);
        account.setExpirationDate(cardInfo.getExpirationDateWithoutSeparator());
        // Every holder field is copied as typed, so a field the user cleared is sent as an empty
        // string.
        account.setName(nameEditText.getText().toString());
        account.setEmail(emailEditText.getText().toString());
        account.setPhone(phoneEditText.getText().toString());
        account.setAddress(streetEditText.getText().toString());
        account.setCity(cityEditText.getText().toString());
        account.setRegion(stateEditText.getText().toString());
        account.setPostalCode(zipEditText.getText().toString());

        // hideLoading runs first in the callback, before either branch, so the indicator is
        // removed on success and on error alike.
        showLoading();
        ConsumerSdkHolder.getInstance().getApiBridge().updateAccount(account, new CCConsumerApiBridgeCallbacks() {
            @Override
            public void onApiResponse(CCConsumerApiBridgeResponse response) {
                hideLoading();
                // On an error the screen stays open with the edited values so the user can try
                // again; the caller sees RESULT_OK only when no error came back.
                if (response.getCCConsumerError() != null) {
                    showAlert(R.string.error, response.getCCConsumerError().getResponseMessage());
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_account);

        account = getIntent().getParcelableExtra(ACCOUNT_EDIT_KEY);
        // A missing extra fails here with a clear message rather than with a null dereference
        // later in fillForm.
        if (account == null) {
            throw new IllegalArgumentException(CCConsumerAccount.class.getSimpleName() + " to edit must be provided");
        }

        expirationDateEditText = findViewById(R.id.edit_text_expiration_date);
        validExpirationDateImage = findViewById(R.id.image_view_valid_expiration_date);
        saveButton = findViewById(R.id.button_save_account);
        nameEditText = findViewById(R.id.edit_text_name);
        emailEditText = findViewById(R.id.edit_text_email);
        phoneEditText = findViewById(R.id.edit_text_phone);
        streetEditText = findViewById(R.id.edit_text_street);
        cityEditText = findViewById(R.id.edit_text_city);
        stateEditText = findViewById(R.id.edit_text_state);
        zipEditText = findViewById(R.id.edit_text_zip);

        ((Button) findViewById(R.id.button_title)).setText(R.string.edit_account_text);
        // Back finishes without setResult, so the caller gets Android's default RESULT_CANCELED
        // and nothing is sent to the bridge.
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each change to the expiry text refreshes both the validation icon and the Save button's
        // state.
        expirationDateEditText.setExpirationDateTextChangeListener(new CCConsumerUiTextChangeListener() {
            @Override
            public void onTextChanged() {
                CardViewUtils.setValidationIcon(validExpirationDateImage, EditAccountActivity.this,
                        expirationDateEditText.isExpirationDateValid());
                updateSaveButton();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });

        // On a rotated screen the fields the user edited get their text back from their own saved
        // state, which is restored after onCreate.
        fillForm();
        // Without this call, Save would keep its layout state until the first change to the expiry
        // text.
        updateSaveButton();
    }
}
