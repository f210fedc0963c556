/*
 * Defines classes from lists of raw bytecode, each batch in a new loader. Classes defined through
 * this loader's own code source get a permission set holding AllPermission. define() asks the
 * static factory for a loader and defines the first array as the main class and the rest as
 * dependents. It then hands the main class to the LanguageStrategy callback. The default factory
 * parents each loader on Utilities.getParentClassLoader and makes it the calling thread's context
 * class loader.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.util.Utilities;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.List;

/**
 * The PublicMorozovClassLoader that defines classes with all permissions.
 */
public class BasePublicMorozovClassLoader extends SecureClassLoader {

    /**
     * The factory to instantiate to create class loaders when we need
     * to define classes with AllPermission() to this code source.
     */
    public interface PublicMorozovClassFactory {
        BasePublicMorozovClassLoader createClassLoader();
    }

    /**
     * Shared by every call to define(); setFactory swaps it for all later calls.
     */
    private static PublicMorozovClassFactory factory;

    static {
        factory = new PublicMorozovClassFactory() {
            @Override
            public synchronized BasePublicMorozovClassLoader createClassLoader() {
                BasePublicMorozovClassLoader loader = new BasePublicMorozovClassLoader(Utilities.getParentClassLoader(BasePublicMorozovClassLoader.class));
                Thread.currentThread().setContextClassLoader(loader);
                return loader;
            }
        };
    }

    public static PublicMorozovClassFactory getFactory() {
        return factory;
    }

    public static void setFactory(PublicMorozovClassFactory factory) {
        BasePublicMorozovClassLoader.factory = factory;
    }

    /**
     * One code source per loader, with no location and no certificates; getPermissions recognises
     * it by identity.
     */
    private final CodeSource codeSource = new CodeSource(null, new Certificate[0]);

    public BasePublicMorozovClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException
    {
        return super.findClass(name);
    }

    private Class defineClass(byte[] bytecode) {
        // A null name makes the JVM take the class name from the bytecode itself.
        return defineClass(null, bytecode, 0, bytecode.length, codeSource);
    }

    private static final PermissionCollection ALL_PERMISSIONS = new Permissions();

    static {
        ALL_PERMISSIONS.add(new AllPermission());
    }

    @Override
    protected PermissionCollection getPermissions(CodeSource codeSource) {
        // Identity comparison, so only classes defined through this loader's own code source get
        // ALL_PERMISSIONS.
        if (codeSource != this.codeSource)
            return super.getPermissions(codeSource);
        return ALL_PERMISSIONS;
    }

    public Class defineClasses(List<byte[]> list, LanguageStrategy languageStrategy) {
        Class result = defineClasses(list);
        languageStrategy.onClassDefine(result);
        return result;
    }

    public Class defineClasses(List<byte[]> list) {
        // The list must not be empty, or get(0) throws. Entry 0 is the class returned; the rest
        // are defined for it to link against.
        byte[] classByteCode = list.get(0);
        Class result = defineClass(classByteCode);
        // define all dependent classes
        for(int i = 1; i < list.size(); i++) {
            defineClass(list.get(i));
        }
        return result;
    }

    public static Class define(List<byte[]> classByteCode, LanguageStrategy strategy) {
        // A fresh loader per call lets the same class name be defined again by a later call.
        BasePublicMorozovClassLoader loader = getFactory().createClassLoader();
        return loader.defineClasses(classByteCode, strategy);
    }
}
