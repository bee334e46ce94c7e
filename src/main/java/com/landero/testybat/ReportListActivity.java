/*
 * Lists the PDF reports in the app's external Documents directory and filters them as the user
 * types a search query. onCreate wraps each matching file name in a PdfItem and shows the list
 * through a PdfFileAdapter in a RecyclerView. It also gives the adapter an ItemHandler that holds
 * this activity and the directory. Each change to the search text is passed to the adapter's
 * filter.
 */
package com.landero.testybat;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import app.bluetest.ui.PdfItem;

public class ReportListActivity extends androidx.appcompat.app.AppCompatActivity {

    public final ArrayList<PdfItem> pdfItems = new ArrayList<PdfItem>();
    public PdfFileAdapter pdfAdapter;
    public ArrayList cachedFiles = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);

        setTitle("RECORDS");

        File path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        File[] files = path.listFiles();

        cachedFiles.clear();

        // An empty directory sets the title to "No records found". A directory that holds only
        // non-PDF files keeps the title RECORDS and shows an empty list.
        if (Objects.requireNonNull(path.listFiles()).length != 0) {

            for (File file : files) {
                // The test matches ".pdf" anywhere in the name, so both report.pdf and
                // report.pdf.bak are listed.
                if (file.getName().contains(".pdf")) {
                    pdfItems.add(new PdfItem(file.getName()));
                }
            }
        } else {
            setTitle("No records found");
        }

        RecyclerView pdfRecyclerView = findViewById(R.id.PdfFiles_RecyclerView);
        // This tells the RecyclerView that its own size does not depend on the adapter's contents.
        pdfRecyclerView.setHasFixedSize(true);

        // A LinearLayoutManager built from a context lays the rows out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        pdfAdapter = new PdfFileAdapter(pdfItems);
        pdfRecyclerView.setLayoutManager(layoutManager);
        pdfRecyclerView.setAdapter(pdfAdapter);

        // The row listeners reach this activity and the Documents directory through the handler.
        pdfAdapter.clickListener = new ItemHandler(this, path);
    }

    /**
     * The click listener handed to the adapter: the activity whose pdfItems the rows index, and
     * the directory that holds the reports.
     */
    public static final class ItemHandler implements PdfFileAdapter.PdfFileClickListener {
        public final ReportListActivity activity;
        public final File directory;

        public ItemHandler(ReportListActivity activity, File directory) {
            this.activity = activity;
            this.directory = directory;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater searchInflater = getMenuInflater();

        searchInflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // The keyboard shows a Done action for the query field.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

            public boolean onQueryTextSubmit(String text) {

                // Returning false leaves the submit to the SearchView's default handling, since
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // The filter runs on every keystroke, including with an empty string when the
                // query is cleared.
                pdfAdapter.filter(s);

                return false;
            }
        });
        return true;
    }

    @Override
    public final void finish() {
        super.finish();
        // This runs after super.finish so that the slide animation covers leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
