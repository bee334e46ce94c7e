package app.bluetest.ui;

/**
 * Model class representing each combo-box item with image(drawable) and text fields.
 */
public final class SpinnerItem {
    public final String name;
    public final int imageRes;

    /**
     * The drawable resource comes first and the display name second.
     */
    public SpinnerItem(int resourceId, String name) {
        this.name = name;
        this.imageRes = resourceId;
    }
}
