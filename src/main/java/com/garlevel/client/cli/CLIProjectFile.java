package com.garlevel.client.cli;

/**
 * A file of a saved project: the id of its document on the service, its path (relative to the
 * profile root when it lies under it), the SHA-256 of its content and the service's date for it.
 */
public class CLIProjectFile {
	/**
	 * The service's document id. For a source file it matches its key in CLIProject's sourceFiles.
	 */
	private Integer id;
	private String path;
	private String hash;
	/**
	 * A primitive long, so a file saved without this field reads back as 0.
	 */
	private long serverLastModified;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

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

	public long getServerLastModified() {
		return serverLastModified;
	}

	public void setServerLastModified(long serverLastModified) {
		this.serverLastModified = serverLastModified;
	}
}
