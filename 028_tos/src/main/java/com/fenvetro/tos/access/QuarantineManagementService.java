/*
 * RMI contract for saving and loading quarantine rules and their string-to-string variables. Rules
 * are saved as a whole list, while variables are saved as a diff and come back as a map.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.quarantine.QuarantineRule;
import com.fenvetro.tos.quarantine.QuarantineRuleVariablesDiff;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

@RMIServiceInterface
public interface QuarantineManagementService {

    void saveQuarantineRules(List<QuarantineRule> quarantineRuleList) throws RemoteException;

    List<QuarantineRule> loadQuarantineRules(boolean forceFromDb) throws RemoteException;

    void saveQuarantineRuleVariables(QuarantineRuleVariablesDiff variablesDiff) throws RemoteException;

    Map<String, String> loadQuarantineRuleVariables(boolean forceFromDb) throws RemoteException;

}
