/*
 * Throws IllegalArgumentException with the log pattern formatted by its arguments.
 */
package com.jalriren.app.http;

public class ThrowHelper {
  public static void fail(String log, Object... args) {
    throw new IllegalArgumentException(String.format(log, args));
  }
}
