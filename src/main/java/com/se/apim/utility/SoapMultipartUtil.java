package com.se.apim.utility;

import com.apigee.flow.execution.ExecutionContext;
import com.apigee.flow.execution.ExecutionResult;
import com.apigee.flow.execution.spi.Execution;
import com.apigee.flow.message.MessageContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Base64;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class SoapMultipartUtil implements Execution {

	/**
	 * Parses the multi-part response, using each part's content type to
	 * detect the xml and octet-stream parts, and stores the result in
	 * "response.content".
	 * 
	 * @param msgContext
	 * @param exeCtxt
	 * @return SUCCESS when the response has content, otherwise ABORT
	 */
	
	public ExecutionResult execute(MessageContext msgContext,
			ExecutionContext exeCtxt) {
		
		// ABORT when the response has no content stream or it can't be parsed; then
		// response.content stays empty.
		ExecutionResult calloutResult = ExecutionResult.ABORT;
		InputStream multiPartSoapResponse = msgContext.getResponseMessage().getContentAsStream();
		msgContext.setVariable("mutliPartSoapResponse", multiPartSoapResponse);
		if (multiPartSoapResponse != null) {
			String responseStr = "";
			try {
				responseStr = parseMimeResponse(multiPartSoapResponse);
				calloutResult = ExecutionResult.SUCCESS;
			} catch (IOException e) {
				
			} catch (MessagingException e) {
				
			}
			msgContext.setVariable("response.content", responseStr);
		}
		
		return calloutResult;
	}

	private String buildStringFromStream(InputStream ins,
			boolean requiredEncoding) throws IOException, MessagingException {

		String plainResponse = "";
		if (ins != null) {
			// ISO-8859-1 maps each byte to one char and back, so the Base64 is that of the bytes.
			String charset = requiredEncoding ? "ISO-8859-1" : "utf-8";
			BufferedReader in = new BufferedReader(new InputStreamReader(ins, charset));
			StringBuilder response = new StringBuilder();
			char[] buffer = new char[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				response.append(buffer, 0, length);
			}
			in.close();
			plainResponse = response.toString();
			if (requiredEncoding) {
				return Base64.getEncoder().encodeToString(
						plainResponse.getBytes(charset));
			} else {
				return plainResponse;
			}
		} else
			return plainResponse;
	}

	
	/**
	 * 
	 * @param in
	 * @return the envelope response xml with the Base64 encoded octet-stream
	 *         content inserted into its return element
	 * @throws IOException
	 * @throws MessagingException
	 *   
	 */
	public String parseMimeResponse(InputStream in) throws IOException,
			MessagingException {
		
		String soapResponse = "";
		ByteArrayDataSource datasource = new ByteArrayDataSource(in,
				"multipart/related");
		MimeMultipart multipart = new MimeMultipart(datasource);
		int count = multipart.getCount();
		// Parts are handled in order. An octet-stream part is merged into the xml read before it,
		// so the xml part must come first. A later xml part replaces the result.
		for (int i = 0; i < count; i++) {
			BodyPart bodyPart = multipart.getBodyPart(i);
			if ((bodyPart.isMimeType("application/xop+xml")) || (bodyPart.isMimeType("text/xml"))) {
				soapResponse = buildStringFromStream(bodyPart.getInputStream(),
						false);
			} else if (bodyPart.isMimeType("application/octet-stream")) {
				String encodedOctetString = buildStringFromStream(
										bodyPart.getInputStream(), true);
										soapResponse = buildSoapDownloadResponse(encodedOctetString,soapResponse);
			}

		}
		return soapResponse;
	}

	private String buildSoapDownloadResponse(String encodedResponse,String vSoapResponse) throws MessagingException {
        
        StringBuilder stringBuilder = new StringBuilder(vSoapResponse);
        String returnXMLTag = new StringBuilder("<return>").append(encodedResponse).toString();
        // Replaces from the start of "<return>" up to, but not including, "</return>", so the
        // closing tag is kept. For example, "<r><return>x</return></r>" with "QQ==" gives
        // "<r><return>QQ==</return></r>". Both tags must be present, because indexOf returns -1
        // when a tag is missing.
        if (vSoapResponse.indexOf("<return>") < 0 || vSoapResponse.indexOf("</return>") < 0) {
        	throw new MessagingException("No return element in the xml part before the octet-stream part");
        }
        String finalXML = stringBuilder.replace(vSoapResponse.indexOf("<return>"),vSoapResponse.indexOf("</return>"), returnXMLTag).toString();
		
		return finalXML;
	}
}
