package com.ralnoro.tk.tkwsc;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Handed to Rampart as passwordCallbackRef: answers the WS-Security password callback for the user
 * given to SetCredentials with that user's password.
 */
public class PWCallback implements CallbackHandler
{
	private String m_user = null;
	private String m_password = null;
	
	public void SetCredentials(String user, String password)
	{
		m_user = user;
		m_password = password;
	}
	
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++)
		{
			if (!(callbacks[i] instanceof WSPasswordCallback))
			{
				throw new UnsupportedCallbackException(callbacks[i]);
			}
			WSPasswordCallback pc = (WSPasswordCallback)callbacks[i];
			if (m_user != null && m_user.equals(pc.getIdentifier()))
			{
				pc.setPassword(m_password);
			}
		}
	}
}
