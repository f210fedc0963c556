/*
 * Client-type RMI service that returns the whole describer rule list with a long version, and
 * replaces that list through setRules, which answers with a long.
 */
package com.fenvetro.tos.describer;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.rmi.RMIServiceType;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;

import java.rmi.RemoteException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@RMIServiceType(RMIServiceType.Type.CLIENT)
@RMIServiceInterface
public interface DescriberRulesService {
    DescriberRulesWithVersion getRules() throws RemoteException;

    long setRules(@NotNull List<DescriberRuleModel> rules) throws RemoteException;
}
