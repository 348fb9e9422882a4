package com.ralnoro.tk.tkwsc;

import com.ralnoro.framework.environment.Environment;
import com.ralnoro.framework.environment.EnvironmentManager;
import com.ralnoro.svcs.commons.webservice.client.SecurityTokenServiceClient;
import com.ralnoro.svcs.commons.webservice.client.ServiceRegistryClient;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.llom.factory.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axiom.soap.SOAPConstants;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.ws.security.handler.WSHandlerConstants;

/**
 * Sends one SOAP request read from a pipe and writes the response envelope to another pipe on its
 * own thread. Failures are kept for getException instead of being thrown from run.
 */
public class SoapThread extends Thread{
	EndpointReference m_targetEPR = null;
	String m_action = null;
	Options m_options = null;
	ServiceClient m_serviceClient = null;
	OperationClient m_opClient = null;
	
	boolean m_responseEnvelope = false;
	
	PipedOutputStream m_response = null;
	PipedInputStream  m_request  = null;
	Exception m_exception = null;
	ArrayList m_soapHeaderElements = null;
	
	// Helper method, obtains the soap element to send from the instream.
	private OMElement getRequestElement() throws Exception
	{
		XMLStreamReader reader = null;
        try 
		{   
			// External entities and DTDs are not resolved in the request.
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			reader = inputFactory.createXMLStreamReader(m_request);
			OMFactory fac = OMAbstractFactory.getOMFactory();	
			OMXMLParserWrapper builder = OMXMLBuilderFactory.createStAXOMBuilder(fac,reader);
			OMElement request = builder.getDocumentElement();
			// Builds the whole tree now, because the reader is closed in the finally block before
			// the element is used.
			request.build();
			
			String name = request.getLocalName();
			OMNamespace omNS = request.getNamespace();
			String nameSpace = omNS == null ? "" : omNS.getNamespaceURI();
			// Only a SOAP 1.1 envelope is unwrapped, down to the first element of its body. Any
			// other root element is sent as the payload unchanged.
			if (name.equals(SOAPConstants.SOAPENVELOPE_LOCAL_NAME) && nameSpace.equals(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI))
			{
				QName qName = new QName(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI, SOAPConstants.BODY_LOCAL_NAME );    
			    OMElement soapBody = request.getFirstChildWithName( qName );
			    OMElement parsedRequest = soapBody.getFirstElement();
			    
			    // Get any header elements passed and store them for use when the service is
			    // invoked.
			    QName headerQName = new QName(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI, SOAPConstants.HEADER_LOCAL_NAME );
			    OMElement headerElement = request.getFirstChildWithName( headerQName );
			    if (headerElement != null)
			    {
			    	Iterator headerIterator = headerElement.getChildElements();
			    	while (headerIterator.hasNext()) {
			    		if (m_soapHeaderElements == null)
			    		{
			    			m_soapHeaderElements = new ArrayList();
			    		}
			    		// Header children are saved here and added to the service client in run.
			    		m_soapHeaderElements.add(headerIterator.next());
			    	}
			    }
			    
			    // Process any namespaces that were declared on the SOAP:Envelope element. Declare them on the parsedRequest so
			    // that when axis serializes the element any namespaces the soap:body namespace will be declared. 
			    Iterator nsIterator = request.getAllDeclaredNamespaces();
			    while (nsIterator.hasNext()) {
			    	Object o = nsIterator.next();
			    	if (o instanceof OMNamespace)
			    	{
			    		parsedRequest.declareNamespace((OMNamespace)o);
			    	}
			    }
			    
			    return parsedRequest;
			}
			else
			{		
			   	return request;
			}
		}
		catch(Exception e) 
		{
			throw e;
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}	
	}
	
	
	// This method assembles the soap packet to send to the web service and starts the thread
	// for making the call to the service.
	// 
	public SoapThread(String url, String action, PipedInputStream request, PipedOutputStream response, String configDir, String configFile, 
			          String proxyHost, int proxyPort, String proxyUserName, String proxyPassword, String proxyDomain, 
			          String webUserName, String webPassword, String webDomain, String wsUserName, String wsPassword,
			          String srsUrl, String envFile, String environment, String service, int timeout, boolean responseEnvelope, boolean mustUnderstand) throws Exception
	{	
		try
		{
			m_action = action;
			m_request = request;
			m_response = response;
			
			// Assemble the soap envelope for the request.
			m_options = new Options();
			if (timeout != 0)
			{
			    // The timeout is given in seconds, so 30 becomes 30000 ms. A value of 0 leaves the
			    // Axis2 default.
			    m_options.setTimeOutInMilliSeconds(timeout * 1000);
			}
			// Check to see if the action is set. This must not be an empty sting or the AxisEngine will 
			// not be able to see it and there for not be able to set it.
			if (m_action.length() == 0)
			{
			   m_action = " ";
			}
			m_options.setAction(m_action);
			m_options.setTransportInProtocol(Constants.TRANSPORT_HTTP);
		
			// Check to see if the proxy values need to be set. If this is set successfully put in the property messages to handle
			// the http access.
			if (proxyHost != null && proxyHost.length() > 0)
			{
				HttpTransportProperties.ProxyProperties proxyProps = new HttpTransportProperties.ProxyProperties();
				proxyProps.setProxyName(proxyHost);
				proxyProps.setProxyPort(proxyPort);
				if (proxyUserName != null && proxyUserName.length() > 0)
				{
					proxyProps.setUserName(proxyUserName);
				}
				if (proxyPassword != null && proxyPassword.length() > 0)
				{
					proxyProps.setPassWord(proxyPassword);	
				}
				if (proxyDomain != null && proxyDomain.length() > 0)
				{
					proxyProps.setDomain(proxyDomain);
				}
				m_options.setProperty(HTTPConstants.PROXY, proxyProps);
				// Requests through a proxy are sent as HTTP/1.0.
				m_options.setProperty(HTTPConstants.HTTP_PROTOCOL_VERSION, HTTPConstants.HEADER_PROTOCOL_10);				
			}
			
			// Set up the user and password for a web site that the service may live under.
			if (webUserName != null && webUserName.length() > 0 && webPassword != null && webPassword.length() > 0)
			{
				HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
				// The host is taken from the url passed in, not from any url found later in the
				// service registry.
				auth.setHost(new URL(url).getHost());
	            auth.setDomain(webDomain);
				auth.setUsername(webUserName);
	            auth.setPassword(webPassword);
	            if (webDomain != null && webDomain.length() > 0)
	            {
	            	auth.setRealm(webDomain);
	            }
	            m_options.setProperty(HTTPConstants.AUTHENTICATE, auth);
	            // The request goes out again after the server's challenge; sent unchunked, it is
	            // held whole and can be written twice, also after Rampart has processed it.
	            m_options.setProperty(HTTPConstants.CHUNKED, Boolean.FALSE);
			}
			
			// Empty names become null, so the factory treats them as not given.
			if (configDir != null && configDir.length() == 0)
			{
				configDir = null;
			}
			if (configFile != null && configFile.length() == 0)
			{
				configFile = null;
			}
			
			// Check to see if we need to add the user name and password
			ConfigurationContext configContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(configDir, configFile); 
			m_serviceClient = new ServiceClient(configContext, null);
			// Rampart is engaged only when a user name is given and the password is not null. An
			// empty password is accepted.
			if (wsUserName != null && wsUserName.length() > 0 && wsPassword != null )
			{	
				// If an environment file is passed then we need to check it to see if there is a match. If found and it has a service
				// registry then we need to perform the token generation 
				if (environment.length() > 0)
				{
				    // If we have an environment file then use it else use the default environment manager.
				    EnvironmentManager envMgr = null;
				    Environment env = null;
				    if (envFile.length() > 0) 
				    {
				    	envMgr = new EnvironmentManager(envFile);
				    }
				    else
				    {
				    	envMgr = new EnvironmentManager();
				    }
				    
				    Map environments = envMgr.getEnvironments();
		            Set keys = environments.keySet();
		            Iterator ki = keys.iterator();
		            while (ki.hasNext())
		            {
		                String keyEnv = (String)ki.next();
		                if ( keyEnv.equals(environment) )
		                {
		                    env = (Environment)environments.get(keyEnv);
		                    break;
		                }
		            }
				    // With no matching environment, the srsUrl passed in is used as the registry.
				    if ( env != null ) 
				    {
				    	srsUrl = env.getServiceRegistry();
				    }
				    ServiceRegistryClient srClient = new ServiceRegistryClient(srsUrl);
			        srClient.obtainServices();
			        // The url from the registry replaces the one passed in as the endpoint.
			        url = srClient.getServiceURL(service);
				}
				
				// If a service registry url is specified then get a security token to use. 
		        if (srsUrl.length() > 0) {
		        	SecurityTokenServiceClient sts = new SecurityTokenServiceClient(srsUrl, wsUserName, wsPassword);
		        	sts.obtainToken();
		        	wsUserName = sts.getSecurityContextKey();
		        	wsPassword = sts.getBinarySecret();
		        }
				
				PWCallback callBack = new PWCallback();
				m_options.setProperty(WSHandlerConstants.USER,wsUserName);
				m_options.setProperty(WSHandlerConstants.PW_CALLBACK_REF, callBack);
				// Rampart reads the credentials through the callback named by passwordCallbackRef.
				callBack.SetCredentials(wsUserName, wsPassword );
				m_serviceClient.engageModule("rampart");
			}
			
			// Assign the default target EPR.
			m_targetEPR = new EndpointReference(url); 
			m_options.setTo(m_targetEPR);

			// Turn off the mustUnderstand processing of the soap header if specifed.
			if (mustUnderstand != true) {
				m_options.setProperty(WSHandlerConstants.MUST_UNDERSTAND, "0");
			}
			
			m_serviceClient.setOverrideOptions(m_options);
			
			// If a response envelope was requested then set up to do an in/out MEP call.
			if (responseEnvelope == true)
			{
				m_responseEnvelope = true;
				// An explicit out/in operation client is needed so the incoming message context
				// can be read in run.
				m_opClient = m_serviceClient.createClient(ServiceClient.ANON_OUT_IN_OP);   
			}
			
			// Started last, so run sees every field set by the constructor.
			start();
		} catch (Exception e)
		{ 
			e.printStackTrace();
			throw e;
		} 
	}
	
