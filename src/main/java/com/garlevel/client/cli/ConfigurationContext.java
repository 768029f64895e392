package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * The Spring context of the command line client: scans this package for the tools and their
 * helpers and supplies the current profile and its client.
 *
 * Not a @Configuration class: Spring 4.3 cannot subclass one on current JDKs, so the @Bean
 * methods run in lite mode and must not call each other.
 */
@ComponentScan
public class ConfigurationContext {

	/**
	 * Base URL of the service by environment name; "sandbox" is the default environment.
	 */
	public static final Map<String, String> ENVIRONMENTS;

	static {
		// Insertion order is kept, so the unknown-environment error lists sandbox before
		// production.
		Map<String, String> environments = new LinkedHashMap<>();
		environments.put("sandbox", "https://sandbox.garlevel.com");
		environments.put("production", "https://api.garlevel.com");
		// Unmodifiable, so no caller can add an environment at run time.
		ENVIRONMENTS = Collections.unmodifiableMap(environments);
	}

	/**
	 * When set, the base URL for every environment, e.g. a service on this machine.
	 */
	private static final String URL_VARIABLE = "CW_CLI_URL";

	/**
	 * Becomes "1.0" as the first path segment.
	 */
	private static final double API_VERSION = 1.0;

	@Inject
	private ApplicationContext context;

	private String version;

	@Bean
	public Profile profile(ConfigurationManager manager) {
		return manager.getCurrentProfile();
	}

	/**
	 * Null while the profile has no token, that is before the first login.
	 */
	@Bean
	public GarlevelCustomerClient client(Profile profile) {
		// Beans that inject the client must handle null until the first login stores a token.
		if (profile.getToken() == null) {
			return null;
		}
		return getClient(profile.getEnvironment(), profile.getToken());
	}

	public static GarlevelCustomerClient getClient(String environment, String token) {
		return new GarlevelCustomerClient(getBaseUrl(environment), API_VERSION, token);
	}

	public static String getBaseUrl(String environment) {
		// The name is checked before the override is applied, so an unknown environment fails even
		// when CW_CLI_URL is set.
		String url = ENVIRONMENTS.get(environment);
		if (url == null) {
			throw new GarlevelCLIException("error.env", environment,
					StringUtils.join(ENVIRONMENTS.keySet(), ", "));
		}
		String override = System.getenv(URL_VARIABLE);
		// The override replaces the base URL for every environment, including in project page
		// links.
		return override != null ? override : url;
	}

	/**
	 * Reads the version of the build from version.properties, which the build fills in.
	 */
	@PostConstruct
	public void init() throws IOException {
		Properties properties = new Properties();
		// Looked up next to this class in its package. If the resource is missing, the stream is
		// null and load throws.
		try (InputStream in = getClass().getResourceAsStream("version.properties")) {
			properties.load(in);
		}
		version = properties.getProperty("version");
	}

	public String getVersion() {
		return version;
	}

	public Tool getTool(String name) {
		return getTools().get(name);
	}

	/**
	 * The tools by name, sorted.
	 */
	public Map<String, Tool> getTools() {
		// Keyed by bean name, so getTool looks tools up by that name. A new sorted copy is built
		// on every call.
		return new TreeMap<>(context.getBeansOfType(Tool.class));
	}
}
