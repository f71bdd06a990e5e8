// Stand-in for Apigee's API, which the host supplies at run time.
package com.apigee.flow.execution.spi;

import com.apigee.flow.execution.ExecutionContext;
import com.apigee.flow.execution.ExecutionResult;
import com.apigee.flow.message.MessageContext;

public interface Execution {
	ExecutionResult execute(MessageContext messageContext, ExecutionContext executionContext);
}
