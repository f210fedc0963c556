package com.fenvetro.tos.thinkscript.studies;

/**
 * Used to access the resource package of the pre-defined studies
 */
public class SamePackageWithStudies {}
