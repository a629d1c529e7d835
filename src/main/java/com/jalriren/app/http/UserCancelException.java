/*
 * Checked exception with a fixed message for user-cancelled connections.
 */
package com.jalriren.app.http;

public class UserCancelException extends Exception {
  public UserCancelException() {
    super("user cancel connection");
  }
}
