package app.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public final class HideAnimationListener extends AnimatorListenerAdapter {

    public final HideBottomViewOnScrollBehavior behavior;

    public HideAnimationListener(HideBottomViewOnScrollBehavior behavior) {
        super();
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Clears currentAnimator when the animation finishes. AnimatorListenerAdapter's
        // onAnimationEnd also runs after a cancel. The field is private, so it is reached by name.
        try {
            java.lang.reflect.Field currentAnimator = HideBottomViewOnScrollBehavior.class.getDeclaredField("currentAnimator");
            currentAnimator.setAccessible(true);
            currentAnimator.set(this.behavior, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
