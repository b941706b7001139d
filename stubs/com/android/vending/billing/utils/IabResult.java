// Stand-in for the in-app billing helper's IabResult: a response code (0 is success) and its message.
package com.android.vending.billing.utils;

public class IabResult {
	private int response;
	private String message;
	
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}
	
	public boolean isSuccess() {
		return response == 0;
	}
	
	public boolean isFailure() {
		return !isSuccess();
	}
	
	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
