/*
 * Shows a saved battery test report and prints it to a Bluetooth printer. onCreate turns the PDF
 * name from the intent into a TXT record path and reads that record into reportText. It then
 * parses the record's comma-separated fields by position, plots up to 32 voltage samples against
 * test time, and loads the PDF into the viewer. Printing starts in PrintReport, which opens a
 * device list; the picked device reaches connectToDevice and PrinterConnection, whose messages
 * arrive at ReportHandler. When the handler learns the printer is connected, it parses reportText
 * again and writes the formatted report, so it relies on reportText, txtPath, testType and
 * lastVoltage having been set in onCreate.
 */
package com.landero.testybat;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.UUID;

import app.bluetest.ui.ConnectCallback;
import app.bluetest.ui.DeviceListMenuListener;
import app.bluetest.ui.PrinterConnection;

public class ViewPdfActivity extends AppCompatActivity {

    public PDFView pdfView;

    public GraphView graphView;

    /**
     * Test type code parsed from the record in onCreate. Both onCreate and the handler use it to
     * pick the interval formula. The handler also uses it for the load label and the Ah column,
     * treating types 2 and 5 as watt tests.
     */
    public int testType;

    /**
     * Holds the whole record file, with each line followed by "\n". It is split on commas only, so
     * a newline stays inside whichever token it falls in.
     */
    public StringBuilder reportText = new StringBuilder();
    /**
     * Record file name relative to the app's external Documents directory. The handler later
     * strips its "TXT_" prefix and reads the printed date and time from its underscore-separated
     * parts.
     */
    public String txtPath;
    /**
     * Raw samples filled by the handler, each holding volts times 100 as an integer, so 1265
     * stands for 12.65 V.
     */
    public int[] voltages = new int[32];
    /**
     * End voltage in volts as text, taken from the eighth field. It replaces sample 31 both on the
     * graph and in the printout.
     */
    public String lastVoltage;

    /**
     * Set in onCreate and used by connectToDevice to turn the picked address into a
     * BluetoothDevice.
     */
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Created in onCreate with reportHandler. It is stopped before a new device is chosen and when
     * the activity is destroyed.
     */
    public PrinterConnection printer;
    /**
     * UUID handed to printer.connect together with the chosen device.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Registered in onCreate, as AndroidX requires before the activity starts. Its result goes to
     * a ConnectCallback built with this activity.
     */
    public ActivityResultLauncher<Intent> connectLauncher;

