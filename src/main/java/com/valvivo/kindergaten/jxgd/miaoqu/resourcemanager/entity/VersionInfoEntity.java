/*
 * Plain holder for a version number and URL filled by JSON parsing.
 */
package com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.entity;

public class VersionInfoEntity {

	private float version;
	private String url;
	
	public float getVersion() {
		return version;
	}
	
	public String getUrl() {
		return url;
	}
	
}
