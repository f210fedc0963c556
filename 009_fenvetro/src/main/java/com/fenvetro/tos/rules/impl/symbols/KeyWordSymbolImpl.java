package com.fenvetro.tos.rules.impl.symbols;

/**
 * Key word of the script language, known by a name and written in scripts as its code.
 * Instances are compared by identity, so two symbols with the same code stay different.
 */
public class KeyWordSymbolImpl implements KeyWordSymbol {

    /**
     * Constant-like name, such as "SUM_OPERATOR"; the code is what messages show.
     */
    private final String name;
    private final String code;

    public KeyWordSymbolImpl(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }

    /**
     * The source text, so messages read as the user wrote the script, e.g. "Can't apply + to ...".
     */
    @Override
    public String toString() {
        return code;
    }
}