    /**
     * Stops any open printer connection before a new device is picked, then opens
     * DeviceListActivity through connectLauncher with a slide animation. The view argument is not
     * read.
     */
    public void PrintReport(View view) {
        if (printer != null) {
            printer.stop();
        }
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        connectLauncher.launch(serverIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Setup order matters here. The printer is built with reportHandler, which already exists
     * because field initializers run at construction, and connectLauncher must be registered
     * during onCreate. The record is read before it is parsed, and the PDF is loaded last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        setTitle("Battery Test Report");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        printer = new PrinterConnection(this, reportHandler);

        connectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConnectCallback(this));

        // The intent must carry this extra, since the string calls below throw on a missing value.
        // Only the first "PDF" becomes "TXT" and every ".pdf" is dropped, so a name such as
        // PDF_a_1230.pdf maps to TXT_a_1230.
        String filename = getIntent().getStringExtra("com.landero.testybat.PATH");
        txtPath = filename.replaceFirst("PDF", "TXT");
        txtPath = txtPath.replace(".pdf", "");
        // PDF file in the app's external Documents directory, loaded into pdfView at the end of
        // onCreate.
        File filePath = new File(
                this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                              filename);

        pdfView = findViewById(R.id.pdfView);

        //Reading Test TXT file
        FileInputStream fis = null;
        File txtFile = new File(
                this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                txtPath);
        // If the record cannot be opened or read, the stack trace is printed and reportText keeps
        // only what was read so far. The parsing below needs every field to be present, because
        // nextToken throws NoSuchElementException once the tokens run out.
        try
        {
            fis = new FileInputStream(txtFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null)
            {
                reportText.append(line).append("\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        //Reading Test Report
        graphView = findViewById(R.id.graphView);

        // Fields are read by position: 0 to 2 skipped, 3 test time, 4 to 6 skipped, 7 end voltage,
        // 8 skipped, 9 test type, 10 load, 11 and 12 skipped, 13 capacity in Ah, 14 to 23 skipped,
        // 24 interval code, then 32 voltage samples. The handler walks the same layout.
        String reportString = reportText.toString();
        StringTokenizer tokens = new StringTokenizer(reportString, ",");

        tokens.nextToken();
        tokens.nextToken();
        tokens.nextToken();
        String testTime = tokens.nextToken();

        // Test time is hh:mm:ss. For example, 01:30:15 gives 3600 + 1800 + 15 = 5415 seconds.
        StringTokenizer t = new StringTokenizer(testTime, ":");

        int hh,mm,ss,maxTimeSec;
        hh = Integer.parseInt(t.nextToken());
        mm = Integer.parseInt(t.nextToken());
        ss = Integer.parseInt(t.nextToken());

        maxTimeSec = hh*3600 + mm*60 + ss;

        tokens.nextToken();
        tokens.nextToken();
        tokens.nextToken();
        lastVoltage = tokens.nextToken();

        tokens.nextToken();
        testType = Integer.parseInt(tokens.nextToken());

        float testLoad = Float.parseFloat(tokens.nextToken());
        tokens.nextToken();
        tokens.nextToken();
        float batteryAh = Float.parseFloat(tokens.nextToken());

        // Skips ten fields, which the handler reads as age, brand and model, serial, user and six
        // gravity readings.
        for (int i = 0; i < 10; i ++)
        {
            tokens.nextToken();
        }

        int timeInterval;
        int tInterval = Integer.parseInt(tokens.nextToken());

        // Samples are stored as volts times 100, so dividing by 100 turns 1265 into 12.65 V. Slot
        // 31 is then replaced by the end voltage, which is already in volts.
        float[] voltagePoints = new float[32];
        for (int i = 0; i < 32; i++) {
            voltagePoints[i] = Float.parseFloat(tokens.nextToken()) / 100;
        }
        voltagePoints[31] = Float.parseFloat(lastVoltage); //Setting last read voltage;

        // Maps the interval code to seconds between samples. Codes 2 to 7 run from 2 minutes up to
        // an hour, code 8 derives the interval from capacity and load, and any other code, 1
        // included, gives 1 second.
        switch (tInterval)
        {
            case 2: timeInterval = 2*60;
                break;
            case 3: timeInterval = 5*60;
                break;
            case 4: timeInterval = 10*60;
                break;
            case 5: timeInterval = 15*60;
                break;
            case 6: timeInterval = 30*60;
                break;
            case 7: timeInterval = 60*60;
                break;
            // Watt tests (2 and 5) use Ah × 100 / (whole watts × 0.8) × 12, because the cast drops
            // the fraction of the load first. Other tests use Ah × 1000 / (amps × 100) × 12, so
            // 100 Ah at 10 A gives 100000 / 1000 × 12 = 1200 s, already a whole minute.
            case 8: if (testType == 2 || testType == 5) {
                          timeInterval = (int) (batteryAh * 100.0F / ((int) testLoad * 0.8) * 12.0);
                    }
                    else {
                          timeInterval = (int) (batteryAh * 1000.0F / (testLoad * 100.0F) * 12.0F);
                    }
                // Rounds up to a whole minute. For example, 310 s becomes 360 s, and 0 s 60 s.
                if (timeInterval % 60 != 0 || timeInterval == 0)
                    timeInterval = ((timeInterval/60)+1)*60;
                break;
            default: timeInterval = 1;
                break;
        }

        // There is one point per whole interval, plus two for the start and the clipped end. For
        // example, 5415 s at 300 s gives 18 + 2 = 20 points. The count is capped at 32 because
        // only 32 samples exist.
        int dataPoints = (maxTimeSec/timeInterval)+2;
        if (maxTimeSec < timeInterval) {
            dataPoints = 2;
        }
        if (dataPoints > 32)
            dataPoints = 32;

        DataPoint[] graphDataPoints = new DataPoint[dataPoints];
        int graphTimePoint;
        // Point i sits at interval × i, clipped to the test time. With 300 s and 5415 s, point 18
        // is at 5400 s and point 19 at 5415 s. Point 31 is placed at the end time to match the end
        // voltage stored in that slot.
        for (int i = 0; i < graphDataPoints.length; i++) {
            if (i == 31) {
                graphTimePoint = maxTimeSec;
            }
            else {
                graphTimePoint = Math.min(maxTimeSec, timeInterval * i);
            }
            graphDataPoints[i] = new DataPoint(graphTimePoint, voltagePoints[i]);
        }

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(graphDataPoints);

        graphView.setTitle("X-TestTime(seconds)  V/S  Y-Battery Voltage(V)");
        graphView.setTitleColor(getColor(R.color.darkGreen1));

        // The X axis spans the whole test and the Y axis is fixed from 8 to 14 V. These bounds set
        // the first view, and scaling and scrolling let the user zoom and pan from there.
        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0.0);
        graphView.getViewport().setMaxX(maxTimeSec);

        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(8.0);
        graphView.getViewport().setMaxY(14.0);

        graphView.getViewport().setScalable(true);
        graphView.getViewport().setScrollable(true);
        graphView.getViewport().setXAxisBoundsManual(true);

        graphView.getViewport().setBackgroundColor(getColor(R.color.darkGray5));

        graphView.getGridLabelRenderer().setGridColor(getColor(R.color.darkGreen1));
        graphView.getGridLabelRenderer().reloadStyles();
        graphView.getGridLabelRenderer().setHighlightZeroLines(false);
        graphView.getGridLabelRenderer().setTextSize(28f);
        graphView.getGridLabelRenderer().reloadStyles();

        series.setDrawDataPoints(true);
        series.setDataPointsRadius(8f);
        series.setColor(getColor(R.color.rgbRed));
        series.setThickness(3);
        graphView.addSeries(series);

        // Loaded after the graph is set up, from the file name the intent gave.
        pdfView.fromFile(filePath).load();
    }

    /**
     * Expects the intent to carry "device_address". It connects through PrinterConnection with
     * SPP_UUID only after the permission check below passes.
     */
    public final void connectToDevice(Intent data) {
        // Get the device MAC address
        String address = data.getExtras().getString("device_address");
        // Get the BLuetoothDevice object
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        // From Android 12, BLUETOOTH_CONNECT must be granted. Without it the permission is
        // requested and no connection is tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(ViewPdfActivity.this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 31);
                return;
            }
        }
        device.getName();

        // Attempt to connect to the device
        printer.connect(device, SPP_UUID);
    }

