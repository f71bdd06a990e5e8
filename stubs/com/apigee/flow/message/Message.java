// Stand-in for Apigee's API, which the host supplies at run time.
package com.apigee.flow.message;

import java.io.InputStream;

public interface Message {
	InputStream getContentAsStream();
}
