/*
 * Collects SOAP header elements, body elements and an action, and writes them into an outgoing
 * message when doWithMessage is called. Each list is created on its first add, so a null list
 * means nothing was added and that part of the envelope is left untouched. The action is applied
 * only when it is not null.
 */
package com.ralnoro.tk.tkwsc;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPMessage;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.soap.axiom.AxiomSoapMessage;

/**
 * SoapMessageCallback - implements WebServiceMessageCallback interface.
 *
 */
public class SoapMessageCallback implements WebServiceMessageCallback 
{
	/**
	 * Null means no SOAPAction is set; a later SetAction call replaces an earlier one.
	 */
	private String m_action = null;
	private ArrayList<OMElement> m_headers = null;
	private ArrayList<OMElement> m_elements = null;
	
	public void SetAction(String action)
	{ m_action = action; }

	public void addHeader(OMElement header)
	{
		if( m_headers == null){
			m_headers = new ArrayList<OMElement>();
		}
		m_headers.add(header);
	}

	public void addElement(OMElement element)
	{
		if( m_elements == null){
			m_elements = new ArrayList<OMElement>();
		}
		m_elements.add(element);
	}

	public void addElements(ArrayList<OMElement> elements)
	{
		if( m_elements == null){
			m_elements = new ArrayList<OMElement>();
		}
		// Appends in list order after any earlier elements, and duplicates are kept.
		m_elements.addAll(elements);
	}

    /**
     * Callback implementation.  Sets the headers, the body and the soap action.
     */
    public void doWithMessage(WebServiceMessage message) throws IOException, TransformerException 
	{    	
    	if(m_headers != null )
    	{        	
    		// The cast needs an Axiom-based message, and any other message type throws
    		// ClassCastException here.
    		AxiomSoapMessage axiomSoapMessage = (AxiomSoapMessage) message;
    		SOAPMessage soapMessage = axiomSoapMessage.getAxiomMessage();
    		SOAPEnvelope soapEnv = soapMessage.getSOAPEnvelope();
    		SOAPHeader soapHeader = soapEnv.getHeader();
    		for(int i = 0; i < m_headers.size(); i++)
    		{
    			// Children are appended in the order they were added, after anything already in
    			// the header.
    			soapHeader.addChild(m_headers.get(i));
    		}
    	}
    	if(m_elements != null )
    	{        			
    		AxiomSoapMessage axiomSoapMessage = (AxiomSoapMessage) message;
    		SOAPMessage soapMessage = axiomSoapMessage.getAxiomMessage();
    		SOAPEnvelope soapEnv = soapMessage.getSOAPEnvelope();
    		SOAPBody body = soapEnv.getBody();
    		for(int i = 0; i < m_elements.size(); i++)
    		{
    			// Each element becomes its own body child, so adding several gives several
    			// top-level body elements.
    			body.addChild(m_elements.get(i));
    		}
    	}
    	if (m_action != null) 
    	{
    		((SoapMessage)message).setSoapAction(m_action);
    	}
    }
}
