package com.fenvetro.rmi;

import com.fenvetro.io.Marshalled;

/**
 * The answer a request got: its result in the serialized form it travelled in.
 */
public class RMIResponseMessage {
    private final Marshalled<?> marshalledResult;

    RMIResponseMessage(Marshalled<?> marshalledResult) {
        this.marshalledResult = marshalledResult;
    }

    public Marshalled<?> getMarshalledResult() {
        return marshalledResult;
    }
}
