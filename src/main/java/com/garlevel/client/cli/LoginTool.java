/*
 * Implements the login command: with one or two arguments it builds a client for that environment
 * and token, prints the user the token belongs to, then saves a profile, and with no arguments it
 * reports the user of the injected client, or that nobody is logged in.
 */
package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.resources.User;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang3.StringUtils;

/** Provide login information */
@Named("login")
public class LoginTool extends Tool {
	@Inject
	private Profile config;
	
	@Inject
	private GarlevelCustomerClient client;
	
	@Inject
	private ConfigurationManager configManager;
	
	@Inject
	private Console console;

	@Override
	public void invoke(String name, CommandLine line) throws Exception {
		String[] args = line.getArgs();
		if (args.length > 0) {
			// One argument is the token and the environment stays sandbox, so "login abc" uses
			// sandbox; two arguments give the environment first, so "login x abc" uses x; three or
			// more raise login.usage.
			String env = "sandbox";
			String token;
			if (args.length == 1) {
				token = args[0];
			} else if (args.length == 2) {
				env = args[0];
				token = args[1];
			} else throw new GarlevelCLIException("login.usage");
			GarlevelCustomerClient client = ConfigurationContext.getClient(env, token);
			// The user is fetched before setupProfile, so if this lookup throws, no profile is
			// stored for the token.
			User user = client.getCurrentUser();
			console.out("login.status", user, env);
			configManager.setupProfile(env, token, user);
		} else {
			if (this.client != null) {
				User user = this.client.getCurrentUser();
				console.out("login.status", user, config.getEnvironment());
			} else {
				console.out("login.none");
			}
		}
	}

	@Override
	protected void setupOptions(OrderedOptions options) {
	}

	@Override
	public void printHelp(String toolName) {
		super.printHelp(toolName);
		console.println();
		// The help names sandbox as the default and lists every environment key known to
		// ConfigurationContext, joined with ", ".
		console.out("login.env.default", "sandbox");
		console.out("login.envs", StringUtils.join(ConfigurationContext.ENVIRONMENTS.keySet(), ", "));
	}
}
