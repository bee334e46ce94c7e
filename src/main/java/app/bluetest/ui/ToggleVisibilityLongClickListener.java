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
        PdfFileAdapter.ReportViewHolder holder = this.holder;
        holder.expanded = !holder.expanded;
        // 0 is VISIBLE and 4 is INVISIBLE. Hidden views keep their space, so the row height does
        // not change.
        int i = holder.expanded ? 0 : 4;
        holder.icon.setVisibility(i);
        holder.details.setVisibility(i);
        // Returning true consumes the long press, so no regular click follows.
        return true;
    }
}
