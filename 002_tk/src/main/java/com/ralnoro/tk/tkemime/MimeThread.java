/*
 * Parses a MIME message on a background thread from a piped stream and hands back its top
 * MimeNodePeer. The constructor starts the thread at once. run builds the message and the node,
 * keeps any exception, and closes the input. getTopNode waits for run to end, then returns the
 * node or rethrows the failure.
 */
package com.ralnoro.tk.tkemime;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MimeThread extends Thread
{
	private InputStream m_input_stream = null;
	private Exception m_exception= null;
	private MimeNodePeer m_top_node = null;
	
	/**
	 * Parsing starts here, so another thread must write the other end of the pipe and close it, or
	 * run blocks waiting for data.
	 */
	public MimeThread(PipedInputStream mimeStream) throws Exception 
	{
		try {	
			m_input_stream = mimeStream;
			this.start();    
		} catch (Exception e) {
			throw e;
		}
	}
	
	public void run() 
	{
		try  
		{  
			Session mailSession = Session.getInstance(new Properties(), null);  
        	MimeMessage msg = new MimeMessage(mailSession, m_input_stream);    	
        	m_top_node = new MimeNodePeer(msg);	        
		} catch(Exception ex) 
		{ 
			m_exception = ex;
		} finally
		{
			try	
			{
				m_input_stream.close();	
			} catch(Exception eatit) {}
		}
	}
	
	public MimeNodePeer getTopNode() throws Exception
	{
		// Waiting for run to end means both fields hold their final values when they are read.
		join();
		if (m_exception != null)
		{
			throw m_exception;
		}
		
		if (m_top_node == null)  
		{
			throw new Exception("No mime objects found in stream.");
		}
		
		return m_top_node;
	}


	public static void main(String[] args) {
		try
		{  
			FileInputStream inStream = new FileInputStream("c:\\test.mime");
			PipedOutputStream inDataPeer = new PipedOutputStream();	
			PipedInputStream inDataPipe = new PipedInputStream(inDataPeer);	
			MimeThread mt = new MimeThread(inDataPipe);
			copyStream( inStream, inDataPeer);
			mt.getTopNode();
		} catch(Exception e)
		{
			String m = e.getMessage() != null ? e.getMessage() : e.toString();
			m = m.replaceAll(":", "\n\t");
			System.out.println("ERROR: " + m);
		}
	}
	
	// Helper method to move data between streams.
	private static void copyStream(InputStream in, OutputStream out) throws Exception
	{
		// Write errors are printed rather than thrown, and both streams are still closed
		// afterwards, which ends the pipe for the reader.
		byte buffer[] = new byte[2048];
		int count=0;
		
		count = in.read(buffer);
		try
		{
			while (count != -1)
			{
				out.write(buffer, 0, count);
				count = in.read(buffer);
			}
		} catch (Exception e)
		{ 
			e.printStackTrace();
		} 
		in.close();
		out.close();
	}
}