    /**
     * Handles the messages posted to the handler given to PrinterConnection. The no-argument
     * Handler constructor runs when the activity is constructed, so it binds to that thread's
     * Looper and handles messages there.
     */
    public final class ReportHandler extends Handler {

        @SuppressLint("SetTextI18n")
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 101: // connection state changed
                    if (msg.arg1 == 3) { // connected: print the report
                        // PrintHeader is written first. PrintFS2 is sent before each heading and
                        // PrintFS1 before the text under it.
                        byte[] PrintHeader = {(byte) 0x1B, 0x40, (byte) 0x1B, 0x32};
                        byte[] PrintFS1 = new byte[]{0x1B, 0x21, 0x01};
                        byte[] PrintFS2 = new byte[]{0x1B, 0x21, 0x21};
                        // Holds the printed time as four characters with a colon inserted after
                        // the second.
                        byte[] SysTime = new byte[5];

                        // Stripping the prefix leaves the date part as the first underscore token,
                        // so for TXT_a_1230 the date is "a" and the time 1230 prints as 12:30. The
                        // time part needs at least four bytes, or the getBytes indexing below
                        // throws.
                        txtPath = txtPath.replaceFirst("TXT_", "");

                        StringTokenizer tDate = new StringTokenizer(txtPath, "_");
                        String date = "Date    : "
                                + tDate.nextToken() + "\n";

                        String time1;
                        time1 = tDate.nextToken();
                        SysTime[0] = time1.getBytes()[0];
                        SysTime[1] = time1.getBytes()[1];
                        SysTime[2] = ':';
                        SysTime[3] = time1.getBytes()[2];
                        SysTime[4] = time1.getBytes()[3];
                        String time = "Time    : " + new String(SysTime) + "\n";

                        String reportString = reportText.toString();
                        StringTokenizer tokens = new StringTokenizer(reportString, ",");
                        // Counted before any token is consumed. A count of 76 means the record
                        // carries the extra gravity, remark and status fields read near the end.
                        int readCount = tokens.countTokens();
                        String testTypeDetail;
                        String testResult;
                        String cutoffVoltage;
                        String testLoad;
                        String testTime;
                        String testVoltages;
                        String batteryType;
                        String batteryCapacity;
                        String batteryAge;
                        String batteryBrand;
                        String batteryModel;
                        String batterySerial;
                        String batteryUser;
                        String batteryGravityAc;
                        String batteryGravityAr;

                        String batteryRemark, physicalStatus;

                        // Uses the same positions as onCreate. Here, fields 4 to 7 are the start,
                        // two stage and end voltages.
                        tokens.nextToken();
                        tokens.nextToken();
                        tokens.nextToken();
                        String testTimeValue = tokens.nextToken();
                        testTime ="Test Time     : " + testTimeValue + " (hh:mm:ss)\n";

                        testVoltages = "Start Voltage : " + tokens.nextToken() +" V\n"
                                +"Stage1 Voltage: " + tokens.nextToken() +" V\n"
                                +"Stage2 Voltage: " + tokens.nextToken() +" V\n"
                                +"End Voltage   : " + tokens.nextToken() +" V\n";

                        // Field 8 is the result code, and any value outside 1 to 7 prints dashes.
                        switch (Integer.parseInt(tokens.nextToken())) {
                            case 1: testResult =  "Result        : Battery is GOOD\n";
                                    break;
                            case 2: testResult =  "Result        : Battery is AVERAGE\n";
                                break;
                            case 3: testResult =  "Result        : Battery is BAD\n";
                                break;
                            case 4: testResult =  "Result        : Recharge and Test\n";
                                break;
                            case 5: testResult =  "Result        : Check Test Time\n";
                                break;
                            case 6: testResult =  "Result        : Test Stopped by user\n";
                                break;
                            case 7: testResult =  "Result        : Bad Cell or Loose contact\n";
                                break;
                            default: testResult =  "Result        : ----\n";
                                break;
                        }

                        // Field 9 holds the test type, already parsed into testType by onCreate,
                        // so it is skipped here.
                        tokens.nextToken();
                        testLoad = tokens.nextToken();

                        // Type 6 prints a fixed 32 Amps and ignores the parsed load. Types 2 and 5
                        // print the load in watts, and the other listed types print it in amps.
                        switch (testType) {
                            case 1: testTypeDetail = "Test Type     : Instant HRD Test\nTest Load     : " + testLoad + " Amps\n";
                                break;
                            case 2: testTypeDetail = "Test Type     : Backup Test (CW)\nTest Load     : " + testLoad + " Watt\n";
                                break;
                            case 3: testTypeDetail = "Test Type     : Custom VI Test\nTest Load     : " + testLoad + " Amps\n";
                                break;
                            case 4: testTypeDetail = "Test Type     : Capacity Test (CC)\nTest Load     : " + testLoad + " Amps\n";
                                break;
                            case 5: testTypeDetail = "Test Type     : E-Rikshaw 45Min\nTest Load     : " + testLoad + " Watt\n";
                                break;
                            case 6: testTypeDetail = "Test Type     : Tata E-Vehicle\nTest Load     : 32 Amps\n";
                                break;
                            case 0: testTypeDetail = "Test Type     : ---- \nTest Load     : ----\n";
                                break;
                            default: testTypeDetail = "Test Type     : ----\nTest Load     : ----\n";
                                break;
                        }

                        cutoffVoltage = "Test Cutoff   : " + tokens.nextToken() + " V\n";

                        // A type code of 1 prints FLOODED, and every other value prints DRY.
                        batteryType = Integer.parseInt(tokens.nextToken()) == 1?
                                "Type       : FLOODED Battery\n":
                                "Type       : DRY Battery\n";

                        // Parsed as a float, so a stored 100 prints as 100.0. The same value feeds
                        // the interval formula below.
                        float capacity = Float.parseFloat(tokens.nextToken());
                        batteryCapacity = "Capacity   : " + capacity + " Ah\n";

                        batteryAge = "Used for   : " + tokens.nextToken() + " Months\n";

                        // Brand and model share one field: the first ten characters are the brand
                        // and the next ten the model. The field must hold at least 20 characters,
                        // or substring throws.
                        String tempBatteryBrandModel = tokens.nextToken();
                        batteryBrand = tempBatteryBrandModel.substring(0, 10);
                        batteryModel = tempBatteryBrandModel.substring(10, 20);
                        batteryBrand = "Brand      : " + batteryBrand + "\n";
                        batteryModel = "Model      : " + batteryModel + "\n";

                        batterySerial = "Sr.No.     : " + tokens.nextToken() + "\n";

                        batteryUser = "User       : " + tokens.nextToken() + "\n";

                        // Java evaluates the operands left to right, so the six readings are
                        // consumed and printed in record order, separated by spaces.
                        batteryGravityAc = "Gravity AC : "
                                + tokens.nextToken() +" " + tokens.nextToken() +" " + tokens.nextToken() +" "
                                + tokens.nextToken() +" " + tokens.nextToken() +" " + tokens.nextToken() + "\n";

                        int timeInterval;
                        // Field 24 is the interval code, and the mapping below follows the one in
                        // onCreate.
                        int tInterval = Integer.parseInt(tokens.nextToken());
                        switch (tInterval)
                        {
                            case 2: timeInterval = 2*60;
                                break;
                            case 3: timeInterval = 5*60;
                                break;
                            case 4: timeInterval = 10*60;
                                break;
                            case 5: timeInterval = 15*60;
                                break;
                            case 6: timeInterval = 30*60;
                                break;
                            case 7: timeInterval = 60*60;
                                break;
                            case 8: if (testType == 2 || testType == 5) {
                                        // This matches onCreate, so the printed rows fall on the
                                        // plotted times. For example, 100 Ah at 500 W gives
                                        // 10000/400*12 = 300 s.
                                        timeInterval = (int) (capacity * 100.0F / ((int) Float.parseFloat(testLoad) * 0.8) * 12.0F);
                                    }
                                    else {
                                        timeInterval = (int) (capacity * 1000.0F / (Float.parseFloat(testLoad) * 100.0F) * 12.0F);
                                    }
                                    if (timeInterval % 60 != 0 || timeInterval == 0)
                                        timeInterval = ((timeInterval/60)+1)*60;
                                break;
                            default: timeInterval = 1;
                                break;
                        }

                        // Reads the 32 raw samples. Slot 31 is then overwritten by the end voltage
                        // times 100, truncated to an int, so "12.5" becomes 1250.
                        int i = 0;
                        for (i = 0; i < 32; i++) {
                            voltages[i] = Integer.parseInt(tokens.nextToken());
                        }

                        voltages[31] = (int) (Float.parseFloat(lastVoltage) * 100);
                        // Field 57 is skipped, and field 58 is the machine name.
                        tokens.nextToken();

                        String machineName = tokens.nextToken();

                        // Fields 59 to 64 are the six AR gravity readings, 65 is the remark and 66
                        // to 74 are nine status flags, each adding its label when it equals 1.
                        // With any other token count, these lines print empty.
                        if (readCount == 76) {
                            batteryGravityAr = "Gravity AR : "
                                    + tokens.nextToken() +" " + tokens.nextToken() +" " + tokens.nextToken() +" "
                                    + tokens.nextToken() +" " + tokens.nextToken() +" " + tokens.nextToken() + "\n";

                            batteryRemark = "Remark        : " + tokens.nextToken() + "\n"
                                    + "------------------------------------------\n";

                            physicalStatus = "";
                            boolean barred = false;
                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                // Each label ends with a newline and 13 spaces, the width of
                                // "Phy.Status : ", so later labels line up under the first.
                                physicalStatus += "Ok\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Deep discharge\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Battery dry\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Top cover damage\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Terminal damage\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Container damage\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Heatseal leakage\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Burnt\n             ";
                                barred = true;
                            }

                            if (Integer.parseInt(tokens.nextToken()) == 1) {
                                physicalStatus += "Buldge\n             ";
                                barred = true;
                            }
                            // With no flag set, the status line is left empty.
                            if (!barred) {
                                    physicalStatus = "\n";
                                }
                            physicalStatus = "Phy.Status : " + physicalStatus + "------------------------------------------\n";
                        } else {
                            batteryGravityAr = "Gravity AR : \n";
                            batteryRemark = "Remark        : \n" + "------------------------------------------\n";
                            physicalStatus = "Phy.Status : \n" + "------------------------------------------\n";
                        }

