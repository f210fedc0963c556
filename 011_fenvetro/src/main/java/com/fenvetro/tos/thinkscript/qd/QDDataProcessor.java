package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.util.qd.RecordProviderAdapter;

import java.util.concurrent.Executor;

/**
 * This class uses <tt>RecordProcessor</tt> to pass any data it processes
 * to the listener passed as parameter to QDDataProcessor constructor.
 */
public class QDDataProcessor extends RecordProcessor {
  /**
   * Debug output for this class is switched off once, when the class is initialized.
   */
  public static final Logging log = Logging.getLogging(QDDataProcessor.class);
  static { log.configureDebugEnabled(false); } // always off.

  private final RecordListener listener;

  /**
   * The executor runs process; the listener receives every batch.
   */
  public QDDataProcessor(final Executor executor, final RecordListener listener_) {
      super(executor);
      listener = listener_;
  }

  /**
   * The source is wrapped as a record provider before it is passed to the listener.
   */
  protected void process(final RecordSource source) {
    listener.recordsAvailable(RecordProviderAdapter.from(source));
  }
}
