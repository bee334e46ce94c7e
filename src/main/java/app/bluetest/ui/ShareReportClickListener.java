/*
 * Shares the PDF of a clicked report row through the system chooser. The file in the handler's
 * directory becomes a content URI through the app's FileProvider authority. That URI is sent in a
 * SEND intent with the PDF type, a fixed text line and read permission for the receiver. As with
 * the row click listener, a null listener or NO_POSITION does nothing, and the listener must be a
 * ReportListActivity.ItemHandler.
 */
package app.bluetest.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.landero.testybat.PdfFileAdapter;
import com.landero.testybat.ReportListActivity;

import java.io.File;

public final class ShareReportClickListener implements View.OnClickListener {

    public final PdfFileAdapter.ReportViewHolder viewHolder;
    public final PdfFileAdapter.PdfFileClickListener reportListener;

    public ShareReportClickListener(PdfFileAdapter.ReportViewHolder viewHolder, PdfFileAdapter.PdfFileClickListener reportListener) {
        this.viewHolder = viewHolder;
        this.reportListener = reportListener;
    }

    @Override
    public final void onClick(View v) {
        if (reportListener != null) {
            int adapterPosition = viewHolder.getAdapterPosition();
            // NO_POSITION is ignored, so pdfItems is never indexed with -1.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                ReportListActivity.ItemHandler handler = (ReportListActivity.ItemHandler) reportListener;
                ReportListActivity reportListActivity = handler.activity;
                File file = new File(handler.directory, reportListActivity.pdfItems.get(adapterPosition).name);
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths set up for this authority.
                Uri uri = FileProvider.getUriForFile(reportListActivity, "com.landero.testybat.fileprovider", file);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", "This is Battery test report I am sharing.");
                intent.setType("application/pdf");
                intent.putExtra("android.intent.extra.STREAM", uri);
                // The receiving app may read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // createChooser shows the app picker on every share instead of opening a
                // remembered default app.
                reportListActivity.startActivity(Intent.createChooser(intent, "ShareVia"));
            }
        }
    }
}
