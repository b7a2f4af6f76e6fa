package com.dradalor.lutronhome.listener;

/**
 * Group kept by TelnetManager. The processor sends no reply for it yet, so it has no callback.
 */
public interface SystemInfoUpdateReceiver {
}
