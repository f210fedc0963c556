/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.fenvetro.tos.data.dependency.management;

public class UnresolvableDetachedAssociationException extends RuntimeException {
  private static final long serialVersionUID = -5197315154023588924L;

  public UnresolvableDetachedAssociationException(String message) {
    super(message);
  }
}
