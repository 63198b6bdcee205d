/*
 * Shows every ticket in the shared list as a swipeable page with a dot indicator, a "Ticket n OF
 * m" label and previous/next arrows. setIndicator builds the dots and the first-page state once.
 * The page-change listener then repaints the dots, the label and the arrow visibility for each
 * page the user reaches, whether by swipe or by an arrow click through getItem. The list is read
 * from AppGuestMM.eTicketDetailsArrayList at each step, so the dot array and the list must keep
 * the same length while this screen is open.
 */
package com.app.magicmoneyguest.activity.redeemticket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.adapter.ETicketViewPagerAdapter;

public class RedeemTicketKioskActivity extends Activity implements View.OnClickListener {
	private ViewPager viewPagerTicket = null;
	private ETicketViewPagerAdapter eTicketViewPagerAdapter = null;
	private TextView txtTicketCount = null;
	private LinearLayout linDots = null;
	/**
	 * One indicator per list item, index-aligned with the pager positions.
	 */
	private ImageView[] dots;
	private ImageView imgEticketPrevious, imgEticketNext;
	private ImageView imgActionLeft;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_redeem_eticket);
		initControls ();
	}

	private void initControls () {
		viewPagerTicket = findViewById (R.id.viewPagerTicket);
		linDots = findViewById (R.id.linDots);
		txtTicketCount = findViewById (R.id.txtTicketCount);

		imgEticketPrevious = findViewById (R.id.imgEticketPrevious);
		imgEticketPrevious.setOnClickListener (this);

		imgEticketNext = findViewById (R.id.imgEticketNext);
		imgEticketNext.setOnClickListener (this);

		imgActionLeft = findViewById (R.id.imgActionLeft);
		imgActionLeft.setOnClickListener (this);

		eTicketViewPagerAdapter = new ETicketViewPagerAdapter (RedeemTicketKioskActivity.this,
				AppGuestMM.eTicketDetailsArrayList);
		viewPagerTicket.setAdapter (eTicketViewPagerAdapter);
		// The initial state is set here because the listener below is attached afterwards and so
		// does not run for the first page.
		setIndicator ();
		viewPagerTicket.addOnPageChangeListener (new ViewPager.OnPageChangeListener () {
			@Override
			public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected (int position) {
				// All dots are reset before the current one is marked, so only the dot at position
				// shows as selected.
				for (int i = 0; i < AppGuestMM.eTicketDetailsArrayList.size (); i++) {
					dots[i].setImageDrawable (ContextCompat.getDrawable (getApplicationContext (),
							R.drawable.ic_page_deselected));
				}
				dots[position].setImageDrawable (ContextCompat.getDrawable (getApplicationContext (),
						R.drawable.ic_page_selected));
				txtTicketCount.setText ("Ticket " + (position + 1) + " OF " + AppGuestMM.eTicketDetailsArrayList
						.size ());
				// Arrow rules: for example, with 3 tickets position 0 hides Previous, position 2
				// hides Next and position 1 shows both.
				if (position == 0) {
					imgEticketPrevious.setVisibility (View.INVISIBLE);
					imgEticketNext.setVisibility (View.VISIBLE);
				} else if (position == AppGuestMM.eTicketDetailsArrayList.size () - 1) {
					imgEticketPrevious.setVisibility (View.VISIBLE);
					imgEticketNext.setVisibility (View.INVISIBLE);
				} else {
					imgEticketPrevious.setVisibility (View.VISIBLE);
					imgEticketNext.setVisibility (View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged (int state) {

			}
		});
	}

	/**
	 * Builds one dot per ticket and starts on page 1; no dot is marked when the shared list is
	 * empty.
	 */
	private void setIndicator () {
		dots = new ImageView[AppGuestMM.eTicketDetailsArrayList.size ()];
		for (int i = 0; i < AppGuestMM.eTicketDetailsArrayList.size (); i++) {
			dots[i] = new ImageView (RedeemTicketKioskActivity.this);
			dots[i].setImageDrawable (ContextCompat.getDrawable (getApplicationContext (),
					R.drawable.ic_page_deselected));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams
					.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so each dot gets 8 px on its left and right, not 8 dp.
			params.setMargins (8, 0, 8, 0);
			linDots.addView (dots[i], params);
		}
		if (dots.length > 0) {
			dots[0].setImageDrawable (ContextCompat.getDrawable (getApplicationContext (), R.drawable.ic_page_selected));
		}
		txtTicketCount.setText ("Ticket 1 OF " + AppGuestMM.eTicketDetailsArrayList.size ());

		imgEticketPrevious.setVisibility (View.INVISIBLE);
		// With a single ticket both arrows stay hidden. With an empty list Next stays visible and
		// the label reads "Ticket 1 OF 0".
		if (AppGuestMM.eTicketDetailsArrayList.size () == 1) {
			imgEticketNext.setVisibility (View.INVISIBLE);
		}
	}

	/**
	 * Target page relative to the current one; ViewPager clamps targets past either end, so
	 * current 0 with -1 stays on page 0.
	 */
	private int getItem (int i) {
		return viewPagerTicket.getCurrentItem () + i;
	}

	@Override
	public void onClick (View v) {
		switch (v.getId ()) {
			case R.id.imgActionLeft:
				finish ();
				break;
			case R.id.imgEticketNext:
				viewPagerTicket.setCurrentItem (getItem (1), true);
				break;
			case R.id.imgEticketPrevious:
				viewPagerTicket.setCurrentItem (getItem (-1), true);
				break;
		}
	}
}
