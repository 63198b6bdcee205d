package com.app.magicmoneyguest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the gift card and e-ticket tests share: the screen a tap opened, and a row of a list. */
public final class Issue12Steps {

    private Issue12Steps() {
    }

    /** Opens the screen that the activity started last, as the system would; it must be of the given class. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The home screen's list of bands after the refresh icon loads it, once it holds the given number. */
    public static RecyclerView homeBands(Activity home, int count) throws InterruptedException {
        RecyclerView bands = home.findViewById(R.id.recyclerViewBands);
        home.findViewById(R.id.imgActionRight).performClick();
        JobTest.waitFor(() -> bands.getAdapter() != null && bands.getAdapter().getItemCount() == count);
        return bands;
    }

    /** The list laid out on a phone's screen, and its row at the given position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
