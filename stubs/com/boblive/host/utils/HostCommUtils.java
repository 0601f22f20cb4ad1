package com.boblive.host.utils;

/**
 * Stand-in for the live-streaming SDK's host switch, which no registry serves: streaming is
 * always enabled.
 */
public class HostCommUtils {
    private static final HostCommUtils instance = new HostCommUtils();

    public static HostCommUtils getInstance() {
        return instance;
    }

    public boolean getEnable() {
        return true;
    }
}
