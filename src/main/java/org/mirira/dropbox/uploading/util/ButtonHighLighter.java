/*
 * Touch listener that tints one target view while it is pressed. Each constructor sets exactly one
 * target (button, view group, image view or text view) and the filter color, and onTouch tests the
 * targets in that order, treating the text view as the fallback. Pressing applies filterColor and
 * releasing swaps in a transparent filter. onTouch always returns false, so the touch is not
 * consumed and the view's own click handling still runs.
 */
package org.mirira.dropbox.uploading.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class that helps create a referenced highlight effect as touch happens change the backcolor
 */
public class ButtonHighLighter implements View.OnTouchListener {

    /**
     * Alpha 0 makes this fully transparent, so under SRC_ATOP it leaves the drawable unchanged;
     * this is how the release state removes the tint.
     */
    private static final int TRANSPARENT_GREY = Color.argb(0, 185, 185, 185);
    /**
     * Default pressed color, semi-opaque grey; every constructor assigns filterColor again.
     */
    private int filterColor = Color.argb(155, 185, 185, 185);
    ImageView imageView = null;
    Button button = null;
    TextView textView = null;
    ViewGroup viewGroup = null;

    public ButtonHighLighter(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        // A near-white tint under MULTIPLY scales each background channel to about 96% (245/255),
        // so a view group darkens only slightly when pressed.
        this.filterColor = Color.argb(245, 245, 245, 245);
    }

    public ButtonHighLighter(ViewGroup viewGroup, int forColor) {
        this.viewGroup = viewGroup;
        this.filterColor = forColor;
    }

    public ButtonHighLighter(Button button_) {
        this.button = button_;
        this.filterColor = Color.argb(155, 185, 185, 185);
    }

    public ButtonHighLighter(Button button_, int forColor) {
        this.button = button_;
        this.filterColor = forColor;
    }

    public ButtonHighLighter(ImageView imageView_) {
        this.imageView = imageView_;
        this.filterColor = Color.argb(155, 185, 185, 185);
    }

    public ButtonHighLighter(ImageView imageView_, int forColor) {
        this.imageView = imageView_;
        this.filterColor = forColor;
    }

    public ButtonHighLighter(TextView textView_) {
        this.textView = textView_;
        this.filterColor = Color.argb(155, 185, 185, 185);
    }

    /**
     * Pressed look is applied on DOWN and MOVE. For button and viewGroup any other action clears
     * it; for imageView and text drawables only UP and CANCEL do.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (button != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                // MULTIPLY scales each background channel by the filter's; with the default color
                // a white pixel's RGB becomes 185,185,185.
                button.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

            } else {
                // Replaces the filter with the transparent one instead of removing it, which
                // restores the original look.
                button.getBackground().setColorFilter(TRANSPARENT_GREY, PorterDuff.Mode.SRC_ATOP);
            }
        } else if (viewGroup != null)

        {
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                viewGroup.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

            } else {
                viewGroup.getBackground().setColorFilter(TRANSPARENT_GREY, PorterDuff.Mode.SRC_ATOP);
            }

        } else if (imageView != null)

        {
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                // The int overload of ImageView.setColorFilter uses SRC_ATOP, so the color covers
                // the opaque pixels of the image rather than multiplying them.
                imageView.setColorFilter(filterColor);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageView.setColorFilter(TRANSPARENT_GREY);
            }

        }
        else

        {
            // Compound drawables come back as left, top, right and bottom, with null where none is
            // set, which is why each is checked.
            Drawable[] drawables = textView.getCompoundDrawables();

            for (Drawable d : drawables) {
                if (d != null) {
                    // Only DOWN tints here and MOVE leaves the current tint; the text itself never
                    // changes, only its drawables do.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        d.setColorFilter(filterColor,
                                PorterDuff.Mode.SRC_ATOP);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        d.setColorFilter(TRANSPARENT_GREY,
                                PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
        return false;
    }
}
