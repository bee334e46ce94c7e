package app.bluetest.ui;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.Toast;

import com.landero.testybat.R;
import com.landero.testybat.TestActivity;

import compat.ContentPayload;
import compat.ViewSupport;
import inputmethod.CommitContentListener;
import inputmethod.InputContentInfoWrapper;

import java.util.UUID;

/**
 * Handles two unrelated callbacks: activity results (routed by kind to the Bluetooth-enable or
 * QR-scan handler) and rich content committed from the keyboard.
 */
public final class TestActivityCallback implements androidx.activity.result.b_2, CommitContentListener {
    public final KeyEvent.Callback target;
    public final int kind; // 0 = Bluetooth enable result, otherwise QR scan result

    public TestActivityCallback(KeyEvent.Callback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void a(Object o) {
        switch (kind) {
            case 0: {
                TestActivity a = (TestActivity) target;
                final androidx.activity.result.a_2 res = (androidx.activity.result.a_2) o;
                UUID SPP_UUID = TestActivity.SPP_UUID;
                // Any result other than RESULT_OK, including a cancel, closes the test screen.
                if (res.c != android.app.Activity.RESULT_OK) {
                    Toast.makeText(a, R.string.bt_not_enabled_leaving, android.widget.Toast.LENGTH_SHORT).show();
                    a.finish();
                }
                break;
            }
            default: {
                TestActivity a = (TestActivity) target;
                final androidx.activity.result.a_2 res = (androidx.activity.result.a_2) o;
                UUID SPP_UUID = TestActivity.SPP_UUID;
                // Only an OK result touches serialInput, so a cancelled scan keeps the current
                // text.
                if (res.c == android.app.Activity.RESULT_OK) {
                    Intent data = res.d;
                    a.serialInput.setText(data.getStringExtra("QRScannedResult"));
                }
                break;
            }
        }
    }

    @Override
    public boolean onCommitContent(InputContentInfoWrapper payload, int flags, Bundle opts) {
        View view = (View) target;
        // Bit 1 of flags triggers a permission request on API 25+, and a failed request rejects
        // the content.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                payload.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) payload.impl.getInputContentInfo();
            // A copy is filled in so the caller's bundle is never modified.
            if (opts == null) opts = new Bundle();
            else opts = new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clip = new ClipData(payload.impl.getDescription(), new ClipData.Item(payload.impl.getContentUri()));
        ContentPayload.Builder builder = Build.VERSION.SDK_INT >= 31 ? new ContentPayload.PlatformBuilder(clip, 2) : new ContentPayload.LegacyBuilder(clip, 2);
        builder.setLinkUri(payload.impl.getLinkUri());
        builder.setExtras(opts);
        // True only when performReceiveContent returns null.
        return ViewSupport.performReceiveContent(view, builder.build()) == null;
    }
}
