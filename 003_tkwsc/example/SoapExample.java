import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;

import com.ralnoro.tk.tkwsc.SoapThread;

import standin.soap.SoapService;

/**
 * Sends one request through SoapThread as a caller does and prints the reply and getException's
 * outcome. The argument is the service URL; without one, the stand-in SOAP service is started here.
 * Runs on 003_tkwsc's and on 004_tkwsc's classes (their constructor is the same).
 */
public class SoapExample {

    public static void main(String[] args) throws Exception {
        SoapService service = null;
        String url = args.length > 0 ? args[0] : null;
        if (url == null) {
            service = new SoapService(null, null, null, null, null, null);
            url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + service.start(0) + "/service";
        }
        PipedOutputStream request = new PipedOutputStream();
        PipedInputStream response = new PipedInputStream();
        SoapThread thread = new SoapThread(url, "urn:example:hello", new PipedInputStream(request), new PipedOutputStream(response),
                "", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", false, true);
        request.write("<p:Hello xmlns:p=\"urn:example\"><name>world</name></p:Hello>".getBytes("UTF-8"));
        request.close();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = response.read(buf)) > 0;) {
            reply.write(buf, 0, n);
        }
        thread.join();
        System.out.println("reply: " + reply.toString("UTF-8"));
        try {
            thread.getException();
            System.out.println("getException: returned quietly");
        } catch (Exception e) {
            System.out.println("getException: " + e.getMessage());
        }
        if (service != null) {
            service.stop();
        }
    }
}
