package com.fenvetro.tos.orders.modificator;

/** Result status for a {@link OrderModificationTask}. */
public enum TaskResultStatus {
  /** Task is not performed yet. */
  NOT_PERFORMED,
  /** Task was canceled. */
  CANCELED,
  /** Task execution was completed successfully. */
  COMPLETED,
  /** Task execution was aborted. */
  QUIT;
}
