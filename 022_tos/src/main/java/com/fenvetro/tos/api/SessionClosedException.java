/*
 * Unchecked exception for a closed session. The constructors only pass an optional message and
 * cause to RuntimeException, so throwing methods need not declare it.
 */
package com.fenvetro.tos.api;

public class SessionClosedException extends RuntimeException {

  private static final long serialVersionUID = -7195832731064335584L;

  public SessionClosedException() {
  }

  public SessionClosedException(String msg) {
    super(msg);
  }

  public SessionClosedException(Throwable t) {
    super(t);
  }

  public SessionClosedException(String msg, Throwable t) {
    super(msg, t);
  }
}
