/*
 * Sends OrderFill objects into a QD distributor and, when an agent address is given, receives them
 * back through a QD agent into a queue. Both sides register their connections in one connectors
 * list, which close stops. sendRecords converts fills with OrderFillRecordFiller and waits on the
 * subscriptionsReceived semaphore before processing. Incoming records pass through an
 * OrderFillRecordVisitor that adds them to fillsReceived, which getNextFill drains. main runs a
 * round trip: subscribe to an account, send one fill, then compare what comes back.
 */
package com.fenvetro.tos.data.orderfill.sample;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.qtp.MessageConnector;
import com.fenvetro.qd.qtp.MessageConnectors;
import com.fenvetro.tos.data.orderfill.OrderFill;
import com.fenvetro.tos.data.orderfill.OrderFillLeg;
import com.fenvetro.tos.data.orderfill.OrderFillRecordFiller;
import com.fenvetro.tos.data.orderfill.OrderFillRecordVisitor;
import com.fenvetro.tos.data.orderfill.OrderType;
import com.fenvetro.tos.qdext.records.OrderFillRecord;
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

public class OrderFillDistributor implements Closeable {
  private static final OrderFillRecord RECORD = OrderFillRecord.getInstance();
  private static final String AGENT_PORT = ":7011";
  private static final String DISTRIBUTOR_PORT = ":7015";
  private static final String AGENT_URL = "localhost" + AGENT_PORT;
  private static final String DISTRIBUTOR_URL = "localhost" + DISTRIBUTOR_PORT;

  private List<MessageConnector> connectors;
  private QDDistributor distributor;
  /**
   * Starts at -1 and is handed to QDUtil.setupDistributor, the only other place it appears;
   * sendRecords cannot go on until a permit has been released on it.
   */
  private Semaphore subscriptionsReceived = new Semaphore(-1);
  /**
   * Shared with the OrderFillRecordVisitor built in the constructor: the visitor adds to it and
   * getNextFill removes from it.
   */
  private BlockingQueue<OrderFill> fillsReceived = new LinkedBlockingQueue<>();
  private QDAgent agent;

  public static void main(String[] args) throws IOException {
    // The order id is a random value from 0 to 9999.
    OrderFill orderFill = createOrderFill("A", (long)(Math.random() * 10000));

    // A system property takes the place of each multiplexor address, so a run points at a
    // multiplexor of this machine.
    try (OrderFillDistributor distributor =
        new OrderFillDistributor(System.getProperty("orderfeed.distributor_url", DISTRIBUTOR_URL),
            System.getProperty("orderfeed.agent_url", AGENT_URL))) {
      // create a mux-contract, with both sides so it serves as both a sender and receiver of data
      // the receiver also needs to create a subscription to the account they wish to receive from
      // a distributor presumes you already have a server running to receive incoming data
      distributor.subscribe(orderFill.getAccountKey());
      distributor.sendRecords(Collections.singleton(orderFill));
      // wait for the agent to respond and to clear the data
      OrderFill fillReceived = distributor.getNextFill();
      // A null from a getNextFill timeout falls into the not-received branch, since equals is
      // false for null.
      if(orderFill.equals(fillReceived))
        System.out.println("Order fill sent has been received");
      else {
        System.out.println("Order fill sent was not received");
        System.out.println("Sent order fill: " + orderFill);
        System.out.println("Received order fill: " + fillReceived);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * All fields except the account and id are fixed, and a tag is set as well.
   */
  static OrderFill createOrderFill(String account, long orderId) {
    return new OrderFill.Builder()
        .setAccountKey(account)
        .setOrderId(orderId)
        .setOrderType(OrderType.MARKET)
        .setWorkingQuantity(131)
        .setFilledQuantity(142)
        .setTag("tag-text")
        .addLeg(
            new OrderFillLeg.Builder()
                .setCusip("RT")
                .setSymbol("IBM")
                .setOriginalQuantity(322)
                .setExecutionId("E141")
                .setExecutionQuantity(5223)
                .setExecutionLeavesQuantity(12341)
                .setExecutionPrice(1234).build())
        .build();
  }

  public OrderFillDistributor(String distributorUrl) {
    // Builds the sending side only; no agent is set up, so nothing is ever added to fillsReceived
    // and getNextFill can only time out.
    this(distributorUrl, null);
  }

  /**
   * Either address may be null to skip that side; both sides are given the same connectors list,
   * which close stops as a whole.
   */
  public OrderFillDistributor(String distributorUrl, String agentUrl) {
    connectors = new ArrayList<>();
    if(distributorUrl != null)
      distributor = QDUtil.setupDistributor(distributorUrl, connectors, RECORD, subscriptionsReceived);
    if(agentUrl != null)
      agent = QDUtil.setupAgent(agentUrl, connectors, new OrderFillRecordVisitor(fillsReceived));
  }

  @Override
  public void close() {
    // Each side is closed only if the constructor created it, and the connectors are stopped after
    // both.
    if(agent != null)
      agent.close();
    if(distributor != null)
      distributor.close();
    MessageConnectors.stopMessageConnectors(connectors);
  }

  public void subscribe(String accountKey) {
    RecordBuffer subBuffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
    // The buffer is in subscription mode, so the record added for the account key is a
    // subscription request for that account.
    RECORD.subscribe(subBuffer, accountKey);
    agent.addSubscription(subBuffer);
  }


  public void unsubscribe(String accountKey) {
    RecordBuffer subBuffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
    // Builds the same one-account subscription buffer as subscribe, but hands it to
    // removeSubscription.
    RECORD.subscribe(subBuffer, accountKey);
    agent.removeSubscription(subBuffer);
  }

  public OrderFill getNextFill() throws InterruptedException {
    // Returns null if nothing arrives within 5 seconds.
    return fillsReceived.poll(5, TimeUnit.SECONDS);
  }

  public void sendRecords(Collection<OrderFill> records) throws InterruptedException {
    OrderFillRecordFiller filler = new OrderFillRecordFiller();

    RecordBuffer buffer = RecordBuffer.getInstance();

    // acquire(0) takes no permit but blocks while the count is negative; from its start at -1,
    // this waits until a release brings it to zero or more, after which every call passes straight
    // through.
    subscriptionsReceived.acquire(0);

    // All fills go into one buffer, so the whole collection is processed in a single call.
    records.forEach(data -> filler.fillBuffer(buffer, data));

    if(!buffer.isEmpty())
      distributor.process(buffer);
    // The buffer is released whether or not it was processed; an empty collection skips process.
    buffer.release();
  }
}
