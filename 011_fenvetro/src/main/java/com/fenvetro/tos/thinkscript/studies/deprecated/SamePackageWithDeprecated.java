package com.fenvetro.tos.thinkscript.studies.deprecated;

/**
 * Used to access the resource package
 */
public class SamePackageWithDeprecated {}
