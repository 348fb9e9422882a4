package com.ralnoro.tk.tkemime;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Wraps one node of a parsed MIME tree. After construction at most one of the three fields is set.
 */
public class MimeNodePeer {
	final public int MimeMultiPartNode = 2;
	final public int MimePartNode = 3;
	
	protected MimeMultipart m_multi_part = null;
	protected MimeBodyPart  m_body_part = null;
	protected MimeMessage   m_message = null;
	
	// Construct the basic node based on the object read from the mime stream.
	public MimeNodePeer( Object part) throws Exception
	{
		if (part instanceof MimeMessage) {
			m_message = (MimeMessage)part;
			Object content = m_message.getContent();
			if (content instanceof MimeMultipart){
				// A message whose content is multipart is kept only as its multipart, so
				// getNodeType reports it as a multipart node. Headers, file name and content are
				// then read through the multipart's parent.
				m_message = null;
				m_multi_part = (MimeMultipart)content;
			}
		} else if (part instanceof MimeMultipart) {
			m_multi_part = (MimeMultipart)part;
		} else if (part instanceof MimeBodyPart) {
			m_body_part = (MimeBodyPart)part;
		}
		else {
			 throw new Exception("Unknown mime object encountered.");
		}
	}
	
	// Return the type of node that this is. The MimeNodePeer retun one of two types. These
	// will be MimePart or a MultiPart type.
	//
	public int getNodeType()
	{
		// A message or a body part without a multipart is reported as a part node.
		if (m_multi_part != null) {
			return MimeMultiPartNode;
		}
		// Default to returning a MimePart type.
		return MimePartNode;
	}
	
	// Return the value for a given header name.
	public String getHeaderValue(String header) throws Exception
	{
		try {
			String [] values = null;
			if (m_message != null) {
				values = m_message.getHeader(header); 
			}
			if (m_body_part != null) {
				values = m_body_part.getHeader(header); 
			}
			// For a multipart node, headers come from the part or message that encloses it.
			if (m_multi_part != null) {
				values = m_multi_part.getParent().getHeader(header);
			}
			if (values == null) {
				return "";
			}
			
			// Only the first value is returned when a header is repeated. A missing header gives
			// "".
			return values[0];
		} catch (Exception e) {
			throw e;
		}
	}
	
	// Return the mime type associated with this node.
	public String getContentType() throws Exception
	{
		try {
			if (m_message != null) {
				return m_message.getContentType();
			}
			if (m_multi_part != null) {
				return m_multi_part.getContentType();
			}
			if (m_body_part == null) {
				return "";
			}
			
			return m_body_part.getContentType();
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	// Return the input stream associated with a given node.
	public InputStream getContent() throws Exception
	{
		try {
			if (m_message != null) {
				// The raw stream still carries the content transfer encoding. The multipart case
				// below instead returns the parent's decoded stream.
				return m_message.getRawInputStream();
			}
			if (m_body_part != null) {
				return m_body_part.getRawInputStream();
			}
			if (m_multi_part == null) {
				return null;
			}
			return m_multi_part.getParent().getInputStream();
		} catch (Exception e) {
			throw e;
		}
	}
	
	// Return the filename of a given node.
	public String getFileName() throws Exception
	{
		String ret = null;
		if (m_message != null) {
			ret = m_message.getFileName();
		}
		if (m_multi_part != null) {
			ret = m_multi_part.getParent().getFileName();
		}
		if (m_body_part != null) {
			ret = m_body_part.getFileName();
		}
		// If no filename was found then check the Content-ID.
		if (ret == null) {
			// If there is no file name, the Content-ID value is used. If that is absent too, the
			// result is "".
			ret = getHeaderValue("Content-ID");
		}
		return ret;
	}
	
	// Return the children of a given node. For a leaf node null is returned.
	public Vector getChildren() throws Exception
	{	
		// If this is a multi-part node then process the children.
		if (m_multi_part != null) {
			Vector children = new Vector();
			for (int i = 0; i < m_multi_part.getCount(); i++) {
	            // The cast requires every child of a multipart to be a MimeBodyPart. A child whose
	            // content is itself multipart becomes a multipart node.
	            MimeBodyPart bp = (MimeBodyPart)m_multi_part.getBodyPart(i);
	            Object content = bp.getContent();
	            if (content instanceof MimeMultipart) {
	            	children.add(new MimeNodePeer(content));
	            } else {
	    			children.add(new MimeNodePeer(bp));
	            }
			}
			return children;
		} 
		// Leaf nodes return null, not an empty vector, so callers test for null.
		return null;
	}

	public static void main(String[] args) {
		try
		{  
		     Session mailSession = Session.getInstance(new Properties(), null);  
		        FileInputStream inStream = new FileInputStream("c:\\test.mime");
		        MimeMessage msg = new MimeMessage(mailSession, inStream);
		        inStream.close();
		        
		        
		        MimeNodePeer parent = new MimeNodePeer(msg);	        
		        System.out.println( parent.getNodeType());
		        Vector children = parent.getChildren();
		        Vector subChildren = null;
		        
		        if (children != null) {
			        System.out.println( "Number of children --> " + children.size());
			        for (int i = 0; i < children.size(); i++) {
			        	MimeNodePeer node = (MimeNodePeer) children.get(i);
			        	subChildren = node.getChildren();
			        	System.out.println( "Filename --> " + node.getFileName());
				        if (subChildren != null) {
					        System.out.println( "Number of sub-children --> " + subChildren.size());
				        }
			        }
		        }
		} catch (Exception e)
		{ e.printStackTrace();
		} 
	}

}
