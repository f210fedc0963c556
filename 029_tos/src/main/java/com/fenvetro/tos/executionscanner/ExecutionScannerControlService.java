package com.fenvetro.tos.executionscanner;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.ExecutionScannerVariable;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

/**
 * A service that allows control of the execution scanner
 */
@RMIServiceInterface
public interface ExecutionScannerControlService {
    /**
     * Gets the current scanning state - true if enabled otherwise - false
     * @return Current scanning state
     * @throws RemoteException on remote call problems
     */
    boolean getScanningState() throws RemoteException;

    /**
     * Sets the new scanning state
     * @param newState desired scanning state - true if enabled otherwise - false
     * @throws RemoteException on remote call problems
     */
    void setScanningState(boolean newState) throws RemoteException;

    /**
     * Saving the last match time for the specified rule
     * @param ruleId rule id to set last match time
     * @param matchTime match time to set
     * @param resultCount number of occurred result
     * @param details details about match
     * @throws RemoteException on remote call problems
     */
    void setLastMatch(int ruleId, long matchTime, int resultCount, String details) throws RemoteException;

    /**
     * Disable rule with a provided reason
     * @param ruleId the ruleId of the processing rule
     * @param state the new state
     * @param reason the reason for the new state
     * @throws RemoteException on remote call problems
     */
    void disableRule(int ruleId, ExecutionScannerRule.State state, String reason) throws RemoteException;

    /**
     * Retrieves all rules
     * @return list of all rules
     * @throws RemoteException on remote call problems
     */
    List<ExecutionScannerRule> getAllRules() throws RemoteException;

    /**
     * Creates a new rule and returns the persisted result
     * @return newly created rule entity
     * @throws RemoteException on remote call problems
     */
    ExecutionScannerRule createRule() throws RemoteException;

    /**
     * Updates an existing rule
     * @param rule entity to update
     * @throws RemoteException on remote call problems
     */
    void updateRule(ExecutionScannerRule rule) throws RemoteException;

    /**
     * Deletes an existing rule
     * @param id an id of the rule to delete
     * @throws RemoteException on remote call problems
     */
    void deleteRule(int id) throws RemoteException;

    /**
     * Retrieves all variables. Throws RemoteException on remote call problems.
     */
    List<ExecutionScannerVariable> getAllVariables() throws RemoteException;

    /**
     * Creates a new variable. Unlike createRule, it does not return the persisted result. Throws
     * RemoteException on remote call problems.
     */
    void createVariable() throws RemoteException;

    /**
     * Updates an existing variable. Throws RemoteException on remote call problems.
     */
    void updateVariable(ExecutionScannerVariable variable) throws RemoteException;

    /**
     * Deletes the variable with the given id. Throws RemoteException on remote call problems.
     */
    void deleteVariable(int id) throws RemoteException;

    /**
     * Retrieves the set of active ThinkStuff titles
     * @return set of titles
     */
    Set<String> getThinkStuffActiveTitles() throws RemoteException;
}
