package com.fenvetro.tos.thinkscript.data;

/**
 * Data holder that also owns an index shifter.
 */
public interface IShifterHolder extends IDataHolder, ShifterOwner {
}
