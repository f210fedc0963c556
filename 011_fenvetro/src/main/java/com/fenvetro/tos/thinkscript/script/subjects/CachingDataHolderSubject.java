/*
 * Adds nothing to IDataHolderSubject beyond its name and class.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

public class CachingDataHolderSubject extends IDataHolderSubject {
    public CachingDataHolderSubject(String name, Class clazz) {
        super(name, clazz);
    }
}
