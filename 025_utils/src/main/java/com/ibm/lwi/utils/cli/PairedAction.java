package com.ibm.lwi.utils.cli;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of the IAction interface that validates and retrieves the action name and associated values specified on the command line.
 * 
 *
 */
public class PairedAction implements IAction {

    /** SCCS ID */
    public static final String _sccs_id = "@(#)40        1.5  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/PairedAction.java, lwi, 53lwi811, 1127A_53lwi811 6/22/11 12:24:08";
 
    /** 
     * The name of the action.
     */
    private String name;
    /** 
     * The value of the action (the element following the action name in the input). Only present if hasValue is true. If hasValue is false, 
     * the element following the action name will be treated as the start of the name/value pairs.
     */
    private String value;

    /** 
     * If set to true, the action has a single action-related value that is not part of a name/value pair. 
     * In other words, the element following the action name in the input array to the validate method 
     * will be the action-related value and the next element will start the first name/value pair. 
     * If false, the name/value pairs start right after the action name. If not specified in the constructor, defaults to true.
     */
    private boolean hasValue;

    /** 
     * The required parameter name/value pairs for the action.
     */
    private Hashtable<String, String> required;
    
    /** The optional parameter name/value pairs to follow in the input. */
    private Hashtable<String, String> optional;

    /** A single validator that is used to validate both required and optional parameters for this action. */
    private IActionValidator validator;

    /**
     * Create a new Action with a name and a value. No required or optional parameters are associated.
     * @param name The name of the action
     */
    public PairedAction(String name) {
	this (name, true);
    }
    
    /**
     * Create a new action with a name and optionally a value.
     * @param name The name of the action
     * @param hasValue If true, the element following the action name in the input array to the validate method will be the action-related value; the next element will start the first name/value pair. 
     * If false, the name/value pairs start right after the action name.
     */
    public PairedAction(String name, boolean hasValue) {
	this (name, hasValue, null);
    }
    
    /**
     * Create a new action with a name and optionally a value and required parameters.
     * @param name The name of the action
     * @param hasValue If true, the element following the action name in the input array to the validate method 
     * will be the action-related value; the next element will start the first name/value pair. 
     * If false, the name/value pairs start right after the action name.
     * @param required The required name/value pairs of parameters for the action. 
     */
    public PairedAction(String name, boolean hasValue, String[] required) {
	this (name, hasValue, required, null);
    }

