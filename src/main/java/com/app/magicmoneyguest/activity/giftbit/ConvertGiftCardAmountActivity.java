/*
 * Shows a wristband's leftover credit balance next to the configured redemption dollar amount and
 * lets the guest start or decline converting it to a gift card. Starting opens
 * GiftCardVouchersActivity for the same wristband index. When any later step returns RESULT_OK,
 * this screen also returns RESULT_OK and finishes, so the whole gift card flow closes together.
 */
package com.app.magicmoneyguest.activity.giftbit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

public class ConvertGiftCardAmountActivity extends Activity implements View.OnClickListener {

    private int position;
    private ClsMyWristbands clsMyWristbands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_amount);

        initControls();

    } // End of the onCreate() method.

    private void initControls() {

        ((Button) findViewById(R.id.btnLetsDoIT)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnKeepMyCredits)).setOnClickListener(this);

        TextView txtLeftOverAmount = (TextView) findViewById(R.id.txtLeftOverAmount);
        TextView txtLeftOverCredit = (TextView) findViewById(R.id.txtLeftOverCredit);

        Intent intent = getIntent();
        position = intent.getExtras().getInt("my_wrist_band");
        // Both this screen and the screens it opens use the shared list index from the
        // "my_wrist_band" extra rather than a copy of the wristband.
        clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);

        // The dollar amount comes from stored preferences, not from the wristband, and is inserted
        // as text after the "$".
        txtLeftOverAmount.setText(Html.fromHtml("<font color='#009EDD'>into a <b>$" + AppGuestMM.preferenceData.getValueFromKey(PreferenceData.REDEMPTION_DOLLAR_AMOUNT) + "</b> Gift Card.</font>"));

        // The balance is formatted by Utility.convertTwoDecimalPoint before being wrapped in bold
        // colored HTML.
        String leftOverCreditText =
                "<font color='#768793'><b>" +
                        Utility.convertTwoDecimalPoint(clsMyWristbands.getBalance()) +
                        " leftover credits " +
                        "</b></font>";

        txtLeftOverCredit.setText(Html.fromHtml("<font color='#758692'>Turn your </font>" + leftOverCreditText + "<font color='#758692'>to a</font>"));

    } //End of initControls method.

    //Override the onActivityResult method.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code is checked, so this reacts the same way to any child request.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    } //End of the onActivityResult method.

    // This method work for handling back button
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLetsDoIT:
                Intent intent = new Intent(this, GiftCardVouchersActivity.class);
                intent.putExtra("my_wrist_band", position);
                // Request code 0 is never read back; onActivityResult relies on the result code
                // alone.
                startActivityForResult(intent, 0);
                break;

            case R.id.btnKeepMyCredits:
                // Leaves without setting a result, so the caller receives RESULT_CANCELED.
                finish();
                break;

        }
    }

} // End of the ConvertGiftCardAmountActivity class
