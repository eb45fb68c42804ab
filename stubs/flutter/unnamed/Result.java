// Stand-in for Flutter's MethodChannel.Result: how a call is answered.
package unnamed;

public interface Result {
  void success(Object result);

  void error(String errorCode, String errorMessage, Object errorDetails);

  void notImplemented();
}
