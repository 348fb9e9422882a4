/*
 * Sends one SOAP request that is read from one pipe and writes the reply into another pipe. The
 * constructor loads HttpClient parameters from a bean file and applies proxy and web credentials.
 * When a WS-Security user is given, it may resolve the endpoint through a service registry and
 * swap the user and password for a security token. It then places ResponseInterceptor on the reply
 * pipe and starts the thread. run parses the request, passes header elements and extra Body
 * elements through SoapMessageCallback, sends, and records any failure. The caller reads the reply
 * pipe to its end and then calls getException.
 */
package com.ralnoro.tk.tkwsc;

import com.ralnoro.svcs.commons.webservice.client.SecurityTokenServiceClient;
import com.ralnoro.svcs.commons.webservice.client.ServiceRegistryClient;
import com.ralnoro.svcs.environment.Environment;
import com.ralnoro.svcs.environment.EnvironmentManager;
import com.ralnoro.svcs.environment.xml.XmlEnvironmentManager;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.llom.factory.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axiom.soap.SOAPConstants;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapFaultDetail;
import org.springframework.ws.soap.SoapFaultDetailElement;
import org.springframework.ws.soap.axiom.AxiomSoapMessageFactory;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;
import org.springframework.ws.transport.http.CommonsHttpMessageSender;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapThread extends Thread
{

	String m_action = null;
	boolean m_responseEnvelope = false;

	/**
	 * This write end is handed to ResponseInterceptor. run closes it in its finally block so that
	 * the reader always reaches end of stream.
	 */
	PipedOutputStream m_response = null;
	/**
	 * The request document is parsed from this read end, so run blocks until the writer supplies
	 * the document.
	 */
	PipedInputStream m_request = null;
	/**
	 * Set by run when any failure occurs and rethrown by getException. Read it only after the
	 * thread has finished.
	 */
	Exception m_exception = null;
	/**
	 * Holds the child elements of the request's SOAP Header in document order. It stays null when
	 * there is no Header or the Header is empty.
	 */
	ArrayList m_soapHeaderElements = null;

	StreamSource m_source = null;
	StreamResult m_result = null;
	WebServiceTemplate m_webServiceTemplate = null;
	SoapMessageCallback m_soapMessageCallback = null;
	/**
	 * This is the "httpclient.wire" logger. An appender is added to it only when a debug file is
	 * given and tracing is not already on.
	 */
	Logger m_logger = null;
	FileAppender m_logFile = null;

	/**
	 * Holds the element that is sent as the payload. For a SOAP envelope this is the first Body
	 * child, and any further Body children go into elements, which exists only when isbody is
	 * true.
	 */
	private class RequestElement
	{

		private OMElement element = null;
		private boolean isbody = false;
		private ArrayList<OMElement> elements = null;

		public RequestElement( OMElement element, boolean isbody )
		{
			this.element = element;
			this.isbody = isbody;
			if ( isbody )
			{
				this.elements = new ArrayList<OMElement>( );
			}
		}

		/**
		 * Ignored for non-envelope requests, because elements is null in that case.
		 */
		public void addElement( OMElement element )
		{
			if ( this.elements != null )
			{
				this.elements.add( element );
			}
		}

		public String toString( )
		{
			return element.toString( );
		}

		public ArrayList<OMElement> getElements( )
		{
			return this.elements;
		}

		/**
		 * True only for an envelope whose Body has two or more children. For example, three
		 * children give the first as element and the other two in elements.
		 */
		public boolean isMulti( )
		{
			return this.elements != null && this.elements.size( ) > 0;
		}
	}

	/**
	 * Parses the whole document from m_request into an Axiom tree. If the root is a SOAP 1.1
	 * Envelope, it fills m_soapHeaderElements and returns the first Body child with the rest
	 * attached. Any other root, including a SOAP 1.2 envelope, is returned as the payload
	 * unchanged.
	 */
	private RequestElement getRequestElement( ) throws Exception
	{
		XMLStreamReader reader = null;
		try
		{
			XMLInputFactory inputFactory = XMLInputFactory.newInstance( );
			// do not resolve external entities in the incoming request
			inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
					Boolean.FALSE );
			reader = inputFactory.createXMLStreamReader( m_request );
			OMFactory fac = OMAbstractFactory.getOMFactory( );
			OMXMLParserWrapper builder = OMXMLBuilderFactory.createStAXOMBuilder( fac,
					reader );
			OMElement request = builder.getDocumentElement( );
			// build() reads the full tree now, because the reader is closed in finally and the
			// tree could not be completed after that.
			request.build( );
			String name = request.getLocalName( );
			OMNamespace omNS = request.getNamespace( );
			// A root with no namespace yields an empty string, so the equals check below cannot be
			// called on null.
			String nameSpace = omNS == null ? "" : omNS.getNamespaceURI( );
			if ( name.equals( SOAPConstants.SOAPENVELOPE_LOCAL_NAME ) && nameSpace.equals( SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI ) )
			{
				Iterator iter;
				QName qName = new QName( SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI,
						SOAPConstants.BODY_LOCAL_NAME );
				// The envelope needs a Body with at least one child element. With no Body,
				// soapBody is null; with an empty Body, iter.next() throws. Either failure reaches
				// m_exception through run.
				OMElement soapBody = request.getFirstChildWithName( qName );

				QName headerQName = new QName( SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI,
						SOAPConstants.HEADER_LOCAL_NAME );

				OMElement headerElement = request.getFirstChildWithName( headerQName );
				if ( headerElement != null )
				{

					Iterator headerIterator = headerElement.getChildElements( );
					while ( headerIterator.hasNext( ) )
					{
						if ( m_soapHeaderElements == null )
						{
							m_soapHeaderElements = new ArrayList( );
						}

						m_soapHeaderElements.add( headerIterator.next( ) );
					}

				}

				iter = soapBody.getChildElements( );
				OMElement first = (OMElement) iter.next( );
				RequestElement reqElem = new RequestElement( first, true );
				while ( iter.hasNext( ) )
				{
					OMElement elem = (OMElement) iter.next( );
					reqElem.addElement( elem );
				}

				// Copies every namespace declared on the Envelope onto each Body child. This keeps
				// prefixes resolvable when a child is serialized on its own with toString.
				Iterator nsIterator = request.getAllDeclaredNamespaces( );
				while ( nsIterator.hasNext( ) )
				{
					Object o = nsIterator.next( );
					if ( o instanceof OMNamespace )
					{
						iter = soapBody.getChildElements( );
						while ( iter.hasNext( ) )
						{
							OMElement elem = (OMElement) iter.next( );
							elem.declareNamespace( (OMNamespace) o );
						}
					}
				}
				if ( reader != null )
				{
					reader.close( );
				}
				return reqElem;
			}

			return new RequestElement( request, false );
		}
		catch ( Exception e )
		{
			throw e;
		}
		finally
		{
			if ( reader != null )
			{
				reader.close( );
			}
		}
	}

	/**
	 * configFile, debugFile, wsUserName, environment, envFile and srsUrl treat an empty string as
	 * "not set", and length() is called on them without a null check. The thread is started only
	 * if all setup succeeds; on failure, the logging setup is undone and the exception is
	 * rethrown.
	 */
	public SoapThread( String url, String action, PipedInputStream request,
			PipedOutputStream response, String configFile, String debugFile,
			String proxyHost, int proxyPort, String proxyUserName,
			String proxyPassword, String proxyDomain, String webUserName,
			String webPassword, String webDomain, String wsUserName,
			String wsPassword, String srsUrl, String envFile,
			String environment, String service, boolean responseEnvelope,
			boolean mustUnderstand ) throws Exception
	{
		if ( debugFile.length( ) > 0 )
		{
			this.m_logger = Logger.getLogger( "httpclient.wire" );
			// If wire tracing is already on, the existing setup is kept and m_logFile stays null.
			if ( !this.m_logger.isTraceEnabled( ) )
			{
				this.m_logFile = new FileAppender( new PatternLayout( "%d %5p [%c] %m%n" ),
						debugFile );
				this.m_logger.setLevel( Level.DEBUG );
				this.m_logger.addAppender( this.m_logFile );
			}
		}

		ClientInterceptor[] clientInterceptors = null;
		// The array holds one slot, or two when a WS-Security user is given. The security
		// interceptor fills the first slot and ResponseInterceptor takes the last.
		int numInterceptor = 1; // always have ResponseInterceptor
		if ( wsUserName.length( ) > 0 )
		{
			numInterceptor++;
		}
		if ( numInterceptor > 0 )
		{
			clientInterceptors = new ClientInterceptor[numInterceptor];
			// From here on, numInterceptor serves as the index of the next free slot.
			numInterceptor = 0;
		}
		m_soapMessageCallback = new SoapMessageCallback( );
		try
		{
			HttpClientParams clientParams = null;
			if ( configFile.length( ) > 0 )
			{
				// The external file must define a bean named httpClientParams.
				XmlBeanFactory beanFactory = new XmlBeanFactory( new FileSystemResource( configFile ) );
				clientParams = (HttpClientParams) beanFactory.getBean( "httpClientParams" );
			}
			else
			{
				// Without configFile the bean file comes from the classpath beside this class.
				// Package com.ralnoro.tk.tkwsc gives com/ralnoro/tk/tkwsc/soap-client-config.xml, 20 + 1 +
				// 22 = 43 characters, the buffer size. Either source must define an
				// httpClientParams bean.
				String contextName = "soap-client-config.xml";
				String packageName = this.getClass( ).getPackage( ).getName( );
				int packageNameL = packageName.length( );
				int bufL = packageNameL + contextName.length( ) + 1;
				StringBuffer buf = new StringBuffer( bufL );
				buf.append( packageName );
				for ( int i = 0; i < packageNameL; i++ )
				{
					if ( buf.charAt( i ) == '.' )
					{
						buf.setCharAt( i, '/' );
					}
				}
				buf.append( '/' ).append( contextName );
				String contextPath = buf.toString( );

				ClassPathXmlApplicationContext soapThreadContext = new ClassPathXmlApplicationContext( contextPath );
				clientParams = (HttpClientParams) soapThreadContext.getBean( "httpClientParams" );
				soapThreadContext.close( );
			}

			HttpClient httpClient = new HttpClient( clientParams );

			m_webServiceTemplate = new WebServiceTemplate( );
			AxiomSoapMessageFactory messageFactory = new AxiomSoapMessageFactory( );

			// SOAP attachments are cached in the system temporary directory.
			messageFactory.setAttachmentCacheDir( new File( System.getProperty( "java.io.tmpdir" ) ) );

			m_webServiceTemplate.setMessageFactory( messageFactory );

			m_soapMessageCallback.SetAction( action );
			m_request = request;
			m_response = response;

			// NTLM proxy credentials need the user, password and domain all non-empty. A user and
			// password alone give basic credentials, and anything less sets the proxy with no
			// authentication.
			if ( proxyHost != null && proxyHost.length( ) > 0 )
			{
				HostConfiguration hostConfig = new HostConfiguration( );
				hostConfig.setProxy( proxyHost, proxyPort );
				httpClient.setHostConfiguration( hostConfig );
				if ( proxyUserName != null && proxyUserName.length( ) > 0
						&& proxyPassword != null
						&& proxyPassword.length( ) > 0 && proxyDomain != null
						&& proxyDomain.length( ) > 0 )
				{
					httpClient.getState( )
							.setProxyCredentials(
									new AuthScope( proxyHost, proxyPort ),
									new NTCredentials( proxyUserName,
											proxyPassword, proxyHost,
											proxyDomain ) );
				}
				else if ( proxyUserName != null && proxyUserName.length( ) > 0
						&& proxyPassword != null
						&& proxyPassword.length( ) > 0 )
				{
					httpClient.getState( )
							.setProxyCredentials(
									new AuthScope( proxyHost, proxyPort ),
									new UsernamePasswordCredentials(
											proxyUserName, proxyPassword ) );
				}
			}

			// These credentials apply to AuthScope.ANY, which covers any host and realm. The NT
			// host is taken from the url parameter as given, before the service registry lookup
			// below can replace url.
			if ( webUserName != null && webUserName.length( ) > 0
					&& webPassword != null && webPassword.length( ) > 0 )
			{
				URL hostUrl = new URL( url );
				Credentials defaultcreds = null;
				if ( webDomain != null && webDomain.length( ) > 0 )
				{
					defaultcreds = new NTCredentials( webUserName, webPassword,
							hostUrl.getHost( ), webDomain );
				}
				else
				{
					defaultcreds = new UsernamePasswordCredentials( webUserName,
							webPassword );
				}
				httpClient.getState( )
						.setCredentials( AuthScope.ANY, defaultcreds );
			}

			if ( wsUserName != null && wsUserName.length( ) > 0
					&& wsPassword != null )
			{
				// When the environment name matches a key, that environment's registry URL
				// replaces srsUrl; otherwise the srsUrl that was passed is kept. The registry then
				// supplies the endpoint for the service, and that endpoint replaces url.
				if ( environment.length( ) > 0 )
				{

					EnvironmentManager envMgr = null;
					Environment env = null;
					if ( envFile.length( ) > 0 )
						envMgr = new XmlEnvironmentManager( envFile );
					else
						envMgr = new XmlEnvironmentManager( );

					Map environments = envMgr.getEnvironments( );
					Set keys = environments.keySet( );
					Iterator ki = keys.iterator( );
					while ( ki.hasNext( ) )
					{
						String keyEnv = (String) ki.next( );
						if ( keyEnv.equals( environment ) )
						{
							env = (Environment) environments.get( keyEnv );
							break;
						}
					}

					if ( env != null )
						srsUrl = env.getServiceRegistry( );

					ServiceRegistryClient srClient = new ServiceRegistryClient( srsUrl );
					srClient.obtainServices( );
					url = srClient.getServiceURL( service );

				}
				// srsUrl also serves as the token service address. The token's security context
				// key and binary secret take the place of the user and password.
				if ( srsUrl.length( ) > 0 )
				{
					SecurityTokenServiceClient sts = new SecurityTokenServiceClient(
							srsUrl, wsUserName, wsPassword );
					sts.obtainToken( );
					wsUserName = sts.getSecurityContextKey( );
					wsPassword = sts.getBinarySecret( );
				}

				Wss4jSecurityInterceptor wsSecurityInterceptor = new Wss4jSecurityInterceptor( );
				wsSecurityInterceptor.setSecureRequest( true );
				// Only outgoing requests are secured; replies are not validated by this
				// interceptor.
				wsSecurityInterceptor.setSecureResponse( false );
				wsSecurityInterceptor.setSecurementMustUnderstand( mustUnderstand );
				// With a token, the interceptor sends a digest UsernameToken plus a Timestamp.
				// Without one, it sends a plain-text UsernameToken.
				if ( srsUrl.length( ) > 0 )
				{
					wsSecurityInterceptor.setSecurementPasswordType( "PasswordDigest" );
					wsSecurityInterceptor.setSecurementActions( "UsernameToken Timestamp" );
				}
				else
				{
					wsSecurityInterceptor.setSecurementPasswordType( "PasswordText" );
					wsSecurityInterceptor.setSecurementActions( "UsernameToken" );
				}
				wsSecurityInterceptor.setSecurementUsername( wsUserName );
				wsSecurityInterceptor.setSecurementPassword( wsPassword );

				clientInterceptors[numInterceptor++] = wsSecurityInterceptor;
			}

			// This is the final endpoint, which may come from the service registry.
			m_webServiceTemplate.setDefaultUri( url );
			ResponseInterceptor responseInterceptor = new ResponseInterceptor( );

			responseInterceptor.setResponseStream( m_response );
			responseInterceptor.setEnvelope( responseEnvelope );
			clientInterceptors[numInterceptor++] = responseInterceptor;

			m_webServiceTemplate.setInterceptors( clientInterceptors );

			CommonsHttpMessageSender messageSender = new CommonsHttpMessageSender(
					httpClient );
			messageSender.setHttpClient( httpClient );

			m_webServiceTemplate.setMessageSender( messageSender );

			this.setUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler( )
			{
				public void uncaughtException( Thread t, Throwable e )
				{
					StringWriter sw = new StringWriter( );
					PrintWriter pw = new PrintWriter( sw );
					e.printStackTrace( pw );
				}
			} );

			// Starting here means construction itself launches the send. The caller should write
			// the request to its pipe and then read the reply pipe.
			this.start( );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
			if ( this.m_logger != null )
			{
				this.m_logger.setLevel( Level.OFF );
				// m_logFile is null when tracing was already on and no appender was added.
				if ( this.m_logFile != null )
				{
					this.m_logFile.close( );
					this.m_logger.removeAppender( this.m_logFile );
				}
			}
			throw e;
		}
	}

	/**
	 * Steps run in a fixed order: parse the request, pass the headers and extra Body elements to
	 * the callback, then send. Every Throwable is caught, so failures are left only in
	 * m_exception.
	 */
	@Override
	public void run( )
	{
		try
		{
			RequestElement reqElement = this.getRequestElement( );
			// Serializes the payload element, including the namespaces copied onto it, as the
			// request text.
			String request = reqElement.toString( );
			if ( this.m_soapHeaderElements != null )
			{

				Iterator headerIterator = this.m_soapHeaderElements.iterator( );
				while ( headerIterator.hasNext( ) )
				{
					OMElement header = (OMElement) headerIterator.next( );

					this.m_soapMessageCallback.addHeader( header );
				}

			}

			if ( reqElement.isMulti( ) )
			{
				this.m_soapMessageCallback.addElements( reqElement.getElements( ) );
			}

			this.m_source = new StreamSource( new StringReader( request ) );
			this.m_result = new StreamResult( new StringWriter( ) );

			// ResponseInterceptor writes the reply, including any fault, to m_response while this
			// call runs.
			this.m_webServiceTemplate.sendSourceAndReceiveToResult( this.m_source,
					this.m_soapMessageCallback, this.m_result );

		}
		catch ( Exception e )
		{
			this.m_exception = e;
		}
		catch ( OutOfMemoryError e )
		{
			this.m_exception = new Exception( "Java Process is out of memory",
					e );
		}
		catch ( Throwable t )
		{
			this.m_exception = new Exception( t );
		}
		finally
		{
			try
			{
				// Closing the pipe here gives the reader end of stream even when the send failed
				// before any reply was written.
				this.m_response.close( );
			}
			catch ( Exception eatit )
			{
				eatit.printStackTrace();
			}

			if ( this.m_logger != null )
			{
				try
				{
					this.m_logger.setLevel( Level.OFF );
					// When tracing was already on, m_logFile is null. This call then throws, and
					// the empty catch ends this step.
					this.m_logFile.close( );
					// Taken off the shared logger, so closed appenders do not pile up on it.
					this.m_logger.removeAppender( this.m_logFile );
				}
				catch ( Exception eatit )
				{
				}
			}
		}

	}

	/**
	 * Returns normally when nothing failed and rethrows other exceptions unchanged. For a SOAP
	 * fault, it starts from the fault message and appends the text of each errorstring child of
	 * every detail entry. For example, a fault message "Server error" with detail text "bad id"
	 * becomes "Server error: bad id".
	 */
	public void getException( ) throws Exception
	{
		if ( this.m_exception != null )
		{
			if ( this.m_exception instanceof SoapFaultClientException )
			{
				SoapFaultClientException soapFaultEx = (SoapFaultClientException) this.m_exception;
				String msg = soapFaultEx.getMessage( );
				SoapFault soapFault = soapFaultEx.getSoapFault( );
				SoapFaultDetail soapDetail = soapFault.getFaultDetail( );
				if ( soapDetail != null )
				{
					Iterator<SoapFaultDetailElement> it = soapDetail.getDetailEntries( );
					while ( it.hasNext( ) )
					{
						SoapFaultDetailElement element = it.next( );
						DOMResult dom = new DOMResult( );
						Source elementSource = element.getSource( );

						TransformerFactory tf = TransformerFactory.newInstance( );
						Transformer trans = tf.newTransformer( );
						trans.transform( elementSource, dom );

						Node detailNode = dom.getNode( );
						NodeList childNodes = detailNode.getChildNodes( );
						for ( int i = 0; i < childNodes.getLength( ); i++ )
						{
							Node currentNode = childNodes.item( i );
							// Matches the direct children of each detail entry by local name only,
							// in any namespace.
							if ( currentNode.getLocalName( ).compareTo( "errorstring" ) == 0 )
							{
								msg += ": " + currentNode.getTextContent( );
							}
						}

					}

				}

				// strip out newlines, tabs
				msg = msg.replaceAll( "\t", " " );
				msg = msg.replaceAll( "\n", " " );

				throw new Exception( msg );
			}
			else
			{
				throw this.m_exception;
			}
		}
	}
}
