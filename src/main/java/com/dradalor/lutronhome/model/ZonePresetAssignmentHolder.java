package com.dradalor.lutronhome.model;

/**
 * Pairs a preset assignment with the zone, shade group or device it targets, for level editing.
 */
public class ZonePresetAssignmentHolder {
	private PresetAssignment mPresetAssignment;
	private DradalorDomainObject mDradalorDO;
	private int mDOIntegrationId;

	public PresetAssignment getPresetAssignment() {
		return mPresetAssignment;
	}

	public void setPresetAssignment(PresetAssignment presetAssignment) {
		mPresetAssignment = presetAssignment;
	}

	public DradalorDomainObject getDradalorDO() {
		return mDradalorDO;
	}

	public void setDradalorDO(DradalorDomainObject dradalorDO) {
		mDradalorDO = dradalorDO;
	}

	/**
	 * The held object's integration id when it has one, otherwise the id set directly.
	 */
	public int getDOIntegrationId() {
		if (mDradalorDO instanceof DradalorIntegrationObject
				&& ((DradalorIntegrationObject) mDradalorDO).getIntegrationId() != null) {
			return ((DradalorIntegrationObject) mDradalorDO).getIntegrationId();
		}
		return mDOIntegrationId;
	}

	public void setDOIntegrationId(int integrationId) {
		mDOIntegrationId = integrationId;
	}
}
