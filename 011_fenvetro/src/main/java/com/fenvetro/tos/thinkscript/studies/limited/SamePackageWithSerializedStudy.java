package com.fenvetro.tos.thinkscript.studies.limited;

/**
 * Used to access the resource package
 */
public class SamePackageWithSerializedStudy {

    /**
     * The private constructor prevents instances; only the class object is used, to locate
     * resources in this package.
     */
    private SamePackageWithSerializedStudy() {}
}
