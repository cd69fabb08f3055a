/*
 * Returns a new NetRequest.Builder preset to GET or POST, so each caller gets its own builder.
 */
package com.norlanex.mdt.binding;

public class RequestBuilders {

	public static NetRequest.Builder getBuilder() {
		
        return new NetRequest.Builder().method(NetRequest.Method.GET);
        
    }

    public static NetRequest.Builder postBuilder() {
    	
        return new NetRequest.Builder().method(NetRequest.Method.POST);
        
    }

}
