/*
 * Samples the stack of the thread that calls start, which must be the event dispatch thread, on a
 * daemon thread, and uploads the collected samples from time to time. start reads two system
 * properties and launches run at most once per instance. run sleeps, samples, and when the
 * deadline from nextReportTime passes, hands the parser to sendData. sendData packs a version
 * header and a deflated serialized parser into bytes and sends them only while the context is
 * connected.
 */
package com.fenvetro.tos.ui.user.util.threaddump;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ThreadDumpReport;
import com.fenvetro.tos.invoker.beans.ThreadDumpDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.util.ErrorReportBuilder;
import com.fenvetro.util.ThreadDumpCommon;
import com.fenvetro.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ThreadDumpReporter implements Runnable {
  private Thread thread;
  private final Random random = new Random(System.currentTimeMillis());
  private final ContextDescriptor cd;
  /**
   * Written in start on the dispatch thread and read by run on the sampling thread, hence
   * volatile.
   */
  private volatile Thread awtThread;
  private boolean reportFrequently;
  private Logging log;

  public ThreadDumpReporter(ContextDescriptor cd) {
    this.cd = cd;
  }

  public void start(Logging log) {
    this.log = log;
    boolean shouldReport = Boolean.parseBoolean(System.getProperty("report_threaddumps", "true"));
    log.info("rt: " + shouldReport);

    reportFrequently = Boolean.getBoolean("report_threaddumps_frequently");
    log.info("rtf: " + reportFrequently);

    if (!shouldReport && !reportFrequently)
      return;

    synchronized (ThreadDumpReporter.class) {
      if (thread == null) {
        // the sampled thread is the event dispatch thread, so this must be called from it
        Utils.checkEventDispatchThread();
        awtThread = Thread.currentThread();
        thread = new Thread(this, "TD thread");
        thread.setDaemon(true);
        thread.start();
      }
    }
  }

  public void run() {
    ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    // Each sample asks for the full-depth stack trace of just that one thread.
    long[] req = {awtThread.getId()};

    long initialSleep, betweenDumpsSleep;
    if (reportFrequently) {
      initialSleep = 60 * 1000;
      betweenDumpsSleep = 1000;
    } else {
      // Normal mode waits 8 to 10 minutes, chosen once, both before the first sample and between
      // samples.
      betweenDumpsSleep = initialSleep = rand(8, 10) * 60 * 1000;
    }

    try {
      Thread.sleep(initialSleep);
      ThreadDumpCommon fullParser = new ThreadDumpCommon();
      long nextReportTime = nextReportTime();
      while (true) {
        fullParser.process(threadBean.getThreadInfo(req, Integer.MAX_VALUE));
        if (System.currentTimeMillis() > nextReportTime) {
          sendData(fullParser);
          // A fresh parser starts after each send, so each report covers only the samples since
          // the previous one.
          fullParser = new ThreadDumpCommon();
          nextReportTime = nextReportTime();
        }
        Thread.sleep(betweenDumpsSleep);
      }
    } catch (InterruptedException e) {
      // quit silently
    }
  }

  private void sendData(ThreadDumpCommon fullParser) {
    DeflaterOutputStream deflater = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;
    byte[] encodedData;
    try {
      DataOutputStream dos = new DataOutputStream(baos);
      // The version header is written uncompressed first. Closing dos also closes baos, which has
      // no effect on a ByteArrayOutputStream, so the deflated object follows in the same buffer.
      dos.writeInt(ThreadDumpReport.INITIAL_VERSION);
      dos.flush();
      dos.close();

      deflater = new DeflaterOutputStream(baos);
      oos = new ObjectOutputStream(deflater);
      oos.writeObject(fullParser);
      oos.flush();
      // finish writes the remaining compressed data, so toByteArray holds a complete stream.
      deflater.finish();
      encodedData = baos.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    } finally {
      Utilities.close(deflater);
      Utilities.close(oos);
    }

    // Encoding happens before this check, so while disconnected the samples are dropped.
    if (!SystemContext.ROOT.isConnected(cd))
      return;

    log.debug("Storing thread dump.");
    new Request(this, cd, ThreadDumpDescriptor.SAVE_THREAD_DUMP_REPORT,
        new Object[]{new ThreadDumpReport(encodedData).setInfoField(ErrorReportBuilder.getBuildNumber())}, true).send();
  }

  private long rand(int from, int to) {
    if (to <= from) 
      throw new IllegalArgumentException();
    // Both ends are inclusive, so rand(8, 10) returns 8, 9 or 10. The result is a long, so the
    // minute-to-millisecond products stay in long arithmetic.
    return from + random.nextInt(to - from + 1);
  }

  private boolean isFirstReport = true;

  private long nextReportTime() {
    if (reportFrequently)
      return System.currentTimeMillis() + 5 * 60 * 1000L;
    // In normal mode the first report comes 60 to 120 minutes out and later ones 300 to 400
    // minutes apart; frequent mode reports every 5 minutes.
    if (isFirstReport) {
      isFirstReport = false;
      return System.currentTimeMillis() + rand(60, 120) * 60 * 1000;
    } else {
      return System.currentTimeMillis() + rand(300, 400) * 60 * 1000;
    }
  }

}
