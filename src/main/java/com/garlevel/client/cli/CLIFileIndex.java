package com.garlevel.client.cli;

/**
 * An entry of the file index, keyed by its path: the hash last uploaded, its project and
 * language, and whether it is a source file.
 */
public class CLIFileIndex {
	/**
	 * This is the key in ConfigurationManager's fileIndex at addFile time. Changing it later does
	 * not move the entry.
	 */
	private String path;
	private String hash;
	private Integer project;
	private String language;
	/**
	 * A primitive, so an entry saved without this field reads back as a target file.
	 */
	private boolean source;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public Integer getProject() {
		return project;
	}

	public void setProject(Integer project) {
		this.project = project;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isSource() {
		return source;
	}

	public void setSource(boolean source) {
		this.source = source;
	}
}
