package app.bluetest.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The app's one Bluetooth serial (SPP) link, serving the tester and the printer. It reports to the
 * handler: 101 state (arg1 0 none, 2 connecting, 3 connected), 102 one whole status line ending in
 * "#" (arg1 byte count, obj the bytes), 104 the connected device's "device_name" and 105 a "toast".
 */
public final class PrinterConnection {

    private static final String TAG = "PrinterConnection";

    private final Handler handler;
    private int state = 0;
    private BluetoothSocket socket;
    private Thread worker;

    public PrinterConnection(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Drops any earlier link, then opens an RFCOMM socket to the device off the main thread.
     */
    public synchronized void connect(BluetoothDevice device, UUID uuid) {
        stop();
        setState(2);
        worker = new Thread(() -> run(device, uuid), TAG);
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void write(byte[] bytes) {
        if (state != 3) return;
        try {
            socket.getOutputStream().write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Closes the socket and ends the reading thread; safe before connect and when called twice.
     */
    public synchronized void stop() {
        if (worker != null) worker.interrupt();
        worker = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        socket = null;
        setState(0);
    }

    private synchronized void setState(int newState) {
        if (state == newState) return;
        state = newState;
        handler.obtainMessage(101, newState, -1).sendToTarget();
    }

    @SuppressLint("MissingPermission")
    private void run(BluetoothDevice device, UUID uuid) {
        BluetoothSocket connecting;
        InputStream in;
        try {
            connecting = device.createRfcommSocketToServiceRecord(uuid);
            synchronized (this) {
                if (worker != Thread.currentThread()) return;
                socket = connecting;
            }
            connecting.connect();
            in = new BufferedInputStream(connecting.getInputStream());
        } catch (IOException | SecurityException e) {
            fail("Unable to connect device");
            return;
        }
        synchronized (this) {
            if (worker != Thread.currentThread()) return;
            report(104, "device_name", device.getName());
            setState(3);
        }
        // The tester ends each status line with '#': one whole line goes out per message.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = in.read()) != -1) {
                line.write(b);
                if (b == '#') {
                    byte[] bytes = line.toByteArray();
                    line.reset();
                    handler.obtainMessage(102, bytes.length, -1, bytes).sendToTarget();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "read ended", e);
        }
        fail("Device connection was lost");
    }

    /**
     * Reports a failed or lost link and returns to state 0, unless stop() already ended it.
     */
    private synchronized void fail(String toast) {
        if (worker != Thread.currentThread()) return;
        stop();
        report(105, "toast", toast);
    }

    private void report(int what, String key, String value) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
