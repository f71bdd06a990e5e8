// Stand-in for the part of Apigee's message processor that runs a JavaCallout on a response.
// Usage: MessageProcessor <callout class> <file holding the response body>
package com.apigee.host;

import com.apigee.flow.execution.ExecutionContext;
import com.apigee.flow.execution.spi.Execution;
import com.apigee.flow.message.Message;
import com.apigee.flow.message.MessageContext;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MessageProcessor implements MessageContext {
	public final Map<String, Object> variables = new HashMap<>();
	private final InputStream content;

	public MessageProcessor(InputStream content) {
		this.content = content;
	}

	public Message getResponseMessage() {
		return () -> content;
	}

	public boolean setVariable(String name, Object value) {
		variables.put(name, value);
		return true;
	}

	public static void main(String[] args) throws Exception {
		MessageProcessor context = new MessageProcessor(new FileInputStream(args[1]));
		Execution callout = (Execution) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		System.out.println(callout.execute(context, new ExecutionContext() {}));
		System.out.println(context.variables.get("response.content"));
	}
}
