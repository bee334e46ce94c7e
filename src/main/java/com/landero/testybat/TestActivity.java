/*
 * Runs a battery test device from one screen over a Bluetooth link: it checks the test parameters
 * the user types, sends them through bluetoothService as a comma-separated command, and reacts to
 * the status lines that statusHandler receives. A status line whose stage code differs from
 * testStage is kept in savedStatusMessage, and the stage branch calls restoreFromStatus to copy
 * its fields into the form, the readings array and the result fields before it sets which inputs
 * and buttons are live. collectInputs must run before sendCommand or a report is built, because
 * both read the fixed-width strings it leaves in fields. SaveReport either starts the camera, with
 * the target kept in photoPath, or calls writeTextReport directly; that method writes the record
 * as a text file when storage is mounted and calls writePdfReport, which parses the same record
 * again to draw a one-page A4 report with a table of readings, a screenshot of the screen and the
 * optional photo.
 */
package com.landero.testybat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.UUID;

import app.bluetest.ui.ActivityResultHandler;
import app.bluetest.ui.BluetoothSettingsClickListener;
import app.bluetest.ui.DismissClickListener;
import app.bluetest.ui.PrinterConnection;
import app.bluetest.ui.SpinnerItem;
import app.bluetest.ui.TestActivityCallback;
import app.bluetest.ui.TestSpinnerAdapter;
import app.bluetest.ui.UnitSpinnerListener;

/**
 * The form views, the values parsed from the device and the padded strings for the outgoing
 * command are all fields, so the status handler, the disconnect receiver, the button methods and
 * the report writers read and write the same state, all on the main thread.
 */
public class TestActivity extends androidx.appcompat.app.AppCompatActivity {

    // Serial Port Profile UUID
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    // Debugging
    private static final String TAG = "TestActivity";

