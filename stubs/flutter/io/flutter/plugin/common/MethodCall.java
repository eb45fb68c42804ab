// Stand-in for Flutter's MethodCall: a method name and its arguments, a map.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(final String method, final Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(final String key) {
    return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
  }
}
