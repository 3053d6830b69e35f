package com.ibm.lwi.security.tokenhandlers.kerberos;

import java.security.PrivilegedExceptionAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSAPI Authentication Action. Class AuthAction is used as a PrivilegedAction
 * to obtain user credentials and create a GSSContext using the default GSSManager
 * using a Kerberos v5 mechanism process.
 */
public class AuthAction implements PrivilegedExceptionAction<Object>{
	/**
	 * Version identification string; no code in this class reads it.
	 */
	public final static String _sccs_id = "@(#)13        1.2  src/lwi/security/com.ibm.lwi.security.tokenhandlers.kerberos/src/com/ibm/lwi/security/tokenhandlers/kerberos/AuthAction.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:09:07";
	private String clientName;
	private String serverName;
	/**
	 * Object identifier passed to both createCredential and createContext, so the credential and
	 * the context are bound to the same mechanism.
	 */
	private final static String KERBEROS_ALG_STR = "1.2.840.113554.1.2.2";
	
    /**
     * Constructor
     *
     * This requires that both the client and server principal names
     * be pre-provided.
     *
     * @param clientName used to specify the kerberos principal name of the
     *                   client whose credentials are used
     * @param serverName used to specify the service name of the
     *                   server for which the context is created.
     *                 
     */
	public AuthAction(String clientName, String serverName) {
		// Names are stored as given and only parsed when run() calls createName, so a null or
		// malformed name surfaces there as a GSSException, not here.
		this.clientName = clientName;
		this.serverName = serverName;
	}
	
    /**
     * Kerberos specific authentication process. 
     * This method obtains client credentials and 
     * creates a GSSContext whose peer is the server name.
     *
     * @return the created GSSContext
     */
	@Override
	public Object run() throws GSSException{
		// Obtain a instance of the GSSManager class, which 
		// implements GSSAPI main routines.
		GSSManager manager = GSSManager.getInstance();
		// Obtain a reference to the desired GSS-API mechanism.
		// For the Kerberos v5 mechanism, use the Oid 1.2.840.113554.1.2.2.
		Oid kerberos = new Oid(KERBEROS_ALG_STR);
		// Create a GSS name for the client by calling the GSSManager 
		// createName() method.
		// <initiator_name> is the kerberos principal name.
		GSSName clientPeerName = manager.createName(clientName,GSSName.NT_USER_NAME);
	
		// Create a GSS name for the server, called the target name,
		// by calling the GSSManager createName() method. 
		// <target_name> is the host based service name of the server to be 
		// contacted using the GSSAPI.
		GSSName remotePeerName = manager.createName(serverName, GSSName.NT_HOSTBASED_SERVICE);
		
		// Create a credential for the client using the createCredential ()
		// method. Pass in the client name as a parameter to filter the credential
		// down to containing just the client.
		GSSCredential peerCredentials = manager.createCredential(
		                                    clientPeerName,
		                                    GSSCredential.DEFAULT_LIFETIME,
		                                    kerberos,
		                                    GSSCredential.INITIATE_ONLY);
		                                    
		// Create a GSSContext object.
		GSSContext context = manager.createContext(
		                            remotePeerName,
		                            kerberos,
		                            peerCredentials,
		                            GSSCredential.DEFAULT_LIFETIME);

		// The returned context has not exchanged any tokens yet; the caller must still drive
		// initSecContext. It is declared as Object to satisfy PrivilegedExceptionAction<Object>,
		// so callers have to cast it back to GSSContext.
		return context;
	}

}
