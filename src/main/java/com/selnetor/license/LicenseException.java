/*
 * Checked exception that carries only a message for licensing errors.
 */
package com.selnetor.license;

public class LicenseException extends Exception {
  public LicenseException(String messge) {
    super(messge);
  }

}
