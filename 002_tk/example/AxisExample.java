// Example: one call through the Axis2 SoapThread to the stand-in SOAP service (standin.soap.SoapService
// from stubs/), started here on a free loopback port. Run as the README shows, after mvn -B verify.
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import com.ralnoro.tk.tkwsc.SoapThread;

import standin.soap.SoapService;

public class AxisExample
{
	public static void main(String[] args) throws Exception
	{
		SoapService service = new SoapService(null, null, null, null, null, null);
		String url = "http://127.0.0.1:" + service.start(0) + "/hello";
		PipedOutputStream request = new PipedOutputStream();
		PipedOutputStream response = new PipedOutputStream();
		PipedInputStream reply = new PipedInputStream(response);
		// url, action, pipes, no repository or axis2.xml, no proxy, no web or WS-Security user, no registry,
		// a 30 second timeout, the reply's body element rather than its envelope, mustUnderstand kept.
		SoapThread thread = new SoapThread(url, "urn:example:hello", new PipedInputStream(request), response, "", "",
			"", 0, "", "", "", "", "", "", "", null, "", "", "", "", 30, false, true);
		request.write("<p:Hello xmlns:p=\"urn:example\"><name>world</name></p:Hello>".getBytes("UTF-8"));
		request.close();
		for (int c; (c = reply.read()) != -1; )
		{
			System.out.write(c);
		}
		System.out.println();
		thread.join();
		thread.getException();
		service.stop();
	}
}
