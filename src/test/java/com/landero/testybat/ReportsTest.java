/*
 * Robolectric tests of saving, listing, viewing and printing battery test reports, run in native
 * graphics mode. Each test drives TestActivity through Link against a TesterStandIn and saves
 * reports into the app's external Documents folder. It then opens ReportListActivity, or opens
 * ViewPdfActivity on a saved file name passed in the PATH extra. PdfDocumentStandIn shadows the
 * PDF document class and keeps the texts drawn into it. CameraAppStandIn answers the photo
 * capture, and PrinterStandIn collects what ViewPdfActivity sends when printing.
 */
package com.landero.testybat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

import host.CameraAppStandIn;
import host.PdfDocumentStandIn;
import host.PrinterStandIn;
import host.TesterStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PdfDocumentStandIn.class)
public class ReportsTest {

    @Before
    public void mountStorage() {
        // External storage must read as mounted, because the reports live under
        // getExternalFilesDir, which documents() also uses.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots statically; each test has its own files directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * The folder where the tests expect saved reports: the app's external Documents directory.
     */
    private static File documents(Activity activity) {
        return activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * Runs a capacity test against the tester and saves it without a photo; returns the PDF name.
     */
    private static String saveReport(TestActivity activity) throws Exception {
        // Uses runTest's defaults: a type 4 test at 10 A on 100 Ah with serial SN1. Save then
        // writes both files at once, and pdfFileName holds the name used.
        Link.runTest(activity);
        activity.saveButton.performClick();
        return activity.pdfFileName;
    }

    @Test
    public void saveWritesTheRecordAndThePdfWithThePhoto() throws Exception {
        TestActivity activity = Link.openTest();
        Link.connect(activity);
        Link.runTest(activity);
        // With takephoto on, Save first starts a camera capture for a result instead of finishing
        // at once.
        activity.getSharedPreferences("prefs", 0).edit().putBoolean("takephoto", true).commit();
        CameraAppStandIn.register(activity);

        activity.saveButton.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo target is a FileProvider content URI under the app's own authority, not a raw
        // file path.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.landero.testybat.fileprovider", output.getAuthority());
        // The list is cleared just before the camera result, so it holds only the texts of the PDF
        // written after the photo.
        PdfDocumentStandIn.texts.clear();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, CameraAppStandIn.capture(activity, camera.intent));
        // Idling lets the save work posted after the camera result finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Report saved", ShadowToast.getTextOfLatestToast());
        // The temporary photo file is deleted once the report is saved.
        assertFalse(new File(activity.photoPath).exists());
        String record = new String(Files.readAllBytes(new File(activity.reportPath).toPath()));
        // After the values that come from the tester, the record holds the inputs set by
        // Link.runTest: type 4, load 10.0, cut-off 10.5, capacity 100, age 06, brand ABC padded,
        // and serial SN1.
        assertTrue(record.startsWith("*,5,12.20,00:45:00,12.80,12.10,11.40,10.50,1,4,10.0,10.5,1,100,06,ABC       ----------,SN1 "));
        // The PDF and the text record share one base name.
        assertEquals(activity.textFileName + ".pdf", activity.pdfFileName);
        byte[] pdf = Files.readAllBytes(new File(activity.pdfPath).toPath());
        assertEquals("%PDF", new String(pdf, 0, 4));
        // 10 A in the current column, in hundredths
        assertTrue(PdfDocumentStandIn.texts.contains("010.00"));
    }

    @Test
    public void listOpensSharesTogglesAndDeletesReports() throws Exception {
        TestActivity test = Link.openTest();
        Link.connect(test);
        String pdfName = saveReport(test);

        // The list reads the folder when it is built, so it has to be created after the save.
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        // The title reads "RECORDS" when reports exist; anEmptyFolderSaysNoRecordsFound checks the
        // other title.
        assertEquals("RECORDS", list.getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.PdfFiles_RecyclerView);
        PdfFileAdapter.ReportViewHolder row = (PdfFileAdapter.ReportViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals(pdfName, row.name.getText().toString());

        // A tap opens ViewPdfActivity with the bare file name, not a path, in the PATH extra.
        row.itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewPdfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pdfName, open.getStringExtra("com.landero.testybat.PATH"));

        // A long press shows the share icon and the delete control, and a second long press hides
        // the icon again.
        row.itemView.performLongClick();
        assertEquals(View.VISIBLE, row.icon.getVisibility());
        assertEquals(View.VISIBLE, row.details.getVisibility());
        // Sharing wraps an ACTION_SEND of application/pdf in a chooser, and the file goes out as a
        // FileProvider content URI.
        row.icon.performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.landero.testybat.fileprovider", stream.getAuthority());
        row.itemView.performLongClick();
        assertEquals(View.INVISIBLE, row.icon.getVisibility());

        // Deleting removes the file from disk and the row from both pdfItems and the adapter.
        row.details.performClick();
        assertFalse(new File(documents(list), pdfName).exists());
        assertEquals(0, list.pdfItems.size());
        assertEquals(0, list.pdfAdapter.getItemCount());
    }

    @Test
    public void searchNarrowsTheListTheRowsIndex() throws Exception {
        TestActivity test = Link.openTest();
        Link.connect(test);
        Link.runTest(test);
        // The three saves share one test run and differ only in serial. The names in the list
        // carry the serial, and the filter below matches it without regard to case, so "bbb" finds
        // BBB2 and BBB3.
        for (String serial : new String[]{"AAA1", "BBB2", "BBB3"}) {
            test.serialInput.setText(serial);
            test.SaveReport(test.saveButton);
        }
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        assertEquals(3, list.pdfItems.size());

        // The filter replaces the contents of pdfItems itself, which is why its size drops to 2.
        list.pdfAdapter.filter("bbb");
        assertEquals(2, list.pdfItems.size());
        assertTrue(list.pdfItems.get(0).name.contains("BBB"));
        RecyclerView rows = list.findViewById(R.id.PdfFiles_RecyclerView);
        // Measuring and laying out the list makes it bind row 1, so
        // findViewHolderForAdapterPosition(1) can return a holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        PdfFileAdapter.ReportViewHolder row = (PdfFileAdapter.ReportViewHolder) rows.findViewHolderForAdapterPosition(1);
        String deleted = list.pdfItems.get(1).name;
        row.details.performClick();
        assertFalse(new File(documents(list), deleted).exists());

        // Clearing the filter shows every report that remains: 3 saved minus the 1 deleted while
        // the filter was on.
        list.pdfAdapter.filter("");
        assertEquals(2, list.pdfItems.size());
        assertFalse(list.pdfItems.get(0).name.equals(deleted) || list.pdfItems.get(1).name.equals(deleted));
    }

    @Test
    public void anEmptyFolderSaysNoRecordsFound() {
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        assertEquals("No records found", list.getTitle().toString());
    }

    /**
     * Opens a saved report in ViewPdfActivity and returns the first series on its graph, the
     * plotted voltage record.
     */
    private static LineGraphSeries<?> open(String pdfName) {
        Intent intent = new Intent().putExtra("com.landero.testybat.PATH", pdfName);
        ViewPdfActivity view = Robolectric.buildActivity(ViewPdfActivity.class, intent).setup().get();
        return (LineGraphSeries<?>) view.graphView.getSeries().get(0);
    }

    /**
     * Counts the points with x from -1 to 1e9, a range wide enough to take in every point of these
     * runs.
     */
    private static int count(LineGraphSeries<?> series) {
        int n = 0;
        for (Iterator<?> points = series.getValues(-1, 1e9); points.hasNext(); points.next()) n++;
        return n;
    }

    @Test
    public void viewPlotsTheRecordOverTheIntervalItsCodeGives() throws Exception {
        TestActivity test = Link.openTest();
        TesterStandIn tester = Link.connect(test);
        String twoMinutes = saveReport(test);
        tester.interval = 8;
        Link.runTest(test, 4, "10", "AMP8");
        test.SaveReport(test.saveButton);
        String ampDynamic = test.pdfFileName;
        Link.runTest(test, 2, "200", "WATT8");
        test.SaveReport(test.saveButton);
        String wattDynamic = test.pdfFileName;
        tester.interval = 0;
        Link.runTest(test, 4, "10", "ONESEC");
        test.SaveReport(test.saveButton);
        String oneSecond = test.pdfFileName;

        LineGraphSeries<?> series = open(twoMinutes);
        // A 2700 s test at 120 s steps gives 2700/120 = 22 by integer division, plus 2 points, so
        // 24 in all. The last point is at x = 2700 and the first is at 12.80 V.
        assertEquals(2700 / 120 + 2, count(series));
        assertEquals(2700.0, series.getHighestValueX(), 0);
        Iterator<? extends DataPointInterface> points = (Iterator<? extends DataPointInterface>) series.getValues(0, 0);
        assertEquals(12.80, points.next().getY(), 1e-6);
        // 100 Ah at 10 A: 1200 s; 100 Ah at 200 W: 750 s, rounded up to 780 s; any other code: 1 s.
        assertEquals(2700 / 1200 + 2, count(open(ampDynamic)));
        // Integer division gives 2700/1200 = 2 and 2700/780 = 3, so the two records plot 4 and 5
        // points.
        assertEquals(2700 / 780 + 2, count(open(wattDynamic)));
        assertEquals(32, count(open(oneSecond)));
    }

    @Test
    public void aSmallBatteryAtAHighLoadSavesPlotsAndPrintsInOneMinuteSteps() throws Exception {
        TestActivity test = Link.openTest();
        TesterStandIn tester = Link.connect(test);
        tester.interval = 8;
        // 2.5 Ah at 450 A: under a second, rounded up to 60 s
        Link.runTest(test, 3, "450", "SMALL", "2");
        // The save still succeeds with a step this short; the tester is closed before the report
        // is viewed and printed.
        test.SaveReport(test.saveButton);
        tester.close();
        assertEquals("Report saved", ShadowToast.getTextOfLatestToast());
        assertEquals(32, count(open(test.pdfFileName)));
        // The printed table's first step after the start is 00:01:00, matching the one-minute
        // interval.
        assertTrue(print(test.pdfFileName).contains("  00:01:00  |     12.73     |    007.5\n"));
    }

    @Test
    public void printWritesTheReportToThePickedPrinter() throws Exception {
        TestActivity test = Link.openTest();
        TesterStandIn tester = Link.connect(test);
        // The saved name prints on the Person line, the checked okCheck prints "Phy.Status : Ok",
        // and the remark is padded to a fixed width.
        test.getSharedPreferences("prefs", 0).edit().putString("name", "Asha").commit();
        test.okCheck.setChecked(true);
        test.remarksInput.setText("fine");
        String ampReport = saveReport(test);
        Link.runTest(test, 2, "200", "WATT");
        test.SaveReport(test.saveButton);
        String wattReport = test.pdfFileName;
        // The tester is closed before print() creates a PrinterStandIn at the same ADDRESS.
        tester.close();

        String amp = print(ampReport);
        assertTrue(amp.contains(" BATTERY TEST REPORT "));
        assertTrue(amp.contains("Person  : Asha\n"));
        assertTrue(amp.contains("Test Type     : Capacity Test (CC)\nTest Load     : 10.0 Amps\n"));
        assertTrue(amp.contains("Gravity AR : ---- ---- ---- ---- ---- ----\n"));
        assertTrue(amp.contains("Remark        : fine                     \n"));
        assertTrue(amp.contains("Phy.Status : Ok\n"));
        // In the third column the amp report reads 000.0 at the start and 000.3 after 2 minutes,
        // while the watt report prints ----- in its place.
        assertTrue(amp.contains("  00:00:00  |     12.80     |    000.0    \n"));
        assertTrue(amp.contains("  00:02:00  |     12.73     |    000.3\n"));

        String watt = print(wattReport);
        assertTrue(watt.contains("Test Type     : Backup Test (CW)\nTest Load     : 200.0 Watt\n"));
        assertTrue(watt.contains("  00:02:00  |     12.73     |    -----\n"));

        // Without the connect permission, picking the printer asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = new Intent().putExtra("com.landero.testybat.PATH", ampReport);
        ViewPdfActivity view = Robolectric.buildActivity(ViewPdfActivity.class, intent).setup().get();
        view.findViewById(R.id.print_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(view).getNextStartedActivityForResult();
        // The picked address is returned directly instead of through the device list. With connect
        // denied, the view requests BLUETOOTH_CONNECT rather than printing.
        shadowOf(view).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("device_address", Link.ADDRESS));
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(view).getLastRequestedPermission().requestedPermissions[0]);
    }

    private static String print(String pdfName) throws Exception {
        Intent intent = new Intent().putExtra("com.landero.testybat.PATH", pdfName);
        ViewPdfActivity view = Robolectric.buildActivity(ViewPdfActivity.class, intent).setup().get();
        PrinterStandIn printer = new PrinterStandIn(Link.ADDRESS);
        view.findViewById(R.id.print_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(view).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        shadowOf(view).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Link.await(() -> printer.printed().endsWith("------------------------------------------\n\n\n\n"));
        view.finish();
        return printer.printed();
    }
}
