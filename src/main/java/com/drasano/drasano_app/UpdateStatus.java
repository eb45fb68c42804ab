/*
 * Handles the broadcast that PackageInstaller sends when MainActivity's update session ends or
 * needs the user. Success does nothing, and a pending user action launches the system's
 * confirmation intent. Any other status goes to Flutter as an installResult call with its code and
 * message. If MainActivity has cleared its static channel, the failure is shown as a long toast
 * instead.
 */
package com.drasano.drasano_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/// Receives the status of the update install session started by MainActivity.
public final class UpdateStatus extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The fallback -999 matches no case, so a broadcast without a status lands in the failure
        // branch.
        switch (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999)) {
            case PackageInstaller.STATUS_SUCCESS:
                break;
            case PackageInstaller.STATUS_PENDING_USER_ACTION: { // system wants the user UI
                Intent follow = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (follow != null) {
                    // NEW_TASK is required because a receiver's context is not an activity.
                    context.startActivity(follow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            }
            default: { // other fail
                String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                // A missing message becomes empty, so the map and the toast never contain null.
                if (msg == null) {
                    msg = "";
                }
                final int failure = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);

                // report the failure over the channel
                MethodChannel channel = MainActivity.channel;

                if (channel != null) {
                    channel.invokeMethod("installResult", MapsKt.mapOf(
                            new Pair<>("status", failure),
                            new Pair<>("message", msg)
                    ), null);
                } else {
                    // no channel: show a toast instead
                    Toast.makeText(context, "mesh-cam update didn't install (" + failure + ") " + msg, Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
