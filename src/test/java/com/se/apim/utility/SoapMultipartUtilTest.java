/*
 * Tests that the SoapMultipartUtil callout merges the octet-stream part of a multipart/related
 * SOAP response into the return element of its XML part. Each test builds a body in memory, passes
 * it to MessageProcessor as the response content, then checks the ExecutionResult and the
 * response.content variable, or calls parseMimeResponse directly.
 */
package com.se.apim.utility;

import static org.junit.Assert.assertEquals;

import com.apigee.flow.execution.ExecutionResult;
import com.apigee.host.MessageProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SoapMultipartUtilTest {

	/**
	 * Holds CR, LF, a zero byte and 0xFF, so the binary part is not plain text.
	 */
	private static final byte[] OCTETS = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', (byte) 0xFF, 0, 'A' };

	/**
	 * Expected result: the Include element is replaced by encoded octet text, and the newline
	 * before return is kept.
	 */
	private static final String ENVELOPE = "<r>\n<return>iVBORw0KGgr/AEE=</return></r>";

	/** A multipart/related body: an xml part of the given type, then an octet-stream part. */
	private static ByteArrayInputStream body(String xmlType) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Parts are separated by boundary b, and the XML part points at the octet part through
		// href cid:a.
		body.write(("--b\r\nContent-Type: " + xmlType + "\r\n\r\n<r>\n<return><xop:Include href=\"cid:a\"/></return></r>"
				+ "\r\n--b\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(OCTETS);
		body.write("\r\n--b--\r\n".getBytes("UTF-8"));
		return new ByteArrayInputStream(body.toByteArray());
	}

	@Test
	public void calloutPutsOctetPartIntoReturn() throws Exception {
		MessageProcessor context = new MessageProcessor(body("application/xop+xml; type=\"text/xml\""));
		assertEquals(ExecutionResult.SUCCESS, new SoapMultipartUtil().execute(context, null));
		assertEquals(ENVELOPE, context.variables.get("response.content"));
	}

	@Test
	public void parseMimeResponseMergesTextXmlPart() throws Exception {
		assertEquals(ENVELOPE, new SoapMultipartUtil().parseMimeResponse(body("text/xml")));
	}

	@Test
	public void calloutAbortsWithoutContent() {
		// A null content stream must give ABORT.
		assertEquals(ExecutionResult.ABORT, new SoapMultipartUtil().execute(new MessageProcessor(null), null));
	}

	@Test
	public void calloutAbortsOnBodyThatCannotBeParsed() throws Exception {
		String noReturn = "--b\r\nContent-Type: text/xml\r\n\r\n<r/>\r\n--b\r\nContent-Type: application/octet-stream\r\n\r\nA\r\n--b--\r\n";
		// The first input is not multipart and the second lacks a return element, so both must
		// abort with response.content set to an empty string.
		for (String content : new String[] { "<r/>", noReturn }) {
			MessageProcessor context = new MessageProcessor(new ByteArrayInputStream(content.getBytes("UTF-8")));
			assertEquals(ExecutionResult.ABORT, new SoapMultipartUtil().execute(context, null));
			assertEquals("", context.variables.get("response.content"));
		}
	}
}
