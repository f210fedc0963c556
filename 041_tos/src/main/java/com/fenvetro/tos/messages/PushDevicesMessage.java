/*
 * Tells one user that their push devices changed. Three factories set the operation: remove uses
 * REMOVE, add uses CREATE, and change uses MODIFY.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.Operation;

public class PushDevicesMessage extends UserMessageBase {
    private static final long serialVersionUID = 8940005254407710655L;
    private final Operation operation;

    public PushDevicesMessage(int userId, Operation operation) {
        super(userId);
        this.operation = operation;
    }

    /**
     * Each factory only picks the Operation. For example, removeDevices(7) equals new
     * PushDevicesMessage(7, Operation.REMOVE).
     */
    public static PushDevicesMessage removeDevices(int userId) {
        return new PushDevicesMessage(userId, Operation.REMOVE);
    }

    public static PushDevicesMessage addDevices(int userId) {
        return new PushDevicesMessage(userId, Operation.CREATE);
    }

    public static PushDevicesMessage changeDevices(int userId) {
        return new PushDevicesMessage(userId, Operation.MODIFY);
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return "PushDevicesMessage{" +
                "operation=" + operation +
                '}';
    }
}