    // Checks the entered value when the user moves to the next field
    private class RangeValidator implements TextView.OnEditorActionListener {
        /**
         * Acts only on the keyboard's Next action and finds the sending input by comparing view
         * identity with the fields. A value in range sets the matching flag; one out of range
         * clears it and puts the range text on the field as an error. Every path returns false,
         * which tells the framework the action was not consumed, so focus still moves on to the
         * next field.
         */
        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (view == capacityInput) {
                    String capacityString = capacityInput.getText().toString().trim();
                    if (!"".equals(capacityString)) {
                        // The text is parsed as a float and cast to int, so only the whole part is
                        // checked: 1.9 becomes 1 and fails, while 240.7 becomes 240 and passes.
                        int capacityInt = (int) Float.parseFloat(capacityString);
                        if (capacityInt >= 2 && capacityInt <= 240) {
                            capacityValid = true;
                            // Returning here skips the error branch below, so a valid entry sets
                            // the flag and leaves the field's error display alone.
                            return false;
                        }
                    }
                    capacityValid = false;
                    capacityInput.setError("2 to 240 Ah");
                } else if (view == ageInput) {
                    String ageString = ageInput.getText().toString().trim();
                    if (!"".equals(ageString)) {
                        // Age must be a whole number of months from 0 to 84, both ends included.
                        int ageInt = Integer.parseInt(ageString);
                        if (ageInt >= 0 && ageInt <= 84) {
                            ageValid = true;
                            return false;
                        }
                    }
                    ageValid = false;
                    ageInput.setError("0 to 84 Months");
                } else if (view == loadInput) {
                    String loadString = loadInput.getText().toString().trim();
                    // An empty load fails here for every test, while StartTest accepts an empty
                    // load for tests 1 and 5, where collectInputs then sends its default.
                    if ("".equals(loadString)) {
                        loadValid = false;
                        loadInput.setError("Enter value");
                        return false;
                    }
                    float loadTemp = Float.parseFloat(loadString);
                    // Tests 1 and 5 accept any number. The limits for tests 2, 3 and 4 include
                    // both ends, and for any other index none of the branches runs, so loadValid
                    // keeps whatever value it had.
                    if (selectedTestIndex == 1 || selectedTestIndex == 5) {
                        loadValid = true;
                    } else if (selectedTestIndex == 2) {
                        if (loadTemp < 20.0f || loadTemp > 400.0f) {
                            loadValid = false;
                            loadInput.setError("20 to 400 watts");
                        } else loadValid = true;
                    } else if (selectedTestIndex == 3) {
                        if (loadTemp < 3.0f || loadTemp > 450.0f) {
                            loadValid = false;
                            loadInput.setError("3 to 450 Amps");
                        } else loadValid = true;
                    } else if (selectedTestIndex == 4) {
                        // 0.3 is a double literal, so the float is widened before the compare; an
                        // entry of 0.3 becomes 0.30000001192 and passes the lower bound.
                        if (loadTemp < 0.3 || loadTemp > 50.0f) {
                            loadValid = false;
                            loadInput.setError("0.3 to 50 Amps");
                        } else loadValid = true;
                    }
                } else if (view == cutOffInput) {
                    String cutOffString = cutOffInput.getText().toString();
                    if (!"".equals(cutOffString)) {
                        double cutOffReading = Float.parseFloat(cutOffString);
                        // The two negations accept 9.5 and 11.5 themselves as well as every value
                        // between them.
                        if (!(cutOffReading < 9.5) && !(cutOffReading > 11.5)) {
                            cutOffValid = true;
                            return false;
                        }
                    }
                    cutOffValid = false;
                    cutOffInput.setError("9.5 to 11.5V");
                }
            }
            return false;
        }
    }

    // layout views
    public final RangeValidator rangeValidator = new RangeValidator();
    public TextView testTimeView;
    public TextView loadUnitView, batteryVoltageView, startVoltageView, endVoltageView;
    /**
     * Twelve gravity inputs, which the stage branches enable, disable and clear as a group;
     * collectInputs reads all twelve.
     */
    public EditText gravity1Input, gravity2Input, gravity3Input, gravity4Input, gravity5Input, gravity6Input, gravity7Input, gravity8Input ;
    public EditText gravity9Input, gravity10Input, gravity11Input, gravity12Input;
    public EditText loadInput;
    public EditText cutOffInput;
    public EditText modelInput;
    public EditText brandInput;
    public EditText serialInput;
    public EditText userInput;
    public EditText remarksInput;
    public EditText capacityInput;
    public EditText ageInput;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public Button connectButton,startButton,stopButton,saveButton;
    public RadioGroup batteryTypeGroup;
    public CardView statusCard;

    // Spinner
    public ArrayList<SpinnerItem> arrayList_unit_select;
    public Spinner spinnerToUse;

    // IMAGE VIEW OBJECT
    public AnimationDrawable animationDrawable;

    // strings
    public String deviceName;
    /**
     * Gravity readings as collectInputs leaves them: four characters, zero-padded on the left, or
     * four dashes for an empty input. sendCommand sends the first six, and the report record
     * carries all twelve.
     */
    public String gravity1Reading, gravity2Reading,gravity3Reading,gravity4Reading,gravity5Reading,gravity6Reading, gravity7Reading, gravity8Reading ;
    public String gravity9Reading, gravity10Reading, gravity11Reading, gravity12Reading;
    public String remarksText;
    /**
     * Short date in the device's default locale, set once in onCreate and shown both on screen and
     * in the PDF header.
     */
    public String todayDate;
    /**
     * With startVoltageText and endVoltageText these hold fields 5 to 8 of the saved status line
     * as text; restoreFromStatus sets them, the report record copies them unchanged, and the PDF
     * labels them start, stage 1, stage 2 and end voltage.
     */
    public String cycleTime, cycleDetail;
    public String startVoltageText, endVoltageText;
    /**
     * Comma-separated record built by writeTextReport; writePdfReport tokenizes it again by
     * position, so both must agree on the field order.
     */
    public String reportData;
    /**
     * Absolute path the camera is told to write to; writePdfReport decodes the image from it and
     * writeTextReport deletes the file after the PDF is drawn.
     */
    public String photoPath;
    public String reportPath;
    public String pdfPath;
    /**
     * Whole status line from the last stage change. The handler stores it at the moment it sets
     * dataReceived, so it is in place before any stage branch calls restoreFromStatus.
     */
    public String savedStatusMessage ;
    public String imageFileName;
    public String textFileName ;
    public String pdfFileName;
    /**
     * Timestamp made in SaveReport and shared by the photo, text and PDF names of one save, so the
     * three files carry the same prefix.
     */
    public String reportBaseName ;

    /**
     * Fixed-width strings from collectInputs, used by both sendCommand and the report: load 6 and
     * cut-off 4 and capacity 3 and age 2 characters padded with leading zeros, brand and model 10
     * and serial and user 20 padded with trailing spaces. Longer entries are kept as typed.
     */
    public String loadPadded;
    public String voltagePadded;
    public String modelPadded;
    public String brandPadded;
    public String capacityPadded;
    public String agePadded;
    public String serialPadded;
    public String userPadded;

    // flags for validation
    public boolean capacityValid = false;
    public boolean loadValid = false;
    public boolean ageValid = false;
    public boolean cutOffValid = false;

    // Flags for camera
    public boolean takePhoto;


    // Member variables
    public PrinterConnection bluetoothService;    // Member object for the bluetooth services
    public BluetoothAdapter bluetoothAdapter = null; // Local Bluetooth adapter

    // Data arrays and lists
    public ArrayList<String> testNames; //Available test strings
    /**
     * Filled from fields 26 to 57 of the saved status line by restoreFromStatus; writePdfReport
     * divides each by 100 for the volts column, so 1265 prints as 12.65.
     */
    public int[] voltageReadings = new int[32]; //Readings sent by the device

    // status handler constants and variables
    public int testStage;
    public int formTestIndex;
    public boolean formRebuildPending = false;
    /**
     * Set when a new stage is taken and cleared after a known stage has been applied; while it is
     * set, the handler does not take a further stage code.
     */
    public boolean dataReceived=false;

    //test parameter variables
    public int selectedTestIndex;
    /**
     * Field 25 of the status line; writePdfReport turns it into the number of seconds between
     * table rows.
     */
    public int intervalMode;
    /**
     * Load and cut-off parsed from the saved status line; type 6 always gets a load of 32 whatever
     * the line carries.
     */
    public float loadValue;
    public float cutOffValue;
    /**
     * Second field of the latest status line, refreshed on every line and written as the second
     * field of the report record.
     */
    public int statusCode;
    /**
     * Result code from the saved status line; it picks the card colour and text when a test
     * completes and the finding text in the PDF.
     */
    public int resultCode;
    /**
     * Test type code from the status line; 2 and 5 carry the load in watts, which changes the unit
     * label, the current column and the discharge column of the PDF.
     */
    public int unitType;
    /**
     * 1 or 2, set by CheckSelection from the radio group or by restoreFromStatus from the status
     * line, and reset to 1 in onCreate and resetUi. It is sent in the command and prints as
     * Dry/Gel for 2, Flooded otherwise.
     */
    public int batteryTypeCode;
    /**
     * Each is 0 or 1, reset and set again from the checkboxes on every collectInputs call; they
     * are the last nine fields of the report record.
     */
    public int physicalOkFlag, deepDischargeFlag, batteryDryFlag, topCoverFlag, terminalFlag, containerFlag, heatsealFlag, burntFlag, bulgeFlag;

    /**
     * The nine boxes follow the same order as the nine flags and the nine PDF rows; writePdfReport
     * reads the boxes directly for its tick marks.
     */
    public CheckBox okCheck, deepDischargeCheck, dryCheck, topCoverCheck, terminalCheck, containerCheck, heatsealCheck, burntCheck,bulgeCheck;
    /**
     * Registered in onCreate with TestActivityCallback and code 1, and launched by
     * scanQRCodeSerialNo.
     */
    public ActivityResultLauncher<Intent> qrLauncher;

    // Launchers for intent results
    public ActivityResultLauncher<Intent> photoLauncher, listLauncher;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, the main
     * thread for an activity's field initializers, so handleMessage may update views directly.
     */
    @SuppressLint("HandlerLeak")
    public final StatusHandler statusHandler = new StatusHandler();
    /**
     * Registered for link disconnect broadcasts each time the connection state message reports
     * state 3.
     */
    public DisconnectReceiver disconnectReceiver = new DisconnectReceiver();

    // Our local Android Handler for messages from the Thread to the GUI
    @SuppressLint("HandlerLeak")
    private class StatusHandler extends Handler {

        /**
         * Dispatches on what: 101 carries a connection state in arg1, 102 a status line as bytes
         * with its length in arg1, 104 and 105 a string in the bundle for a toast. The first two
         * return directly, the toasts break, and any other code does nothing.
         */
        @Override
        @SuppressLint("SetTextI18n")
        public final void handleMessage(Message msg) {
            switch (msg.what) {

                // connection state change
                case 101:
                    // State 3 shows the connected device and registers the receiver for link
                    // disconnects; state 0 only changes the subtitle, and any other state leaves
                    // the screen as it is.
                    if (msg.arg1 == 3) {
                        titleView.setText("Connected to " + deviceName);
                        subtitleView.setText(R.string.idle);
                        iconView.setBackgroundResource(R.drawable.ic_keyboard);
                        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                        registerReceiver(disconnectReceiver, filter);
                    } else if (msg.arg1 == 0) {
                        subtitleView.setText(R.string.notconnected);
                    }
                    return;

                // On receiving status received message
                case 102: {
                    // Extract the message string
                    byte[] readBuffer = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer belong to this line; they are
                    // decoded with the platform default charset.
                    String statusMessage = new String(readBuffer, 0, msg.arg1);

                    // status line: *,status,voltage,time,...
                    StringTokenizer statusTokenizer = new StringTokenizer(statusMessage, ",");
                    // The first token is skipped; the second is the stage code that is compared
                    // with testStage below.
                    statusTokenizer.nextToken();
                    statusCode = Integer.parseInt(statusTokenizer.nextToken());
                    // Starting from 48, a line with code 3 sets testStage to 3, sets dataReceived
                    // and keeps the line; later lines with code 3 only refresh voltage and time,
                    // and a later code 5 is taken once the code 3 branch has cleared dataReceived.
                    if (!dataReceived && statusCode != testStage) {
                        testStage = statusCode;
                        dataReceived = true;
                        savedStatusMessage = statusMessage;
                    }
                    // Voltage and time are shown for every line, whether or not the stage changed.
                    batteryVoltageView.setText(statusTokenizer.nextToken());
                    testTimeView.setText(statusTokenizer.nextToken());

                    if (dataReceived) {
                        // Each known stage first runs restoreFromStatus on the saved line, then
                        // sets which inputs are enabled, which buttons show, and the status card's
                        // colour, text and icon.
                        switch (testStage) {
                            // Reset: restoreFromStatus still runs first, so unitType,
                            // intervalMode, the readings and the spinner follow the line; then
                            // every text field is cleared, all inputs are enabled for a new test
                            // and only Start is shown.
                            case 1: //Reset
                                restoreFromStatus();
                                gravity1Input.setEnabled(true);
                                gravity2Input.setEnabled(true);
                                gravity3Input.setEnabled(true);
                                gravity4Input.setEnabled(true);
                                gravity5Input.setEnabled(true);
                                gravity6Input.setEnabled(true);
                                gravity7Input.setEnabled(true);
                                gravity8Input.setEnabled(true);
                                gravity9Input.setEnabled(true);
                                gravity10Input.setEnabled(true);
                                gravity11Input.setEnabled(true);
                                gravity12Input.setEnabled(true);
                                capacityInput.setEnabled(true);
                                modelInput.setEnabled(true);
                                brandInput.setEnabled(true);
                                ageInput.setEnabled(true);
                                serialInput.setEnabled(true);
                                userInput.setEnabled(true);
                                remarksInput.setEnabled(true);
                                spinnerToUse.setEnabled(true);
                                loadInput.setEnabled(true);
                                cutOffInput.setEnabled(true);
                                batteryTypeGroup.setClickable(true);
                                connectButton.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.INVISIBLE);
                                saveButton.setVisibility(View.INVISIBLE);
                                loadInput.setText("");
                                loadUnitView.setText("");
                                cutOffInput.setText("");
                                if (animationDrawable != null) animationDrawable.stop();
                                capacityInput.setText("");
                                modelInput.setText("");
                                brandInput.setText("");
                                ageInput.setText("");
                                serialInput.setText("");
                                userInput.setText("");
                                remarksInput.setText("");
                                gravity1Input.setText("");
                                gravity2Input.setText("");
                                gravity3Input.setText("");
                                gravity4Input.setText("");
                                gravity5Input.setText("");
                                gravity6Input.setText("");
                                gravity7Input.setText("");
                                gravity8Input.setText("");
                                gravity9Input.setText("");
                                gravity10Input.setText("");
                                gravity11Input.setText("");
                                gravity12Input.setText("");
                                statusCard.setCardBackgroundColor(Color.LTGRAY);
                                subtitleView.setText(R.string.idle);
                                iconView.setBackgroundResource(R.drawable.ic_keyboard);
                                startVoltageView.setText("--.--");
                                endVoltageView.setText("--.--");
                                break;

                            // Test in progress: the start voltage is shown, every input is locked
                            // and only Stop is visible while the battery animation runs.
                            case 3://test in progress
                                restoreFromStatus();
                                startVoltageView.setText(startVoltageText);
                                endVoltageView.setText("--.--");
                                disableInputs();
                                connectButton.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.INVISIBLE);
                                stopButton.setVisibility(View.VISIBLE);
                                saveButton.setVisibility(View.INVISIBLE);
                                if (animationDrawable != null) animationDrawable.stop();
                                statusCard.setCardBackgroundColor(Color.LTGRAY);
                                subtitleView.setText(R.string.tip);
                                iconView.setBackgroundResource(R.drawable.battery_animation);
                                // The cast expects the battery_animation resource to be an
                                // animation list; the drawable is kept so later stages and resetUi
                                // can stop it.
                                animationDrawable = (AnimationDrawable) iconView.getBackground();
                                animationDrawable.start();
                                break;

                            // Complete: the test parameters stay locked, while gravity readings,
                            // brand, model, serial, user and remarks are enabled again so they can
                            // be filled in before Save; capacity and age stay locked.
                            case 5://test completed
                                restoreFromStatus();
                                startVoltageView.setText(startVoltageText);
                                endVoltageView.setText(endVoltageText);
                                disableInputs();
                                connectButton.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.INVISIBLE);
                                stopButton.setVisibility(View.INVISIBLE);
                                saveButton.setVisibility(View.VISIBLE);
                                gravity1Input.setEnabled(true);
                                gravity2Input.setEnabled(true);
                                gravity3Input.setEnabled(true);
                                gravity4Input.setEnabled(true);
                                gravity5Input.setEnabled(true);
                                gravity6Input.setEnabled(true);
                                gravity7Input.setEnabled(true);
                                gravity8Input.setEnabled(true);
                                gravity9Input.setEnabled(true);
                                gravity10Input.setEnabled(true);
                                gravity11Input.setEnabled(true);
                                gravity12Input.setEnabled(true);
                                modelInput.setEnabled(true);
                                brandInput.setEnabled(true);
                                serialInput.setEnabled(true);
                                userInput.setEnabled(true);
                                remarksInput.setEnabled(true);
                                if (animationDrawable != null) animationDrawable.stop();

                                // Codes 1 to 7 each set a colour, text and icon; any other code
                                // leaves the card as the earlier stage left it.
                                switch (resultCode) {
                                    case 1:
                                        statusCard.setCardBackgroundColor(getColor(R.color.green));
                                        subtitleView.setText(R.string.good);
                                        iconView.setBackgroundResource(R.drawable.ic_battery_good);
                                        break;

                                    case 2:
                                        statusCard.setCardBackgroundColor(getColor(R.color.yellow));
                                        subtitleView.setText(R.string.average);
                                        iconView.setBackgroundResource(R.drawable.ic_battery_average);
                                        break;

                                    case 3:
                                        statusCard.setCardBackgroundColor(getColor(R.color.rgbRed));
                                        subtitleView.setText(R.string.bad);
                                        iconView.setBackgroundResource(R.drawable.ic_battery_bad);
                                        break;

                                    case 4:
                                        statusCard.setCardBackgroundColor(getColor(R.color.orange));
                                        subtitleView.setText(R.string.retest);
                                        iconView.setBackgroundResource(R.drawable.ic_notok);
                                        break;

                                    case 5:
                                        statusCard.setCardBackgroundColor(getColor(R.color.green));
                                        subtitleView.setText(R.string.backup);
                                        iconView.setBackgroundResource(R.drawable.ic_ok);
                                        break;

                                    case 6:
                                        statusCard.setCardBackgroundColor(getColor(R.color.orange));
                                        subtitleView.setText(R.string.halt);
                                        iconView.setBackgroundResource(R.drawable.ic_notok);
                                        break;

                                    case 7:
                                        statusCard.setCardBackgroundColor(getColor(R.color.rgbRed));
                                        subtitleView.setText(R.string.badcell);
                                        iconView.setBackgroundResource(R.drawable.ic_notok);
                                        break;
                                }
                                break;

                            // Halted: the same inputs as a completed test are reopened and Save is
                            // shown, with the halt look set directly rather than taken from
                            // resultCode.
                            case 6: //test halted
                                restoreFromStatus();
                                startVoltageView.setText(startVoltageText);
                                endVoltageView.setText(endVoltageText);
                                disableInputs();
                                connectButton.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.INVISIBLE);
                                stopButton.setVisibility(View.INVISIBLE);
                                saveButton.setVisibility(View.VISIBLE);
                                gravity1Input.setEnabled(true);
                                gravity2Input.setEnabled(true);
                                gravity3Input.setEnabled(true);
                                gravity4Input.setEnabled(true);
                                gravity5Input.setEnabled(true);
                                gravity6Input.setEnabled(true);
                                gravity7Input.setEnabled(true);
                                gravity8Input.setEnabled(true);
                                gravity9Input.setEnabled(true);
                                gravity10Input.setEnabled(true);
                                gravity11Input.setEnabled(true);
                                gravity12Input.setEnabled(true);
                                modelInput.setEnabled(true);
                                brandInput.setEnabled(true);
                                serialInput.setEnabled(true);
                                userInput.setEnabled(true);
                                remarksInput.setEnabled(true);
                                if (animationDrawable != null) animationDrawable.stop();
                                statusCard.setCardBackgroundColor(getColor(R.color.orange));
                                subtitleView.setText(R.string.halt);
                                iconView.setBackgroundResource(R.drawable.ic_notok);
                                break;

                            // Incorrect parameters: inputs are locked but Start stays visible, so
                            // the user can only retry with the values already in the form.
                            case 7: //incorrect parameters
                                restoreFromStatus();
                                disableInputs();
                                connectButton.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.INVISIBLE);
                                saveButton.setVisibility(View.INVISIBLE);
                                statusCard.setCardBackgroundColor(getColor(R.color.orange));
                                subtitleView.setText(R.string.incorrect);
                                iconView.setBackgroundResource(R.drawable.ic_notok);
                                break;

                            // Overheat: inputs are locked and every button is hidden, so the
                            // screen waits for the next stage line.
                            case 8: //overheat
                                restoreFromStatus();
                                disableInputs();
                                connectButton.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.INVISIBLE);
                                stopButton.setVisibility(View.INVISIBLE);
                                saveButton.setVisibility(View.INVISIBLE);
                                statusCard.setCardBackgroundColor(getColor(R.color.orange));
                                subtitleView.setText(R.string.overheat);
                                iconView.setBackgroundResource(R.drawable.ic_alert);
                                break;

                            default:
                                return;
                        }
                        // Clearing the flag lets the next line with a different stage code be
                        // taken.
                        dataReceived = false;
                    }
                    return;
                }

                case 104:
                    // The device name is read from the bundle key device_name.
                    Toast.makeText(TestActivity.this, "Connected to " + msg.getData().getString("device_name"), Toast.LENGTH_SHORT).show();
                    break;

                case 105:
                    Toast.makeText(TestActivity.this, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    // Resets the screen when the device disconnects
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a disconnect of the connected device, found by its name, resets the screen.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()) && Objects.equals(deviceName, device.getName())) {
                titleView.setText(R.string.notconnected);
                // resetUi also stops the connection service and returns the form to its not
                // connected look.
                resetUi();
            }
        }
    }

    @Override
    public final void finish()
    {
        super.finish();
        // The slide animation is set after super.finish so it applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy: called.");
        super.onDestroy();
        // Ends the connection when the screen is destroyed.
        if (bluetoothService != null) bluetoothService.stop();
        // The receiver is registered on each connection; before the first, there is none.
        try {
            unregisterReceiver(disconnectReceiver);
        } catch (IllegalArgumentException notRegistered) {
            // never connected
        }
    }

    @Override
    public final void onStart() {
        // Each time the screen becomes visible, Bluetooth is switched on if BLUETOOTH_CONNECT is
        // granted; without it the method returns quietly and ConnectDevice shows the settings
        // dialog instead.
        super.onStart();

        if (!bluetoothAdapter.isEnabled()) { // If Bluetooth is not enabled,
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                return;
            bluetoothAdapter.enable(); // enable Bluetooth.
        }
    }

    public void CheckSelection(View v) {
        // The first radio button gives code 1 and any other choice code 2, which the PDF prints as
        // Flooded and Dry/Gel.
        if (batteryTypeGroup.getCheckedRadioButtonId() == R.id.radioButton) {
            batteryTypeCode = 1;
        } else {
            batteryTypeCode = 2;
        }
    }

    @SuppressLint("MissingPermission")
   public void ConnectDevice(View v) {
       if (!bluetoothAdapter.isEnabled()) { // If Bluetooth is not enabled,
           if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               builder.setMessage("Please turn on bluetooth from the settings.");
               builder.setPositiveButton("Open Settings", new BluetoothSettingsClickListener(this));
               builder.setNegativeButton("Cancel", new DismissClickListener());
               AlertDialog alertDialog = builder.create();
               alertDialog.show();
               return;
           }
            bluetoothAdapter.enable();
        }

        // if connection is already done, stop and clear all threads
        if (bluetoothService != null) bluetoothService.stop();
        // resetUi stops the service as well and puts the form back to its not connected look
        // before the device list opens.
        resetUi();

        // The chosen device comes back through listLauncher to the ActivityResultHandler
        // registered with code 1.
        Intent deviceScanIntent = new Intent(this, DeviceListActivity.class);
        listLauncher.launch(deviceScanIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void StopTest(View v) {
        // Sends command code 4 along with the current form values, since sendCommand always sends
        // the full parameter set.
        sendCommand(4);
    }

    /**
     * Checks all four parameters again from the current text, because the user may never have
     * pressed Next on a field; command 2 is sent only when every check passes.
     */
    public void StartTest(View v) {

        String cutOffString, loadString;

        String capacityString = capacityInput.getText().toString().trim();
        if("".equals(capacityString)) {
            capacityValid = false;
            capacityInput.setError("2 to 240 Ah");
        }else {
            // The whole part is checked, so the 2.5 that restoreFromStatus shows passes as 2.
            int capacityInt = (int) Float.parseFloat(capacityString);
            if(capacityInt < 2 || capacityInt > 240){
                capacityValid = false;
                capacityInput.setError("2 to 240 Ah");
            }else capacityValid  = true;
        }


        String ageString = ageInput.getText().toString().trim();
        if("".equals(ageString)) {
            ageValid = false;
            ageInput.setError("0 to 84 Months");
        }else {
            int ageInt = Integer.parseInt(ageString);
            if(ageInt < 0 || ageInt > 84){
                ageValid = false;
                ageInput.setError("0 to 84 Months");
            }else ageValid = true;
        }


        loadString = loadInput.getText().toString().trim();
        // An empty load passes for tests 1 and 5, because collectInputs then sends 000040 in its
        // place.
        if ("".equals(loadString)) {

            if(selectedTestIndex == 1 || selectedTestIndex == 5) loadValid = true;
            else {
                loadValid = false;
                loadInput.setError("Enter Value");
            }

        } else {
            float loadTemp = Float.parseFloat(loadString);
            if (selectedTestIndex == 2) {
                if (loadTemp < 20.0f || loadTemp > 400.0f) {
                    loadValid = false;
                    loadInput.setError("20 to 400 Watt");
                } else loadValid = true;
            } else if (selectedTestIndex == 3) {

                if (loadTemp < 3.0f || loadTemp > 450.0f) {
                    loadValid = false;
                    loadInput.setError("3 to 450 Amps");
                } else loadValid = true;

            } else if(selectedTestIndex == 4){
                if (loadTemp < 0.3 || loadTemp > 50.0f) {
                    loadValid = false;
                    loadInput.setError("0.3 to 50 Amps");
                } else loadValid = true;
            }else loadValid = true;
        }



        // Tests 1 and 5 need no cut-off; for them collectInputs sends 10.5 when the field is
        // empty.
        if(selectedTestIndex == 1 || selectedTestIndex == 5)  cutOffValid = true;
        else{
            cutOffString  = cutOffInput.getText().toString();
            if ("".equals(cutOffString)){
                cutOffValid = false;
                cutOffInput.setError("9.5 to 11.5V");
            }else {
                double cutOffFloat = Float.parseFloat(cutOffString);
                if (cutOffFloat < 9.5 || cutOffFloat > 11.5) {
                    cutOffValid = false;
                    cutOffInput.setError("9.5 to 11.5V");
                }else cutOffValid = true;
            }
        }



        // The subtitle and icon change as soon as the command is written, before any status line
        // arrives.
        if (capacityValid && loadValid && cutOffValid && ageValid) {
            subtitleView.setText(R.string.starting);
            iconView.setBackgroundResource(R.drawable.ic_battery_unknown);
             sendCommand(2);

        }
        else Toast.makeText(TestActivity.this,"Some test parameters are not within range",Toast.LENGTH_SHORT).show();
    }

    public void SaveReport(View v) {

        // The name is the day, the English month abbreviation and the year, an underscore, and the
        // 24-hour time, so saves within the same second share a name.
        reportBaseName = new SimpleDateFormat("ddMMMyyyy_HHmmss", Locale.US).format(Calendar.getInstance().getTime());

        SharedPreferences photoState;
        photoState = getSharedPreferences("prefs", 0);
        // The current field value is the default, so a missing key keeps whatever takePhoto
        // already held.
        takePhoto = photoState.getBoolean("takephoto", takePhoto);

        if (takePhoto) {
            Toast.makeText(TestActivity.this,"Opening camera",Toast.LENGTH_SHORT).show();

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no camera activity resolves, the method does nothing further and no report is
            // written on this call.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
                imageFileName = reportBaseName + "_" + serialForFileName() + ".jpg";
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File PhotoFile = new File(storageDir, imageFileName);
                photoPath = PhotoFile.getAbsolutePath();
                Log.i(TAG, "createImageFile: " + photoPath);

                // The authority must match the FileProvider declared for the app, so the camera
                // receives a content URI it may write to instead of a file path.
                Uri photoURI = FileProvider.getUriForFile(this, "com.landero.testybat.fileprovider", PhotoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                try {
                    photoLauncher.launch(cameraIntent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(TestActivity.this, "camera error", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Without a photo the report is written at once with the same base name.
            writeTextReport();
        }
    }

    public void ShowPdfRecords(View v) {
        // Opens the saved report list with the same slide transition as the other forward screens.
        Intent intent1 = new Intent(this, ReportListActivity.class);
        startActivity(intent1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void OpenUserProfile(View v) {
        // Opens the user profile screen, whose saved name, company, city and mobile appear in the
        // PDF header.
        Intent intent2 = new Intent(this, UserSettingActivity.class);
        startActivity(intent2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //Create the file
    public final void writeTextReport() {

            // Send all details to store a complete of report
            collectInputs();

            // collectInputs has just refreshed the padded strings. The record follows the status
            // line field for field up to the 32 readings, so the offsets in restoreFromStatus
            // apply to it too, then adds a # marker, the device name, gravity 7 to 12, the remarks
            // and the nine physical flags. StringTokenizer drops empty fields, so each field needs
            // text for writePdfReport's fixed offsets to hold; the dashes and zeros that
            // collectInputs puts into empty entries, and its comma replacement, serve that.
            reportData = "*" + "," + statusCode + "," + batteryVoltageView.getText().toString() + "," + testTimeView.getText().toString() + "," + startVoltageText + "," + cycleTime + "," + cycleDetail + "," + endVoltageText + "," + resultCode + "," +  unitType + "," + loadValue + "," + cutOffValue + "," + batteryTypeCode + "," + capacityPadded + "," + agePadded + "," + brandPadded + modelPadded + "," + serialPadded + "," + userPadded
                + "," + gravity1Reading + "," + gravity2Reading + "," + gravity3Reading + "," + gravity4Reading + "," + gravity5Reading + "," + gravity6Reading + "," + intervalMode + "," + voltageReadings[0] + "," + voltageReadings[1] + "," + voltageReadings[2] + "," + voltageReadings[3] + "," + voltageReadings[4] + "," + voltageReadings[5] + "," + voltageReadings[6] + "," + voltageReadings[7] + "," + voltageReadings[8] + "," + voltageReadings[9] + ","
                + voltageReadings[10] + "," + voltageReadings[11] + "," + voltageReadings[12] + "," + voltageReadings[13] + "," + voltageReadings[14] + "," + voltageReadings[15] + "," + voltageReadings[16] + "," + voltageReadings[17] + "," + voltageReadings[18] + "," + voltageReadings[19] + "," + voltageReadings[20] + "," + voltageReadings[21] + "," + voltageReadings[22] + "," + voltageReadings[23] + "," + voltageReadings[24] + "," + voltageReadings[25] + "," + voltageReadings[26] + "," + voltageReadings[27] + "," + voltageReadings[28] + ","
                + voltageReadings[29] + "," + voltageReadings[30] + "," + voltageReadings[31] + ",#," + deviceName + "," + gravity7Reading + "," + gravity8Reading + "," + gravity9Reading + "," + gravity10Reading + "," + gravity11Reading + "," + gravity12Reading + "," + remarksText + "," + physicalOkFlag+","+deepDischargeFlag+","+batteryDryFlag+","+topCoverFlag +","+terminalFlag+","+containerFlag+","+heatsealFlag+","+burntFlag+","+bulgeFlag+"," ;

            FileOutputStream fileOutputStream = null;
            // Stays true unless a write fails, and decides the success toast at the end.
            boolean saved = true;
        // The text file, which has no extension, is written only while external storage is
        // mounted. The PDF below is attempted either way. A failed write is logged and shown,
        // and the report is then not said to be saved.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Create the File where the report should go
            textFileName = reportBaseName + "_" + serialForFileName();
            // getExternalFilesDir points into the app's own external storage area, which needs no
            // storage permission.
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File textFile = new File(storageDir, textFileName);
            reportPath = textFile.getAbsolutePath();
            Log.i(TAG, "createTextFile: " + reportPath);

            try {
                // FileOutputStream creates the file or truncates one of the same name.
                fileOutputStream = new FileOutputStream(textFile);
                fileOutputStream.write(reportData.getBytes());
            } catch (IOException e) {
                saved = false;
                Toast.makeText(TestActivity.this, "Problem saving report", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The PDF is attempted even when the text file failed or was skipped.
        try {
            //report
            writePdfReport();
        }catch (IOException e){
            saved = false;
            Toast.makeText(TestActivity.this, "Problem saving report", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        // remove the photo once it is in the report
        File fileDelete;
        // The photo file is removed only after writePdfReport has drawn it; if the camera never
        // wrote it, a not found toast appears instead.
        if (takePhoto){
            fileDelete = new File(photoPath);
            if(fileDelete.exists()){
                if(!fileDelete.delete()){
                    Toast.makeText(TestActivity.this,"Image file delete unsuccessful",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(TestActivity.this,"Image File not found",Toast.LENGTH_SHORT).show();
            }
        }
        // The success toast needs both writes to have gone through; when storage is not mounted,
        // only the PDF counts.
        if (saved) Toast.makeText(TestActivity.this,"Report saved",Toast.LENGTH_SHORT).show();
    }


    /**
     * Draws a one-page A4 report from reportData and the form, then writes it as a .pdf named
     * after reportBaseName and the serial in the app's documents folder. The layout has a title
     * band, a header with the date and the name, company, city and mobile from prefs, test and
     * battery details read back from the record, a 32-row table of time, voltage, current and
     * discharge on the left, and the screenshot and photo on the right. A file that cannot be
     * opened or written surfaces as IOException in writeTextReport.
     */
    public final void writePdfReport() throws IOException {
        FileOutputStream fileOutputStream = null;
        String deviceCAge="";
        pdfFileName = reportBaseName + "_" + serialForFileName() + ".pdf";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File pdfFile = new File(storageDir, pdfFileName);
        pdfPath = pdfFile.getAbsolutePath();
        Log.i(TAG, "creatPdfFile: " + pdfPath);


        try {
             fileOutputStream = new FileOutputStream(pdfFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The exception is logged and rethrown, so writeTextReport shows the failure and
            // nothing is drawn.
            throw e;
        }

        // Create a new document and a page within
        PdfDocument pdfDocument = new PdfDocument();
        // At 72 points per inch, 595 by 842 points is the A4 page size.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create(); // A4 595 x 842
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        Rect test = new Rect(0, 0, 595, 842);

        paint.setColor(getColor(R.color.darkGreen1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setLetterSpacing(-0.01f);

        // The dark rounded rectangle is drawn first and a white one inset over it from y 37,
        // leaving a 23-point band at the top; the title is then drawn in white in that band,
        // centred at x 298, about the page's middle.
        canvas.drawRoundRect(14, 14, 581, 828 , 21, 21, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(15, 37, 580, 827 , 21, 21, paint);

        paint.setTextSize(18);
        canvas.drawText("BATTERY TEST REPORT", 298, 32, paint);


        // Section : Cover

        // Section Boundaries
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(getColor(R.color.darkGreen1));

        // The lines at y 83 and y 231 separate the header, the detail block and the table area.
        canvas.drawLine(14, 83, 581, 83, paint); // HORIZONTAL LINE
        canvas.drawLine(14, 231, 581, 231, paint);  // HORIZONTAL LINE
        // 33 lines at 14-point spacing run from y 263 to y 711 across the table at x 14 to 275, so
        // row i sits between 263 plus 14 i and 277 plus 14 i and its text baseline is 273 plus 14
        // i.
        for (int j = 0; j < 33; j = j + 1) {
            canvas.drawLine(14, 263 + (j* 14), 275, 263 + (j * 14), paint);  // HORIZONTAL LINE
        }
        canvas.drawLine(275, 711, 581, 711, paint);  // HORIZONTAL LINE

        // Columns at x 14, 35, 95, 155, 215 and 275 centre the serial, time, voltage, current and
        // discharge text at 24, 65, 125, 185 and 245; x 215 also splits the header, and the area
        // from 275 to 419 holds the screenshot and photo.
        canvas.drawLine(419, 231, 419, 711, paint);  // VERTICAL LINE
        canvas.drawLine(215, 37, 215, 711, paint);  // VERTICAL LINE
        canvas.drawLine(35, 231, 35, 711, paint);  // VERTICAL LINE
        canvas.drawLine(95, 231, 95, 711, paint);  // VERTICAL LINE
        canvas.drawLine(155, 231, 155, 711, paint);  // VERTICAL LINE
        canvas.drawLine(275, 231, 275, 711, paint);


        // checkbox outlines
        canvas.drawRect(475, 117, 483, 125, paint);
        canvas.drawRect(475, 129, 483, 137, paint);
        canvas.drawRect(475, 141, 483, 149, paint);
        canvas.drawRect(475, 153, 483, 161, paint);
        canvas.drawRect(475, 165, 483, 173, paint);
        canvas.drawRect(475, 177, 483, 185, paint);
        canvas.drawRect(475, 189, 483, 197, paint);
        canvas.drawRect(475, 201, 483, 209, paint);
        canvas.drawRect(475, 213, 483, 221, paint);


        // Static Text
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(8);
        canvas.drawText("Date :", 56, 49, paint);
        canvas.drawText("City :", 56, 61, paint);
        canvas.drawText("Mobile :", 56, 73, paint);
        canvas.drawText("Tested by :", 305, 73, paint);
        canvas.drawText("Tested on :", 305, 61, paint);
        canvas.drawText("Tested at :", 305, 49, paint);
        canvas.drawText("Battery Details :", 305, 93, paint);
        canvas.drawText("Test Details :", 87, 93, paint);
        canvas.drawText("Remark :", 467, 241, paint);
        canvas.drawText("Notes :", 56, 720, paint);
        canvas.drawText("Authorized Signature", 565, 820, paint);
        canvas.drawText("Capacity :", 300, 113, paint);
        canvas.drawText("Age :", 300, 125, paint);
        canvas.drawText("Type :", 300, 137, paint);
        canvas.drawText("Brand :", 300, 149, paint);
        canvas.drawText("Model :", 300, 161, paint);
        canvas.drawText("Sr.No. :", 300, 173, paint);
        canvas.drawText("Customer :", 300, 185, paint);
        canvas.drawText("Gravity AC :", 300, 197, paint);
        canvas.drawText("Gravity AR :", 300, 209, paint);
        canvas.drawText("Test Type :", 87, 113, paint);
        canvas.drawText("Test Time :", 87, 125, paint);
        canvas.drawText("Test Load :", 87, 137, paint);
        canvas.drawText("Test Cutoff :", 87, 149, paint);
        canvas.drawText("Start Voltage :", 87, 161, paint);
        canvas.drawText("Stg1 Voltage :", 87, 173, paint);
        canvas.drawText("Stg2 Voltage :", 87, 185, paint);
        canvas.drawText("End Voltage :", 87, 197, paint);
        canvas.drawText("Test Result :", 87, 209, paint);
        canvas.drawText("Finding :", 87, 221, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Sr.", 24, 241, paint);
        canvas.drawText("No.", 24, 251, paint);
        canvas.drawText("Time", 65, 241, paint);
        canvas.drawText("Voltage", 125, 241, paint);
        canvas.drawText("Current", 185, 241, paint);
        canvas.drawText("Discharge", 245, 241, paint);

        canvas.drawText("(hh:mm:ss)", 65, 251, paint);
        canvas.drawText("(Volts)", 125, 251, paint);
        canvas.drawText("(Amps)", 185, 251, paint);
        canvas.drawText("Ah", 245, 251, paint);

        // Row numbers 1 to 32 sit at baselines 273 to 707, matching the data rows drawn later.
        for (int j = 1; j < 33; j = j + 1) {
            canvas.drawText(String.valueOf(j), 24, 259 + (j * 14), paint);
        }

        // End
        // Static Text
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Physical status :", 475, 113, paint);
        canvas.drawText("Ok", 485, 125, paint);
        canvas.drawText("Deep discharge", 485, 137, paint);
        canvas.drawText("Battery dry", 485, 149, paint);
        canvas.drawText("Top cover damage", 485, 161, paint);
        canvas.drawText("Terminal damage", 485, 173, paint);
        canvas.drawText("Container damage", 485, 185, paint);
        canvas.drawText("Heatseal Leakage", 485, 197, paint);
        canvas.drawText("Burnt", 485, 209, paint);
        canvas.drawText("Buldge", 485, 221, paint);

        // tick if selected
        paint.setColor(Color.BLACK);

        // The ticks come from the checkboxes themselves, not from the flags in reportData.
        if (okCheck.isChecked()){
            canvas.drawText("✓", 477, 124, paint);
         }
        if (deepDischargeCheck.isChecked()){
            canvas.drawText("✓", 477, 136, paint);
         }
        if (dryCheck.isChecked()){
            canvas.drawText("✓", 477, 148, paint);
         }
        if (topCoverCheck.isChecked()){
            canvas.drawText("✓", 477, 160, paint);
         }
        if (terminalCheck.isChecked()){
            canvas.drawText("✓", 477, 172, paint);
         }
        if (containerCheck.isChecked()){
        canvas.drawText("✓", 477, 184, paint);
        }
        if (heatsealCheck.isChecked()){
            canvas.drawText("✓", 477, 196, paint);
         }
        if (burntCheck.isChecked()){
            canvas.drawText("✓", 477, 208, paint);
         }
        if (bulgeCheck.isChecked()){
            canvas.drawText("✓", 477, 220, paint);
        }

        // Section : Header Details
        canvas.drawText(todayDate, 60, 49, paint);
        canvas.drawText(deviceName, 310, 61, paint);
        // Missing prefs print as empty text.
        SharedPreferences getprefs = getSharedPreferences("prefs", 0);
        canvas.drawText(getprefs.getString("name", ""), 310, 73, paint);
        canvas.drawText(getprefs.getString("company", ""), 310, 49, paint);
        canvas.drawText(getprefs.getString("city", ""), 60, 61, paint);
        canvas.drawText(getprefs.getString("mobile", ""), 60, 73, paint);


        // Section : Battery Details and test
        StringTokenizer statusTokenizer = new StringTokenizer(reportData, ",");
        statusTokenizer.nextToken();
        statusTokenizer.nextToken();
        statusTokenizer.nextToken();
        canvas.drawText(statusTokenizer.nextToken()+" (hh:mm:ss)", 92, 125, paint);    //test time
        canvas.drawText(statusTokenizer.nextToken()+" Volts", 92, 161, paint);
        canvas.drawText(statusTokenizer.nextToken()+" Volts", 92, 173, paint);
        canvas.drawText(statusTokenizer.nextToken()+" Volts", 92, 185, paint);
        canvas.drawText(statusTokenizer.nextToken()+" Volts", 92, 197, paint);

        // The result code is read back from the record, which holds the value restoreFromStatus
        // set; codes outside 1 to 7 leave the finding text empty.
        resultCode = Integer.parseInt(statusTokenizer.nextToken());
        switch (resultCode) {
            case 1:
                deviceCAge = "Battery is GOOD";
                break;
            case 2:
                deviceCAge = "Battery is AVERAGE";
                break;
            case 3:
                deviceCAge ="Battery is BAD";
                break;
            case 4:
                deviceCAge = "Recharge and Test";
                break;
            case 5:
                deviceCAge =  "Check Test Time";
                break;
            case 6:
                deviceCAge = "Test Stopped by User";
                break;
            case 7:
                deviceCAge = "Bad Cell or Loose contact";
                break;
        }
        canvas.drawText(deviceCAge, 92, 209, paint);
        int reportTestType = Integer.parseInt(statusTokenizer.nextToken());
        // The type code indexes testNames, which has entries 0 to 6, so type 6 prints the seventh
        // name.
        canvas.drawText(testNames.get(reportTestType), 92, 113, paint);

        // Types 2 and 5 print the load in watts and type 6 always prints 32 Amps, skipping the
        // stored value; a stored 200.0 prints as 200.0 WATT.
        if (reportTestType == 2 || reportTestType == 5) {
            canvas.drawText(Float.parseFloat(statusTokenizer.nextToken() )+ " WATT", 92, 137, paint);
        } else {
            if (reportTestType == 6) {
                statusTokenizer.nextToken();
                canvas.drawText("32 Amps", 92, 137, paint);
            } else {
                canvas.drawText(Float.parseFloat(statusTokenizer.nextToken() )+ " Amps", 92, 137, paint);
            }
        }
        canvas.drawText(statusTokenizer.nextToken()+" Volts", 92, 149, paint);
        // Code 2 prints Dry/Gel and any other code Flooded.
        batteryTypeCode = Integer.parseInt(statusTokenizer.nextToken());
        if (batteryTypeCode != 2) {
            canvas.drawText("Flooded", 305, 137, paint);
        } else {
            canvas.drawText("Dry/Gel", 305, 137, paint);
        }


        // Capacity prints as padded, so 75 appears as 075 Ah, while age is parsed first so 06
        // prints as 6 Months.
        canvas.drawText(statusTokenizer.nextToken()+" Ah", 305, 113, paint);
        canvas.drawText(Integer.parseInt(statusTokenizer.nextToken())+" Months", 305, 125, paint);

        // This is the joined brand and model field: deviceAge receives the brand and
        // deviceCapacity the model. The split assumes each part is exactly 10 characters, as
        // collectInputs pads short entries and the two inputs take at most 10. A field under 20
        // characters makes substring throw.
        String dt = statusTokenizer.nextToken();
        String deviceAge = dt.substring(0, 10);
        String deviceCapacity = dt.substring(10, 20);
        canvas.drawText(deviceAge, 305, 149, paint);
        canvas.drawText(deviceCapacity, 305, 161, paint);

        // Serial and user print as padded, with their trailing spaces.
        canvas.drawText(statusTokenizer.nextToken(), 305, 173, paint);
        canvas.drawText(statusTokenizer.nextToken(), 305, 185, paint);
        // Gravity values 1 to 6 are joined with two spaces each; the loop then skips 35 fields,
        // the interval mode, the 32 readings, the # marker and the device name, to reach gravity 7
        // to 12.
        canvas.drawText(statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken() , 305, 197, paint);
        for (int j = 0; j < 35; j = j + 1) {
            statusTokenizer.nextToken();
        }
        canvas.drawText(statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken()+"  "+statusTokenizer.nextToken() , 305, 209, paint);

        // The Finding row shows the remarks field, the next one after gravity 12.
        canvas.drawText(statusTokenizer.nextToken(), 92, 221, paint);

        canvas.drawText("File : " + pdfFileName, 42, 820, paint);

        // Section : Photo if taken
        Bitmap bitmapImage = null;
        // The bitmap is decoded only when a photo was requested; it is drawn further down.
        if (takePhoto) bitmapImage = BitmapFactory.decodeFile(photoPath);


        //Section : Screenshot

        View rootView = getWindow().getDecorView().getRootView();
        // The root view's drawing cache gives a bitmap of the screen as it is now; the bitmap is
        // made while the cache is enabled.
        rootView.setDrawingCacheEnabled(true);
        Bitmap demo = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        int width = demo.getWidth();
        // aspectRatio is height over width, so dividing a height by it gives the matching width.
        float aspectRatio = (float) demo.getHeight() / width;

        // The screenshot is fitted into a 140 by 280 box at x 277, y 233. For a 1080 by 1920
        // screen the ratio is 1.78; heights of 280, 270 and 260 give widths over 140, while 250
        // gives 140.6, which truncates to 140 and stops. x is then 277 and y is 15 plus 233, 248.
        int bounding = 280;

        // shrink the height until the width fits into 140
        int newHeight = bounding;
        float newWidth = bounding / aspectRatio;
        while ((int) newWidth > 140) {
            newHeight -= 10;
            newWidth = newHeight / aspectRatio;
        }

        int x = (int) ((140 - newWidth) / 2.0f) + 277 ;
        int y = (bounding-newHeight)/2 + 233 ;
        Rect rect = new Rect(x,y, (int) newWidth + x, newHeight+y);

        // Drawing through a destination Rect scales the whole bitmap into that box, keeping the
        // proportions the loop chose.
        canvas.drawBitmap(demo,null,rect,paint);


       // photo
        if (takePhoto) {

            // The photo is fitted the same way into a 140 by 192 box starting at x 277, y 517. A
            // 4000 by 3000 image has a ratio of 0.75, so the height drops from 192 in steps of 10
            // to 102, giving a width of 136, x of 279 and y of 562.
            int bounding2 = 192 ;
            int newHeight2 = bounding2;
            width = bitmapImage.getWidth();
            int height = bitmapImage.getHeight();

            float aspectRatio2 = (float) height / width;
            float newWidth2 = bounding2 / aspectRatio2;

            while ((int) newWidth2 > 140 ) {
                newHeight2 -= 10 ;
                newWidth2 = newHeight2 / aspectRatio2;
            }


            x = (int) ((140 - newWidth2) / 2.0f) + 277 ;
            y = (bounding2-newHeight2)/2 + 517 ;
            rect = new Rect(x,y, (int) newWidth2 + x, newHeight2+y);
            double imageScale = 0.2;
            // Scaling to 20 percent, 800 by 600 in that example, reduces the pixels stored in the
            // PDF; the destination box still sets the printed size.
            bitmapImage = Bitmap.createScaledBitmap(bitmapImage, (int) (width * imageScale), (int) (height * imageScale), false);
            canvas.drawBitmap(bitmapImage, null,rect,paint);
        }


        // Section : test data


        int end;

        // A second pass reads the test time, skips the four voltage fields, result and type, then
        // takes the load, skips cut-off and battery type, and takes the capacity.
        StringTokenizer statusTokenizer2 = new StringTokenizer(reportData, ",");
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();

        String testTime1 = statusTokenizer2.nextToken(); // hh:mm:ss
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();

        float loadReading = Float.parseFloat(statusTokenizer2.nextToken());
        statusTokenizer2.nextToken();
        statusTokenizer2.nextToken();
        float capacityReading = Float.parseFloat(statusTokenizer2.nextToken());

        // The time must be hh:mm:ss; 01:30:15 gives 3600 plus 1800 plus 15, 5415 seconds.
        String[] ff2 = testTime1.split(":");
        int minData = Integer.parseInt(ff2[0]) * 3600 + Integer.parseInt(ff2[1]) * 60 + Integer.parseInt(ff2[2]);

        // seconds between two readings
        int intervalModeInt;
        // Modes 2 to 7 map to fixed intervals, mode 8 computes one from capacity and load, and any
        // other mode uses 1 second.
        switch (intervalMode) {
            case 2:
                intervalModeInt = 120;
                break;
            case 3:
                intervalModeInt = 300;
                break;
            case 4:
                intervalModeInt = 600;
                break;
            case 5:
                intervalModeInt = 900;
                break;
            case 6:
                intervalModeInt = 1800;
                break;
            case 7:
                intervalModeInt = 3600;
                break;
            // For an amp test of 100 Ah at 10 A, 100000 over 1000 gives 100, times 12 is 1200
            // seconds; for a watt test, 100 Ah at 200 W gives 10000 over 160, 62.5, times 12 is
            // 750.
            case 8:
                if (unitType != 2 && unitType != 5) intervalModeInt = (int) (capacityReading * 1000.0f / (100.0f * loadReading)) * 12;  //dynamic
                else intervalModeInt = (int) (capacityReading * 100.0f / ((int) loadReading * 0.8) * 12.0);  //dynamic
                // Rounds up to the next whole minute: 750 becomes (12 + 1) * 60 = 780, while 1200
                // stays as it is. An interval truncated to 0 becomes 60.
                if (intervalModeInt % 60 != 0 || intervalModeInt == 0) {
                    intervalModeInt = (intervalModeInt / 60 + 1) * 60;
                }
                break;
            default:
                intervalModeInt = 1;
                break;
        }

        // There is a row at zero and one per full interval, plus one for the end. A test of 5415
        // seconds at 600-second intervals gives 2 plus 9, 11 rows; a test shorter than one
        // interval gives 2 rows, and the table never exceeds its 32 printed rows.
        if(minData < intervalModeInt) end = 2;
        else end = 2+(minData/intervalModeInt);

        if(end > 32) end=32;

        // Each array holds one value per printed row.
        float[] voltageValue = new float[end];
        float[] currentValue = new float[end];

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < end; i = i + 1) {

            // Only a full 32-row table reaches index 31, which shows the end voltage instead of
            // the 32nd reading.
            if(i == 31) voltageValue[i] = Float.parseFloat(endVoltageText);
            else voltageValue[i] = voltageReadings[i] / 100.0f;

            // current value
            if (unitType != 2 && unitType != 5) currentValue[i] = loadReading;
            else currentValue[i] = loadReading / voltageValue[i];  //watt

            // Current is the set load for amp tests. For types 2 and 5 it is watts divided by that
            // row's voltage, so 200 W at 12.5 V gives 16 A. The value is truncated to two-digit
            // hundredths and left-padded with zeros to six characters: 16.25 becomes "016.25" and
            // 10 becomes "010.00".
            int intCorrector = (int)(currentValue[i]*100);
            String currentS = String.format(Locale.US, "%d.%02d", intCorrector / 100, intCorrector % 100);

            StringBuilder sunni = new StringBuilder();
            if (currentS.length() < 6) {
                for (int k = 0; k < 6 - currentS.length(); k = k + 1) {
                    sunni.append('0');
                }

            }
            currentS = sunni + currentS;

            // The first row always shows zero time and a zero discharge, or dashes for watt tests,
            // and skips the elapsed-time work below.
            if (i == 0) {
                canvas.drawText("00:00:00", 65, 273 , paint);
                canvas.drawText( String.valueOf(voltageValue[i]), 125, 273, paint);
                canvas.drawText(currentS, 185, 273 , paint);

                if ( unitType ==2 || unitType == 5 )  canvas.drawText("-----", 245,273 , paint);
                else   canvas.drawText( "000.0", 245,273 , paint);
                continue;
            }

            int elapsed;
            // Each row's time is the interval times its index, capped at the total test time,
            // while the last row of a full table shows the total. With 600-second steps and 5415
            // seconds in all, row 3 shows 1800 and row 10 shows 5415.
            if (i == 31) elapsed = minData;
            else elapsed = Math.min(minData, intervalModeInt * i);

            // Discharge is current times seconds over 3600, kept as whole milliamp hours and
            // printed with one truncated decimal: 10 A for 1800 seconds is 5000, which prints as
            // 5.0 and is padded to 005.0.
            int milliAmpHoursI = (int) (currentValue[i] * elapsed * 1000.0f / 3600.0f);
            String milliAmpHourString = milliAmpHoursI / 1000 + "." + milliAmpHoursI % 1000 / 100;
            StringBuilder sunni4 = new StringBuilder();

            if (milliAmpHourString.length() < 5) {
                for (int k = 0; k < 5 - milliAmpHourString.length(); k = k + 1) {
                    sunni4.append('0');
                }
            }

            milliAmpHourString = sunni4 + milliAmpHourString;

            // 5415 seconds splits into 1 hour, 30 minutes and 15 seconds, each padded to two
            // digits as 01:30:15.
            int hours = elapsed / 3600;
            int minutes = (elapsed - hours * 3600) / 60;
            int seconds = elapsed - (minutes * 60 + hours * 3600);

            String s1 = String.valueOf(hours);
            StringBuilder sunni1 = new StringBuilder();
            if(s1.length()<2){
                sunni1.append('0');
            }
            s1 = sunni1 + s1;

            String s2 = String.valueOf(minutes);
            StringBuilder sunni2 = new StringBuilder();
            if(s2.length()<2){
                sunni2.append('0');
            }
            s2 = sunni2 + s2;

            String s3 = String.valueOf(seconds);
            StringBuilder sunni3 = new StringBuilder();
            if(s3.length()<2){
                sunni3.append('0');
            }
            s3 = sunni3 + s3;

            String timeString = s1+":"+s2+":"+s3;
            // Rows step 14 points down from the first row's baseline at 273.
            float rowY = i * 14 + 273;
            canvas.drawText(timeString, 65, rowY, paint);
            canvas.drawText( String.valueOf(voltageValue[i]), 125, rowY, paint);
            canvas.drawText(currentS, 185, rowY, paint);

            if (unitType ==2 || unitType == 5 )   canvas.drawText("-----", 245, rowY, paint);
            else canvas.drawText( milliAmpHourString, 245, rowY, paint);
        }

        // End Section

        pdfDocument.finishPage(page);
        // The page must be finished before writeTo; the document is closed before the stream that
        // received it.
        pdfDocument.writeTo(fileOutputStream);
        pdfDocument.close();
        fileOutputStream.close();

    }

    // Serial number as part of a file name, without path separators
    private String serialForFileName() {
        // Slashes and backslashes become underscores so the serial cannot add directory levels to
        // the name: AB/12 becomes AB_12.
        return serialInput.getText().toString().replace('/', '_').replace('\\', '_');
    }

    public final void sendCommand(int statusGiven){
        collectInputs();
        // The command is the marker, the command code, the spinner position as the test type,
        // load, cut-off, battery type, capacity, age, brand and model joined, serial, user,
        // gravity 1 to 6 and a closing #; StartTest sends code 2 and StopTest code 4.
        String greeting = "*,"+statusGiven+ ","+ spinnerToUse.getSelectedItemPosition()+","+ loadPadded+","+voltagePadded+","+batteryTypeCode+","+capacityPadded+","+agePadded+","+brandPadded+modelPadded+","+serialPadded+","+userPadded+","+gravity1Reading+","+gravity2Reading+","+gravity3Reading+","+gravity4Reading+","+gravity5Reading+","+gravity6Reading+",#";

        final byte[] ActionStatus = greeting.getBytes();
        bluetoothService.write(ActionStatus);
    }

    // Reads the inputs into fixed width fields for the device and the report
    public final void collectInputs() {
        String loadString;
        // An empty load becomes 000040, and shorter text gets leading zeros: 25 becomes 000025 and
        // 12.5 becomes 0012.5.
        if (loadInput.getText().toString().equals("")) {
            loadString = "000040";
        } else if (loadInput.getText().toString().length() < 6) {
            int padding = 6 - loadInput.getText().toString().length();
            StringBuilder zeros = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                zeros.append('0');
            }
            loadString = zeros + loadInput.getText().toString();
        } else {
            loadString = loadInput.getText().toString();
        }
        loadPadded = loadString;

        String cutOffString;
        if (cutOffInput.getText().toString().equals("")) {
            // An empty cut-off becomes 10.5, and shorter text gets leading zeros: 9.5 becomes
            // 09.5.
            cutOffString = "10.5";
        } else if (cutOffInput.getText().toString().length() < 4) {
            int padding = 4 - cutOffInput.getText().toString().length();
            StringBuilder zeros = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                zeros.append('0');
            }
            cutOffString = zeros + cutOffInput.getText().toString();
        } else {
            cutOffString = cutOffInput.getText().toString();
        }
        voltagePadded = cutOffString;

        String capacityString;
        if (capacityInput.getText().toString().equals("")) {
            // An empty capacity becomes 003, and 75 becomes 075.
            capacityString = "003";
        } else if (capacityInput.getText().toString().length() < 3) {
            int padding = 3 - capacityInput.getText().toString().length();
            StringBuilder zeros = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                zeros.append('0');
            }
            capacityString = zeros + capacityInput.getText().toString();
        } else {
            capacityString = capacityInput.getText().toString();
        }
        capacityPadded = capacityString;

        String ageString;
        if (ageInput.getText().toString().equals("")) {
            // An empty age becomes 00, and 6 becomes 06.
            ageString = "00";
        } else if (ageInput.getText().toString().length() < 2) {
            int padding = 2 - ageInput.getText().toString().length();
            StringBuilder zeros = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                zeros.append('0');
            }
            ageString = zeros + ageInput.getText().toString();
        } else {
            ageString = ageInput.getText().toString();
        }
        agePadded = ageString;

        if (brandInput.getText().toString().equals("")) {
            // Brand and model each end up exactly 10 characters when typed up to 10, dashes when
            // empty and padded with trailing spaces otherwise; the joined 20-character field is
            // split at 10 when read back.
            brandPadded = "----------";
        } else {
            String brandString;
            if (brandInput.getText().toString().length() < 10) {
                int padding = 10 - brandInput.getText().toString().length();
                StringBuilder spaces = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    spaces.append(' ');
                }
                brandString = brandInput.getText().toString() + spaces;
            } else {
                brandString = brandInput.getText().toString();
            }
            brandPadded = brandString;
        }
        if (brandPadded.contains(",")) {
            // Commas become underscores after padding, which keeps the width and stops a comma
            // from splitting the field in the command or the report.
            brandPadded = brandPadded.replace(",", "_");
        }

        if (modelInput.getText().toString().equals("")) {
            modelPadded = "----------";
        } else {
            String modelString;
            if (modelInput.getText().toString().length() < 10) {
                int padding = 10 - modelInput.getText().toString().length();
                StringBuilder spaces = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    spaces.append(' ');
                }
                modelString = modelInput.getText().toString() + spaces;
            } else {
                modelString = modelInput.getText().toString();
            }
            modelPadded = modelString;
        }
        if (modelPadded.contains(",")) {
            modelPadded = modelPadded.replace(",", "_");
        }

        if (serialInput.getText().toString().equals("")) {
            // Serial and user are padded the same way to 20 characters, or 20 dashes when empty.
            serialPadded = "--------------------";
        } else {
            String serialString;
            if (serialInput.getText().toString().length() < 20) {
                int padding = 20 - serialInput.getText().toString().length();
                StringBuilder spaces = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    spaces.append(' ');
                }
                serialString = serialInput.getText().toString() + spaces;
            } else {
                serialString = serialInput.getText().toString();
            }
            serialPadded = serialString;
        }
        if (serialPadded.contains(",")) {
            serialPadded = serialPadded.replace(",", "_");
        }

        if (userInput.getText().toString().equals("")) {
            userPadded = "--------------------";
        } else {
            String userString;
            if (userInput.getText().toString().length() < 20) {
                int padding = 20 - userInput.getText().toString().length();
                StringBuilder spaces = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    spaces.append(' ');
                }
                userString = userInput.getText().toString() + spaces;
            } else {
                userString = userInput.getText().toString();
            }
            userPadded = userString;
        }
        if (userPadded.contains(",")) {
            userPadded = userPadded.replace(",", "_");
        }

        String remarksString;
        if (remarksInput.getText().toString().equals("")) {
            // Remarks go only into the report, padded to 25 characters or 25 dashes.
            remarksString = "-------------------------";
        } else if (remarksInput.getText().toString().length() < 25) {
            int padding = 25 - remarksInput.getText().toString().length();
            StringBuilder spaces = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                spaces.append(' ');
            }
            remarksString = remarksInput.getText().toString() + spaces;
        } else {
            remarksString = remarksInput.getText().toString();
        }
        remarksText = remarksString;
        if (remarksText.contains(",")) {
            remarksText = remarksText.replace(",", "_");
        }

        if (gravity1Input.getText().toString().equals("")) {
            // An empty gravity input becomes four dashes, and a shorter one gets leading zeros:
            // 125 becomes 0125.
            gravity1Reading = "----";
        } else {
            String gravityString;
            if (gravity1Input.getText().toString().length() < 4) {
                int padding = 4 - gravity1Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity1Input.getText().toString();
            } else {
                gravityString = gravity1Input.getText().toString();
            }
            gravity1Reading = gravityString;
        }

        if (gravity2Input.getText().toString().equals("")) {
            gravity2Reading = "----";
        } else {
            String gravityString;
            if (gravity2Input.getText().toString().length() < 4) {
                int padding = 4 - gravity2Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity2Input.getText().toString();
            } else {
                gravityString = gravity2Input.getText().toString();
            }
            gravity2Reading = gravityString;
        }

        if (gravity3Input.getText().toString().equals("")) {
            gravity3Reading = "----";
        } else {
            String gravityString;
            if (gravity3Input.getText().toString().length() < 4) {
                int padding = 4 - gravity3Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity3Input.getText().toString();
            } else {
                gravityString = gravity3Input.getText().toString();
            }
            gravity3Reading = gravityString;
        }

        if (gravity4Input.getText().toString().equals("")) {
            gravity4Reading = "----";
        } else {
            String gravityString;
            if (gravity4Input.getText().toString().length() < 4) {
                int padding = 4 - gravity4Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity4Input.getText().toString();
            } else {
                gravityString = gravity4Input.getText().toString();
            }
            gravity4Reading = gravityString;
        }

        if (gravity5Input.getText().toString().equals("")) {
            gravity5Reading = "----";
        } else {
            String gravityString;
            if (gravity5Input.getText().toString().length() < 4) {
                int padding = 4 - gravity5Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity5Input.getText().toString();
            } else {
                gravityString = gravity5Input.getText().toString();
            }
            gravity5Reading = gravityString;
        }

        if (gravity6Input.getText().toString().equals("")) {
            gravity6Reading = "----";
        } else {
            String gravityString;
            if (gravity6Input.getText().toString().length() < 4) {
                int padding = 4 - gravity6Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity6Input.getText().toString();
            } else {
                gravityString = gravity6Input.getText().toString();
            }
            gravity6Reading = gravityString;
        }

        if (gravity7Input.getText().toString().equals("")) {
            gravity7Reading = "----";
        } else {
            String gravityString;
            if (gravity7Input.getText().toString().length() < 4) {
                int padding = 4 - gravity7Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity7Input.getText().toString();
            } else {
                gravityString = gravity7Input.getText().toString();
            }
            gravity7Reading = gravityString;
        }

        if (gravity8Input.getText().toString().equals("")) {
            gravity8Reading = "----";
        } else {
            String gravityString;
            if (gravity8Input.getText().toString().length() < 4) {
                int padding = 4 - gravity8Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity8Input.getText().toString();
            } else {
                gravityString = gravity8Input.getText().toString();
            }
            gravity8Reading = gravityString;
        }

        if (gravity9Input.getText().toString().equals("")) {
            gravity9Reading = "----";
        } else {
            String gravityString;
            if (gravity9Input.getText().toString().length() < 4) {
                int padding = 4 - gravity9Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity9Input.getText().toString();
            } else {
                gravityString = gravity9Input.getText().toString();
            }
            gravity9Reading = gravityString;
        }

        if (gravity10Input.getText().toString().equals("")) {
            gravity10Reading = "----";
        } else {
            String gravityString;
            if (gravity10Input.getText().toString().length() < 4) {
                int padding = 4 - gravity10Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity10Input.getText().toString();
            } else {
                gravityString = gravity10Input.getText().toString();
            }
            gravity10Reading = gravityString;
        }

        if (gravity11Input.getText().toString().equals("")) {
            gravity11Reading = "----";
        } else {
            String gravityString;
            if (gravity11Input.getText().toString().length() < 4) {
                int padding = 4 - gravity11Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity11Input.getText().toString();
            } else {
                gravityString = gravity11Input.getText().toString();
            }
            gravity11Reading = gravityString;
        }

        if (gravity12Input.getText().toString().equals("")) {
            gravity12Reading = "----";
        } else {
            String gravityString;
            if (gravity12Input.getText().toString().length() < 4) {
                int padding = 4 - gravity12Input.getText().toString().length();
                StringBuilder zeros = new StringBuilder();
                for (int i = 0; i < padding; i++) {
                    zeros.append('0');
                }
                gravityString = zeros + gravity12Input.getText().toString();
            } else {
                gravityString = gravity12Input.getText().toString();
            }
            gravity12Reading = gravityString;
        }

        // All nine flags are cleared first, so an unchecked box always writes 0.
        physicalOkFlag = 0;
        deepDischargeFlag = 0;
        batteryDryFlag = 0;
        topCoverFlag = 0;
        terminalFlag = 0;
        containerFlag = 0;
        heatsealFlag = 0;
        burntFlag = 0;
        bulgeFlag = 0;
        if (okCheck.isChecked()) {
            physicalOkFlag = 1;
        }
        if (deepDischargeCheck.isChecked()) {
            deepDischargeFlag = 1;
        }
        if (dryCheck.isChecked()) {
            batteryDryFlag = 1;
        }
        if (burntCheck.isChecked()) {
            burntFlag = 1;
        }
        if (topCoverCheck.isChecked()) {
            topCoverFlag = 1;
        }
        if (terminalCheck.isChecked()) {
            terminalFlag = 1;
        }
        if (containerCheck.isChecked()) {
            containerFlag = 1;
        }
        if (heatsealCheck.isChecked()) {
            heatsealFlag = 1;
        }
        if (bulgeCheck.isChecked()) {
            bulgeFlag = 1;
        }
    }

    // Brings the screen back to the not connected state
    public final void resetUi() {
        // The same starting values as onCreate, so the next status line with any code other than
        // 48 counts as a stage change.
        testStage = 48;
        formTestIndex = 0;
        formRebuildPending = false;
        dataReceived = false;
        batteryTypeCode = 1;
        // The service is stopped on every reset, including the one started by the disconnect
        // receiver.
        bluetoothService.stop();
        connectButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        statusCard.setCardBackgroundColor(Color.LTGRAY);
        testTimeView.setText("00:00:00");
        capacityInput.setText("");
        modelInput.setText("");
        brandInput.setText("");
        ageInput.setText("");
        serialInput.setText("");
        userInput.setText("");
        remarksInput.setText("");
        gravity1Input.setText("");
        gravity2Input.setText("");
        gravity3Input.setText("");
        gravity4Input.setText("");
        gravity5Input.setText("");
        gravity6Input.setText("");
        gravity7Input.setText("");
        gravity8Input.setText("");
        gravity9Input.setText("");
        gravity10Input.setText("");
        gravity11Input.setText("");
        gravity12Input.setText("");
        batteryVoltageView.setText("--.--");
        startVoltageView.setText("--.--");
        endVoltageView.setText("--.--");
        // In the not connected state, load and cut-off show four dashes rather than empty text.
        loadInput.setText("----");
        cutOffInput.setText("----");
        selectedTestIndex = 0;
        spinnerToUse.setSelection(0);
        if (animationDrawable != null) animationDrawable.stop();
        subtitleView.setText(R.string.notconnected);
        iconView.setBackgroundResource(R.drawable.ic_notconnected);
    }

    /**
     * Parses savedStatusMessage by position: it skips the marker, stage, battery voltage and time,
     * keeps the four voltage fields as text, then reads result, type, load, cut-off, battery type
     * and the battery details back into the form. The line must have at least 57 fields, the last
     * 32 being the readings.
     */
    public final void restoreFromStatus(){

        StringTokenizer statusTokenizer = new StringTokenizer(savedStatusMessage, ",");
        statusTokenizer.nextToken();
        statusTokenizer.nextToken();
        statusTokenizer.nextToken();
        statusTokenizer.nextToken();
        startVoltageText = statusTokenizer.nextToken();
        cycleTime = statusTokenizer.nextToken();
        cycleDetail = statusTokenizer.nextToken();
        endVoltageText = statusTokenizer.nextToken();
        resultCode = Integer.parseInt(statusTokenizer.nextToken());
        unitType = Integer.parseInt(statusTokenizer.nextToken());

     // Types 2 and 5 show the watt unit and every other type the amp unit.
     if(unitType==2 || unitType==5) loadUnitView.setText(R.string.unitwatt);
     else loadUnitView.setText(R.string.unitamps);

     // Type 6 skips the load field and uses 32.
     if(unitType == 6) {
            statusTokenizer.nextToken();
            loadValue = 32.0f;
         }
     else loadValue = Float.parseFloat(statusTokenizer.nextToken());
        cutOffValue = Float.parseFloat(statusTokenizer.nextToken());
        batteryTypeCode = Integer.parseInt(statusTokenizer.nextToken());
        String tempCap = statusTokenizer.nextToken();
        // A capacity below 3 is shown as 2.5, so 002 becomes 2.5, while 075 is shown as sent, with
        // its leading zero.
        if (Float.parseFloat(tempCap)<3.0f) tempCap = "2.5";

        capacityInput.setText(tempCap);

        // Parsing drops leading zeros, so 06 is shown as 6.
        ageInput.setText(String.valueOf(Integer.parseInt(statusTokenizer.nextToken())));
        // The joined 20-character field is split at 10 into brand and model, the same split
        // writePdfReport makes; padding spaces stay in the inputs.
        String dtt = statusTokenizer.nextToken();
        String brandDummy = dtt.substring(0, 10);
        String modelDummy = dtt.substring(10, 20);
        brandInput.setText(brandDummy);
        modelInput.setText(modelDummy);
        serialInput.setText(statusTokenizer.nextToken());
        userInput.setText(statusTokenizer.nextToken());
        gravity1Input.setText(statusTokenizer.nextToken());
        gravity2Input.setText(statusTokenizer.nextToken());
        gravity3Input.setText(statusTokenizer.nextToken());
        gravity4Input.setText(statusTokenizer.nextToken());
        gravity5Input.setText(statusTokenizer.nextToken());
        gravity6Input.setText(statusTokenizer.nextToken());

        // The interval mode is followed directly by the 32 readings.
        intervalMode = Integer.parseInt(statusTokenizer.nextToken());
        for (int i = 0; i < 32; i = i + 1) {
            voltageReadings[i] = Integer.parseInt(statusTokenizer.nextToken());
        }

        // The spinner has six entries, so type 6 is shown on entry 5; other types select their own
        // position.
        if (unitType == 6) selectedTestIndex = 5;
        else selectedTestIndex = unitType;
        spinnerToUse.setSelection(selectedTestIndex);

        // Codes other than 1 and 2 leave the radio group as it was.
        switch (batteryTypeCode) {
            case 1: {
                batteryTypeGroup.check(R.id.radioButton);
                break;
            }
            case 2: {
                batteryTypeGroup.check(R.id.radioButton2);
                break;
            }
        }

        // String.valueOf of a float adds a decimal part, so a load of 25 returns to the input as
        // 25.0.
        loadInput.setText(String.valueOf(loadValue));
        cutOffInput.setText(String.valueOf(cutOffValue));
    }

    /**
     * Locks the text inputs, the spinner and the radio group; the stage branches then reopen the
     * ones each stage allows.
     */
    public final void disableInputs(){
        gravity1Input.setEnabled(false);
        gravity2Input.setEnabled(false);
        gravity3Input.setEnabled(false);
        gravity4Input.setEnabled(false);
        gravity5Input.setEnabled(false);
        gravity6Input.setEnabled(false);
        gravity7Input.setEnabled(false);
        gravity8Input.setEnabled(false);
        gravity9Input.setEnabled(false);
        gravity10Input.setEnabled(false);
        gravity11Input.setEnabled(false);
        gravity12Input.setEnabled(false);
        spinnerToUse.setEnabled(false);
        capacityInput.setEnabled(false);
        modelInput.setEnabled(false);
        brandInput.setEnabled(false);
        ageInput.setEnabled(false);
        serialInput.setEnabled(false);
        userInput.setEnabled(false);
        remarksInput.setEnabled(false);
        loadInput.setEnabled(false);
        cutOffInput.setEnabled(false);
        batteryTypeGroup.setClickable(false);
    }

    /**
     * Binds the views, builds the test lists and registers the result launchers; disableInputs
     * runs near the end, so nothing can be edited until a stage line opens the fields.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme supplies no action bar.
        Objects.requireNonNull(actionBar);
        actionBar.hide();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            // With no adapter the screen shows a toast and is finished.
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }

        // Initialize the bluetooth connection service
        bluetoothService = new PrinterConnection(this, statusHandler);

        // These match resetUi, so the first status line with a code other than 48 counts as a
        // stage change.
        testStage = 48;
        formTestIndex = 0;
        formRebuildPending = false;
        dataReceived=false;
        batteryTypeCode = 1;

        Calendar calendar = Calendar.getInstance();
        todayDate = DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());


        //Date
        ((TextView) findViewById(R.id.dateTextView)).setText(todayDate);

        // test names used in the report
        testNames = new ArrayList<>();
        // The position in this list is the type code: writePdfReport looks up the name with the
        // type from the record, so the seven entries must stay in this order.
        testNames.add("Select Test");
        testNames.add("Instant HRD Test");
        testNames.add("Backup Test(CW)");
        testNames.add("Custom VI Test");
        testNames.add("Capacity Test(CC)");
        testNames.add("E-rikshaw 45 Min Test");
        testNames.add("Tata E-Vehicle Test");

        // Android intent launcher function
        ActivityResultContracts.StartActivityForResult photoContract = new ActivityResultContracts.StartActivityForResult(); //for camera
        // Launchers must be registered before the activity is started, which is why registration
        // happens here and not in the click methods.
        photoLauncher = registerForActivityResult(photoContract, new ActivityResultHandler(this, 0));

        ActivityResultContracts.StartActivityForResult requestBluetoothConnection = new ActivityResultContracts.StartActivityForResult();
        registerForActivityResult(requestBluetoothConnection, new TestActivityCallback(this, 0));

        ActivityResultContracts.StartActivityForResult startBluetoothConnection = new ActivityResultContracts.StartActivityForResult();//Bluetooth device connect request
        listLauncher = registerForActivityResult(startBluetoothConnection, new ActivityResultHandler(this, 1));

        ActivityResultContracts.StartActivityForResult QRScreen= new ActivityResultContracts.StartActivityForResult();//QR scanner request
        qrLauncher = registerForActivityResult(QRScreen, new TestActivityCallback(this, 1));


        ((CardView) findViewById(R.id.center_card)).setCardBackgroundColor(Color.LTGRAY);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        subtitleView = (TextView) findViewById(R.id.toolbar_subtitle);
        iconView = (ImageView) findViewById(R.id.toolbar_icon);


        cutOffInput = findViewById(R.id.CutOffEditText);
        // Cut-off, load and capacity share rangeValidator.
        cutOffInput.setOnEditorActionListener(rangeValidator);

        loadInput = findViewById(R.id.Load_EditText);
        loadInput.setOnEditorActionListener(rangeValidator);

        modelInput = findViewById(R.id.BatteryModel_EditText);
        brandInput = findViewById(R.id.BatteryBrand_EditText);
        serialInput = findViewById(R.id.Battery_SrNo_EditText);
        userInput = findViewById(R.id.Battery_User_EditText);
        remarksInput = findViewById(R.id.Remarks_EditText);

        capacityInput = findViewById(R.id.Battery_Capacity_EditText);
        capacityInput.setOnEditorActionListener(rangeValidator);

        ageInput = findViewById(R.id.Battery_Age_EditText);

        gravity1Input = findViewById(R.id.Gravity1_EditText);
        gravity2Input = findViewById(R.id.Gravity2_EditText);
        gravity3Input = findViewById(R.id.Gravity3_EditText);
        gravity4Input = findViewById(R.id.Gravity4_EditText);
        gravity5Input = findViewById(R.id.Gravity5_EditText);
        gravity6Input = findViewById(R.id.Gravity6_EditText);
        gravity7Input = findViewById(R.id.Gravity7_EditText);
        gravity8Input = findViewById(R.id.Gravity8_EditText);
        gravity9Input = findViewById(R.id.Gravity9_EditText);
        gravity10Input = findViewById(R.id.Gravity10_EditText);
        gravity11Input = findViewById(R.id.Gravity11_EditText);
        gravity12Input  = findViewById(R.id.Gravity12_EditText);


        testTimeView = findViewById(R.id.TestTime_TextView);
        loadUnitView = findViewById(R.id.LoadUnit_TextView);
        batteryVoltageView = findViewById(R.id.Battery_Voltage_TextView);
        startVoltageView = findViewById(R.id.Start_Voltage_TextView);
        endVoltageView = findViewById(R.id.End_Voltage_TextView);

        connectButton = findViewById(R.id.ConnectButton);
        startButton = findViewById(R.id.StartButton);

        stopButton = findViewById(R.id.StopButton);
        saveButton = findViewById(R.id.SaveButton);

        iconView.setBackgroundResource(R.drawable.ic_notconnected);
        batteryTypeGroup = (RadioGroup)findViewById(R.id.BatteryType_RadioGroup);
        ScrollView batteryDetails_scrollView = findViewById(R.id.BatteryDetails_scrollView);

        statusCard = findViewById(R.id.status_cardview);
        statusCard.setCardBackgroundColor(Color.LTGRAY);
        connectButton.setVisibility(View.VISIBLE);


        startButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);

        arrayList_unit_select = new ArrayList<>();

        // The spinner has six entries, one fewer than testNames; the selected position is what
        // sendCommand sends as the test type.
        arrayList_unit_select.add(new SpinnerItem(R.drawable.t0, "Select Test"));
        arrayList_unit_select.add(new SpinnerItem(R.drawable.t1, "Instant HRD"));
        arrayList_unit_select.add(new SpinnerItem(R.drawable.t2, "Backup (CW)"));
        arrayList_unit_select.add(new SpinnerItem(R.drawable.t3, "Custom VI"));
        arrayList_unit_select.add(new SpinnerItem(R.drawable.t4, "CC Capacity"));
        arrayList_unit_select.add(new SpinnerItem(R.drawable.t5, "E-RIK45"));


        spinnerToUse = (Spinner)findViewById(R.id.Select_Test_Spinner);
        TestSpinnerAdapter adapterToUse = new TestSpinnerAdapter(TestActivity.this, arrayList_unit_select);
        spinnerToUse.setAdapter(adapterToUse);
        spinnerToUse.setOnItemSelectedListener(new UnitSpinnerListener(TestActivity.this));

        okCheck =  findViewById(R.id.checkbox1);
        deepDischargeCheck= findViewById(R.id.checkbox2);
        dryCheck = findViewById(R.id.checkbox3);
        topCoverCheck = findViewById(R.id.checkbox4);
        terminalCheck = findViewById(R.id.checkbox5);
        containerCheck = findViewById(R.id.checkbox6);
         heatsealCheck= findViewById(R.id.checkbox7);
        burntCheck = (CheckBox) findViewById(R.id.checkbox8);
        bulgeCheck =  findViewById(R.id.checkbox9);


        disableInputs();


        subtitleView.setText(R.string.notconnected);
        titleView.setText(R.string.welcome);

    }

    public void scanQRCodeSerialNo(View v) {
        // The scanner's result returns through qrLauncher to the TestActivityCallback registered
        // with code 1.
        Intent openQRScannerScreen = new Intent(this, QRScannedResultActivity.class);
        qrLauncher.launch(openQRScannerScreen);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
}
