/*
 * Lays out the MP204 limit slider at 1000 px wide, with only the first and last of its four limits
 * visible, then drives a drag through the view's own onTouchEvent. Handle positions are computed
 * from the view's private layout fields, read by reflection once it has been measured, laid out
 * and drawn. The check is that the dragged handle skips a hidden limit and stops at the next
 * visible one.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The limit slider of the MP204's value indicator: a dragged handle stops at the nearest visible limit of the other
 * side.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueIndicatorMP204ViewTest {

    @Test
    public void redLowStopsAtRedHighWhenYellowHighIsHidden() throws Exception {
        ValueIndicatorMP204View view = new ValueIndicatorMP204View(RuntimeEnvironment.getApplication(), null);
        // Flags by index: 0 and 3 are shown, 1 and 2 are hidden.
        view.setVisibility(new boolean[] {true, false, false, true});
        view.setLimits(0.2f, 0);
        // At 0.1, the hidden index 2 lies between red low's 0.2 and red high's 0.5 once dragged
        // past, so a stop there would show hidden limits being counted.
        view.setLimits(0.1f, 2); // the hidden yellow high keeps a limit below the red high
        view.setLimits(0.5f, 3);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 1000, view.getMeasuredHeight());
        // Drawing comes before the reflective reads so that every size the view sets while
        // rendering at this width is in place.
        view.draw(new Canvas(Bitmap.createBitmap(1000, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        // the red low handle's centre, in the lower row of handles
        int x = (int) (0.2f * field(view, "colored_width")) + field(view, "red_end_left");
        // Stacks the top offset, a handle row, the coloured bar, half a handle, the red bar and
        // the spacing to reach the lower handle row's centre.
        int y = field(view, "top_off") + field(view, "handle_height") + field(view, "colored_height")
                + field(view, "handle_height") / 2 + field(view, "colored_height_red") + field(view, "color_handle_spacing");
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // x 990 is near the right edge, far past 0.5, so only a stop rule can hold the handle at
        // red high.
        touch(view, MotionEvent.ACTION_MOVE, 990, y);
        touch(view, MotionEvent.ACTION_UP, 990, y);

        assertEquals(0.5f, view.getLimit(0), 0.0001f);
    }

    /**
     * Down time and event time are the same, with metaState 0, and the event goes straight to
     * onTouchEvent without parent dispatch. recycle returns it to the pool.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Throws if the field is absent or is not an int, failing the test instead of giving a wrong
     * position.
     */
    private static int field(ValueIndicatorMP204View view, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = ValueIndicatorMP204View.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(view);
    }
}
