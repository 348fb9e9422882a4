/*
 * Parses MIME text through MimeThread and checks the tree of MimeNodePeer nodes it builds. parse
 * feeds a pipe from the test thread while MimeThread reads the other end, and getTopNode waits for
 * the finished tree. Nodes hand back content as it was transferred, with no decoding. A repeated
 * header gives its first value, a missing one "", and Content-ID serves as the file name when no
 * filename is given.
 */
package com.ralnoro.tk.tkemime;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import org.junit.Test;

public class MimeThreadTest
{
	private static final String MULTI = "From: a@example.com\r\nSubject: first\r\nSubject: second\r\n"
		+ "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"outer\"\r\n\r\n"
		+ "--outer\r\nContent-Type: text/plain\r\nContent-Transfer-Encoding: base64\r\n"
		+ "Content-ID: <text@x>\r\n\r\naGVsbG8=\r\n"
		+ "--outer\r\nContent-Type: multipart/alternative; boundary=\"inner\"\r\nX-Inner: yes\r\n\r\n"
		+ "--inner\r\nContent-Type: text/plain\r\n\r\nplain\r\n"
		+ "--inner\r\nContent-Type: text/html\r\n\r\n<b>html</b>\r\n--inner--\r\n"
		+ "--outer\r\nContent-Type: application/octet-stream\r\n"
		+ "Content-Disposition: attachment; filename=\"data.bin\"\r\n\r\nDATA\r\n--outer--\r\n";

	// Parses text the way a caller does: start the thread on a pipe, write, close, wait for the top node.
	private static MimeNodePeer parse(String text) throws Exception
	{
		PipedOutputStream out = new PipedOutputStream();
		MimeThread mt = new MimeThread(new PipedInputStream(out));
		// Closing the writer is what ends the input; without it the parse would wait for more
		// bytes.
		out.write(text.getBytes("US-ASCII"));
		out.close();
		return mt.getTopNode();
	}

	private static String read(InputStream in) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads one byte at a time until end of stream, and the ASCII decode suits the test
		// content.
		for (int c; (c = in.read()) != -1; ) b.write(c);
		return b.toString("US-ASCII");
	}

	@Test(timeout = 10000)
	public void multipartTree() throws Exception
	{
		MimeNodePeer top = parse(MULTI);
		assertEquals(top.MimeMultiPartNode, top.getNodeType());
		assertTrue(top.getContentType().startsWith("multipart/mixed"));
		assertEquals("first", top.getHeaderValue("Subject"));
		assertEquals("", top.getHeaderValue("X-Absent"));
		assertEquals("", top.getFileName());

		Vector children = top.getChildren();
		assertEquals(3, children.size());

		MimeNodePeer text = (MimeNodePeer)children.get(0);
		assertEquals(text.MimePartNode, text.getNodeType());
		// A part node has null children, not an empty Vector.
		assertNull(text.getChildren());
		assertEquals("text/plain", text.getContentType());
		// The base64 body comes back still encoded.
		assertEquals("aGVsbG8=", read(text.getContent()));
		assertEquals("<text@x>", text.getFileName());

		MimeNodePeer nested = (MimeNodePeer)children.get(1);
		assertEquals(nested.MimeMultiPartNode, nested.getNodeType());
		assertTrue(nested.getContentType().startsWith("multipart/alternative"));
		assertEquals("yes", nested.getHeaderValue("X-Inner"));
		// A multipart node's content is its raw body, inner boundary lines included.
		assertTrue(read(nested.getContent()).contains("<b>html</b>\r\n--inner--"));
		Vector inner = nested.getChildren();
		assertEquals(2, inner.size());
		assertEquals("text/html", ((MimeNodePeer)inner.get(1)).getContentType());

		MimeNodePeer file = (MimeNodePeer)children.get(2);
		assertEquals("data.bin", file.getFileName());
		assertEquals("application/octet-stream", file.getContentType());
		assertEquals("DATA", read(file.getContent()));
	}

	@Test(timeout = 10000)
	public void singlePartMessage() throws Exception
	{
		MimeNodePeer top = parse("Subject: one\r\nContent-ID: <m@x>\r\nContent-Type: text/plain\r\n"
			+ "Content-Transfer-Encoding: quoted-printable\r\n\r\na=3Db\r\n");
		assertEquals(top.MimePartNode, top.getNodeType());
		assertNull(top.getChildren());
		assertEquals("one", top.getHeaderValue("Subject"));
		assertEquals("text/plain", top.getContentType());
		// The quoted-printable body comes back still encoded, with its trailing CRLF.
		assertEquals("a=3Db\r\n", read(top.getContent()));
		assertEquals("<m@x>", top.getFileName());
	}

	@Test(timeout = 10000)
	public void errors() throws Exception
	{
		// A pipe with no writer connected fails the parse; getTopNode rethrows it on the caller's thread.
		try {
			new MimeThread(new PipedInputStream()).getTopNode();
			fail();
		} catch (javax.mail.MessagingException e) {
			assertEquals("Error in input stream", e.getMessage());
		}
		try {
			// Anything other than a MIME object passed to the constructor is rejected.
			new MimeNodePeer("not mime");
			fail();
		} catch (Exception e) {
			assertEquals("Unknown mime object encountered.", e.getMessage());
		}
	}
}
