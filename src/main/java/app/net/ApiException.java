/*
 * Checked exception with a message and a numeric code that stays 0 until setCode is called.
 */
package app.net;

public class ApiException extends Exception {
  public int code;

  public ApiException(String message) {
    super(message);
  }

  public void setCode(final int code) {
    this.code = code;
  }
}
