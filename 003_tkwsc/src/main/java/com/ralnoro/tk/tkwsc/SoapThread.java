/*
 * Runs one SOAP call on its own thread. The constructor builds a Spring WebServiceTemplate over an
 * Apache HttpClient, with request config, proxy and web credentials and optional WS-Security using
 * a token from a security token service, and then starts the thread. The thread reads the request
 * XML from a pipe, sends it, and lets a response interceptor write the reply into the paired
 * output pipe. A request that is a SOAP 1.1 envelope is split up: its header children and any
 * extra body children go to the message callback, and the first body child is sent as the payload.
 * The caller writes the request into the pipe feeding m_request, reads the reply until that pipe
 * closes, and then calls getException, which rethrows any failure that run stored. An optional
 * debug file receives HttpClient wire logging for the duration of the call.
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
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axiom.soap.SOAPConstants;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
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
import org.springframework.ws.soap.security.wss4j2.Wss4jSecurityInterceptor;
import org.springframework.ws.transport.http.HttpComponentsMessageSender;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapThread extends Thread {

    String m_action = null;
    boolean m_responseEnvelope = false;
    /**
     * Output end of the reply pipe. The response interceptor writes into it, and run closes it in
     * its finally block, which ends the caller's read.
     */
    PipedOutputStream m_response = null;
    /**
     * Input end of the request pipe, parsed inside run, so run blocks until the caller has written
     * the request into the connected output stream.
     */
    PipedInputStream m_request = null;
    /**
     * Failure caught in run, or null on success; read back through getException.
     */
    Exception m_exception = null;
    /**
     * Child elements of the request envelope's Header, filled by getRequestElement and handed to
     * the callback in run; stays null when there are none.
     */
    ArrayList m_soapHeaderElements = null;
    StreamSource m_source = null;
    StreamResult m_result = null;
    WebServiceTemplate m_webServiceTemplate = null;
    SoapMessageCallback m_soapMessageCallback = null;
    /**
     * Wire logger, set only when a debug file was given. A non-null value is what makes run and
     * the constructor's error path switch logging off again.
     */
    Logger m_logger = null;
    /**
     * Appender writing to the debug file; left null when the wire logger already had trace
     * enabled.
     */
    FileAppender m_logFile = null;

    /**
     * Request payload as parsed: element is what gets sent as the body, and for an envelope the
     * further Body children are kept in elements for the callback.
     */
    private class RequestElement {

        private OMElement element = null;
        private boolean isbody = false;
        private ArrayList<OMElement> elements = null;

        /**
         * Only an envelope body (isbody true) gets a list, so for a bare document element
         * addElement does nothing and isMulti is false.
         */
        public RequestElement(OMElement element, boolean isbody) {
            this.element = element;
            this.isbody = isbody;
            if (isbody) {
                elements = new ArrayList<>();
            }
        }

        public void addElement(OMElement element) {
            if (elements != null) {
                elements.add(element);
            }
        }

        @Override
        public String toString() {
            return element.toString();
        }

        public ArrayList<OMElement> getElements() {
            return elements;
        }

        /**
         * True only when the Body had at least two child elements, the first being the payload.
         */
        public boolean isMulti() {
            return elements != null && elements.size() > 0;
        }
    }

    /**
     * Parses the whole request from the pipe. For a SOAP 1.1 Envelope it records header children
     * in m_soapHeaderElements and returns the first Body child with the rest attached; otherwise
     * it returns the document element. Parse errors propagate to run, which stores them.
     */
    private RequestElement getRequestElement() throws Exception {
        XMLStreamReader reader = null;
        try {
            reader = XMLInputFactory.newInstance().createXMLStreamReader(m_request);
            OMFactory fac = OMAbstractFactory.getOMFactory();
            OMXMLParserWrapper builder = OMXMLBuilderFactory.createStAXOMBuilder(fac, reader);
            OMElement request = builder.getDocumentElement();
            // Builds the full tree now, because the reader is closed in finally and the tree is
            // walked afterwards.
            request.build();
            String name = request.getLocalName();
            OMNamespace omNS = request.getNamespace();
            String nameSpace = omNS == null ? "" : omNS.getNamespaceURI();
            // Only the SOAP 1.1 envelope namespace is recognised here; any other root, including a
            // SOAP 1.2 envelope, goes to the else branch and is sent whole as the payload.
            if (name.equals(SOAPConstants.SOAPENVELOPE_LOCAL_NAME) && nameSpace.equals(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI)) {
                QName qName = new QName(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI, SOAPConstants.BODY_LOCAL_NAME);
                OMElement soapBody = request.getFirstChildWithName(qName);
                QName headerQName = new QName(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI, SOAPConstants.HEADER_LOCAL_NAME);
                OMElement headerElement = request.getFirstChildWithName(headerQName);
                if (headerElement != null) {
                    Iterator headerIterator = headerElement.getChildElements();
                    while (headerIterator.hasNext()) {
                        if (m_soapHeaderElements == null) {
                            m_soapHeaderElements = new ArrayList<>();
                        }
                        m_soapHeaderElements.add(headerIterator.next());
                    }
                }
                // A Body with no child element makes next() throw, and a missing Body fails on
                // soapBody; run records either as the call's exception.
                Iterator iter = soapBody.getChildElements();
                OMElement first = (OMElement) iter.next();
                RequestElement reqElem = new RequestElement(first, true);
                while (iter.hasNext()) {
                    OMElement elem = (OMElement) iter.next();
                    reqElem.addElement(elem);
                }
                // Copy the envelope's namespace declarations onto each body child
                Iterator nsIterator = request.getAllDeclaredNamespaces();
                // Declarations go onto the live elements that reqElem holds, so prefixes bound
                // only on the Envelope still resolve when the first child is serialised on its own
                // in run.
                while (nsIterator.hasNext()) {
                    Object o = nsIterator.next();
                    if (o instanceof OMNamespace) {
                        iter = soapBody.getChildElements();
                        while (iter.hasNext()) {
                            OMElement elem = (OMElement) iter.next();
                            elem.declareNamespace((OMNamespace) o);
                        }
                    }
                }
                if (reader != null) {
                    reader.close();
                }
                return reqElem;
            } else {
                // No envelope: the document element is sent as is, with no headers and no extra
                // elements.
                return new RequestElement(request, false);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Configures the template, HTTP client and interceptors from the arguments and starts the
     * thread; an empty string switches the matching feature off. debugFile, configFile and
     * wsUserName are measured with length() before any null check, so they must be non-null, as
     * must environment and srsUrl when WS-Security is on. On a setup failure the exception is
     * rethrown and the thread is not started.
     */
    public SoapThread(String url, String action, PipedInputStream request, PipedOutputStream response, String configFile, String debugFile, String proxyHost, int proxyPort, String proxyUserName, String proxyPassword, String proxyDomain, String webUserName, String webPassword, String webDomain, String wsUserName, String wsPassword, String srsUrl, String envFile, String environment, String service, boolean responseEnvelope, boolean mustUnderstand) throws Exception {

        if (debugFile.length() > 0) {

            // set up log:
            m_logger = LogManager.getLogger("org.apache.http.wire");

            // If the wire logger already has trace enabled, that setup is left untouched and no
            // debug file is written.
            if (!m_logger.isTraceEnabled()) {

                LoggerContext lc = (LoggerContext) LogManager.getContext(false);
                Configuration config = lc.getConfiguration();

                PatternLayout layout = PatternLayout.newBuilder().withConfiguration(config).withPattern("%d %5p [%c] %m%n").build();

                // The appender is named after the file path. HttpClient 4 logs its wire output at
                // DEBUG under "org.apache.http.wire".
                FileAppender fileAppender = FileAppender.newBuilder().setName(debugFile).withFileName(debugFile).setLayout(layout).setConfiguration(config).build();
                fileAppender.start();
                // An earlier call with the same file whose construction failed left its stopped
                // appender under this name; drop it so that this call's appender is the one used.
                config.getLoggerConfig(m_logger.getName()).removeAppender(debugFile);
                config.getAppenders().remove(debugFile);
                config.addAppender(fileAppender);
                m_logFile = fileAppender;

                lc.getLogger(m_logger.getName()).addAppender(config.getAppender(fileAppender.getName()));
                Configurator.setLevel(m_logger.getName(), Level.DEBUG);
                lc.updateLoggers();
            }
        }

        ClientInterceptor clientInterceptors[] = null;
        // One slot is always reserved for the response interceptor, plus one more when a
        // WS-Security user is given. numInterceptor is then reset to 0 to serve as the fill index.
        int numInterceptor = 1;
        if (wsUserName.length() > 0) {
            numInterceptor++;
        }

        if (numInterceptor > 0) {
            clientInterceptors = new ClientInterceptor[numInterceptor];
            numInterceptor = 0;
        }

        // The callback is created before the try block so that run can use it for headers and
        // extra body elements.
        m_soapMessageCallback = new SoapMessageCallback();

        try {

            // set up HttpClient request configuration:
            RequestConfig requestConfig = null;

            // A config file must define a bean named requestConfig of type RequestConfig. Without
            // one, the classpath default supplies a RequestConfig.Builder named
            // requestConfigBuilder.
            if (configFile.length() > 0) {
                XmlBeanFactory beanFactory = new XmlBeanFactory(new FileSystemResource(configFile));
                requestConfig = (RequestConfig) beanFactory.getBean("requestConfig");
            } else {

                // Builds the classpath path of the default config next to this class. For example,
                // "com.ralnoro.tk.tkwsc" gives "com/ralnoro/tk/tkwsc/soap-client-config.xml". bufL (20 +
                // 22 + 1 = 43) is only the initial capacity.
                String contextName = "soap-client-config.xml";
                String packageName = getClass().getPackage().getName();
                int packageNameL = packageName.length();
                int bufL = packageNameL + contextName.length() + 1;
                StringBuffer buf = new StringBuffer(bufL);
                buf.append(packageName);
                for (int i = 0; i < packageNameL; i++) {
                    if (buf.charAt(i) == '.') {
                        buf.setCharAt(i, '/');
                    }
                }

                buf.append('/').append(contextName);
                String contextPath = buf.toString();

                // The context is needed only to build the RequestConfig, so it is closed straight
                // after.
                ClassPathXmlApplicationContext soapThreadContext = new ClassPathXmlApplicationContext(contextPath);

                requestConfig = ((RequestConfig.Builder) soapThreadContext.getBean("requestConfigBuilder")).build();
                soapThreadContext.close();
            }

            m_webServiceTemplate = new WebServiceTemplate();
            AxiomSoapMessageFactory messageFactory = new AxiomSoapMessageFactory();
            // Attachments that are cached go to files under the JVM temp directory.
            messageFactory.setAttachmentCacheDir(new File(System.getProperty("java.io.tmpdir")));
            m_webServiceTemplate.setMessageFactory(messageFactory);

            // Set the SOAP action
            m_soapMessageCallback.SetAction(action);
            m_request = request;
            m_response = response;

            // Build HttpClient Properly
            HttpClientBuilder httpClientBuilder = HttpClients.custom();
            // Default request configuration for each thread
            httpClientBuilder.setDefaultRequestConfig(requestConfig);

            // HttpClient Credential Provider
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

            if ((proxyHost != null) && (proxyHost.length() > 0)) {

                HttpHost proxy = new HttpHost(proxyHost, proxyPort);

                httpClientBuilder.setProxy(proxy);

                // Proxy credentials
                if ((proxyUserName != null) && (proxyUserName.length() > 0) && (proxyPassword != null) && (proxyPassword.length() > 0) && (proxyDomain != null) && (proxyDomain.length() > 0)) {

                    // NT credentials are used when proxy user, password and domain are all given,
                    // and plain username/password when only the first two are; otherwise the proxy
                    // gets no credentials. Either kind is scoped to the proxy host and port.
                    credentialsProvider.setCredentials(new AuthScope(proxyHost, proxyPort), new NTCredentials(proxyUserName, proxyPassword, proxyHost, proxyDomain));

                } else if ((proxyUserName != null) && (proxyUserName.length() > 0) && (proxyPassword != null) && (proxyPassword.length() > 0)) {
                    credentialsProvider.setCredentials(new AuthScope(proxyHost, proxyPort), new UsernamePasswordCredentials(proxyUserName, proxyPassword));
                }
            }

            // Web credentials apply to any host and realm. The NT variant takes its workstation
            // from the host of the url passed in, parsed before any service-registry lookup below
            // replaces url.
            if ((webUserName != null) && (webUserName.length() > 0) && (webPassword != null) && (webPassword.length() > 0)) {

                URL hostUrl = new URL(url);
                Credentials defaultcreds = null;

                if ((webDomain != null) && (webDomain.length() > 0)) {
                    defaultcreds = new NTCredentials(webUserName, webPassword, hostUrl.getHost(), webDomain);
                } else {
                    defaultcreds = new UsernamePasswordCredentials(webUserName, webPassword);
                }

                // Web Service basic authentication
                credentialsProvider.setCredentials(AuthScope.ANY, defaultcreds);

            }

            CloseableHttpClient httpClient = httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider).build();

            // WS-Security is added only for a non-empty wsUserName with a non-null password.
            if ((wsUserName != null) && (wsUserName.length() > 0) && (wsPassword != null)) {
                // settings for security
                Environment env = null;

                // A named environment selects the service registry: if the name is found, its
                // registry replaces srsUrl; otherwise the passed srsUrl is used. The registry then
                // supplies the endpoint url for service.
                if (environment.length() > 0) {
                    EnvironmentManager manager = null;
                    //  - Create environment manager (default->xml)
                    if (envFile.length() > 0) {
                        manager = new XmlEnvironmentManager(envFile);
                    } else {
                        manager = new XmlEnvironmentManager();
                    }
                    // - Obtain environments
                    Map environments = manager.getEnvironments();
                    //  - Iterate through environments
                    Set keys = environments.keySet();
                    Iterator ki = keys.iterator();
                    while (ki.hasNext()) {
                        String keyEnv = (String) ki.next();
                        // Keys must match the environment name exactly, including case; with no
                        // match, env stays null.
                        if (keyEnv.equals(environment)) {
                            env = (Environment) environments.get(keyEnv);
                            break;
                        }
                    }
                    if (env != null) {
                        srsUrl = env.getServiceRegistry();
                    }
                    ServiceRegistryClient srClient = new ServiceRegistryClient(srsUrl);
                    srClient.obtainServices();
                    url = srClient.getServiceURL(service);
                }

                // With a registry URL the credentials are exchanged at the token service, and the
                // security context key and binary secret obtained become the UsernameToken user
                // and password.
                if (srsUrl.length() > 0) {
                    SecurityTokenServiceClient sts = new SecurityTokenServiceClient(srsUrl, wsUserName, wsPassword);
                    sts.obtainToken();
                    wsUserName = sts.getSecurityContextKey();
                    wsPassword = sts.getBinarySecret();
                }

                Wss4jSecurityInterceptor wsSecurityInterceptor = new Wss4jSecurityInterceptor();
                wsSecurityInterceptor.setSecureRequest(true);
                // Responses are not checked for security headers.
                wsSecurityInterceptor.setSecureResponse(false);
                wsSecurityInterceptor.setSecurementMustUnderstand(mustUnderstand);

                // Token-service credentials are sent as a digest with a timestamp; plain WS
                // credentials are sent as clear text without a timestamp.
                if (srsUrl.length() > 0) {
                    wsSecurityInterceptor.setSecurementPasswordType("PasswordDigest");
                    wsSecurityInterceptor.setSecurementActions("UsernameToken Timestamp");
                } else {
                    wsSecurityInterceptor.setSecurementPasswordType("PasswordText");
                    wsSecurityInterceptor.setSecurementActions("UsernameToken");
                }
                wsSecurityInterceptor.setSecurementUsername(wsUserName);
                wsSecurityInterceptor.setSecurementPassword(wsPassword);

                // The security interceptor takes the first slot, so it runs before the response
                // interceptor, which fills the last slot.
                clientInterceptors[numInterceptor++] = wsSecurityInterceptor;
            }

            // SOAP web service URL
            m_webServiceTemplate.setDefaultUri(url);
            // The caller's reply comes through this interceptor, which is given the output end of
            // the response pipe.
            ResponseInterceptor responseInterceptor = new ResponseInterceptor();
            responseInterceptor.setResponseStream(m_response);
            responseInterceptor.setEnvelope(responseEnvelope);
            clientInterceptors[numInterceptor++] = responseInterceptor;
            m_webServiceTemplate.setInterceptors(clientInterceptors);

            HttpComponentsMessageSender messageSender = new HttpComponentsMessageSender(httpClient);
            m_webServiceTemplate.setMessageSender(messageSender);

            this.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                }
            });

            // The thread starts only after every setting above succeeded; run then reads the
            // request pipe in parallel with the caller.
            start();
        } catch (Exception e) {
            // Setup failed: wire logging is switched off and the appender stopped before the
            // exception goes to the caller.
            e.printStackTrace();
            if (m_logger != null) {
                Configurator.setLevel(m_logger.getName(), Level.OFF);
                if (m_logFile != null) {
                    m_logFile.stop();
                }
            }
            throw e;
        }
    }

    @Override
    public void run() {
        try {
            RequestElement reqElement = getRequestElement();
            String request = reqElement.toString();

            // set headers if any
            if (m_soapHeaderElements != null) {
                // Header children are passed to the callback one by one, in document order.
                Iterator headerIterator = m_soapHeaderElements.iterator();
                while (headerIterator.hasNext()) {
                    OMElement header = (OMElement) headerIterator.next();
                    m_soapMessageCallback.addHeader(header);
                }
            }
            // Extra Body children go to the callback separately, since only the first one is the
            // payload source.
            if (reqElement.isMulti()) {
                m_soapMessageCallback.addElements(reqElement.getElements());
            }
            
            // The payload is serialised to text and read back as a StreamSource for the template.
            m_source = new StreamSource(new StringReader(request));
            m_result = new StreamResult(new StringWriter());
            m_webServiceTemplate.sendSourceAndReceiveToResult(m_source, m_soapMessageCallback, m_result);
        } catch (Exception e) {
            m_exception = e;
        } catch (java.lang.OutOfMemoryError e) {
            // Out-of-memory is wrapped in an ordinary Exception with a readable message, so
            // getException can rethrow it.
            m_exception = new Exception("Java Process is out of memory", e);
        } catch (Throwable t) {
            m_exception = new Exception(t);
        } finally {
            // close the response pipe output stream
            try {
                // Closing the pipe lets the caller's read return end of stream even when the call
                // failed.
                m_response.close();
            } catch (Exception eatit) {
                eatit.printStackTrace();
            }
            if (m_logger != null) {
                try {
                    // Logging is switched off before the appender is stopped and removed. Failures
                    // in this step are ignored, so they never replace the call's result.
                    Configurator.setLevel(m_logger.getName(), Level.OFF);
                    m_logFile.stop();
                    // The stopped appender is dropped, so calls with other debug files do not
                    // leave theirs behind.
                    Configuration config = ((LoggerContext) LogManager.getContext(false)).getConfiguration();
                    config.getLoggerConfig(m_logger.getName()).removeAppender(m_logFile.getName());
                    config.getAppenders().remove(m_logFile.getName());
                } catch (Exception e) {
                } //eatit

            }
        }
    } // run

    /**
     * Rethrows what run stored, so it should be called once the thread has finished, and it
     * returns normally when the call succeeded. A SOAP fault becomes a plain Exception whose
     * message is the fault text plus each errorstring detail entry, all on one line.
     */
    public void getException() throws Exception {
        if (m_exception != null) {
            if (m_exception instanceof SoapFaultClientException) {
                SoapFaultClientException soapFaultEx = (SoapFaultClientException) m_exception;
                String msg = soapFaultEx.getMessage();
                SoapFault soapFault = soapFaultEx.getSoapFault();
                SoapFaultDetail soapDetail = soapFault.getFaultDetail();
                if (soapDetail != null) {
                    Iterator<SoapFaultDetailElement> it = soapDetail.getDetailEntries();
                    while (it.hasNext()) {
                        SoapFaultDetailElement element = it.next();
                        // Each detail entry is copied into a fresh DOM document, so the loop below
                        // sees the entry element itself as a child and keeps its text only when
                        // its local name is errorstring.
                        DOMResult dom = new DOMResult();
                        Source elementSource = element.getSource();
                        TransformerFactory tf = TransformerFactory.newInstance();
                        Transformer trans = tf.newTransformer();
                        trans.transform(elementSource, dom);

                        Node detailNode = dom.getNode();
                        NodeList childNodes = detailNode.getChildNodes();
                        for (int i = 0; i < childNodes.getLength(); i++) {
                            Node currentNode = childNodes.item(i);
                            if (currentNode.getLocalName().compareTo("errorstring") == 0) {
                                msg += ": " + currentNode.getTextContent();
                            }
                        }
                    }
                }
                // Example: fault text "Server error" with an errorstring detail of "Bad id", a
                // tab, then "given" becomes "Server error: Bad id given".
                msg = msg.replaceAll("\t", " ");
                msg = msg.replaceAll("\n", " ");
                throw new Exception(msg);
            } else {
                // Other failures, including the wrapped out-of-memory and Throwable cases from
                // run, are rethrown unchanged.
                throw m_exception;
            }
        }
    }

} // SoapThread
