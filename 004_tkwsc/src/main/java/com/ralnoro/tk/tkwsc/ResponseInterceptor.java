/*
 * Sends a received SOAP reply, whether a normal response or a fault, into a PipedOutputStream so
 * that another thread can read it. handleRequest passes every outgoing request through unchanged.
 * handleResponse and handleFault both serialize the reply and then return false, so no later
 * interceptor in the chain sees it. Call setResponseStream before any reply arrives. setEnvelope
 * chooses whether the whole envelope or only the Body content is written.
 */
package com.ralnoro.tk.tkwsc;

import java.io.PipedOutputStream;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPMessage;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.soap.axiom.AxiomSoapMessage;
import org.springframework.ws.soap.axiom.AxiomSoapMessageException;

public class ResponseInterceptor implements ClientInterceptor
{
	/**
	 * The write end of the pipe that carries the reply. It stays null until setResponseStream is
	 * called.
	 */
	private PipedOutputStream m_response = null;
	/**
	 * When true the whole envelope is written; when false only the Body content is written.
	 */
	private boolean m_envelope;

	public ResponseInterceptor( )
	{
	}

	public void setEnvelope( boolean envelope )
	{
		m_envelope = envelope;
	}

	public void setResponseStream( PipedOutputStream response )
	{
		m_response = response;
	}

	@Override
	public boolean handleFault( MessageContext messageContext )
			throws WebServiceClientException
	{
		this.serializeResponse( messageContext );

		return false;
	}

	@Override
	public boolean handleRequest( MessageContext messageContext )
			throws WebServiceClientException
	{
		return true;
	}

	@Override
	public boolean handleResponse( MessageContext messageContext )
			throws WebServiceClientException
	{
		this.serializeResponse( messageContext );

		return false;
	}

	private void serializeResponse( MessageContext messageContext )
	{

		// This cast requires the template to use AxiomSoapMessageFactory, as SoapThread configures
		// it.
		AxiomSoapMessage resultMsg = (AxiomSoapMessage) messageContext.getResponse( );
		SOAPMessage soapMsg = resultMsg.getAxiomMessage( );

		try
		{
			if ( m_envelope )
			{
				soapMsg.serialize( m_response );
			}
			else
			{
				SOAPBody body = soapMsg.getSOAPEnvelope( ).getBody( );
				int count = 0;
				// Counts the Body's child elements by advancing the iterator; the loop body does
				// no other work.
				for ( Iterator iter = body.getChildElements( ); iter.hasNext( ); iter.next( ) )
				{
					count++;
				}
				// With no body children, or two or more, the Body element itself is written so the
				// output keeps one root; with one, only that child is written.
				if ( count != 1 )
				{
					body.serialize( XMLOutputFactory.newInstance( )
							.createXMLStreamWriter( m_response, "UTF-8" ) );
				}
				else
				{
					body.getFirstElement( )
							.serialize( XMLOutputFactory.newInstance( )
									.createXMLStreamWriter( m_response,
											"UTF-8" ) );
				}
			}
		}
		catch ( XMLStreamException e )
		{
			// Rethrown, so the call fails and getException reports that the reply did not reach
			// the pipe whole.
			throw new AxiomSoapMessageException( e.getMessage( ), e );
		}

	}
}
