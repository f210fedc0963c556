/*
 * Holds margin-call explanation texts. Each text is resolved through LocalizerHook by a key with
 * an English default. The lookups run once when the class initializes, so every text is fixed for
 * the life of the process. Two static accessors return the equity call and day-trading buying
 * power call texts.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Creates margin call messages depending on different situations and policies.
 *
 */
class TDACallMessageCreator {

    /**
     * Shown for the pattern day-trading minimum equity call.
     */
    private static final String EQUITY_CALL_MESSAGE = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.TDACallMessageCreator.EquityCallMsg",
        "This account is in a day-trade minimum equity call because it is flagged as a pattern day-trading account " +
        "and has less than $25,000 equity. If you are not familiar with what this means for your account, " +
        "please go to the Learning Center and search “Pattern Day Trading”.");

    /**
     * Text for the day-trading buying power call.
     */
    private static final String DTBP_CALL_MESSAGE = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.TDACallMessageCreator.DTBPCallMsg",
        "A day-trading buying power call is generated if your account exceeds the day-trading buying power " +
        "at any time during the day. A day-trade buying power call can be met by depositing cash or fully paid " +
        "securities, or by selling non-marginable securities.");

    /**
     * Text describing a potential maintenance call and how it can be met.
     */
    private static final String POTENTIAL_MAINTENANCE_CALL_MESSAGE = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.TDACallMessageCreator.PotentialMaintenanceCallMsg",
        "A potential maintenance call means action may be required if your account goes into a call. " +
        "Your account will go into a maintenance call if its value drops below our maintenance requirements " +
        "due to changes in the market value of a security or when you exceed your buying power. " +
        "If your account goes into a maintenance call, you can meet it by depositing funds, selling stock " +
        "or depositing securities. In a call, Example Brokerage may forcibly liquidate all or part of your " +
        "account without prior notice, regardless of your intent to satisfy a margin call, in order to " +
        "protect your interest and ours.");

    /**
     * Text describing a potential Reg T call and how it can be met.
     */
    private static final String POTENTIAL_REGULATION_CALL_MESSAGE = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.TDACallMessageCreator.PotentialRegulationCallMsg",
        "A potential Reg T call means action may be required if your account goes into a call. " +
        "Your account will go into a Reg T call if the initial equity for the purchase of a security " +
        "is below the minimum required by the Federal Reserve Board. If your account goes into a Reg T call, " +
        "you can meet it by depositing funds, marginable securities, or liquidating fully paid for securities. " +
        "In a call, Example Brokerage may forcibly liquidate all or part of your account without prior notice, " +
        "regardless of your intent to satisfy a margin call in order to protect your interest and ours.");

    /**
     * Returns the cached constant. Nothing is built per call.
     */
    static String createEquityCallMessage() {
        return EQUITY_CALL_MESSAGE;
    }

    /**
     * Returns the cached constant as well.
     */
    static String createDTBPCallMessage() {
        return DTBP_CALL_MESSAGE;
    }

}
