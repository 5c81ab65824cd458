/*
 * Contract for request objects: an API name, index-paired key/value and file arrays, and callbacks
 * for the reply and for errors.
 */
package com.brarovex.videotray.utility.api;

public interface IApi<T> {
	
	String getApiName();
	
	String[] getParamKeys();
	T[] getParamValues();
	
	String[] getFileKeys();
	String[] getFileValues();
	
	void onResponse(String response, boolean success);
	void onError(int errorCode);
	

}