                        // Person details come from the "prefs" preferences, and a missing key
                        // prints an empty value.
                        SharedPreferences sharedPref = getSharedPreferences("prefs", MODE_PRIVATE);

                        String personName = "Person  : " + sharedPref.getString("name", "") + "\n";
                        String company = "Company : " + sharedPref.getString("company", "") + "\n";
                        String location = "City    : " + sharedPref.getString("city", "") + "\n";
                        String mobileNum = "Mobile  : " + sharedPref.getString("mobile", "") + "\n"
                                + "------------------------------------------\n";

                        String batteryDetail = batteryType + batteryCapacity +
                                batteryAge + batteryBrand +
                                batteryModel + batterySerial +
                                batteryUser + batteryGravityAc +
                                batteryGravityAr + physicalStatus;

                        String testDetail = testTypeDetail + testTime +
                                cutoffVoltage + testVoltages +
                                testResult + batteryRemark;

                        machineName = "Machine : " + machineName + "\n";

                        // Gives the same point count as the graph, so 5415 s at 300 s prints 20
                        // rows.
                        StringTokenizer st = new StringTokenizer(testTimeValue, ":");
                        int hh,mm,ss,maxTimeSec;
                        hh = Integer.parseInt(st.nextToken());
                        mm = Integer.parseInt(st.nextToken());
                        ss = Integer.parseInt(st.nextToken());

