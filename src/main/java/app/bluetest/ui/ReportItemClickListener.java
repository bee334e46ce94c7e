package app.bluetest.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.landero.testybat.PdfFileAdapter;
import com.landero.testybat.R;
import com.landero.testybat.ReportListActivity;
import com.landero.testybat.ViewPdfActivity;

import java.io.File;

/**
 * Row click handler. Action 0 opens the report's PDF, and any other value deletes the file and its
 * list entry.
 */
public final class ReportItemClickListener implements View.OnClickListener {

    public final int action;
    public final PdfFileAdapter.ReportViewHolder viewHolder;
    public final PdfFileAdapter.PdfFileClickListener reportListener;

    public ReportItemClickListener(PdfFileAdapter.ReportViewHolder viewHolder, PdfFileAdapter.PdfFileClickListener reportListener, int action) {
        this.action = action;
        this.viewHolder = viewHolder;
        this.reportListener = reportListener;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                RecyclerView.ViewHolder holder = this.viewHolder;
                PdfFileAdapter.PdfFileClickListener listener = this.reportListener;
                // With a null listener, the click does nothing.
                if (listener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    // A position of -1 is ignored, so pdfItems is never indexed with -1.
                    if (adapterPosition != -1) {
                        // The listener must be an ItemHandler, or this cast throws
                        // ClassCastException.
                        ReportListActivity reportListActivity = ((ReportListActivity.ItemHandler) listener).activity;
                        int flag = ReportListActivity.DEFAULT_FLAG;
                        reportListActivity.getClass();
                        Intent intent = new Intent(reportListActivity, ViewPdfActivity.class);
                        // The viewer must read the file name from this same extra key.
                        intent.putExtra("com.landero.testybat.PATH", reportListActivity.pdfItems.get(adapterPosition).name);
                        reportListActivity.startActivity(intent);
                        // The slide transition must follow startActivity to apply to this launch.
                        reportListActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    holder.getClass();
                }
                return;
            }
            default:
                RecyclerView.ViewHolder holder = this.viewHolder;
                PdfFileAdapter.PdfFileClickListener listener = reportListener;
                if (listener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != -1) {
                        ReportListActivity.ItemHandler handler = (ReportListActivity.ItemHandler) listener;
                        ReportListActivity reportListActivity = handler.activity;
                        File dir = handler.directory;
                        String str = reportListActivity.pdfItems.get(adapterPosition).name;
                        File file = new File(dir, str);
                        String absolutePath = file.getAbsolutePath();
                        File file1 = new File(absolutePath);
                        // A missing file or a failed delete only shows a toast. 0 is
                        // Toast.LENGTH_SHORT.
                        if (file1.exists()) {
                            if (!file1.delete()) {
                                Toast.makeText(reportListActivity, "File delete unsuccessful", 0).show();
                            }
                        } else {
                            Toast.makeText(reportListActivity, "File not found", 0).show();
                        }
                        // The entry leaves pdfItems even when the file is still on disk.
                        reportListActivity.pdfItems.remove(adapterPosition);
                        reportListActivity.pdfAdapter.notifyItemRemoved(adapterPosition);
                    }
                } else {
                    holder.getClass();
                }
        }
    }
}
