/*
 * One entry in the report list: a file name that can change, and an icon that is always the PDF
 * drawable.
 */
package app.bluetest.ui;

import com.landero.testybat.R;

public final class PdfItem {
    public String name;
    public final int iconRes;

    public PdfItem(String name) {
        this.iconRes = R.drawable.ic_pdf;
        this.name = name;
    }
}
