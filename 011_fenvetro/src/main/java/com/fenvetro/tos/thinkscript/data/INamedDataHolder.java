package com.fenvetro.tos.thinkscript.data;

/**
 * Data holder that has a name.
 */
public interface INamedDataHolder extends IDataHolder {

    /**
     * InputsAndValues turns this name into a FundamentalType for price inputs.
     */
    String getName();
}
