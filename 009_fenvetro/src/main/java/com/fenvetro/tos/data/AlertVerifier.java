package com.fenvetro.tos.data;

import java.io.Serializable;

public interface AlertVerifier extends Serializable {
    /**
     * The method reference is serializable because this interface extends Serializable.
     */
    static final AlertVerifier BASIC_CONSTRAINTS_VERIFIER = AlertData::verifyBasicConstraints;

    /**
     * Performs verification of {@link AlertData} content.
     * @throws InvalidStructureException when alert data object is not valid.
     */
    void verifyAlert(AlertData ad) throws InvalidStructureException;
}
