/*
 * Holds one HTTP reply in public fields: status code, body text and the logged request string.
 */
package com.fendabex.comlib.netapi;

public class Result {
	@Deprecated
	public int stateCode;
	public String content;
	public String apiInfo;

	public Result() {
	}

	public Result(int stateCode, String content, String apiInfo) {
		this.stateCode = stateCode;
		this.content = content;
		this.apiInfo = apiInfo;
	}
}
