package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorWeakSet;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

import java.util.Set;

/**
 * Base class for security objects that can be locked or unlocked
 */
public abstract class DradalorSecurityObject extends DradalorDomainObject implements DradalorIntegrationObject {
    /**
     * Text appended to the query command built by subclasses.
     */
    protected static final String SECURITY_MODE_QUERY = ",0,1";
    private boolean locked = false;
    private boolean shouldSendQuery = true;
    private Set<SecurityUpdateListener> securityUpdateListener = new DradalorWeakSet<SecurityUpdateListener>();


    public DradalorSecurityObject(DradalorDomainObject p, DradalorObjectType ot, String name) {
        super(p, ot, name);
    }

    /**
     * Marks the Security Object as locked or unlocked
     */
    public void setLocked(boolean isLocked) {
        locked = isLocked;
        // Every listener is told, even when the state did not change.
        for (SecurityUpdateListener listener : securityUpdateListener) {
            listener.setIsLocked(isLocked());
        }
    }

    /**
     * Check if the Security Object is locked.
     *
     * @return boolean, true if locked, false otherwise.
     */
    public boolean isLocked() {
        return locked;
    }

    public void addSecurityUpdateListener(SecurityUpdateListener listener) {
        securityUpdateListener.add(listener);
        // The new listener gets the current state at once, before any reply to the query arrives.
        listener.setIsLocked(isLocked());
        // Upon the first listener being added to this object, we query the system for the security mode
        if (shouldSendQuery) {
            // The query goes out at most once per object, even if all listeners are later removed.
            // In demo mode nothing is sent, but the flag is still cleared, so no query follows
            // later.
            sendSecurityModeQuery();
            shouldSendQuery = false;
        }

    }

    public void removeSecurityUpdateListener(SecurityUpdateListener listener) {
        securityUpdateListener.remove(listener);
    }

    /**
     * Send the appropriate query to the processor to retrieve the current security mode
     */
    public void sendSecurityModeQuery() {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(getSecurityModeQueryCommand());
        }
    }

    /**
     * Subclasses build the full command text sent by sendSecurityModeQuery.
     */
    protected abstract String getSecurityModeQueryCommand();

    public interface SecurityUpdateListener {
        public void setIsLocked(boolean isLocked);
    }
}
