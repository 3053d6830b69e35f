/*
 * Starts or stops a bundle in the local OSGi framework on request and reports the outcome as a
 * text string. Each processMessage overload turns its input into a Message, and the Message form
 * dispatches on the command type to startBundle or stopBundle. Both resolve their target through
 * getBundle, which accepts either a numeric bundle id or a symbolic name with an optional version.
 * Every outcome is formatted by messageResult, where success is the bare word SUCCESS. The bundle
 * context given at construction is used for all lookups.
 */
package com.ibm.lwi.remotemessage.internal;

import com.ibm.lwi.remotemessageservice.Message;
import com.ibm.lwi.remotemessageservice.MessageResponseCode;
import com.ibm.lwi.remotemessageservice.MessageService;

import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class MessageServiceImpl implements MessageService
{
	final static Class<MessageServiceImpl>	CLASS		= MessageServiceImpl.class;
	final static String						CLASS_NAME	= CLASS.getName();
	final static Logger						LOGGER		= Logger.getLogger(CLASS.getPackage()
																.getName());

	private BundleContext			bundleContext;

	/**
	 * Process Message Implementation.
	 */
	public MessageServiceImpl(BundleContext context)
	{
		this.bundleContext = context;
	}

	/**
	 * Returns BUNDLE_ALREADY_RUNNING instead of starting again when the bundle is already ACTIVE;
	 * any exception from start becomes FAILURE with its root cause appended.
	 */
	private String startBundle(String name, String version)
	{
		
		Bundle bundle = getBundle(name, version);
		if (bundle == null) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER
						.severe("Unknown bundle: " + name+ " " + version);
			return messageResult(MessageResponseCode.BUNDLE_DOES_NOT_EXIST, "Unknown bundle: " + name + " " + version, null);
		}
		if (Bundle.ACTIVE == bundle.getState()) {
			if (LOGGER.isLoggable(Level.WARNING))
				LOGGER.warning("Bundle "+name+" "+version+" is already active ");
			return messageResult(MessageResponseCode.BUNDLE_ALREADY_RUNNING, null, null);
		}
		try {
			bundle.start();
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.severe("start failed " + e.getMessage());
			return messageResult(MessageResponseCode.FAILURE, "start failed " + e.getMessage(), e);
		}
		return messageResult(MessageResponseCode.SUCCESS, null, null);
	}
	
	private String stopBundle(String name, String version)
	{
		
		Bundle bundle = getBundle(name, version);
		if (bundle == null) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER
						.severe("Unknown bundle: " + name+ " " + version);
			return messageResult(MessageResponseCode.BUNDLE_DOES_NOT_EXIST, "Unknown bundle: " + name+ " " + version, null);
		}
		// Any state other than ACTIVE, such as RESOLVED or STARTING, is reported as already
		// stopped and stop is not called.
		if (Bundle.ACTIVE != bundle.getState()) {
			if (LOGGER.isLoggable(Level.WARNING))
				LOGGER.warning("Bundle "+name+" "+version+" is already stopped ");
			return messageResult(MessageResponseCode.BUNDLE_ALREADY_STOPPED, null, null);
		}
		try {
			bundle.stop();
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.severe("stop failed " + e.getMessage());
			return messageResult(MessageResponseCode.FAILURE, "stop failed " + e.getMessage(), e);
		}
		return messageResult(MessageResponseCode.SUCCESS, null, null);
	}
	
	/**
	 * A name that parses as a long is used directly as a bundle id, so "12" looks up bundle 12 and
	 * the version is ignored; otherwise the symbolic name is searched. A null name also fails the
	 * parse and reaches getIdFromName, which rejects it.
	 */
	private Bundle getBundle(String name, String version) {
		long id;
		try {
			id = new Long(name);
		} catch (NumberFormatException ne) {
			id = getIdFromName(name, version);
			if (-1 == id)
				return null;
		}
		// The context returns null when no bundle has this id, and callers report that as
		// BUNDLE_DOES_NOT_EXIST.
		return bundleContext.getBundle(id);
	}
	
	/**
	 * Returns -1 for a null or empty name, for no match, and for an ambiguous match.
	 */
	private long getIdFromName(String name, String version) {
		if (name==null || name.length() == 0) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.severe("Bundle Name is parameter is incorrect");
			return -1;
		}
		Bundle[] bundles = bundleContext.getBundles();
		long bundleId = -1;
		
		for (Bundle b: bundles) {
			if (name.equals(b.getSymbolicName())) {
				// Without a version the name must match exactly one installed bundle; a second
				// match makes the lookup fail instead of picking one.
				if (version == null || version.equals("")) {		
					if (-1 != bundleId) {
						if (LOGGER.isLoggable(Level.SEVERE))
							LOGGER.severe("Bundle: " + name
									+ " have more than one version");
						return -1;
					}
					bundleId = b.getBundleId();
				} else {
					Dictionary headers = b.getHeaders();
					// With a version, the first bundle whose Bundle-Version header equals it as a
					// plain string is returned, so "1.0" does not match "1.0.0".
					if (version.equals(headers.get("Bundle-Version")))
						return b.getBundleId();
						
				}
			}
		}
		return bundleId;
	}
	
	public String processMessage(String fullCommand, String bundleName, String version) {
		Message commandToExecute;
		try {
			commandToExecute = new Message(fullCommand, bundleName, version);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.INFO))
				LOGGER
						.info("execute command failed "+e.getMessage());
			// Unlike the single-string overload, the construction exception is logged here but
			// left out of the returned text.
			return messageResult(MessageResponseCode.FAILURE, "command not supported ", null);
		}
		return processMessage(commandToExecute);
	}
	
	public String processMessage(Message command)
	{
		switch (command.getCommandType()) {
		case START:
			return startBundle(command.getBundleName(), command.getBundleVersion());
		case STOP:
			return stopBundle(command.getBundleName(), command.getBundleVersion());
		// Command types other than START and STOP are reported as FAILURE, with the type named in
		// the text.
		default: 
			if (LOGGER.isLoggable(Level.INFO)) {
				LOGGER
				.info("unknown command type "+command.getCommandType());
			}
			return messageResult(MessageResponseCode.FAILURE, "unknown command type "+command.getCommandType(), null);
		}
	}

	public String processMessage(String command)
	{
		Message commandToExecute;
		try {
			commandToExecute = new Message(command);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER
						.severe("command " + command + " not supported");
			return messageResult(MessageResponseCode.FAILURE, "command not supported", e);
		}
		return processMessage(commandToExecute);
	}
	
	/**
	 * Builds "MessageServiceImpl: " followed by the code, then the reason if it is non-empty, then
	 * the root exception. For example a start failure with reason "start failed boom" and an
	 * IllegalStateException whose message is "boom" gives the code, then " start failed boom
	 * IllegalStateException:boom".
	 */
	private String messageResult(MessageResponseCode rc, String reason, Throwable throwable) {
		 
		if (MessageResponseCode.SUCCESS == rc)
			return "SUCCESS";
		
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName())
		.append(": ").append(rc);
		if (reason != null && reason.length() > 0)
			sb.append(" ").append(reason);
		if (throwable != null) {
			Throwable t=throwable;
			// Follows getCause down to the deepest exception, so the reported type and message are
			// those of the root cause and not of a wrapper.
			while (true) {
				Throwable n = t.getCause();
				if (n != null)
					t=n;
				else
					break;
			}
			sb.append(" ").append(t.getClass().getSimpleName())
			.append(":").append(t.getMessage());
		}
		String result = sb.toString();
		return result;
	}

}
