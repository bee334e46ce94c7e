package app.view;

/**
 * An animation running on one view.
 */
public final class ViewAnimation {
}
