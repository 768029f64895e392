/*
 * Holds an environment name and user id, the same two values a Profile carries; both are null
 * until set.
 */
package com.garlevel.client.cli;

public class ProfileSelection {
	private String environment;
	private Integer userId;
	
	public String getEnvironment() {
		return environment;
	}
	public void setEnvironment(String environment) {
		this.environment = environment;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
