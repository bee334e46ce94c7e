/*
 * Serves as both an activity-result callback and an IME commit-content listener, with kind and
 * target choosing the behaviour. Kind 0 handles the Bluetooth-enable result, and any other kind
 * puts a scanned QR text into serialInput. target is cast to TestActivity for results and to View
 * for content, so it must be the matching type for the role in use.
 */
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.landero.testybat.R;
import com.landero.testybat.TestActivity;

public final class TestActivityCallback implements ActivityResultCallback<ActivityResult>, InputConnectionCompat.OnCommitContentListener {
    public final KeyEvent.Callback target;
    public final int kind; // 0 = Bluetooth enable result, otherwise QR scan result

    public TestActivityCallback(KeyEvent.Callback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult o) {
        switch (kind) {
            case 0: {
                TestActivity a = (TestActivity) target;
                // Any result other than RESULT_OK, including a cancel, shows a toast and closes
                // the activity.
                if (o.getResultCode() != android.app.Activity.RESULT_OK) {
                    Toast.makeText(a, R.string.bt_not_enabled_leaving, android.widget.Toast.LENGTH_SHORT).show();
                    a.finish();
                }
                break;
            }
            default: {
                TestActivity a = (TestActivity) target;
                if (o.getResultCode() == android.app.Activity.RESULT_OK) {
                    Intent data = o.getData();
                    // The text comes from the QRScannedResult extra of the returned intent, and a
                    // non-OK result leaves serialInput as it was.
                    a.serialInput.setText(data.getStringExtra("QRScannedResult"));
                }
                break;
            }
        }
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat payload, int flags, Bundle opts) {
        View view = (View) target;
        // Flag bit 1 is INPUT_CONTENT_GRANT_READ_URI_PERMISSION; on API 25 and up, read access to
        // the content URI is requested first, and a failure rejects the commit.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                payload.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) payload.unwrap();
            // The caller's bundle is copied, not modified, before the platform InputContentInfo is
            // added to it.
            if (opts == null) opts = new Bundle();
            else opts = new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clip = new ClipData(payload.getDescription(), new ClipData.Item(payload.getContentUri()));
        // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, 2);
        builder.setLinkUri(payload.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent returns the part the view did not consume, so null means all of it
        // was accepted and the commit reports true.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
