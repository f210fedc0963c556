/*
 * Argument exception that always passes ExternalRegistryUtils.TWO_SECONDARY to its
 * ThinkScriptArgumentException parent and takes no constructor arguments.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistryUtils;

public class TooManyAggregationsException extends ThinkScriptArgumentException {
    public TooManyAggregationsException() {
        super(ExternalRegistryUtils.TWO_SECONDARY);
    }
}