                        maxTimeSec = hh*3600 + mm*60 + ss;

                        int dataPoints = (maxTimeSec/timeInterval)+2;
                        if (maxTimeSec < timeInterval)
                            dataPoints = 2;
                        if (dataPoints > 32)
                            dataPoints = 32;
                        int[] timePoints = new int[dataPoints];
                        int[] voltagePoints = new int[dataPoints];

                        float loadPoints[] = new float[dataPoints];

                        // Sized for the largest row count; only the first dataPoints entries are
                        // filled and written.
                        String timeString[] = new String[32];

                        for (int i2 = 0; i2 < dataPoints; i2++) {
                            // Splits each sample into whole volts and hundredths, padding volts to
                            // two characters and hundredths to two digits. For example, 1265 gives
                            // "12.65" and 905 gives " 9.05".
                            voltagePoints[i2] = voltages[i2] / 100;
                            timePoints[i2] = voltages[i2] % 100;

                            String vp = String.valueOf(voltagePoints[i2]);
                            StringBuilder vpString = new StringBuilder();
                            if (vp.length() < 2) {
                                vpString.append(' ');
                            }
                            vpString.append(vp);
                            vp = vpString.toString();
                            vp = vp + ".";
                            String tp = String.valueOf(timePoints[i2]);
                            StringBuilder tpString = new StringBuilder();
                            if (tp.length() < 2) {
                                tpString.append('0');
                            }
                            tpString.append(tp);
                            tp = tpString.toString();
                            vp = vp + tp;


                            // Row 0 is the start at 00:00:00 with nothing discharged yet. Watt
                            // tests show dashes in its Ah column.
                            if (i2 == 0) {
                                if (testType == 2 || testType == 5) {
                                    timeString[0] = "  00:00:00  |     " + vp + "     |    -----    \n";
                                } else {
                                    timeString[0] = "  00:00:00  |     " + vp + "     |    000.0    \n";
                                }
                            } else {
                                // Watt tests convert to amps by dividing by the whole volts of
                                // that sample, so 500 W at 1265 gives 500 / 12, about 41.7 A. Type
                                // 6 uses a fixed 32 A, and the others use the constant test load.
                                if (testType == 2 || testType == 5) {
                                    loadPoints[i2] = (Float.parseFloat(testLoad) / (voltages[i2]/100));
                                } else if (testType == 6) {
                                    loadPoints[i2] = 32;
                                } else {
                                    loadPoints[i2] = Float.parseFloat(testLoad);
                                }

                                int graphTimePoint;
                                // Row times follow the graph: interval × i2 clipped to the test
                                // time, with row 31 at the end time.
                                if (i2 == 31) {
                                    graphTimePoint = maxTimeSec;
                                }
                                else {
                                    graphTimePoint = Math.min(maxTimeSec, timeInterval * i2);
                                }

                                // Ah is amps × seconds / 3600, kept in thousandths and printed
                                // with one decimal. For 10 A over 5400 s, 10 × 5400 × 1000 / 3600
                                // = 15000, which prints as 15.0 and is padded with leading zeros
                                // to 015.0. Watt tests replace the value with dashes.
                                long temp = (int) (loadPoints[i2] * graphTimePoint * 1000.0F / 3600.0F);
                                String ah = String.valueOf((temp / 1000) + "." + (temp % 1000) / 100);
                                StringBuilder ahString = new StringBuilder();
                                if (ah.length() < 5) {
                                    int ahChars = 5 - ah.length();
                                    for (int k = 0; k < ahChars; k++) {
                                        ahString.append('0');
                                    }
                                }
                                ahString.append(ah);
                                ah = ahString.toString();
                                if (testType == 2 || testType == 5) {
                                    ah = "-----";
                                }

                                // Splits the row time into two-digit hours, minutes and seconds.
                                // For 5415 s, the hours are 01, the 1815 s left give 30 minutes,
                                // and 15 s remain, printed as 01:30:15. Hours above 99 take more
                                // digits.
                                String tsh = String.valueOf(graphTimePoint / 3600);
                                StringBuilder tSHString = new StringBuilder();
                                if (tsh.length() < 2) {
                                    tSHString.append('0');
                                }
                                tSHString.append(tsh);
                                tsh = tSHString.toString();

                                graphTimePoint -= ((graphTimePoint/3600) * 3600);
                                String tsm = String.valueOf(graphTimePoint / 60);
                                StringBuilder tSMString = new StringBuilder();
                                if (tsm.length() < 2) {
                                    tSMString.append('0');
                                }
                                tSMString.append(tsm);
                                tsm = tSMString.toString();

                                graphTimePoint -= ((graphTimePoint/60) * 60);
                                String tss = String.valueOf(graphTimePoint);
                                StringBuilder tSSString = new StringBuilder();
                                if (tss.length() < 2) {
                                    tSSString.append('0');
                                }
                                tSSString.append(tss);
                                tss = tSSString.toString();
                                tss = (tsh + ":" + tsm + ":" + tss);
                                // Each row holds time, voltage and Ah, separated by bars to fit
                                // the table header written below.
                                timeString[i2] = "  " + tss + "  |     " + vp + "     |    " + ah + "\n";
                            }
                        }

