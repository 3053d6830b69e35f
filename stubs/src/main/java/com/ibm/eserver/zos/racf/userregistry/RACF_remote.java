package com.ibm.eserver.zos.racf.userregistry;

/**
 * Stand-in for the RACF user registry API's RACF_remote: where and as whom the RACF LDAP server (SDBM) is
 * reached. The principal is a RACF user ID; it binds as racfid=principal,profiletype=user,suffix.
 */
public class RACF_remote {

	private String url;
	String authType;
	private String principal;
	private String credentials;
	private String suffix;

	public RACF_remote(String url, String authType, String principal, String credentials, String suffix) {
		this.url = url;
		this.authType = authType;
		this.principal = principal;
		this.credentials = credentials;
		this.suffix = suffix;
	}

	public String getConnect_url() {
		return url;
	}

	public String getConnect_principal() {
		return principal;
	}

	public Object getConnect_credentials() {
		return credentials;
	}

	public String getConnect_suffix() {
		return suffix;
	}
}
