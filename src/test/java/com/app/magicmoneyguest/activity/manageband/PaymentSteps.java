package com.app.magicmoneyguest.activity.manageband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the payment jobs share: the home screen of a logged-in user, the screens it opens, a list row. */
final class PaymentSteps {

    private PaymentSteps() {
    }

    /** Jamie's home screen at the County Summer Fair, once the bands have loaded. */
    static ActivityController<MainFragmentActivity> home() throws InterruptedException {
        JobTest.startStubs();
        JobTest.loggedIn("jamie@example.com", 2);
        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, 1);
        ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        RecyclerView bands = home.get().findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> row(bands, 0) != null);
        return home;
    }

    /** The screen the given one started last, opened as Android would open it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the screen that started another the result the other finished with. */
    static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The list's row at a position, laid out; null while the list has none. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
