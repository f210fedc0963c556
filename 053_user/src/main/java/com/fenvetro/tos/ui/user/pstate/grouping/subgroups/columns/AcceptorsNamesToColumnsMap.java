/*
 * Maps acceptor names to encoded column strings for one subgroup. Overloads that take an acceptor
 * use its getName(), so acceptors with equal names share one entry. Each put or remove returns the
 * previous value, or null if there was none.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;

import java.util.HashMap;

public class AcceptorsNamesToColumnsMap extends HashMap<String, String> {
    
    private static final long serialVersionUID = -751425150860203469L;
    
    public String getColumns(String acceptorName) {
        return get(acceptorName);
    }
    
    public String putColumns(PositionAcceptor acceptor, String columns) {
        return putColumns(acceptor.getName(), columns);
    }
    
    public String putColumns(String acceptorName, String columns) {
        return put(acceptorName, columns);
    }
    
    public String removeColumns(PositionAcceptor acceptor) {
        return removeColumns(acceptor.getName());
    }
    
    public String removeColumns(String acceptorName) {
        return remove(acceptorName);
    }
}
