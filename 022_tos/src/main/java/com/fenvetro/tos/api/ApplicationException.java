/*
 * Checked base exception for business errors. Its constructors are protected, so only subclasses
 * or same-package code can create it, with an optional message and cause.
 */
package com.fenvetro.tos.api;

/**
 * Root for business exceptions.
 */
public class ApplicationException extends Exception {

  private static final long serialVersionUID = -3465893495406384137L;

  protected ApplicationException() {
  }

  protected ApplicationException(String msg) {
    super(msg);
  }

  protected ApplicationException(Throwable t) {
    super(t);
  }

  protected ApplicationException(String msg, Throwable t) {
    super(msg, t);
  }
}
