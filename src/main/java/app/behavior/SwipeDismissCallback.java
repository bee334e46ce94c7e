package app.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.command.DismissCallback;
import app.view.ViewAnimation;
import app.view.ViewSupport;

import java.util.WeakHashMap;

public final class SwipeDismissCallback implements DismissCallback {

    public final SwipeDismissBehavior swipeDismissBehavior;

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.swipeDismissBehavior = swipeDismissBehavior;
    }

    @Override
    public final boolean dismiss(View v) {
        // If canSwipeDismissView(v) returns false, the view is left untouched and the callback
        // returns false.
        if (this.swipeDismissBehavior.canSwipeDismissView(v)) {
            WeakHashMap<View, ViewAnimation> animations = ViewSupport.animations;
            boolean isRtl = ViewCompat.getLayoutDirection(v) == View.LAYOUT_DIRECTION_RTL;

            boolean dismissToLeft = false;

            // swipeDirection is package-private with no getter, so it is read by name.
            int direction = swipeDirection();
            // Start to end under RTL, or end to start under LTR, moves the view left by its
            // width. Every other combination moves it right.
            if ((direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) || (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl)) {
                dismissToLeft = true;
            }
            int width = v.getWidth();
            v.offsetLeftAndRight(dismissToLeft ? -width : width);
            // The view is made fully transparent after being shifted off its position.
            v.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    private int swipeDirection() {
        try {
            java.lang.reflect.Field swipeDirection = SwipeDismissBehavior.class.getDeclaredField("swipeDirection");
            swipeDirection.setAccessible(true);
            return swipeDirection.getInt(this.swipeDismissBehavior);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
