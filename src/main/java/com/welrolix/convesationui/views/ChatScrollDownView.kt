/*
 * Shows a scroll-down button over a list and fades it in or out according to how close the last
 * visible row is to the end. onScrolled reads the last visible position from the
 * LinearLayoutManager and checks it against the range from itemCount minus delta up to itemCount.
 * The view's isEnabled flag serves as the shown-or-hidden state, so show and hide only act on a
 * change. Each animation's end action calls setVisibility to settle alpha, enabled and clickable.
 * A click calls onButtonClicked and then hides the button.
 */
package com.welrolix.convesationui.views

import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.abstractViewsAndListeners.AutoScrollAdapter
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollableView

/**
 * This class hold a scroll down button and presents it when is outside the bottom area
 */
internal class ChatScrollDownView(val view: View, private val linearLayoutManager: LinearLayoutManager, scrollable: ScrollableView) : AutoScrollAdapter(scrollable) {

    private var previousFirstItem = 0

    init{

        // After onButtonClicked runs, the button fades out at once rather than waiting for a
        // scroll event to reach the end range.
        view.setOnClickListener {
            onButtonClicked()
            hideScrollDownButton()
        }

        view.setBackgroundResource(R.drawable.scrolldown_icon)
        // Starts hidden: alpha 0, disabled and not clickable, so the first onScrolled can only
        // show it.
        setVisibility(View.INVISIBLE)
    }

    override fun onScrolled(scrollableView: View, x: Int, y: Int) {

        val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
        if (lastVisibleItem == RecyclerView.NO_POSITION) {
            // No visible item, nothing to update
            return
        }

        val lastItem = linearLayoutManager.getItemCount()

        // For example, with 50 items and a delta of 3 the range is 47..50, so a last visible
        // position of 48 counts as near the end.
        val beforeLastRangeItems = IntRange((lastItem - delta), lastItem)

        // With the 50-item example, a shown button hides at position 48, and a hidden button shows
        // at position 40 because 40 is below 47.
        if (view.isEnabled && beforeLastRangeItems.contains(lastVisibleItem)) {
            hideScrollDownButton()
        } else if (!view.isEnabled && lastVisibleItem < beforeLastRangeItems.first) {
            showScrollDownButton()
        } else {
            // No change of state is needed, so the stored position stays as it is.
            return
        }

        previousFirstItem = lastVisibleItem
    }

    private fun hideScrollDownButton() {
        Log.v("scroller", "hideScroll")
        (if (view.isEnabled) view else null)?.let {
            Log.d("scroller", "hideScroll animate, starting alpha: ${it.alpha}")

            // Disabling before the fade starts makes later scroll events see the button as hidden,
            // so the animation is not restarted.
            it.isEnabled = false
            it.animate()
                    .setInterpolator(AccelerateInterpolator())
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction {
                        setVisibility(View.INVISIBLE)
                    }
        }
    }

    private fun showScrollDownButton() {
        Log.v("scroller", "showScroll")
        (if (!view.isEnabled) view else null)?.let {
            Log.d("scroller", "showScroll animate, starting alpha: ${it.alpha}")

            // Enabling happens before the 60 ms delay, so scroll events during the fade-in cannot
            // start a second show.
            it.isEnabled = true
            it.animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .alpha(1f)
                    .setStartDelay(60)
                    .setDuration(250)
                    .withEndAction {
                        setVisibility(View.VISIBLE)
                    }
        }
    }

    /**
     * Only alpha, enabled and clickable change here; the View's own visibility is never touched,
     * so a hidden button stays in the layout.
     */
    override fun setVisibility(state: Int) {
        if (state != View.VISIBLE) {
            with(view) {
                alpha = 0f
                isEnabled = false
                isClickable = false
            }
        } else {
            with(view) {
                alpha = 1f
                isEnabled = true
                isClickable = true
            }
        }
    }
}
