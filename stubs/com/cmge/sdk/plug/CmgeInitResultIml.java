/*
 * Stand-in for the Cmge customer-service plug-in's init callback (a service that can't be had).
 */
package com.cmge.sdk.plug;

public interface CmgeInitResultIml {
    void initResult(int result, int thridSwitch);
}
