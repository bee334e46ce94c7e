package com.landero.testybat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.bluetest.ui.PdfItem;
import app.bluetest.ui.ReportItemClickListener;
import app.bluetest.ui.ShareReportClickListener;
import app.bluetest.ui.ToggleVisibilityLongClickListener;

/**
 * Shows the report list. It works on the very list the activity holds, so the positions the row
 * listeners index into pdfItems stay right after a filter.
 */
public class PdfFileAdapter extends RecyclerView.Adapter<PdfFileAdapter.ReportViewHolder> {

    public final ArrayList<PdfItem> pdfItems;
    private final ArrayList<PdfItem> allItems;
    private final ArrayList<PdfItem> shownItems;
    public PdfFileClickListener clickListener;

    public PdfFileAdapter(ArrayList<PdfItem> pdfItems) {
        this.pdfItems = pdfItems;
        this.allItems = new ArrayList<>(pdfItems);
        this.shownItems = new ArrayList<>(pdfItems);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_file_row, parent, false);
        return new ReportViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        PdfItem item = pdfItems.get(position);
        holder.pdfIcon.setImageResource(item.iconRes);
        holder.name.setText(item.name);
        holder.itemView.setOnClickListener(new ReportItemClickListener(holder, clickListener, 0));
        holder.details.setOnClickListener(new ReportItemClickListener(holder, clickListener, 1));
        holder.icon.setOnClickListener(new ShareReportClickListener(holder, clickListener));
        holder.itemView.setOnLongClickListener(new ToggleVisibilityLongClickListener(holder));
    }

    @Override
    public int getItemCount() {
        return pdfItems.size();
    }

    /**
     * Keeps the reports whose name contains the query, ignoring case; an empty query keeps all.
     */
    public void filter(String query) {
        // Rows deleted since the last filter have left pdfItems: they stay out of every later one.
        for (PdfItem item : shownItems) {
            if (!pdfItems.contains(item)) allItems.remove(item);
        }
        pdfItems.clear();
        for (PdfItem item : allItems) {
            if (item.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) pdfItems.add(item);
        }
        shownItems.clear();
        shownItems.addAll(pdfItems);
        notifyDataSetChanged();
    }

    /**
     * The row listeners hand clicks to this; ReportListActivity gives an ItemHandler.
     */
    public interface PdfFileClickListener {
    }

    public static final class ReportViewHolder extends RecyclerView.ViewHolder {
        public boolean expanded;
        public final ImageView pdfIcon;
        public final TextView name;
        // The share and delete controls, shown and hidden by a long press.
        public final View icon;
        public final View details;

        public ReportViewHolder(View row) {
            super(row);
            pdfIcon = row.findViewById(R.id.pdf_icon);
            name = row.findViewById(R.id.pdf_name);
            icon = row.findViewById(R.id.share_button);
            details = row.findViewById(R.id.delete_button);
        }
    }
}