                        // Output is written in reading order: header bytes, the title in the
                        // heading font, then the date, time, machine and person lines. Each
                        // section follows with its heading and body, then the table header, one
                        // line per row, and a closing rule with blank lines.
                        printer.write(PrintHeader);
                        printer.write(PrintFS2);
                        printer.write("---------------------\n BATTERY TEST REPORT \n---------------------\n".getBytes());
                        printer.write(PrintFS1);
                        printer.write((date + time).getBytes());
                        printer.write(machineName.getBytes());
                        printer.write(personName.getBytes());
                        printer.write(company.getBytes());
                        printer.write(location.getBytes());
                        printer.write(mobileNum.getBytes());
                        printer.write(PrintFS2);
                        printer.write("   BATTERY DETAILS   \n".getBytes());
                        printer.write(PrintFS1);
                        printer.write(batteryDetail.getBytes());
                        printer.write(PrintFS2);
                        printer.write("     TEST DETAILS    \n".getBytes());
                        printer.write(PrintFS1);
                        printer.write(testDetail.getBytes());
                        printer.write(" Test Time  |Battery Voltage|Ah Discharged\n (hh:mm:ss) |      (V)      |     (Ah)    \n------------------------------------------\n".getBytes());

                        for (int i3 = 0; i3 < dataPoints; i3++) {
                            printer.write(timeString[i3].getBytes());
                        }

