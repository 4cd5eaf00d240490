/*
 * Lets a worker thread hand a status and text to the main thread in one field; callers check
 * result before parsing the text.
 */
package com.cyvato.ivideo.ws;

/**
 * What a web service call gives back: result 0 with the answer's text, or one of the
 * WebServices error codes with an empty text.
 */
public class WebServiceStringResult {
	public int result;
	public String stringResult;

	public WebServiceStringResult(int result, String stringResult) {
		this.result = result;
		this.stringResult = stringResult;
	}
}
