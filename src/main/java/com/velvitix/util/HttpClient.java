/*
 * Extends the Commons HttpClient around one PostMethod made in the constructor: addParameter fills
 * it and submit executes it, returning the response body.
 */
package com.velvitix.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * title: velvitix PostMethod based HttpClient
 */
public class HttpClient extends org.apache.commons.httpclient.HttpClient{

	public static void main(String[] args){
	    
	}
	PostMethod post = null;
	
	//response page get status
	int status = 0;
	
	public void addParameter(String name, String value){
		this.post.addParameter(name, value);
	}
	
	public byte[] submit() throws Exception,IOException{
		byte[] data = null;
		
		// Sets a 5000 ms socket timeout on each submit; a non-200 status is only printed, and the
		// body is returned anyway.
		getParams().setParameter("http.socket.timeout", new Integer(5000));  
		status = this.executeMethod(post);
		if(status!=HttpStatus.SC_OK){
			System.out.println(post.getStatusLine());
		}
		data = post.getResponseBody();
		return data;
	}
    public HttpClient() {
		super();
		this.post = new PostMethod();
	}
    
}
