package app.view;

import android.view.View;

import java.util.WeakHashMap;

/**
 * The animations running on views, by view.
 */
public final class ViewSupport {
    public static final WeakHashMap<View, ViewAnimation> animations = new WeakHashMap<>();
}
