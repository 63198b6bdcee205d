package com.bralavan.consumersdk.views;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bbpos.bbdevice.BBDeviceController;
import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;
import com.bralavan.consumersdk.swiper.bbpos.controller.SwiperControllerFactory;
import com.bralavan.consumersdk.swiper.core.controller.CardData;
import com.bralavan.consumersdk.swiper.core.listener.SwiperEventListener;
import com.bralavan.consumersdk.swiper.enums.SwiperType;
import com.bralavan.consumersdk.swiper.formatter.CardDataFormatter;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.app.magicmoneyguest.JobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card rules the card screens rest on, typed key by key into the SDK's own card fields: the
 * issuer from the number, the length the issuer allows, the expiry format and a past expiry, and
 * the CVV length; and the data of a swiped card as the SDK sends it to be tokenized.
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
        // Fifteen Visa digits are not enough yet.
        type(cardNumber, "411111111111111");
        assertFalse(cardNumber.isCardNumberValid());
        // The 16th digit "1" completes 4111111111111111, and the "9" that would be 17th is
        // refused.
        type(cardNumber, "19");
        assertTrue(cardNumber.isCardNumberValid());
        // The first and last four digits are kept, and the rest is masked in groups of four.
        assertEquals("4111 •••• •••• 1111", cardNumber.getText().toString());
        cardNumber.setCardNumberOnCardInfo(cardInfo);
        assertEquals(CCConsumerCardIssuer.ISSUER_VISA, cardInfo.getAccountType());
        // An Amex number is complete at 15 digits; a number of no known issuer never is.
        cardNumber.setText("");
        // The 16th key is refused, leaving the 15 digits 378282246310005.
        type(cardNumber, "3782822463100056");
        assertTrue(cardNumber.isCardNumberValid());
        // The 15 digits are grouped 4-4-4-3, with the last four, 0005, shown across the last two
        // groups.
        assertEquals("3782 •••• •••0 005", cardNumber.getText().toString());
        cardNumber.setText("");
        type(cardNumber, "9999999999999995");
        assertFalse(cardNumber.isCardNumberValid());

        // Expiry: typed digits are shown as MM/YY; a month still to come is valid, a past one is not.
        CCConsumerExpirationDateEditText expiry = new CCConsumerExpirationDateEditText(activity);
        type(expiry, "1240");
        assertEquals("12/40", expiry.getText().toString());
        assertTrue(expiry.isExpirationDateValid());
        expiry.setExpirationDateOnCardInfo(cardInfo);
        // The card info stores the expiry as MMYY without the slash.
        assertEquals("1240", cardInfo.getExpirationDateWithoutSeparator());
        expiry.setText("");
        type(expiry, "0120");
        // January 2020 has passed.
        assertFalse(expiry.isExpirationDateValid());
        // A card is good through its month's last day; two digits over 12 are a one-digit month.
        expiry.setText("");
        type(expiry, new SimpleDateFormat("MMyy").format(new Date()));
        assertTrue(expiry.isExpirationDateValid());
        expiry.setText("");
        // "13" is not a month, so the 1 becomes month 01 and "34" becomes the year.
        type(expiry, "134");
        assertEquals("01/34", expiry.getText().toString());

        // CVV: three digits are needed, and shown masked.
        EditText cvvField = new EditText(activity);
        CvvTextWatcher cvv = new CvvTextWatcher(cvvField);
        type(cvvField, "12");
        assertFalse(cvv.isCvvValid());
        type(cvvField, "3");
        assertTrue(cvv.isCvvValid());
        assertEquals("***", cvvField.getText().toString());
        // Four digits (Amex) are valid too, and a fifth key is refused.
        type(cvvField, "45");
        assertTrue(cvv.isCvvValid());
        assertEquals("****", cvvField.getText().toString());
    }

    /**
     * A swipe's data as the SDK sends it to be tokenized: each field the reader gave, in order, the expiry as YYMM and
     * the reader's serial from the KSN; a field the reader left out or gave too short is left out.
     */
    @Test
    public void swipedCardData() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<CardData> read = new ArrayList<>();
        new SwiperControllerFactory().createSwiper(SwiperType.BBPosDevice, activity, (SwiperEventListener) Proxy.newProxyInstance(
                SwiperEventListener.class.getClassLoader(), new Class<?>[]{SwiperEventListener.class}, (proxy, method, args) -> {
                    if ("onCardRead".equals(method.getName())) {
                        read.add((CardData) args[0]);
                    }
                    return null;
                }));
        // The stub controller keeps the listener the swiper registered, so the test plays the
        // reader through it.
        BBDeviceController.BBDeviceControllerListener reader = BBDeviceController.getCurrentListener();
        reader.onReturnCheckCardResult(BBDeviceController.CheckCardResult.MSR, swipe("maskedPAN", "378282XXXXX0005",
                "expiryDate", "2811", "cardholderName", "JAMIE RIVERS", "encTrack1", "A1B2C3", "encTrack2", "D4E5F6",
                "ksn", "FFFF9876543210E00001"));
        reader.onReturnCheckCardResult(BBDeviceController.CheckCardResult.MSR, swipe("maskedPAN", "411111XXXXXX1111",
                "expiryDate", "28", "encTrack2", "D4E5F6", "ksn", "FFFF98765"));
        // Card reads reach the listener through the main looper, which must run before read is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The serial is the first 14 characters of the KSN, so FFFF9876543210E00001 gives
        // FFFF9876543210.
        assertEquals("pan=378282XXXXX0005;exp=2811;name=JAMIE RIVERS;track1=A1B2C3;track2=D4E5F6;ksn=FFFF9876543210E00001;"
                + "serial=FFFF9876543210", CardDataFormatter.format(read.get(0)));
        // The two-digit expiry "28" is too short and is left out, and the 9-character KSN is too
        // short to yield a serial.
        assertEquals("pan=411111XXXXXX1111;track2=D4E5F6;ksn=FFFF98765", CardDataFormatter.format(read.get(1)));
    }

    /**
     * The arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static Hashtable<String, String> swipe(String... keysAndValues) {
        Hashtable<String, String> data = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }
}
