// Stand-in for Apigee's API, which the host supplies at run time.
package com.apigee.flow.execution;

public interface ExecutionContext {
}
