package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.content.Intent;

import com.dradalor.lutronhome.activity.GUIAddSystemStep1;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;

/**
 * Takes a processor found on the network into the add flow: it becomes the system being added, and
 * the first step (at home or with remote access) opens.
 */
public class ProcessorSettingsHelper {

	private static final String ALREADY_ASSOCIATED = "com.dradalor.lutronhome.systemalreadyassociatedwithcustomer";

	public ProcessorSettingsHelper() {
	}

	/**
	 * Sets RemoteAccessManager's system being added and opens GUIAddSystemStep1, telling it whether
	 * a saved remote access system has the same GUID, i.e. the processor is already in an account.
	 *
	 * @param finishActivity true closes the calling screen, as the add flow goes on without it
	 */
	public void verifySystemToAdd(Activity activity, ProcessorDiscoveryData proc, boolean finishActivity) {
		RemoteAccessManager.getInstance(activity).setSystemBeingAdded(proc);
		Intent intent = new Intent(activity, GUIAddSystemStep1.class);
		intent.putExtra(ALREADY_ASSOCIATED, isAssociatedWithCustomer(proc));
		activity.startActivity(intent);
		GUIActivityTransition.overridePendingTransitionRight(activity);
		if (finishActivity) {
			activity.finish();
		}
	}

	private static boolean isAssociatedWithCustomer(ProcessorDiscoveryData proc) {
		for (ProcessorSystem sys : SystemManager.getInstance().getSystems()) {
			if (sys.isRemoteAccessSystem() && proc.getGuid() != null && proc.getGuid().equalsIgnoreCase(sys.getGuid())) {
				return true;
			}
		}
		return false;
	}
}
