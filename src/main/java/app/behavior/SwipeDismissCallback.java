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
            // Layout direction 1 is right-to-left.
            boolean isRtl = ViewCompat.getLayoutDirection(v) == 1;

            boolean startAlphaSwipeDistance = false;

            // swipeDirection is package-private with no getter, so it is read by name.
            int i2 = swipeDirection();
            // swipeDirection equal to 0 under RTL, or 1 under LTR, moves the view left by its
            // width. Every other combination moves it right.
            if ((i2 == 0 && isRtl) || (i2 == 1 && !isRtl)) {
                startAlphaSwipeDistance = true;
            }
            int width = v.getWidth();
            v.offsetLeftAndRight(startAlphaSwipeDistance ? -width : width);
            // The view is made fully transparent after being shifted off its position.
            v.setAlpha(0.0f);
            this.swipeDismissBehavior.getClass();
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
