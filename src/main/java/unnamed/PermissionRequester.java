package unnamed;

import android.app.Activity;
import io.flutter.plugin.common.MethodChannel.Result;

/** Asks the activity for a permission and keeps the call that waits for the answer. */
public final class PermissionRequester {
    private Activity activity;
    private Runnable granted;
    public Result pendingResult;

    public PermissionRequester(final Activity activity) {
        this.activity = activity;
    }

    // The answer comes to the activity's onRequestPermissionsResult with request code 4501.
    public void request(final String permission, final Runnable onGranted, final Result result) {
        pendingResult = result;
        granted = onGranted;
        activity.requestPermissions(new String[]{permission}, 4501);
    }

    public void onGranted() {
        if (granted != null) {
            granted.run();
        }
    }

    public void cancel() {
        pendingResult = null;
        granted = null;
    }

    public void release() {
        activity = null;
    }
}
