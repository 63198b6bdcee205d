package com.bralavan.consumersdk.views;

import android.app.Application;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.app.magicmoneyguest.JobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The card rules the card screens rest on, typed key by key into the SDK's own card fields: the
 * issuer from the number, the length the issuer allows, the expiry format and a past expiry, and
 * the CVV length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardRulesTest {

    @Test
    public void cardFieldsApplyTheCardRules() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CCConsumerCardInfo cardInfo = new CCConsumerCardInfo();

        // Issuer and allowed length: a Visa number takes 16 digits; a 17th key is refused.
        CCConsumerCreditCardNumberEditText cardNumber = new CCConsumerCreditCardNumberEditText(activity);
        cardNumber.setMaskCharacter('•');
        type(cardNumber, "411111111111111");
        assertFalse(cardNumber.isCardNumberValid());
        type(cardNumber, "19");
        assertTrue(cardNumber.isCardNumberValid());
        assertEquals("4111 •••• •••• 1111", cardNumber.getText().toString());
        cardNumber.setCardNumberOnCardInfo(cardInfo);
        assertEquals(CCConsumerCardIssuer.ISSUER_VISA, cardInfo.getAccountType());

        // Expiry: typed digits are shown as MM/YY; a month still to come is valid, a past one is not.
        CCConsumerExpirationDateEditText expiry = new CCConsumerExpirationDateEditText(activity);
        type(expiry, "1240");
        assertEquals("12/40", expiry.getText().toString());
        assertTrue(expiry.isExpirationDateValid());
        expiry.setExpirationDateOnCardInfo(cardInfo);
        assertEquals("1240", cardInfo.getExpirationDateWithoutSeparator());
        expiry.setText("");
        type(expiry, "0120");
        assertFalse(expiry.isExpirationDateValid());

        // CVV: three digits are needed, and shown masked.
        EditText cvvField = new EditText(activity);
        CvvTextWatcher cvv = new CvvTextWatcher(cvvField);
        type(cvvField, "12");
        assertFalse(cvv.isCvvValid());
        type(cvvField, "3");
        assertTrue(cvv.isCvvValid());
        assertEquals("***", cvvField.getText().toString());
    }
}
