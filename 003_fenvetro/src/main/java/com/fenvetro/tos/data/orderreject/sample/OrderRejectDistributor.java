/*
 * Sends OrderReject objects into a QD distributor and, when an agent address is given, collects
 * them back through a QD agent. Both sides share one connectors list, which close stops.
 * sendRecords fills a buffer with OrderRejectRecordFiller and waits on the subscriptionsReceived
 * gate before processing. Received records go through an OrderRejectRecordVisitor into
 * rejectsReceived, which getNextReject reads with a 5-second timeout. main subscribes to one
 * account, sends one reject and checks that the same reject comes back.
 */
package com.fenvetro.tos.data.orderreject.sample;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.qtp.MessageConnector;
import com.fenvetro.qd.qtp.MessageConnectors;
import com.fenvetro.tos.data.orderreject.OrderReject;
import com.fenvetro.tos.data.orderreject.OrderRejectRecordFiller;
import com.fenvetro.tos.data.orderreject.OrderRejectRecordVisitor;
import com.fenvetro.tos.qdext.records.OrderRejectRecord;
import com.fenvetro.tos.util.QDUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class OrderRejectDistributor implements Closeable {
  private static final OrderRejectRecord RECORD = OrderRejectRecord.getInstance();
  private static final String AGENT_PORT = ":7011";
  private static final String DISTRIBUTOR_PORT = ":7015";
  private static final String AGENT_URL = "localhost" + AGENT_PORT;
  private static final String DISTRIBUTOR_URL = "localhost" + DISTRIBUTOR_PORT;

  private static final String REASON = "Your buying power will be below zero if this order is accepted";
  private List<MessageConnector> connectors;
  private QDDistributor distributor;
  /**
   * Starts at -1 and is passed to QDUtil.setupDistributor; sendRecords cannot proceed until a
   * permit has been released on it.
   */
  private Semaphore subscriptionsReceived = new Semaphore(-1);
  /**
   * The constructor's visitor adds to this queue and getNextReject takes from it.
   */
  private BlockingQueue<OrderReject> rejectsReceived = new LinkedBlockingQueue<>();
  private QDAgent agent;

  public static void main(String[] args) throws IOException {
    // The order id is a random value from 0 to 9999.
    OrderReject orderReject = createOrderReject("A", (long)(Math.random() * 10000));

    // A system property takes the place of each multiplexor address, so a run points at a
    // multiplexor of this machine.
    try (OrderRejectDistributor distributor = new OrderRejectDistributor(
        System.getProperty("orderfeed.distributor_url", DISTRIBUTOR_URL), System.getProperty("orderfeed.agent_url", AGENT_URL))) {
      // create a mux-contract, with both sides so it serves as both a sender and receiver of data
      // the receiver also needs to create a subscription to the account they wish to receive from
      // a distributor presumes you already have a server running to receive incoming data
      distributor.subscribe(orderReject.getAccountKey());
      distributor.sendRecords(Collections.singleton(orderReject));
      // wait for the agent to respond and to clear the data
      OrderReject rejectReceived = distributor.getNextReject();
      // A timeout yields null, which lands in the not-received branch.
      if(orderReject.equals(rejectReceived))
        System.out.println("Order reject sent has been received");
      else {
        System.out.println("Order reject sent was not received");
        System.out.println("Sent order reject: " + orderReject);
        System.out.println("Received order reject: " + rejectReceived);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the account and order id are set.
   */
  static OrderReject createOrderReject(String account, long orderId) {
    return new OrderReject.Builder().setAccountKey(account)
        .setOrderId(orderId)
        .build();
  }

  public OrderRejectDistributor(String distributorUrl) {
    // Sending side only; with no agent, nothing is added to rejectsReceived.
    this(distributorUrl, null);
  }

  /**
   * A null address skips that side.
   */
  public OrderRejectDistributor(String distributorUrl, String agentUrl) {
    connectors = new ArrayList<>();
    if(distributorUrl != null)
      distributor = QDUtil.setupDistributor(distributorUrl, connectors, RECORD, subscriptionsReceived);
    if(agentUrl != null)
      agent = QDUtil.setupAgent(agentUrl, connectors, new OrderRejectRecordVisitor(rejectsReceived));
  }

  @Override
  public void close() {
    // Only the sides the constructor created are closed, and then the connectors stop.
    if(agent != null)
      agent.close();
    if(distributor != null)
      distributor.close();
    MessageConnectors.stopMessageConnectors(connectors);
  }

  public void subscribe(String accountKey) {
    RecordBuffer subBuffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
    // The subscription-mode buffer carries one request for this account; it uses the agent, so it
    // needs the two-address constructor.
    RECORD.subscribe(subBuffer, accountKey);
    agent.addSubscription(subBuffer);
  }

  public OrderReject getNextReject() throws InterruptedException {
    // Returns null after 5 seconds with nothing queued.
    return rejectsReceived.poll(5, TimeUnit.SECONDS);
  }

  public void sendRecords(Collection<OrderReject> records) throws InterruptedException {
    OrderRejectRecordFiller rejectRecordFiller = new OrderRejectRecordFiller();

    RecordBuffer buffer = RecordBuffer.getInstance();

    // acquire(0) takes nothing but blocks while the count is below zero, so this waits for the
    // first release after the -1 start; later calls do not block.
    subscriptionsReceived.acquire(0);

    records.forEach(data -> rejectRecordFiller.fillBuffer(buffer, data));

    // An empty collection leaves the buffer empty and skips process; the buffer is released either
    // way.
    if(!buffer.isEmpty())
      distributor.process(buffer);
    buffer.release();
  }
}