                        printer.write("------------------------------------------\n\n\n\n".getBytes());
                    }
                    break;
                case 104: // connected device name
                    // Shows the connected device's name, taken from the "device_name" entry in the
                    // message data.
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(ViewPdfActivity.this, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case 105: // toast message
                    // Shows the text stored under "toast" in the message data.
                    Toast.makeText(ViewPdfActivity.this, msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Created when the activity object is constructed, before onCreate hands it to
     * PrinterConnection.
     */
    @SuppressLint("HandlerLeak")
    public final ReportHandler reportHandler = new ReportHandler();
    /**
     * Plays the mirror of the slide used when the device list opens, as this activity closes.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Connects only for request code 201 with RESULT_OK, passing the returned intent on to
     * connectToDevice.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                connectToDevice(data);
            }
        }
    }

    /**
     * Inflates the print menu and hands clicks on its Bluetooth print item to a
     * DeviceListMenuListener. Returning true makes the menu show.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.bluetooth_print, menu);

        MenuItem deviceListMenuItem = menu.findItem(R.id.action_print_bluetooth);
        deviceListMenuItem.setOnMenuItemClickListener(new DeviceListMenuListener(this));

        return true;
    }
    /**
     * Stops the printer connection so it does not outlive the activity.
     */
    @Override
    public final void onDestroy() {
        Log.d("TestActivity", "onDestroy: called.");
        super.onDestroy();
        if (printer != null) {
            printer.stop();
        }
    }
}
