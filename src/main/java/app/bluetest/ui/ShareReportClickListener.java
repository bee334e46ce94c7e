package app.bluetest.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.landero.testybat.PdfFileAdapter;
import com.landero.testybat.ReportListActivity;

import java.io.File;

/**
 * Shares the row's PDF through a system chooser.
 */
public final class ShareReportClickListener implements View.OnClickListener {

    public final PdfFileAdapter.ReportViewHolder viewHolder;
    public final PdfFileAdapter.PdfFileClickListener reportListener;

    public ShareReportClickListener(PdfFileAdapter.ReportViewHolder viewHolder, PdfFileAdapter.PdfFileClickListener reportListener) {
        this.viewHolder = viewHolder;
        this.reportListener = reportListener;
    }

    @Override
    public final void onClick(View v) {
        RecyclerView.ViewHolder viewHolder = this.viewHolder;
        PdfFileAdapter.PdfFileClickListener listener = reportListener;
        if (listener != null) {
            int adapterPosition = viewHolder.getAdapterPosition();
            // A position of -1 is ignored, so pdfItems is never indexed with -1.
            if (adapterPosition != -1) {
                ReportListActivity.ItemHandler handler = (ReportListActivity.ItemHandler) listener;
                ReportListActivity reportListActivity = handler.activity;
                File dir = handler.directory;
                String str = reportListActivity.pdfItems.get(adapterPosition).name;
                File file = new File(dir, str);
                String absolutePath = file.getAbsolutePath();
                File file1 = new File(absolutePath);
                // The file must lie under a path exposed by the provider registered for this
                // authority; otherwise FileProvider throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(reportListActivity, "com.landero.testybat.fileprovider", file1);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", "This is Battery test report I am sharing.");
                // The PDF MIME type limits the targets to apps that accept PDFs.
                intent.setType("application/pdf");
                intent.putExtra("android.intent.extra.STREAM", uri);
                // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
                // content URI.
                intent.addFlags(1);
                reportListActivity.startActivity(Intent.createChooser(intent, "ShareVia"));
            }
        } else {
            viewHolder.getClass();
        }
    }
}
