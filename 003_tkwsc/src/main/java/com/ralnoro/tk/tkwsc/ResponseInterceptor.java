package com.ralnoro.tk.tkwsc;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPMessage;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.WebServiceIOException;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.soap.axiom.AxiomSoapMessage;
import org.springframework.ws.soap.axiom.AxiomSoapMessageException;

/**
 * 
 * ResponseInterceptor implements method handleResponse allowing the returned 
 * web service data to be written into an OutputStream.
 *  
 */
public class ResponseInterceptor implements ClientInterceptor
{
	private PipedOutputStream m_response = null;
	private boolean m_envelope;
	
	public void setEnvelope(boolean envelope) { m_envelope = envelope; }
	
	public void setResponseStream(PipedOutputStream response)
	{
		m_response = response;
	}

	/**
	 * Faults are written to the stream the same way as normal responses.
	 */
	public boolean handleFault(MessageContext context) throws WebServiceClientException 
	{ serializeResponse(context); return false; }
	
	public boolean handleRequest(MessageContext context) throws WebServiceClientException 
	{ return true; }
	
	/**
	 * Returning false stops later interceptors from handling this response.
	 */
	public boolean handleResponse(MessageContext context) throws WebServiceClientException 
	{ serializeResponse(context); return false; }
	
	public void afterCompletion(MessageContext context, Exception e) throws WebServiceClientException
	{}
	
	private void serializeResponse(MessageContext context)
	{
		// The cast requires the template to use an Axiom message factory.
		AxiomSoapMessage resultMsg = (AxiomSoapMessage)context.getResponse();
		SOAPMessage soapMsg = resultMsg.getAxiomMessage();
		try 
		{
			// Envelope mode writes the whole SOAP envelope, headers included.
			if (m_envelope){
				soapMsg.serialize(m_response);
			}else{
				SOAPBody body = soapMsg.getSOAPEnvelope().getBody();
				// extract element number from response, if exactly one element serialize body.getFirstElement() otherwise body
				int count = 0;
				// The iterator is advanced only to count the body's child elements.
				for ( Iterator iter = body.getChildElements(); iter.hasNext(); iter.next() ) 
				{ count++; }
				// With no children or several the whole body element is written; with exactly one,
				// only that child, without the body wrapper.
				if( count != 1)
					m_response.write(body.toString().getBytes("UTF-8"));
				else
					m_response.write(body.getFirstElement().toString().getBytes("UTF-8"));
			}
		} catch (XMLStreamException e) {
			// Errors are rethrown, so the call fails and getException reports that the reply
			// did not reach the pipe whole.
			throw new AxiomSoapMessageException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new WebServiceIOException(e.getMessage(), e);
		} catch (IOException e) {
			throw new WebServiceIOException(e.getMessage(), e);
		}
	}
}
