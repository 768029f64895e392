/*
 * Turns the service's lookup lists into maps for the command line tools, and builds a project's
 * page URL from the profile's environment. Every map is a TreeMap, so keys come out in ascending
 * order. The client and profile are injected; the client bean is null before the first login, so
 * the lookup methods need a logged-in profile.
 */
package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.Department;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Language;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Lookups on the service shaped for the tools, sorted by key.
 */
@Named
public class ClientUtils {

	@Inject
	private GarlevelCustomerClient client;

	@Inject
	private Profile profile;

	/**
	 * Department names by id.
	 */
	public Map<Integer, String> getDepartmentNames() throws GarlevelClientException {
		Map<Integer, String> names = new TreeMap<>();
		// A repeated id keeps the last name. A TreeMap with natural ordering rejects a null id by
		// throwing.
		for (Department department : client.getDepartments()) {
			names.put(department.getId(), department.getName());
		}
		return names;
	}

	/**
	 * Source language names by lower-case code.
	 */
	public Map<String, String> getSourceLanguages() throws GarlevelClientException {
		return getLanguageNames(client.getSourceLanguages());
	}

	/**
	 * Target language names by lower-case code.
	 */
	public Map<String, String> getTargetLanguages() throws GarlevelClientException {
		return getLanguageNames(client.getTargetLanguages());
	}

	public Map<Integer, IntendedUse> getIntendedUses() throws GarlevelClientException {
		Map<Integer, IntendedUse> uses = new TreeMap<>();
		for (IntendedUse use : client.getIntendedUses()) {
			// Keeps the whole IntendedUse, not just its name, keyed by its id.
			uses.put(use.getId(), use);
		}
		return uses;
	}

	/**
	 * The project's page under the current environment's base URL.
	 */
	public String getProjectURL(Integer projectId) {
		// An unknown environment throws GarlevelCLIException from getBaseUrl. When CW_CLI_URL is
		// set, it replaces the base for every environment, so project 7 gives that value followed
		// by /project/7.
		return ConfigurationContext.getBaseUrl(profile.getEnvironment()) + "/project/" + projectId;
	}

	private static Map<String, String> getLanguageNames(List<Language> languages) {
		Map<String, String> names = new TreeMap<>();
		for (Language language : languages) {
			// Codes are lower-cased, so FR and fr fall on one key and the later display wins. The
			// keys then sort as lower-case strings.
			names.put(language.getLanguageCode().toLowerCase(), language.getDisplay());
		}
		return names;
	}
}
