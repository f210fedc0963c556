package com.fenvetro.margining;

/**
 * A margining result kept as the strategies the position was split into: atoms with their
 * quantities and the loan each may still take.
 */
public interface MarginingDissection extends MarginingResult {
    int size();

    double getQuantity(int index);

    double getLoanAvailable(int index);

    MarginingAtom getAtom(int index);

    MarginingParameters getParameters();
}
