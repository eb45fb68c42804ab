/*
 * Drives the activity's method-channel handler directly under Robolectric, as the Dart side would,
 * and checks each answer, started activity, call queued for Dart and toast. Install tests write a
 * three-byte file to the cache dir and pass its hash. The outcome helper then feeds an installer
 * status back through the committed session's PendingIntent.
 */
package com.drasano.drasano_app;

import static android.content.pm.PackageInstaller.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import unnamed.DartSide;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * setup() takes the activity through create, start and resume before the fields below read the
   * static channel.
   */
  private final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
  private final MainActivity activity = app.get();
  private final MethodChannel channel = MainActivity.channel;
  private final DartSide.Heard heard = new DartSide.Heard();
  private final File file = new File(activity.getCacheDir(), "update.apk");
  // the SHA-256 of the bytes "apk"
  private static final String APK_SHA256 = "dd37c2d7274f7ea982cb83390c36918fee9ce8889073c44b68cdc00bdb8c3e04";

  /**
   * Returns whatever heard last recorded, so a handler that never answered would leave the
   * previous call's text in place; idling the main looper lets posted answers land first.
   */
  private String call(final String method, final Map<String, Object> arguments) throws Exception {
    channel.handler.onMethodCall(new MethodCall(method, arguments), heard);
    idle();
    return heard.text;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Takes the next intent the application started and fails if its action or data differ; only the
   * NEW_TASK bit is returned, so callers compare it with 0.
   */
  private int started(final String action, final String data) {
    final Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(action, intent.getAction());
    assertEquals(data, intent.getDataString());
    return intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK;
  }

  /**
   * A null sha256 leaves the key out of the map, since Map.of rejects null values.
   */
  private String install(final String sha256) throws Exception {
    Files.write(file.toPath(), "apk".getBytes());
    return call("install", sha256 == null ? Map.of("path", file.getPath()) : Map.of("path", file.getPath(), "sha256", sha256));
  }

  /**
   * Installing with the matching hash leaves a committed session for DartSide.outcome to find;
   * clearing toDart drops what the install sent, so only the outcome's calls remain.
   */
  private void outcome(final int status, final String message, final Intent follow) throws Exception {
    install(APK_SHA256);
    channel.toDart.clear();
    DartSide.outcome(activity, status, message, follow);
    idle();
  }

  @Test
  public void infoAnswersBuildVersionCacheAndCanInstall() throws Exception {
    assertEquals("{build=1, version=1.0, cache=" + activity.getCacheDir() + ", canInstall=false}", call("info", null));
  }

  @Test
  public void allowInstallsOpensTheUnknownSourcesScreen() throws Exception {
    assertEquals("null", call("allowInstalls", null));
    started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, "package:com.drasano.drasano_app");
  }

  @Test
  public void openUrlViewsTheLinkInANewTask() throws Exception {
    assertEquals("null", call("openUrl", Map.of("url", "https://example.com/a")));
    assertNotEquals(0, started(Intent.ACTION_VIEW, "https://example.com/a"));
  }

  @Test
  public void installCommitsASessionForThisAppWhenTheHashMatchesInAnyCase() throws Exception {
    // Upper-casing the expected hash shows the comparison ignores case.
    assertEquals("null", install(APK_SHA256.toUpperCase()));
    assertEquals("com.drasano.drasano_app", activity.getPackageManager().getPackageInstaller().getAllSessions().get(0).getAppPackageName());
  }

  @Test
  public void installRefusesAWrongHashAMissingArgumentAndAVanishedFile() throws Exception {
    // A missing sha256 gives an error with code update; a hash one character short gives the
    // checksum error and deletes the file.
    assertTrue(install(null).startsWith("error update: "));
    assertEquals("error checksum: download damaged; try again", install(APK_SHA256.substring(1)));
    assertFalse(file.exists());
    // installApk on the vanished file throws, and none of the refused attempts leaves a session.
    assertThrows(Exception.class, () -> activity.installApk(file));
    assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
  }

  @Test
  public void unknownCallsAreNotImplemented() throws Exception {
    assertEquals("notImplemented", call("frobnicate", null));
  }

  @Test
  public void aFailedInstallIsSentToTheDartSide() throws Exception {
    outcome(STATUS_FAILURE_INVALID, "INSTALL_FAILED_INVALID_APK", null);
    // STATUS_FAILURE_INVALID is 4, so Dart gets installResult with the status and the installer's
    // message.
    assertEquals("installResult {status=4, message=INSTALL_FAILED_INVALID_APK}", channel.toDart.get(0).method + " " + channel.toDart.get(0).arguments);
  }

  @Test
  public void successIsSilentAndPendingUserActionStartsTheConfirmScreen() throws Exception {
    outcome(STATUS_SUCCESS, null, null);
    outcome(STATUS_PENDING_USER_ACTION, null, new Intent("confirm"));
    assertTrue(channel.toDart.isEmpty());
    assertNotEquals(0, started("confirm", null));
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void aGrantedRequestRunsItsActionThenAnswersTrueOnce() {
    final String[] heardBeforeAction = {"not run"};
    // The action records what heard held when it ran; heard starts at null, so null there means
    // the action ran before the answer.
    activity.permissions.request("android.permission.CAMERA", () -> heardBeforeAction[0] = heard.text, heard);
    DartSide.answer(activity, PERMISSION_GRANTED);
    assertNull(heardBeforeAction[0]);
    assertEquals("true", heard.text);
    heard.text = null;
    // A second grant finds no waiting call, so nothing is answered again.
    DartSide.answer(activity, PERMISSION_GRANTED);
    assertNull(heard.text);
  }

  @Test
  public void aDeniedRequestAnswersFalseAndOtherRequestCodesNothing() {
    activity.permissions.request("android.permission.CAMERA", () -> fail(), heard);
    // Request code 1 is not the requester's 4501, so this grant is ignored.
    activity.onRequestPermissionsResult(1, new String[] {"android.permission.CAMERA"}, new int[] {PERMISSION_GRANTED});
    assertNull(heard.text);
    DartSide.answer(activity, PERMISSION_DENIED);
    assertEquals("false", heard.text);
  }

  @Test
  public void destroyingClearsTheChannelSoAFailureIsAToastAndCancelsTheWaitingRequest() throws Exception {
    install(APK_SHA256);
    activity.permissions.request("android.permission.CAMERA", () -> fail(), heard);
    app.pause().stop().destroy();
    assertNull(MainActivity.channel);
    DartSide.answer(activity, PERMISSION_GRANTED);
    // After destroy the waiting call reads null and the grant does not run its action.
    assertEquals("null", heard.text);
    DartSide.outcome(activity, STATUS_FAILURE, null, null);
    idle();
    // With the channel gone, a failure becomes a toast carrying status 1 in parentheses.
    assertEquals("mesh-cam update didn't install (1) ", ShadowToast.getTextOfLatestToast());
  }
}
