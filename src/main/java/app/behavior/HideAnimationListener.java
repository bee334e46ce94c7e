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
        // Clears e when the animation finishes. AnimatorListenerAdapter's onAnimationEnd also runs
        // after a cancel.
        this.behavior.e = null;
    }
}
