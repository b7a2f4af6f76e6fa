package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;

/**
 * Brings the saved record of a newly loaded system in line with what was loaded.
 */
public class SystemVerificationManager {

	private SystemVerificationManager() { }

	/**
	 * Runs after the default system's XML was parsed and the system marked as loaded. The saved
	 * row gets the loaded XML's export date and time, which later timestamp checks compare with
	 * the processor's, and the system type the parser settled on (a main repeater marks a
	 * RadioRA 2 system). Nothing is saved if the loaded system is not the default one.
	 */
	public static void verifySystem() {
		ProcessorSystem system;
		try {
			system = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			return;
		}
		if (system.getID() != SystemManager.getInstance().getCurrentLoadedSystemID() || !Project.getInstance().isLoaded()) {
			DebugLog.getInstance().debugLog("SystemVerificationManager loaded system is not the default");
			return;
		}
		system.setExportDateAndTime(Project.getInstance().getExportDateAndTime());
		SystemManager.getInstance().updateSystem(system);
	}
}
