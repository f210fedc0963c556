/*
 * Part of the trading server stand-in (stubs/server): ExecutionScannerControlService.
 */
package com.fenvetro.tos.standin;

import java.util.Set;

/**
 * Answers the titles of the execution scanner that are active: those of the scanner's trade flash
 * messages of the day, which the trade flash filters by.
 */
public class ExecutionScannerControlAnswers {
    private final ThinkStuffAnswers thinkStuff;

    public ExecutionScannerControlAnswers(ThinkStuffAnswers thinkStuff) {
        this.thinkStuff = thinkStuff;
    }

    public Set<String> getThinkStuffActiveTitles() {
        return thinkStuff.activeScannerTitles();
    }
}
