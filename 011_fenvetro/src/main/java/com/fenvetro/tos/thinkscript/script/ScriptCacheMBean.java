/*
 * JMX management view of ScriptCache: clear, resize and entry counts.
 */
package com.fenvetro.tos.thinkscript.script;

public interface ScriptCacheMBean {
    public void clearCache();

    public void setMaxSize(int size);

    public int getMaxSize();

    public int getClassSize();

    public int getReferencedSize();
}
