package com.ibm.lwi.security.tokenhandlers.kerberos;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * A KDC (realm LWI.TEST, TCP on 127.0.0.1, free port) with the user alice (password "alice-pw"), its krb5.conf,
 * and the JAAS entry "lwikrb" (Krb5LoginModule, name and password from the callback handler) named by
 * com.ibm.lwi.security.jaas.jaasindex: the settings KerberosTokenHandler runs with.
 */
public class Kdc {

	public static SimpleKdcServer start(File dir) throws Exception {
		int port;
		// The socket is opened only to find a free port. It is closed again before the KDC binds
		// that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		dir.mkdirs();
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcRealm("LWI.TEST");
		// TCP only, on the port found above.
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(port);
		kdc.init();
		kdc.start();
		kdc.createPrincipal("alice", "alice-pw");
		File jaas = new File(dir, "jaas.conf");
		// The entry names no options, so the name and password come from the handler's callback.
		Files.write(jaas.toPath(), "lwikrb {\n com.sun.security.auth.module.Krb5LoginModule required;\n};\n".getBytes(StandardCharsets.US_ASCII));
		// Points at the krb5.conf the KDC writes into its work directory.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());
		System.setProperty("java.security.auth.login.config", jaas.getAbsolutePath());
		System.setProperty("com.ibm.lwi.security.jaas.jaasindex", "lwikrb");
		return kdc;
	}
}
