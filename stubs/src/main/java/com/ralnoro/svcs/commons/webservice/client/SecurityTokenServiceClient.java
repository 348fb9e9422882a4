package com.ralnoro.svcs.commons.webservice.client;

/**
 * Stand-in for the client of the security token (sign-in) service. obtainToken checks nothing
 * remote; the token's security context key is the user name and its binary secret the password, so
 * the stand-in SOAP service (standin.soap.SoapService) started with that user and password can check
 * a PasswordDigest UsernameToken built from them.
 */
public class SecurityTokenServiceClient {

    private final String user;
    private final String password;

    public SecurityTokenServiceClient(String srsUrl, String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void obtainToken() throws Exception {
    }

    public String getSecurityContextKey() {
        return user;
    }

    public String getBinarySecret() {
        return password;
    }
}
