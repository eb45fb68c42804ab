// Stand-in for Flutter's MethodChannel, with no engine: the Dart side's stand-in calls the handler
// and reads the app's calls in toDart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;

public final class MethodChannel {
  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  // How a call is answered.
  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  public MethodCallHandler handler;
  public final List<MethodCall> toDart = new ArrayList<>();

  public MethodChannel(final String name) {
  }

  public void setMethodCallHandler(final MethodCallHandler handler) {
    this.handler = handler;
  }

  // Kept for the Dart side; nothing answers the callback here.
  public void invokeMethod(final String method, final Object arguments, final Result callback) {
    toDart.add(new MethodCall(method, arguments));
  }
}
