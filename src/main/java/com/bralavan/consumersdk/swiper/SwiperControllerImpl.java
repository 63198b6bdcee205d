/*
 * Bridges a card reader built by SwiperControllerFactory to a SwiperControllerListener. The reader
 * calls back through the SwiperEventListener methods, and each event is posted to the main looper
 * for the listener. A completed read is formatted and sent to TokenApi, and the returned account
 * is filled with card details before it reaches the listener. The captureEnabled flag is set when
 * the reader reports ready and cleared on removal or release. Every restart of swipe/insert
 * capture checks that flag, whether the restart is immediate or delayed.
 */
package com.bralavan.consumersdk.swiper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bralavan.consumersdk.CCConsumer;
import com.bralavan.consumersdk.CCConsumerTokenCallback;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.network.TokenApi;
import com.bralavan.consumersdk.swiper.core.listener.SwiperEventListener;
import com.bralavan.consumersdk.swiper.bbpos.controller.SwiperControllerFactory;
import com.bralavan.consumersdk.swiper.core.controller.CardData;
import com.bralavan.consumersdk.swiper.enums.BatteryState;
import com.bralavan.consumersdk.swiper.enums.SwiperCaptureMode;
import com.bralavan.consumersdk.swiper.enums.SwiperError;
import com.bralavan.consumersdk.swiper.enums.SwiperType;
import com.bralavan.consumersdk.swiper.formatter.CardDataFormatter;
import com.bralavan.consumersdk.utils.CCConsumerCardUtils;
import com.bralavan.consumersdk.utils.ConsumerLog;

/**
 * Connects the card reader created by the factory to a SwiperControllerListener.
 * Reader events are forwarded to the listener on the main thread, and card reads
 * are turned into tokens through the consumer API.
 */

final class SwiperControllerImpl implements SwiperController, SwiperEventListener {

    private static final String TAG = "com.bralavan.consumersdk.swiper.a";

    /**
     * release() sets this to null, so every callback reads it again before use and drops events
     * that arrive late.
     */
    private SwiperControllerListener listener;
    /**
     * True only between onReaderReady and onReaderRemoved or release; a restart reads it when it
     * runs, not when it is scheduled.
     */
    private boolean captureEnabled;
    private Handler mainHandler;

    private com.bralavan.consumersdk.swiper.core.controller.SwiperController reader;

