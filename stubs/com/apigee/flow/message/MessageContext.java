// Stand-in for Apigee's API, which the host supplies at run time.
package com.apigee.flow.message;

public interface MessageContext {
	Message getResponseMessage();

	boolean setVariable(String name, Object value);
}
