// Stand-in for the app's Dart side, and the program's start. Robolectric, as Android, builds
// MainActivity; each line of the file -Dcalls names is a call to it (METHOD key=value ...) or the
// host's part (!status CODE [message], !confirm, !destroy, !ask PERMISSION, !grant, !deny).
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.drasano.drasano_app.MainActivity;
import com.drasano.drasano_app.UpdateStatus;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DartSide {
  /** Prints and keeps how a call was answered. */
  public static final class Heard implements MethodChannel.Result {
    public String text;

    private void heard(final String answer) {
      System.out.println("answer: " + (text = answer));
    }

    public void success(final Object result) { heard(String.valueOf(result)); }

    public void error(final String code, final String message, final Object details) { heard("error " + code + ": " + message); }

    public void notImplemented() { heard("notImplemented"); }
  }

  /** Sends an install outcome as Android does: through the last committed session's PendingIntent. */
  public static void outcome(final Context context, final int status, final String message, final Intent follow) throws Exception {
    final int id = context.getPackageManager().getPackageInstaller().getAllSessions().stream()
        .mapToInt(PackageInstaller.SessionInfo::getSessionId).max().getAsInt();
    PendingIntent.getBroadcast(context, id, new Intent(context, UpdateStatus.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
        .send(context, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message).putExtra(Intent.EXTRA_INTENT, follow));
  }

  /** Answers the activity's last permission request as Android does: as the result of its request screen. */
  public static void answer(final Activity activity, final int grant) {
    final ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
        new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant}));
  }

  @Test
  public void run() throws Exception {
    final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = app.get();
    final MethodChannel channel = MainActivity.channel;
    int toasts = 0;
    for (final String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      final String[] words = line.trim().split(" +");
      System.out.println("> " + line);
      switch (words[0]) {
        case "!status": outcome(activity, Integer.parseInt(words[1]), words.length > 2 ? line.trim().split(" +", 3)[2] : null, null); break;
        case "!confirm":
          outcome(activity, PackageInstaller.STATUS_PENDING_USER_ACTION, null, new Intent("android.content.pm.action.CONFIRM_INSTALL"));
          break;
        case "!destroy": app.pause().stop().destroy(); break;
        case "!ask": activity.permissions.request(words[1], () -> System.out.println("granted: action runs"), new Heard()); break;
        case "!grant": answer(activity, PackageManager.PERMISSION_GRANTED); break;
        case "!deny": answer(activity, PackageManager.PERMISSION_DENIED); break;
        default:
          final Map<String, Object> arguments = new HashMap<>();
          for (final String word : words) {
            final String[] pair = word.split("=", 2);
            if (pair.length == 2) arguments.put(pair[0], pair[1]);
          }
          if (MainActivity.channel == null) System.out.println("the app is closed");
          else if (!words[0].isEmpty()) MainActivity.channel.handler.onMethodCall(new MethodCall(words[0], arguments), new Heard());
      }
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
        System.out.println("started: " + started.getAction() + " " + started.getData()
            + ((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? " (new task)" : ""));
      }
      for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      for (final MethodCall call : channel.toDart) System.out.println("to Dart: " + call.method + " " + call.arguments);
      channel.toDart.clear();
    }
  }
}
