package com.fendabex.frame;

/**
 * A String name/value pair: a request parameter, a header, a cookie, or an upload entry (name = form
 * field, value = file path).
 */
public class NameValueP {
	/**
	 * Both fields are final, so a pair never changes once it is made.
	 */
	private final String name;
	private final String value;

	public NameValueP(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
