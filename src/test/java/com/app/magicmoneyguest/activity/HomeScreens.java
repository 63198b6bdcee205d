package com.app.magicmoneyguest.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.PreferenceData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the home screen's job tests (J9, J10, J29, J30, J33) share. */
final class HomeScreens {

    private HomeScreens() {
    }

    /** The home screen of jamie@example.com, at the fair an earlier run chose, once its bands show. */
    static ActivityController<MainFragmentActivity> open() throws InterruptedException {
        JobTest.loggedIn("jamie@example.com", 2);
        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, 1);
        AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, "County Summer Fair");
        ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        RecyclerView bands = home.get().findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> bands.getAdapter() != null && bands.getAdapter().getItemCount() == 2 && bands.getChildCount() > 0);
        return home;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
