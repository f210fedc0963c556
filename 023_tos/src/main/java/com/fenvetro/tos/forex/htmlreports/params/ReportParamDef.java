/*
 * A mutable, serializable bean that pairs a parameter descriptor with its ParamType and a display
 * label. It can be built in one go or filled field by field through the no-arg constructor and
 * setters.
 */
package com.fenvetro.tos.forex.htmlreports.params;

import java.io.Serializable;

public class ReportParamDef<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 2333194282656127005L;

    private ReportParamDescriptor<T> paramDescriptor;
    private ParamType type;
    private String label;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public ReportParamDef() {
    }

    public ReportParamDef(ReportParamDescriptor<T> paramDescriptor, ParamType type, String label) {
        this.paramDescriptor = paramDescriptor;
        this.type = type;
        this.label = label;
    }

    public ReportParamDescriptor<T> getParamDescriptor() {
        return paramDescriptor;
    }

    public ParamType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setParamDescriptor(ReportParamDescriptor<T> paramDescriptor) {
        this.paramDescriptor = paramDescriptor;
    }

    public void setType(ParamType type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Embeds the descriptor through its own toString, wrapped in quotes like the label.
        return "ReportParamDef{" +
                "paramDescriptor='" + paramDescriptor + '\'' +
                ", type=" + type +
                ", label='" + label + '\'' +
                '}';
    }
}
