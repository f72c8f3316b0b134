/*
 * Mutable result passed through validation, parsing and delivery. type gives the outcome,
 * responseText holds text for the user, and result holds the parsed payload. The payload's class
 * depends on the parser, such as a String version code or a VersionInfo.
 */
package com.renratro.easy_car.common.internet;

public class RequestResponse {
	private String responseText;
	private Object result;
	private ResultType type;
	/**
	 * Leaves all three fields null until they are set.
	 */
	public RequestResponse(){
		
	}
	public RequestResponse(String responseText, Object result, ResultType type) {
		this.responseText = responseText;
		this.result = result;
		this.type = type;
	}
	public String getResponseText() {
		return responseText;
	}
	public Object getResult() {
		return result;
	}
	
	public ResultType getType() {
		return type;
	}
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public void setType(ResultType type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "RequestResponse [responseText=" + responseText + ", result="
				+ result + ", type=" + type + "]";
	}
	public enum ResultType{
		/**
		 * TYPE_LOCAL_CHECK_ERROR stops a request before sending; TYPE_ERROR covers network and
		 * JSON failures.
		 */
		TYPE_SUCCESS,TYPE_LOCAL_CHECK_ERROR,TYPE_ERROR;
	}
}
