package com.melridex.mbsmap;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An animation listener which clears the animation from the view once the
 * animation is finished.
 */
final class ClearAnimationListener implements Animation.AnimationListener {
    /**
     * The target view for the animation.
     */
    private final ImageView target;

    /**
     * Creates a new animation listener for the given view.
     *
     * @param container The container holding the view
     * @param view      The view on which the animation is being added
     */
    ClearAnimationListener(TileContainer container, final ImageView view) {
        super();

        target = view;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Clearing the animation when it ends detaches the finished fade from the view, so its
        // fill-after no longer applies.
        target.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
        // Not implemented
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // Not implemented
    }
}