	// Sends the request, with any saved soap headers, to the service and writes the
	// response envelope to the response stream.
	public void run()
	{
		try
		{
	        OMElement payload = getRequestElement();
	        if (m_soapHeaderElements != null)
	        {
	        	Iterator headerIterator = m_soapHeaderElements.iterator();
	        	while (headerIterator.hasNext()) {
	        		OMElement header = (OMElement)headerIterator.next();
	        		// Added before either call so the saved headers go out with the request.
	        		m_serviceClient.addHeader(header);
	        	}
	        }	
	        
	        OMElement reply = null;
	        if (m_responseEnvelope == true) 
	        {
	        	MessageContext requestMsgCtx = new MessageContext();
	        	requestMsgCtx.setServiceContext( m_serviceClient.getServiceContext());   
	        	SOAPFactory soapFactory = null;
	        	
	        	String soapVersionURI = m_options.getSoapVersionURI();
	        	 // SOAP 1.2 is used only for that namespace; any other version gives a SOAP 1.1
	        	 // envelope.
	        	 if (SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(
	                      soapVersionURI))
	        	 {
	             soapFactory = OMAbstractFactory.getSOAP12Factory();
	        	 } else
	        	 {
	             soapFactory = OMAbstractFactory.getSOAP11Factory();
	             }
	             SOAPEnvelope soapEnvelope = soapFactory.getDefaultEnvelope();
	             if (payload != null ) 
	             {
	                soapEnvelope.getBody().addChild(payload);
	             }
	             m_serviceClient.addHeadersToEnvelope(soapEnvelope);
	             requestMsgCtx.setEnvelope(soapEnvelope);
	             m_opClient.addMessageContext(requestMsgCtx);
	             
	             m_opClient.execute(true);
	             // The "In" message label names the response message of the out/in exchange.
	             MessageContext responseMsgCtx = m_opClient.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
	             
	             // Get the response envelope.
	             reply = responseMsgCtx.getEnvelope();
	        } 
	        else
	        {
	        	// Send the request and get the response.
	        	reply = m_serviceClient.sendReceive(payload);
	        }
	        
	        // If a response was received then send it on its way. 
	        if (reply != null)
			{
				reply.serialize(XMLOutputFactory.newInstance().createXMLStreamWriter(m_response, "UTF-8"));
			}	

		} 
		catch(AxisFault axisFault) 
		{
			m_exception = axisFault;
		} 
		catch(Exception ex) 
		{
			m_exception = ex;
		} finally
		{
			try
			{
				// Closing the pipe on every path, including failure, lets the reading side see end
				// of stream instead of waiting.
				m_response.close();
			} catch(Exception eatit){}
		}
  	}
	
	// Method to retrieve any exceptions that may have occurred during the operation. 
	public void getException() throws Exception
	{
		// Returns quietly when run finished without a failure.
		if (m_exception != null) 
		{
			// The message copying is so the exception message has no tabs and linefeeds.
			String msg = null;
			if (m_exception instanceof AxisFault) {
			   AxisFault axisFault = (AxisFault)m_exception;
			   msg = axisFault.getMessage();
			   if (axisFault.getDetail() != null) {
			      // The fault detail text is appended directly to the message with no separator.
			      msg += axisFault.getDetail().getText();
			   } 
			} else {
			   msg = m_exception.getMessage() != null ? m_exception.getMessage() : m_exception.toString();
			}
			// Tabs and line feeds become spaces, so "a\tb\nc" becomes "a b c".
			msg = msg.replaceAll("\t", " ");
			msg = msg.replaceAll("\n", " ");
			throw new Exception(msg);
		}
	}
}
