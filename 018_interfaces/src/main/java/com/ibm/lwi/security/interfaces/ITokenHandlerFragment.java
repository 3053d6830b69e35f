package com.ibm.lwi.security.interfaces;

/**
 * Makes and checks sign-in tokens.
 */
public interface ITokenHandlerFragment {

	/** @return a token for the user, or null when the sign-in fails */
	public String generateToken(String username, String password);

	/** @return the user name the token holds, or null when it is not valid */
	public String validateToken(String token);

	/** @return whether the token is valid */
	public boolean validateToken(String username, String token);
}
