/*
 * A long press on a report row flips the holder's expanded flag and shows or hides the icon and
 * details views to match.
 */
package app.bluetest.ui;

import android.view.View;

import com.landero.testybat.PdfFileAdapter;

public final class ToggleVisibilityLongClickListener implements View.OnLongClickListener {

    public final PdfFileAdapter.ReportViewHolder holder;

    public ToggleVisibilityLongClickListener(PdfFileAdapter.ReportViewHolder reportViewHolder) {
        this.holder = reportViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The flag lives on the holder, so a holder reused for another row keeps the state it last
        // had.
        holder.expanded = !holder.expanded;
        // Hidden views keep their space, so the row height does not change.
        int visibility = holder.expanded ? View.VISIBLE : View.INVISIBLE;
        holder.icon.setVisibility(visibility);
        holder.details.setVisibility(visibility);
        // Returning true consumes the long press, so the view does not also report a click.
        return true;
    }
}
