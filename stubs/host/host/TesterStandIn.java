/*
 * Stand-in for the battery tester, a Bluetooth serial device. It plays the tester at the far end
 * of Robolectric's shadowed socket: on connect it reports stage 1; a start line "*,2,..." gets
 * stage 3, then stage 5 with a result, its fields echoing the settings received and a plain
 * discharge; a stop line "*,4,..." gets stage 6. Every status line has the 57 comma fields the
 * app reads, then "#".
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TesterStandIn {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * The lines the app sent, each ending in "#".
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public int result = 1;
    public int interval = 2;
    private final BluetoothSocket socket;
    private final OutputStream toApp;
    private final InputStream fromApp;
    private final Thread thread;
    // The settings of the last start line: type, load, cut-off, battery type, capacity, age,
    // brand+model, serial, user and gravity 1 to 6.
    private String[] settings = {"0", "000040", "10.5", "1", "003", "00", "--------------------",
            "--------------------", "--------------------", "----", "----", "----", "----", "----", "----"};

    /**
     * Robolectric hands every caller the same socket, so asking for it reaches the app's one.
     */
    public TesterStandIn(String address) throws IOException {
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        toApp = shadowOf(socket).getInputStreamFeeder();
        fromApp = shadowOf(socket).getOutputStreamSink();
        thread = new Thread(this::run, "tester");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        try {
            while (!socket.isConnected()) Thread.sleep(5);
            send(status(1, 0));
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = fromApp.read()) != -1) {
                line.append((char) b);
                if (b != '#') continue;
                String command = line.toString();
                line.setLength(0);
                received.add(command);
                String[] fields = command.split(",");
                if (fields[1].equals("2")) {
                    System.arraycopy(fields, 2, settings, 0, settings.length);
                    send(status(3, 0));
                    send(status(5, result));
                } else if (fields[1].equals("4")) {
                    send(status(6, 6));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the test is over
        }
    }

    /**
     * Switches the tester off: it stops reading what the app sends.
     */
    public void close() {
        thread.interrupt();
    }

    public void send(String line) throws IOException {
        toApp.write(line.getBytes());
        toApp.flush();
    }

    /**
     * A status line: stage, battery voltage, elapsed time, start, stage 1, stage 2 and end
     * voltage, result, the settings, the interval code and 32 readings in hundredths,
     * falling from 12.80 V.
     */
    public String status(int stage, int result) {
        StringBuilder line = new StringBuilder("*," + stage + ",12.20,00:45:00,12.80,12.10,11.40,10.50," + result);
        for (String setting : settings) line.append(',').append(setting);
        line.append(',').append(interval);
        for (int i = 0; i < 32; i++) line.append(',').append(1280 - 7 * i);
        return line.append(",#").toString();
    }
}