    /**
     * Create a new action with a name and optionally a value and required parameters.
     * @param name The name of the action
     * @param hasValue If true, the element following the action name in the input array to the validate method 
     * will be the action-related value; the next element will start the first name/value pair. 
     * If false, the name/value pairs start right after the action name.
     * @param required The required name/value pairs of parameters for the action. 
     * @param optional The optional name/value pairs of parameters for the action. 
     */
    public PairedAction(String name, boolean hasValue, String[] required, String[] optional) {
        final String METHOD_NAME = "PairedAction";
        logger.entering(CLASS_NAME, METHOD_NAME, name);
	this.name = name;
	this.hasValue = hasValue;
	if (required != null) {
	    this.required = new Hashtable<String, String>(required.length);
	    for (String val : required) {
		// An empty string marks a supported parameter that has not been set yet. checkMap relies
		// on this to tell "unsupported" (null) apart from "duplicate" (non-empty).
		this.required.put(val, "");
	    }
	}
	if (optional != null) {
	    this.optional = new Hashtable<String, String>(optional.length);
	    for (String val : optional) {
		this.optional.put(val, "");
	    }
	}
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    public void setValidator(IActionValidator val) {
        final String METHOD_NAME = "setValidator";
        logger.entering(CLASS_NAME, METHOD_NAME);
	this.validator = val;
        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    public boolean equals(String actionName) {
        final String METHOD_NAME = "equals";
        logger.entering(CLASS_NAME, METHOD_NAME, actionName);
	// This overloads equals with a String parameter rather than overriding equals(Object), so
	// collections will not call it.
	boolean res = name.equals(actionName);
        logger.exiting(CLASS_NAME, METHOD_NAME, "" + res);
	return res;
    }

    public boolean hasValue() {
        final String METHOD_NAME = "hasValue";
        logger.entering(CLASS_NAME, METHOD_NAME);
        logger.exiting(CLASS_NAME, METHOD_NAME, "" + hasValue);
	return this.hasValue;
    }

    public String getValue() {
        final String METHOD_NAME = "getValue";
        logger.entering(CLASS_NAME, METHOD_NAME);
        logger.exiting(CLASS_NAME, METHOD_NAME, value);
	return this.value;
    }

    public String getRequiredValue(String key) {
        final String METHOD_NAME = "getRequiredValue";
        logger.entering(CLASS_NAME, METHOD_NAME, key);
	String res = required != null ? required.get(key) : null;
        logger.exiting(CLASS_NAME, METHOD_NAME, res);
	return res;
    }

    public String getOptionalValue(String key) {
        final String METHOD_NAME = "getOptionalValue";
        logger.entering(CLASS_NAME, METHOD_NAME, key);
	String res =  optional != null ? optional.get(key) : null;
        logger.exiting(CLASS_NAME, METHOD_NAME, res);
	return res;
    }


    /**
     * Validate the various parts of the input.
     * @param args The array containing the command line arguments for the action. 
     * @return True if validated, false otherwise.
     */
    public boolean validate(String[] args) 
    {
        final String METHOD_NAME = "validate";
        logger.entering(CLASS_NAME, METHOD_NAME, args);
	// Step 0: The location of the logging action
	int startInd = 0;
	boolean nameFound = false;
	// The action is found at its first exact, case-sensitive match anywhere in args. startInd then
	// points just past it.
	for (; startInd < args.length; ++startInd)
	{
	    if (args[startInd].equals(name))
	    {
		nameFound = true;
		++startInd;
		break;
	    }
	}
	
	if (! nameFound)
	{
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Action name not found: " + name);
            }
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
	    return false;
        }
	else if (startInd >= args.length)
	{
	    // When the action is the last element, it is valid only if it expects no value and has no
	    // required parameters.
	    if (hasValue || required != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Action value or required param not found");
                }
                logger.exiting(CLASS_NAME, METHOD_NAME, "false");
	        return false;
            }
            
            logger.exiting(CLASS_NAME, METHOD_NAME, "true");
            return true;
	}
    
	// Step 1: The action value;
	if (hasValue) {
	    this.value = args[startInd];

	    // If available, run the value through the validator
	    if (validator != null) {
		// The validator may replace the value. Returning null rejects it.
		this.value = validator.validateParam(this, name, value);
		if (this.value == null) {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("validateParam failed for action value: " + this.value);
                    logger.exiting(CLASS_NAME, METHOD_NAME, "false");
		    return false;
                }
	    }
	
	    ++startInd;
	}
	
	// Reached only when hasValue consumed the last element. Success then depends on there being no
	// required parameters.
	if (startInd >= args.length) {
	    if (required != null) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine ("Parameters array size too short");

                logger.exiting(CLASS_NAME, METHOD_NAME, "false");
		return false;
            }

            // Logs "false" even though this path returns true.
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
	    return true;
	}
	else if (startInd + 1 >= args.length) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Supports pair params only (key, value): startInd = " + startInd + ", args.length = " + args.length);
                logger.fine (toString ());
            }
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
            return false;
        }

	// Step 2: The required and optional parameters and their values
	int nLim = args.length;
	for (int nInd = startInd; nInd < nLim; ++nInd) {
	    String key = args[nInd];
	    // Cannot be null here, because the odd-length case was rejected earlier and pairs are
	    // consumed two at a time.
	    String newVal = nInd + 1 < nLim ? args[nInd+1] : null; 
            if (logger.isLoggable(Level.FINE))
                logger.fine("Validating: " + key + " = " + newVal);

	    // A key is tried against the required map first, then the optional one. Each match
	    // consumes two elements, key and value.
	    if (! checkMap(key, newVal, required)) {
		if (! checkMap(key, newVal, optional)) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Unsupported param: " + key);
                        logger.fine (toString ());
                    }
                    logger.exiting(CLASS_NAME, METHOD_NAME, "false");
		    return false;
                } else {
		    ++nInd;
		}
	    }
	    else {
		++nInd;
	    }
	}

	// Step 3: Ensure that we've got valid data
	boolean res = isValid();
        logger.exiting(CLASS_NAME, METHOD_NAME, "" + res);
	return res;
    }

    // Validate a key/value pair against the given map and store the value if the key is supported, not yet set and valid.
    private boolean checkMap(String key, String newVal, Map<String, String> map)
    {
        final String METHOD_NAME = "checkMap";
        logger.entering(CLASS_NAME, METHOD_NAME, key + ", " + newVal + ", " + map);
    	if (map == null) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("checkMap: map == null");
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
    		return false;
    	}
    
    	String val = map.get(key);
    	if (val == null) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("checkMap: unsupported parameter: " + key);
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
    	    return false;
        }
    	else if (val.length() > 0) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("checkMap: duplicate parameter: " + key);
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
    	    return false;
        }
    	
    	if (validator != null)
    		newVal = validator.validateParam(this, key, newVal);
    	
    	if (newVal != null)
    	{
	    	// A validator returning "" stores an empty value, which leaves the key counted as
	    	// unset.
	    	map.put(key, newVal);
                logger.exiting(CLASS_NAME, METHOD_NAME, "true");
	    	return true;
    	}
        else
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine("checkMap: newVal == null");
            logger.exiting(CLASS_NAME, METHOD_NAME, "false");
            return false;
        }
    }
    
    private boolean isValid()
    {
        final String METHOD_NAME = "isValid";
        logger.entering(CLASS_NAME, METHOD_NAME);
        boolean res = true;
    	// A missing action value fails before the required parameters are checked.
    	if (hasValue && value == null)
    		res = false;
	else if (required != null) {
	    Enumeration<String> keys = required.keys();
	    while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String val = required.get(key);
                if (val == null || val.length() == 0) {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine ("Missing required param: " + key);
                    res = false;
                    break;
                }
	    }
	}
        logger.exiting(CLASS_NAME, METHOD_NAME, "" + res);
	return res;	
    }

    public String toURLString() {
        final String METHOD_NAME = "toURLString";
        logger.entering(CLASS_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer(256);
    	append(sb, "action", name);
    
    	// Only parameters that were actually supplied are written. Unset entries hold "" and are
    	// skipped by mapToString.
    	if (hasValue && value != null)
    		append(sb,"actionVal", value);
    	
    	mapToString(sb, required);
 	    mapToString(sb, optional);

 	    String res = sb.toString();
        logger.exiting(CLASS_NAME, METHOD_NAME, res);
    	return res;
    }
    
    public String toString() {
        final String METHOD_NAME = "toString";
        logger.entering(CLASS_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer(256);
	sb.append(name);
	if (hasValue) {
	    sb.append(' ');
	    sb.append(value);
	}
	mapToString(sb, required);
    	mapToString(sb, optional);
 	String res = sb.toString();
        logger.exiting(CLASS_NAME, METHOD_NAME, res);
    	return res;
    }
    
    private static void append(StringBuffer sb, String key, String val) {
	sb.append('&');
	sb.append(key);
	sb.append('=');
	try {
	    sb.append(java.net.URLEncoder.encode(val, "UTF-8")); // values carry \0, =, / and spaces
	} catch (java.io.UnsupportedEncodingException e) {
	    sb.append(val);
	}
    }

        private static void mapToString(StringBuffer sb, Hashtable<String, String> map) {
	    if (map != null) {
		// The output follows Hashtable order, which is not the insertion or command-line order.
		Enumeration<String> keys = map.keys();
		while (keys.hasMoreElements()) {
		    String key = keys.nextElement();
		    String val = map.get(key);
		    if (val != null && val.length() > 0)
			append(sb, key, val);
		}
	    }
	}
    
    /** CLASS_NAME string used for logging. */
    private static final String CLASS_NAME = PairedAction.class.getName();
    /** Package name and logger name to use for any logging. */
	static Logger logger = Logger.getLogger(PairedAction.class.getPackage().getName());

    public static void main(String[] args) {
	PairedAction action = new PairedAction("-dump", false);
	String[] params = { "-dump" };
	if (action.validate(params))
	    System.out.println(action.toURLString());
	else
	    System.out.println("Unsupported");
    }
}
