/*
 * Stand-in for the one support-v4 (com.android.support, not served) ViewCompat call that
 * GraphView 4.2.2 makes.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
