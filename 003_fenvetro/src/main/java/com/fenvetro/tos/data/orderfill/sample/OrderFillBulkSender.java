/*
 * Generates synthetic market order fills and pushes them through an OrderFillDistributor at a
 * fixed rate for a set number of seconds. The constructor parses flag/value pairs into the fields,
 * and main turns any IllegalArgumentException into a usage printout. sendBulkOrders splits each
 * second's quota into batches built by createRecords. Order ids run consecutively from
 * initialOrderNumber across all batches and seconds, and each id picks its account round-robin
 * from the accounts list.
 */
package com.fenvetro.tos.data.orderfill.sample;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.orderfill.OrderFill;
import com.fenvetro.tos.data.orderfill.OrderFillLeg;
import com.fenvetro.tos.data.orderfill.OrderType;
import com.fenvetro.tos.util.SanitizeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrderFillBulkSender {
  private static final Logging log = Logging.getLogging(OrderFillBulkSender.class);

  /**
   * Filled from -a values and -f file lines, in argument order; it must end up non-empty or the
   * constructor throws.
   */
  private List<String> accounts = new ArrayList<>();
  private String distributorUrl = "localhost:7015";
  private int numberPerSec = 1;
  private int numberOfSeconds = 1;
  private int numberPerSend = 1;
  private long initialOrderNumber = 1;

  private OrderFillBulkSender(String[] args) throws IOException {
    // Arguments are read as flag/value pairs; a trailing flag with no value is ignored, because
    // the loop needs i + 1 in range.
    for(int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "-a":
        case "--account":
          accounts.add(args[i + 1]);
          break;
        case "-f":
        case "--file":
          // The name goes through SanitizeUtil.ensureSafeFileName, with txt as the only listed
          // extension, before the file is opened; each line of the file becomes one account.
          String validFileName = SanitizeUtil.ensureSafeFileName(args[i + 1], new String[]{"txt"});
          accounts.addAll(Files.readAllLines(new File(validFileName).toPath()));
          break;
        case "-u":
        case "--url":
          distributorUrl = args[i + 1];
          break;
        case "-s":
        case "--speed":
          // NumberFormatException extends IllegalArgumentException, so a non-numeric value here
          // also ends in the usage printout from main.
          numberPerSec = Integer.parseInt(args[i + 1]);
          break;
        case "-t":
        case "--time":
          numberOfSeconds = Integer.parseInt(args[i + 1]);
          break;
        case "-b":
        case "--batchsize":
          numberPerSend = Integer.parseInt(args[i + 1]);
          break;
        case "-i":
        case "--intialid":
          initialOrderNumber = Long.parseLong(args[i + 1]);
          break;
        default:
          throw new IllegalArgumentException("Could not parse arguements");
      }
    }
    if (accounts.isEmpty())
      throw new IllegalArgumentException("No accounts provided");
  }

  public static void main(String[] args) throws IOException {
    if(args.length == 0)
      printUsageInstructions();
    else {
      // Unknown flags, bad numbers and an empty account list all land in this catch; an
      // IOException from reading an accounts file is not caught and leaves main.
      try {
        new OrderFillBulkSender(args).sendBulkOrders();
      } catch (IllegalArgumentException e) {
        log.error("Illegal argument", e);
        printUsageInstructions();
      }

    }
  }

  private static void printUsageInstructions() {
    System.out.println("usage: OrderFillBulkSend" +
        " [{-a|--account} <account> ] [{-f|--file} <accountsFile>]");
    System.out.println("\t\t\t\t\t\t [{-u|--url} <muxUrl>] [-s|--speed <#/sec>] [-t|--time <#ofSec>]");
    System.out.println("                         [-b|--batchsize <#inBatch>] [-i|--intialid <initialId>]");
    System.out.println("required: account or accountsFile with at least one account");
    System.out.println("defaults:");
    System.out.println("\tmuxUrl=localhost" + ":7015");
    System.out.println("\t#perSec=1");
    System.out.println("\t#ofSec=1");
    System.out.println("\t#inBatch=1");
    System.out.println("\tinitialId=1");
  }

  private void sendBulkOrders() {
    try (OrderFillDistributor distributor = new OrderFillDistributor(distributorUrl)) {
      log.info("Starting Send");
      // A negative seconds count makes the outer loop run until the thread is interrupted.
      for(long cycle = 0; numberOfSeconds < 0 || cycle < numberOfSeconds; cycle++) {
        for(int i = 0; i < numberPerSec; i += numberPerSend) {
          // Example: with 5 per second, batches of 2 and initial id 1, second 0 sends ids 1-2,
          // then 3-4, then 5 alone, since numRecords is min(2, 5 - 4) = 1; second 1 starts at 6 *
          // 1 + 0... that is, 1 * 5 + 0 + 1 = 6.
          long startRecord = cycle * numberPerSec + i + initialOrderNumber;
          long numRecords = Math.min(numberPerSend, numberPerSec - i);
          distributor.sendRecords(createRecords(startRecord, numRecords));
          log.info("Records(" + startRecord + "-" + (startRecord + numRecords - 1) + ") sent");
        }
        // The pause comes after the batches, so each cycle takes one second plus the send time,
        // and the rate stays at or below numberPerSec.
        Thread.sleep(1000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private List<OrderFill> createRecords(long startRecord, long numRecords) {
    // Stream.iterate is lazy, so limit stops after numRecords fills; each fill's id is the
    // previous one plus 1, e.g. createRecords(3, 2) gives ids 3 and 4.
    return Stream.iterate(createOrderFill(startRecord), orderFill -> createOrderFill(orderFill.getOrderId() + 1))
        .limit(numRecords)
        .collect(Collectors.toList());
  }

  private OrderFill createOrderFill(long orderId) {
    // Example: with accounts [a, b, c], order id 4 gives 4 % 3 = 1, so account b; every other
    // field value is fixed.
    return new OrderFill.Builder()
        .setAccountKey(accounts.get((int)(orderId % accounts.size())))
        .setOrderId(orderId)
        .setOrderType(OrderType.MARKET)
        .setWorkingQuantity(131)
        .setFilledQuantity(142)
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
}
