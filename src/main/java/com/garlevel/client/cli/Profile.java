/*
 * Mutable bean for one saved login profile: environment, token and user id, defaults for
 * department, project, vendor, intended use, source and target languages, pattern and root, the
 * ids of open projects and a time zone name. Getters and setters do no checks or copying, so unset
 * fields read as null. LoginTool reads the environment from the injected instance when it reports
 * the current login.
 */
package com.garlevel.client.cli;

import java.util.List;

public class Profile {
	private String environment;
	private String token;
	private Integer userId;
	private Integer defaultDepartmentId;
	private Integer defaultProjectId;
	private String defaultSourceLanguage;
	private String defaultPattern;
	private Integer defaultVendorId;
	private Integer defaultIntendedUseId;
	
	private String root;
	private List<String> defaultTargetLanguages;
	/**
	 * Only project ids are kept, not the project objects that OldPersistentConfiguration maps.
	 */
	private List<Integer> openProjects;
	/**
	 * Held as a plain string; nothing here checks that it names a real zone.
	 */
	private String timeZone;

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getDefaultDepartmentId() {
		return defaultDepartmentId;
	}

	public void setDefaultDepartmentId(Integer defaultDepartmentId) {
		this.defaultDepartmentId = defaultDepartmentId;
	}

	public Integer getDefaultProjectId() {
		return defaultProjectId;
	}

	public void setDefaultProjectId(Integer defaultProjectId) {
		this.defaultProjectId = defaultProjectId;
	}

	public String getDefaultSourceLanguage() {
		return defaultSourceLanguage;
	}

	public void setDefaultSourceLanguage(String defaultSourceLanguage) {
		this.defaultSourceLanguage = defaultSourceLanguage;
	}

	public String getDefaultPattern() {
		return defaultPattern;
	}

	public void setDefaultPattern(String defaultPattern) {
		this.defaultPattern = defaultPattern;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public List<String> getDefaultTargetLanguages() {
		// The list field itself is returned, so edits through it change the profile.
		return defaultTargetLanguages;
	}

	public void setDefaultTargetLanguages(List<String> defaultTargetLanguages) {
		this.defaultTargetLanguages = defaultTargetLanguages;
	}

	public List<Integer> getOpenProjects() {
		return openProjects;
	}

	public void setOpenProjects(List<Integer> openProjects) {
		this.openProjects = openProjects;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getDefaultVendorId() {
		return defaultVendorId;
	}

	public void setDefaultVendorId(Integer defaultVendorId) {
		this.defaultVendorId = defaultVendorId;
	}

	public Integer getDefaultIntendedUseId() {
		return defaultIntendedUseId;
	}

	public void setDefaultIntendedUseId(Integer defaultIntendedUseId) {
		this.defaultIntendedUseId = defaultIntendedUseId;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	
}
