/*
 * Transfer custom data that carries only a leg number; accept hands this object to the visitor's
 * matching visit overload.
 */
package com.fenvetro.tos.data;

public class FeeTransferData implements TransferCustomData {

    private static final long serialVersionUID = 4903431669965642869L;

    private final int legNum;

    public FeeTransferData(int legNum) {
        this.legNum = legNum;
    }

    public int getLegNum() {
        return legNum;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

}
