// Stand-in for the SOAP 1.1 web services that the SoapThread clients call (see the class comment).
package standin.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SOAP 1.1 web services the SoapThread clients call: a JDK HttpServer on the
 * loopback address that computes each reply from the request.
 * <ul>
 * <li>Each body child {@code <p:Op>} is answered by {@code <p:OpResponse>} (same namespace) holding
 * copies of the same children and a {@code <soapAction>} element with the SOAPAction it received.</li>
 * <li>Header children come back in the reply's header (the wsse:Security header is consumed).</li>
 * <li>A body child holding {@code <fail>text</fail>} makes the reply a SOAP fault whose detail
 * holds {@code <errorstring>text</errorstring>} (one per failing body child).</li>
 * <li>Started with a user and password, a request without a matching wsse:UsernameToken gets a
 * fault: PasswordText is compared, PasswordDigest is checked as
 * Base64(SHA-1(nonce bytes + created + password)).</li>
 * <li>Started with web credentials, a request without them (HTTP Basic) gets 401 and a Basic
 * challenge.</li>
 * <li>A request sent to it as a proxy (absolute URI) is served the same way, behind a 407 Basic
 * challenge when it was started with proxy credentials.</li>
 * </ul>
 * Run by hand: {@code java -cp stubs/target/classes standin.soap.SoapService [-port n] [-user u
 * -password p] [-webuser u -webpassword p] [-proxyuser u -proxypassword p]}; it prints its port.
 */
public class SoapService {

    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    private final String user, password, webUser, webPassword, proxyUser, proxyPassword;
    private HttpServer server;

    /** Any pair left null (or empty) is not checked. */
    public SoapService(String user, String password, String webUser, String webPassword, String proxyUser, String proxyPassword) {
        this.user = user;
        this.password = password;
        this.webUser = webUser;
        this.webPassword = webPassword;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /** Starts on the loopback address; port 0 picks a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (ex.getRequestURI().isAbsolute() && !basicOk(ex.getRequestHeaders().getFirst("Proxy-Authorization"), proxyUser, proxyPassword)) {
                ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"standin-proxy\"");
                send(ex, 407, null);
            } else if (!basicOk(ex.getRequestHeaders().getFirst("Authorization"), webUser, webPassword)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"standin\"");
                send(ex, 401, null);
            } else {
                String action = ex.getRequestHeaders().getFirst("SOAPAction");
                if (action != null && action.length() > 1 && action.startsWith("\"") && action.endsWith("\"")) {
                    action = action.substring(1, action.length() - 1);
                }
                Document reply = answer(body, action);
                boolean fault = reply.getElementsByTagNameNS(SOAP_NS, "Fault").getLength() > 0;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                send(ex, fault ? 500 : 200, out.toByteArray());
            }
        } catch (Exception e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static boolean basicOk(String header, String u, String p) {
        if (empty(u)) {
            return true;
        }
        return header != null && header.startsWith("Basic ")
                && new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).equals(u + ":" + p);
    }

    /** Computes the reply envelope for one request envelope. */
    Document answer(byte[] request, String action) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document req = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element header = child(req.getDocumentElement(), SOAP_NS, "Header");
        Element body = child(req.getDocumentElement(), SOAP_NS, "Body");
        Document res = dbf.newDocumentBuilder().newDocument();
        Element env = (Element) res.appendChild(res.createElementNS(SOAP_NS, "soapenv:Envelope"));
        Element resBody = res.createElementNS(SOAP_NS, "soapenv:Body");
        if (!empty(user) && !tokenOk(header)) {
            env.appendChild(resBody).appendChild(fault(res, "soapenv:Client", "The security token could not be authenticated", new ArrayList<String>()));
            return res;
        }
        if (header != null) {
            Element resHeader = (Element) env.appendChild(res.createElementNS(SOAP_NS, "soapenv:Header"));
            for (Element h : children(header)) {
                if (!(WSSE_NS.equals(h.getNamespaceURI()) && "Security".equals(h.getLocalName()))) {
                    resHeader.appendChild(res.importNode(h, true));
                }
            }
        }
        env.appendChild(resBody);
        List<String> failures = new ArrayList<String>();
        for (Element op : children(body)) {
            String name = op.getPrefix() == null ? op.getLocalName() : op.getPrefix() + ":" + op.getLocalName();
            Element r = (Element) resBody.appendChild(res.createElementNS(op.getNamespaceURI(), name + "Response"));
            for (Element c : children(op)) {
                if ("fail".equals(c.getLocalName())) {
                    failures.add(c.getTextContent());
                }
                r.appendChild(res.importNode(c, true));
            }
            r.appendChild(res.createElementNS(null, "soapAction")).setTextContent(action == null ? "" : action);
        }
        if (!failures.isEmpty()) {
            while (resBody.getFirstChild() != null) {
                resBody.removeChild(resBody.getFirstChild());
            }
            resBody.appendChild(fault(res, "soapenv:Server", "The service failed", failures));
        }
        return res;
    }

    private static Element fault(Document res, String code, String text, List<String> details) {
        Element f = res.createElementNS(SOAP_NS, "soapenv:Fault");
        f.appendChild(res.createElementNS(null, "faultcode")).setTextContent(code);
        f.appendChild(res.createElementNS(null, "faultstring")).setTextContent(text);
        if (!details.isEmpty()) {
            Element detail = (Element) f.appendChild(res.createElementNS(null, "detail"));
            for (String d : details) {
                detail.appendChild(res.createElementNS(null, "errorstring")).setTextContent(d);
            }
        }
        return f;
    }

    /** True when the header holds a UsernameToken for the user with a matching password. */
    private boolean tokenOk(Element header) throws Exception {
        Element security = header == null ? null : child(header, WSSE_NS, "Security");
        Element token = security == null ? null : child(security, WSSE_NS, "UsernameToken");
        Element u = token == null ? null : child(token, WSSE_NS, "Username");
        Element p = token == null ? null : child(token, WSSE_NS, "Password");
        if (u == null || p == null || !user.equals(u.getTextContent().trim())) {
            return false;
        }
        String given = p.getTextContent().trim();
        if (p.getAttribute("Type").endsWith("#PasswordDigest")) {
            Element nonce = child(token, WSSE_NS, "Nonce");
            Element created = child(token, WSU_NS, "Created");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            if (nonce != null) {
                sha.update(Base64.getDecoder().decode(nonce.getTextContent().trim()));
            }
            if (created != null) {
                sha.update(created.getTextContent().trim().getBytes(StandardCharsets.UTF_8));
            }
            sha.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha.digest()).equals(given);
        }
        return password.equals(given);
    }

    private static Element child(Element parent, String ns, String local) {
        for (Element e : children(parent)) {
            if (ns.equals(e.getNamespaceURI()) && local.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        String[] v = new String[6];
        String[] names = { "-user", "-password", "-webuser", "-webpassword", "-proxyuser", "-proxypassword" };
        int port = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-port")) {
                port = Integer.parseInt(args[i + 1]);
            }
            for (int k = 0; k < names.length; k++) {
                if (args[i].equals(names[k])) {
                    v[k] = args[i + 1];
                }
            }
        }
        SoapService service = new SoapService(v[0], v[1], v[2], v[3], v[4], v[5]);
        System.out.println("SoapService listening on http://127.0.0.1:" + service.start(port) + "/ port " + service.getPort());
        System.out.flush();
    }
}
