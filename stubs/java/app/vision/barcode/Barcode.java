/*
 * Stand-in for Google Mobile Vision's Barcode (not served): the text a barcode holds.
 */
package app.vision.barcode;

public final class Barcode {
    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
