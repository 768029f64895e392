package com.garlevel.client.cli;

/**
 * An error reported to the user by message key. Unchecked, so it can be thrown from lambdas.
 */
public class GarlevelCLIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final Object[] params;

	public GarlevelCLIException(String key, Object... params) {
		// The key doubles as the plain message, so getMessage and stack traces show the key, not
		// the formatted text.
		super(key);
		this.key = key;
		this.params = params;
	}

	/**
	 * With a null key, the cause's message is what the user sees.
	 */
	public GarlevelCLIException(String key, Throwable cause, Object... params) {
		super(key, cause);
		this.key = key;
		this.params = params;
	}

	/**
	 * The message of the key, formatted with the parameters, or the cause's message when there is
	 * no key.
	 */
	public String getLocalizedMessage(Console console) {
		if (key == null) {
			// Null when there is neither a key nor a cause.
			return getCause() == null ? null : getCause().getMessage();
		}
		return console.get(key, params);
	}
}
