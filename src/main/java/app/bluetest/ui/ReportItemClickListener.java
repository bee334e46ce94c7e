/*
 * Handles a click on a report row for one of two actions chosen by the action code: 0 opens the
 * row's PDF in the viewer screen with a slide transition, and any other code deletes the row's
 * file and removes the row. Both paths find the row from the holder's current adapter position.
 * Both reach the list activity by casting the listener to ReportListActivity.ItemHandler, so a
 * listener of another type ends in a ClassCastException. When the listener is null, nothing
 * happens.
 */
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
                if (reportListener != null) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // NO_POSITION is ignored, so pdfItems is never indexed with -1.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        // The handler's activity field supplies both the pdfItems list and the
                        // context for the new intent.
                        ReportListActivity reportListActivity = ((ReportListActivity.ItemHandler) reportListener).activity;
                        Intent intent = new Intent(reportListActivity, ViewPdfActivity.class);
                        // Only the item's file name goes into the PATH extra; the directory is not
                        // added.
                        intent.putExtra("com.landero.testybat.PATH", reportListActivity.pdfItems.get(adapterPosition).name);
                        reportListActivity.startActivity(intent);
                        // This call comes right after startActivity, which is when the platform
                        // applies the slide-in and slide-out animations.
                        reportListActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
                return;
            }
            default:
                if (reportListener != null) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        ReportListActivity.ItemHandler handler = (ReportListActivity.ItemHandler) reportListener;
                        ReportListActivity reportListActivity = handler.activity;
                        // The file is resolved as the item's name inside the handler's directory.
                        File file = new File(handler.directory, reportListActivity.pdfItems.get(adapterPosition).name);
                        // A missing file or a failed delete only shows a toast.
                        if (file.exists()) {
                            if (!file.delete()) {
                                Toast.makeText(reportListActivity, "File delete unsuccessful", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(reportListActivity, "File not found", Toast.LENGTH_SHORT).show();
                        }
                        // The row is removed whether the delete worked, failed or found no file.
                        reportListActivity.pdfItems.remove(adapterPosition);
                        // pdfItems shrinks before the adapter is told, so both agree on the
                        // removed position; for example, removing position 2 of 5 leaves 4 items
                        // with the old 3 and 4 now at 2 and 3.
                        reportListActivity.pdfAdapter.notifyItemRemoved(adapterPosition);
                    }
                }
        }
    }
}
