package com.ralnoro.tk;

import java.util.Map;

/**
 * Bridge Description.
 * <P>
 * A bridge that is always considered running and uses an IPC port set by the caller.
 */

public class TKDebugBridge extends TKBridge {

    private static TKDebugBridge _instance; // tkbridge instance

    /**
     * The port is static and stays 0 until setIPCPort is called.
     */
    private static int _tkPort;

    private TKDebugBridge() {
    }

    /**
     * Get an instance of the Debug Bridge class.
     *
     * @return An instance of the TKDebugBridge class
     */
    @SuppressWarnings("static-access")
    public static TKDebugBridge getInstance() {
        if (null == _instance) {
            _instance = new TKDebugBridge();
        }
        return _instance;
    }

    /**
     * Starting and stopping do nothing, and isRunning is always true regardless of either.
     */
    @Override
    public void start() {
    }

    @Override
    public void start(Map<String,String> env) {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected int getIPCPort() {
        return _tkPort;
    }

    public void setIPCPort(int value) {
        _tkPort = value;
    }
}
