/*
 * Connects a Flutter method channel to Android. The handler set up in onCreate dispatches each
 * call by name: it reports package info, opens the unknown-sources settings screen, verifies and
 * installs a downloaded APK, or opens a URL. An install first compares the file's SHA-256 with the
 * caller's hash, then streams the file into a PackageInstaller session whose result arrives by
 * broadcast in UpdateStatus. onRequestPermissionsResult answers a stored pending Result at most
 * once, for request code 4501. onDestroy nulls the static channel, and UpdateStatus then falls
 * back to a toast.
 */
package com.drasano.drasano_app;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import unnamed.PermissionRequester;
import kotlin.Pair;
import unnamed.HexTransform;
import io.flutter.embedding.android.FlutterActivity;

/// Main activity.
///
/// Handles the platform calls for opening links, reporting app info and
/// installing downloaded updates; install results come back via UpdateStatus.
public final class MainActivity extends FlutterActivity {

  // cleared in onDestroy; read by UpdateStatus
  public static MethodChannel channel;

  /**
   * Holds the pending permission Result that onRequestPermissionsResult reads and clears; it is
   * null until onCreate runs.
   */
  public PermissionRequester permissions;

  @Override
  protected final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Static so UpdateStatus, which has no reference to the activity, can send install failures
    // back over it.
    channel = new MethodChannel("com.drasano.drasano_app");
    channel.setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
    permissions = new PermissionRequester(this);
  }

  @Override
  public final void onDestroy() {
    channel = null;

    if (permissions != null) {
      permissions.cancel();
    }

    if (permissions != null) {
      permissions.release();
    }

    super.onDestroy();
  }

  @Override
  public final void onRequestPermissionsResult(
          final int requestCode,
          final String[] permissions,
          final int[] grantResults
    ) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (this.permissions != null) {
      // Check if we've got the needed permission:
      boolean granted = (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

      // answer the pending call for our own request code, once
      if (requestCode == 4501) {
        // Clearing pendingResult before replying means a repeated callback for 4501 finds null and
        // cannot answer the same Result twice.
        final Result pending = this.permissions.pendingResult;
        if (pending != null) {
          this.permissions.pendingResult = null;

          if (granted) {
            this.permissions.onGranted();
            pending.success(true);
          } else {
            pending.success(false);
          }
        }
      }
    }
  }

  // Handles one method call from the channel.
  public static void handleMethodCall(final MainActivity activity, final MethodCall call, final Result result) {
    try {
      switch (call.method) {
        case "info":

          final PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
          // getLongVersionCode exists only from API 28 (P); older releases have just the int
          // versionCode, widened here to long.
          final long version = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ?
                  info.getLongVersionCode() : info.versionCode;

          result.success(MapsKt.mapOf(
                  new Pair<>("build", version),
                  new Pair<>("version", info.versionName),
                  new Pair<>("cache", activity.getCacheDir().getAbsolutePath()),
                  new Pair<>(
                          "canInstall",
                          (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ||
                                  activity.getPackageManager().canRequestPackageInstalls()
                  )
          ));
          break;
        case "allowInstalls":

          // The package: URI opens the settings screen directly at this app's entry.
          final Uri uri = Uri.parse("package:" + activity.getPackageName());
          activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri));
          result.success(null);
          break;

        case "install":
          final File file = new File((String) call.argument("path"));
          // A missing sha256 argument makes toLowerCase throw NullPointerException, which the
          // catch below turns into an "update" error.
          final String hash = ((String) call.argument("sha256")).toLowerCase(Locale.ROOT);
          if (!computeSha256(file).equals(hash)) {
            // The mismatched file is deleted before the checksum error is returned.
            file.delete();
            result.error("checksum", "download damaged; try again", null);
            return;
          }
          activity.installApk(file);
          // Success here means the session was committed, not that installation finished; the
          // outcome reaches UpdateStatus later.
          result.success(null);
          break;

      case "openUrl":
        final String url = call.argument("url");
        activity.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        result.success(null);
        break;

        default:
          result.notImplemented();
      }
    } catch (final Exception e) {
      // Any exception from the cases above becomes an "update" error carrying the exception
      // message, for example a missing package, an unreadable file or no activity for an intent.
      result.error("update", e.getMessage(), null);
    }
  }

  /**
   * Reads the file in 65536-byte chunks (1 << 16) until read returns -1 and feeds each chunk to
   * the digest. The 32-byte result is then joined with an empty separator, prefix and postfix and
   * no limit (-1).
   */
  public static String computeSha256(final File file) throws IOException, NoSuchAlgorithmException {
    final MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (final FileInputStream stream = new FileInputStream(file)) {
      final byte[] bytes = new byte[1 << 16];
      int read;
      while ((read = stream.read(bytes)) >= 0) {
        digest.update(bytes, 0, read);
      }
    }
    // hex-encode the digest
    return ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new HexTransform(2));
  }

  /**
   * Writes the APK as one entry named update.apk into a new full-install session limited to this
   * app's package, then commits it. If opening or copying fails, the session is abandoned and the
   * exception is rethrown so handleMethodCall reports it.
   */
  public final void installApk(final File file) throws IOException {
    final PackageInstaller installer = getPackageManager().getPackageInstaller();
    final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
    params.setAppPackageName(getPackageName());

    final int id = installer.createSession(params);
    try (final PackageInstaller.Session session = installer.openSession(id)) {
      try (final InputStream reader = new FileInputStream(file)) {
        try (final OutputStream writer = session.openWrite("update.apk", 0, file.length())) {
          ByteStreamsKt.copyTo(reader, writer, ConstantsKt.DEFAULT_BUFFER_SIZE);
          // fsync forces the written bytes to storage before the stream closes and the session is
          // committed.
          session.fsync(writer);
        }
      } catch (final Exception e) {
        session.abandon();
        throw e;
      }
      // The session id as request code gives each session its own PendingIntent. From API 31 (S)
      // it must be mutable so the installer can add the status extras that UpdateStatus reads.
      session.commit(PendingIntent.getBroadcast(
              this, id,
              new Intent(this, UpdateStatus.class),
              PendingIntent.FLAG_UPDATE_CURRENT |
                      (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
      ).getIntentSender());
    }
  }
}
