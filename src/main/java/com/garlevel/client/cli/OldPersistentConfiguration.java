/*
 * Mutable bean for a saved configuration: environment, token, default department, project and
 * source language, default target languages, file pattern, root and a map of open projects keyed
 * by Integer. Getters and setters do no checks, so any field left unset reads as null.
 */
package com.garlevel.client.cli;

import java.util.List;
import java.util.Map;

public class OldPersistentConfiguration {
	private String environment;
	private String token;
	private Integer defaultDepartmentId;
	private Integer defaultProjectId;
	private String defaultSourceLanguage;

	private String defaultPattern;
	private String root;
	private List<String> defaultTargetLanguages;
	/**
	 * Keeps whole CLIProject objects by key, where Profile keeps only a list of project ids.
	 */
	private Map<Integer, CLIProject> openProjects;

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


	public List<String> getDefaultTargetLanguages() {
		// The list field itself is returned, so changes made through it alter this object.
		return defaultTargetLanguages;
	}

	public void setDefaultTargetLanguages(List<String> defaultTargetLanguages) {
		this.defaultTargetLanguages = defaultTargetLanguages;
	}

	public Map<Integer, CLIProject> getOpenProjects() {
		// The map field itself is returned, so entries added or removed through it change this
		// configuration.
		return openProjects;
	}

	public void setOpenProjects(Map<Integer, CLIProject> openProjects) {
		this.openProjects = openProjects;
	}

	public Integer getDefaultDepartmentId() {
		return defaultDepartmentId;
	}

	public void setDefaultDepartmentId(Integer defaultDepartmentId) {
		this.defaultDepartmentId = defaultDepartmentId;
	}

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
}
