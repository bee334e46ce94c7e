/*
 * Stand-in for a Bluetooth serial printer, a device: it collects every byte the app sends over
 * Robolectric's shadowed socket, so the printout can be read as text. Robolectric hands every
 * caller one shared socket: the printer, another device, renews it first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PrinterStandIn {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public PrinterStandIn(String address) throws IOException {
        ShadowBluetoothDevice.reset();
        InputStream fromApp = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(TesterStandIn.SPP_UUID)).getOutputStreamSink();
        Thread thread = new Thread(() -> {
            try {
                int b;
                while ((b = fromApp.read()) != -1) {
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            } catch (IOException e) {
                // the test is over
            }
        }, "printer");
        thread.setDaemon(true);
        thread.start();
    }

    public String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }
}
