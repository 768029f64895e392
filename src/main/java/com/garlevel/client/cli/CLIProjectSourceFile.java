package com.garlevel.client.cli;

import java.util.Map;

/**
 * A source file of a saved project, with the files pulled for it keyed by target language code.
 */
public class CLIProjectSourceFile extends CLIProjectFile {
	/**
	 * Keyed by target language code. It stays null until set, because nothing here creates the
	 * map.
	 */
	private Map<String, CLIProjectFile> targetFiles;

	public Map<String, CLIProjectFile> getTargetFiles() {
		return targetFiles;
	}

	public void setTargetFiles(Map<String, CLIProjectFile> targetFiles) {
		this.targetFiles = targetFiles;
	}
}