    /**
     * The fields are assigned before the reader is created because the factory receives this
     * object as its event listener, so any event it delivers finds them already set.
     */
    SwiperControllerImpl(Context context, SwiperType type, SwiperControllerListener listener) {
        this.listener = listener;
        // The application context's main looper puts listener calls on the UI thread, whatever
        // thread the reader calls back on.
        mainHandler = new Handler(context.getApplicationContext().getMainLooper());
        reader = new SwiperControllerFactory().createSwiper(type, context, this);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the caller must run on a looper
     * thread. captureEnabled is read when the delay ends, so a release or removal in the meantime
     * cancels the restart and the nulled reader is never touched.
     */
    private void scheduleCapture(int milliseconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureEnabled) {
                    reader.startReaders(SwiperCaptureMode.SWIPE_INSERT);
                }
            }
        }, milliseconds);
    }

    /**
     * Logs on the reader's thread and defers the listener call to the main thread. The null check
     * runs there because release() may clear the listener before the posted task runs.
     */
    private void reportError(final SwiperError error) {
        ConsumerLog.logMessage(TAG, "[onError]::[" + error + "]");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                listener.onError(error);
            }
        });
    }

    private void reportBatteryState(final BatteryState batteryState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                listener.onBatteryState(batteryState);
            }
        });
    }

    /**
     * Restarts capture at once, with no delay as scheduleCapture has.
     */
    private void captureIfEnabled() {
        if (captureEnabled) {
            reader.startReaders(SwiperCaptureMode.SWIPE_INSERT);
        }
    }

    private void reportTokenGenerationStart() {
        ConsumerLog.logMessage(TAG, "[onStartTokenGeneration]");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                listener.onStartTokenGeneration();
            }
        });
    }

    private void reportReadyForCard() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                listener.onSwiperReadyForCard();
            }
        });
    }

    private void reportDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                listener.onSwiperDisconnected();
            }
        });
    }

    private void reportConnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                listener.onSwiperConnected();
            }
        });
    }

    @Override
    public void onWaitingForCard() {
        reportReadyForCard();
    }

    /**
     * Reports that tokenization is starting, then sends the formatted card data to the token API.
     * The expiry, cardholder name and issuer type are copied onto the returned account from the
     * local card data.
     */
    @Override
    public void onCardRead(final CardData cardData) {
        reportTokenGenerationStart();
        ((TokenApi) CCConsumer.getInstance().getApi()).tokenizeData(CardDataFormatter.format(cardData), new CCConsumerTokenCallback() {
            @Override
            public void onCCConsumerTokenResponse(CCConsumerAccount account) {
                account.setExpirationDate(cardData.getExpirationMonth() + cardData.getExpirationYear());
                account.setName(cardData.getCardholderName());
                account.setAccountType(CCConsumerCardUtils.getIssuerFromCardNumber(cardData.getCardNumber()));
                ConsumerLog.logMessage(TAG, "[Account created]::" + account.toString());
                // Unlike the report methods, this is called on the token callback's thread; the
                // listener is read once so a callback arriving after release() is dropped.
                SwiperControllerListener current = listener;
                if (current != null)
                current.onTokenGenerated(account, null);
                // Capture is re-armed after 2000 ms on success and on error alike, if it is still
                // enabled at that time.
                scheduleCapture(2000);
            }

            @Override
            public void onCCConsumerTokenResponseError(CCConsumerError error) {
                SwiperControllerListener current = listener;
                if (current != null)
                current.onTokenGenerated(null, error);
                scheduleCapture(2000);
            }
        });
    }

    @Override
    public void onBatteryLow(BatteryState batteryState) {
        reportBatteryState(batteryState);
    }

    /**
     * The case decides whether capture restarts: card-level and unsupported-feature errors restart
     * at once, COMMAND_NOT_AVAILABLE restarts after 2000 ms and ERROR_PROCESSING after 3000 ms.
     * Every other listed case only reports. Non-empty info is attached only for UNKNOWN,
     * COMMUNICATION_ERROR and the two delayed cases. A constant not listed is neither reported nor
     * restarted.
     */
    @Override
    public void onError(SwiperError error, String info) {
        switch (error) {
            case UNKNOWN: {
                if (!TextUtils.isEmpty(info))
                    error.setExceptionMessage(info);
                reportError(error);
                break;
            }
            case SWIPE_CARD:
            case CARD_READ_TIME_OUT:
            case BAD_READ:
            case INVALID_INPUT_DATA:
            case EMV_CARD_NOT_SUPPORTED:
            case CONTACTLESS_NOT_SUPPORTED:
                reportError(error);
                captureIfEnabled();
                break;
            case DEVICE_BUSY:
            case NOT_CONNECTED:
            case WARNING_VOLUME_NOT_ACCEPTED:
                reportError(error);
                break;
            case USB_NOT_SUPPORTED:
            case BT_NOT_SUPPORTED:
            case USE_ICC:
            case NOT_ICC:
            case CASH_BACK_NOT_SUPPORTED:
                reportError(error);
                captureIfEnabled();
                break;
            case COMMUNICATION_ERROR: {
                if (!TextUtils.isEmpty(info))
                    error.setExceptionMessage(info);
                reportError(error);
                break;
            }
            case COMMAND_NOT_AVAILABLE: {
                if (!TextUtils.isEmpty(info))
                    error.setExceptionMessage(info);
                reportError(error);
                scheduleCapture(2000);
                break;
            }
            case ERROR_PROCESSING: {
                if (!TextUtils.isEmpty(info))
                    error.setExceptionMessage(info);
                reportError(error);
                scheduleCapture(3000);
                break;
            }
        }
    }

    /**
     * Readiness only enables capture; no reader is started here.
     */
    @Override
    public void onReaderReady() {
        reportConnected();
        captureEnabled = true;
    }

    @Override
    public void onReaderRemoved() {
        reportDisconnected();
        captureEnabled = false;
    }

    /**
     * captureEnabled is cleared first so that captures already scheduled skip the reader, which is
     * set to null below. The reader is released before its reference is dropped.
     */
    @Override
    public void release() {
        captureEnabled = false;
        reader.releaseSwiper();
        listener = null;
        mainHandler = null;
        reader = null;
    }

    @Override
    public void setDebugEnabled(boolean isEnabled) {
        ConsumerLog.setEnabled(isEnabled);
    }
}
