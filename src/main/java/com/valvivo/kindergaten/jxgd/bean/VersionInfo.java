/*
 * Holds version data as plain fields with getters and setters.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.io.Serializable;

public class VersionInfo extends EntityBase implements Serializable {
	private int build;
	private String changelog;
	private int force;
	/**
	 * Stored as a float, so a version written 1.10 is the same value as 1.1.
	 */
	private float version;

	public int getBuild() {
		return build;
	}

	public String getChangelog() {
		return changelog;
	}

	public int getForce() {
		return force;
	}

	public float getVersion() {
		return version;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public void setVersion(float version) {
		this.version = version;
	}
}
