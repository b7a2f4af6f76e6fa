package com.dradalor.lutronhome.model;

/**
 * An object the processor knows by an integration id.
 */
public interface DradalorIntegrationObject {
	public Integer getIntegrationId();

	public void setIntegrationId(Integer id);
}
