// Stand-in for com.dxfeed.api.DXFeed of the outside dxFeed API, which no registry serves.
package com.dxfeed.api;

/**
 * The feed a connection hands its market events through. The parts in the build only name it as
 * the type a connection returns.
 */
public abstract class DXFeed {
}
