/*
 * Decides whether a remote-access login succeeded by decrypting the bytes received from the bridge
 * and checking the plain text for a marker, granting full build permissions when it is found; one
 * lazily created instance serves every caller.
 */
package com.dradalor.lutronhome.communication.strategy;

import android.util.Log;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

public class RemoteLoginStrategy implements LoginStrategy {

    public static RemoteLoginStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RemoteLoginStrategy() {

    }

    @Override
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] chatter, PrintWriter outBuffer, List<TelnetDataReceiver> dataReceivers) {

        boolean loginSuccessful = false;

        if (chatter != null) {
            Log.d("RLS", "saw length: " + chatter.length);
            DebugLog.getInstance().debugLog("RemoteLogin raw "+Arrays.toString(chatter));
            Log.d("RLS", "saw data: " + GeneralHelper.toHexString( chatter ) );

            // The check below runs on the decrypted text, not on the raw bytes.
            String msg = BridgeEncryptionStrategy.getInstance().decrypt( chatter );

            DebugLog.getInstance().debugLog("RemoteLogin clear "+Arrays.toString(chatter));
            Log.d("RLS", "saw msg: " + msg );

            if ( msg.contains("NET" ) ) {
                editingPermission[0] = EditPermissionType.Build;
                editingPermission[1] = EditPermissionType.Build;
                editingPermission[2] = EditPermissionType.Build;
                loginSuccessful = true;
            }
        }

        return loginSuccessful;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs only once, so exactly one instance exists.
     */
    private static class SingletonHolder {
        private static RemoteLoginStrategy INSTANCE = new RemoteLoginStrategy();
    }

}
