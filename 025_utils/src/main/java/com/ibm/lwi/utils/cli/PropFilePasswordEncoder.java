package com.ibm.lwi.utils.cli;

import com.ibm.lwi.security.crypto.PasswordUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * CLI that encodes password values of a Java properties file. It encodes the values of the keys given
 * with '-keylist', or of all keys in the file when no list is given. With '-backup' a backup copy of the
 * original file is kept.
 *
 */
public class PropFilePasswordEncoder {

	public static final String _sccs_id = "@(#)75        1.8.1.3  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/cli/PropFilePasswordEncoder.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:43";

    private static final String CLASSNAME = PropFilePasswordEncoder.class.getName();

    // Constants
    private static final String COMMA = ","; //$NON-NLS-1$

    // Command line operands
    private static final String FILE_NAME_OPERAND = "-filename"; //$NON-NLS-1$
    private static final String KEY_LIST_OPERAND = "-keylist"; //$NON-NLS-1$
    private static final String BACKUP_OPERAND = "-backup"; //$NON-NLS-1$
    private static final String STANDARD_OPERAND = "-standard"; //$NON-NLS-1$
    private static final String HELP_OPERANDS = " -h -help /h ? /? "; //$NON-NLS-1$

    // Password encryption custom algorithm, keyword and class
    private static final String CRYPT_ALGORITHM_OPERAND = "-crypt"; //$NON-NLS-1$
    private static final String CRYPT_KEYWORD_OPERAND = "-cryptkey"; //$NON-NLS-1$
    private static final String CRYPT_CLASS_OPERAND = "-cryptclass"; //$NON-NLS-1$

    // Message Keys
    private static final String I_USAGE = "ALR0414I_PROP_FILE_PASS_ENCODER_USAGE"; //$NON-NLS-1$
    private static final String E_NOT_BACKEDUP = "ALR0417E_NOT_BACKEDUP"; //$NON-NLS-1$
    private static final String E_PARAMS_CANT_BE_NULL = "ALR0418E_PARAMS_CANT_BE_NULL"; //$NON-NLS-1$
    private static final String E_ILLEGAL_USAGE = "ALR0419E_ILLEGAL_USAGE"; //$NON-NLS-1$
    private static final String E_MISSING_REQUIRED = "ALR0420E_MISSING_REQUIRED"; //$NON-NLS-1$
    private static final String E_ILLEGAL_OPERAND = "ALR0421E_ILLEGAL_OPERAND"; //$NON-NLS-1$
    private static final String E_INVALID_FILE = "ALR0422E_INVALID_FILE_ERROR"; //$NON-NLS-1$
    private static final String E_PROPS_FILE_EMPTY = "ALR0423E_PROPS_FILE_EMPTY"; //$NON-NLS-1$
    private static final String E_INVALID_PROPS_LIST = "ALR0424E_INVALID_PROPS_LIST"; //$NON-NLS-1$
    private static final String E_PROPERTY_NOT_FOUND = "ALR0425E_PROPERTY_NOT_FOUND"; //$NON-NLS-1$
    private static final String W_NO_VALUE_TO_ENCODE = "ALR0426W_NO_VALUE_TO_ENCODE"; //$NON-NLS-1$
    private static final String E_INVALID_PASSWORD_ENCODING = "ALR0427E_INVALID_PASSWORD_ENCODING"; //$NON-NLS-1$
    private static final String E_PASSWORD_ALREADY_ENCODED = "ALR0428E_PASSWORD_ALREADY_ENCODED"; //$NON-NLS-1$
    private static final String I_PASSWORD_SUCCESSFULLY_ENCODED = "ALR0429I_PASSWORD_SUCCESSFULLY_ENCODED"; //$NON-NLS-1$
    private static final String E_PROPS_LIST_EMPTY = "ALR0430E_PROPS_LIST_EMPTY"; //$NON-NLS-1$
    private static final String E_LOAD_FILE = "ALR0431E_LOAD_FILE_ERROR"; //$NON-NLS-1$
    private static final String E_SAVING_PROPS_ERROR = "ALR0432E_SAVING_PROPS_ERROR"; //$NON-NLS-1$
    private static final String E_EXITING_ON_ERROR = "ALR0433E_EXITING_ON_ERROR"; //$NON-NLS-1$
    private static final String I_SUCCESS = "ALR0434I_SUCCESS"; //$NON-NLS-1$

    // Exit codes
    private static final int SUCCESS = 0;
    private static final int MISSING_ARGUMENTS = 1;
    private static final int ILLIGAL_USAGE = 2;
    private static final int NULL_ARGUMENT = 3;
    private static final int PROPS_LIST_EMPTY = 4;
    private static final int LOADING_ERROR = 5;
    private static final int STORE_ERROR = 6;
    private static final int PROPERTY_NOT_FOUND = 7;
    private static final int PASS_ALREADY_ENCODED = 8;
    private static final int PROPS_FILE_EMPTY = 9;
    private static final int INVALID_PROPS_LIST = 10;
    private static final int ENCODE_ERROR = 11;
    
    /**
     * Encode a password(string).
     * @param password - password to encode
     * @param cryptKeyword - encryption keyword
     * (leave null to use the default)
     * @param cryptAlgorithm - encryption algorithm (it should be the Java name i.e. "AES")
     * (leave null to use the default)
     * @return encoded string
     */
    public String encodePassword(String password, String cryptAlgorithm, String cryptKeyword) {
		String methodName = "encodePassword"; //$NON-NLS-1$
		// The password is masked in the trace log; only whether a result exists is logged on exit.
		Log.logger.entering(CLASSNAME, methodName, "password: ********");

		String encodedPassword = null;

		// A null password is logged and gives a null result rather than an exception; callers
		// treat null as an encoding failure.
		if (password == null) {
            Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_PARAMS_CANT_BE_NULL));
		} else {
		    // password encryption
		    if (cryptAlgorithm != null) {
		        encodedPassword = PasswordUtil.passwordEncode(password, cryptKeyword, cryptAlgorithm);
		    } else {
	            encodedPassword = PasswordUtil.passwordEncode(password, cryptKeyword);
		    }
		}
		
		Log.logger.exiting(CLASSNAME, methodName, "encodedPassword: " + (encodedPassword != null ? "********" : null));
		return encodedPassword;
	}

	/**
	 * Encode password using the default or custom password encryption
	 * @param fileName - properties (in Java format) file to update
	 * @param pwdPropList - list of properties which hold a password.
	 * The list should be string separated by ','. If not specified, all properties will be examined.
	 * @param toBackUp - indicates whether to keep a backup copy.
	 * @param useStandard - whether to read/write the file using the standard Java Properties object (true/false - default false)
	 * The standard implementation may change the props order. 
	 * @param cryptAlgorithm - encryption algorithm (it should be the Java name i.e. "AES" or leave null to use the default)
	 * @param cryptKeyword - encryption keyword (or leave null to use the default)
	 * @param cryptClass - custom class to use
	 * @return error code (see exit statements)
	 */
	public int propFilePasswordEncoder(String fileName, String pwdPropList, boolean toBackUp, boolean useStandard, String cryptAlgorithm, String cryptKeyword, String cryptClass) {
		String methodName = "propFilePasswordEncoder"; //$NON-NLS-1$
		Log.logger.entering(CLASSNAME, methodName, new Object[] {"fileName: " + fileName, "pwdPropList: " + pwdPropList});
		
		// check the parameters
		if (fileName == null) {
			Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_PARAMS_CANT_BE_NULL));
			Log.logger.exiting(CLASSNAME, methodName, "res: " + NULL_ARGUMENT);
			return NULL_ARGUMENT;
		}
		
		String[] pwdProps = null;
		// String.split drops trailing empty strings, so "a,," becomes ["a"]; a list holding only
		// commas and spaces is rejected here with code 4, while an empty item in the middle is
		// left for encodePasswords to reject.
		if (pwdPropList != null) {
		    pwdProps = pwdPropList.split(COMMA);
		    // in case of only spaces and commas 
            int emptyCnt = 0;            
            if (pwdProps != null) {
                for (int i = 0; i < pwdProps.length; i++) {
                    if (pwdProps[i].trim().length() == 0) {
                        ++emptyCnt;
                    }
                }
                if (emptyCnt == pwdProps.length) {
                    Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_PROPS_LIST_EMPTY,
                            intExitCodeToStr(PROPS_LIST_EMPTY)));
                    Log.logger.exiting(CLASSNAME, methodName, "res: " + PROPS_LIST_EMPTY);
                    return PROPS_LIST_EMPTY;
                }
            }
		}
		
		// load props file as Properties object
		Properties props = loadProps(fileName, useStandard);
		if (props == null) {
		    Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_LOAD_FILE, fileName,
		            intExitCodeToStr(LOADING_ERROR)));
		    Log.logger.exiting(CLASSNAME, methodName, "res: " + LOADING_ERROR);
            return LOADING_ERROR;
		}
		
		// encode the password properties
		int props_modified = encodePasswords(props, pwdProps, cryptAlgorithm, cryptKeyword, cryptClass);
		if (props_modified != SUCCESS) {
		    Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_EXITING_ON_ERROR,
		            intExitCodeToStr(props_modified)));
		    Log.logger.exiting(CLASSNAME, methodName, "res: " + props_modified);
		    return props_modified;
		}
		
		Log.logp(Level.INFO, CLASSNAME, methodName, Msg.formatter.getString(I_PASSWORD_SUCCESSFULLY_ENCODED));
       
	    // props file was modified, write to file
        int res = SUCCESS;
        boolean backupOk = false;
        // backupOk starts true when no backup was asked for, so the warning below is given only
        // for a requested backup that failed or was never reached.
        if(!toBackUp){
        	backupOk = true;
        }
        
        try {
            if (toBackUp) {
            	backupOk = PropertiesExt.backupOriginal(fileName);
            }
            
            // The standard Properties store may reorder the entries; without -standard the object
            // is the PropertiesExt built by loadProps, so the cast holds.
            if (useStandard) {
            	OutputStream out = new FileOutputStream(fileName);
            	props.store(out, null);
            } else {
            	((PropertiesExt) props).store(fileName);
            }
            
        } catch (IOException e) {
            Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_SAVING_PROPS_ERROR, new Object[] {
                    fileName, e.getMessage(), intExitCodeToStr(STORE_ERROR) }));
            res = STORE_ERROR;
        }
        // report a backup that was requested but not made, whether or not the file was stored
        if (!backupOk) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_NOT_BACKEDUP));
        }
        
        Log.logger.exiting(CLASSNAME, methodName, "res: " + res);
        return res;
    }

    /**
     * @param fileName - path of properties (in Java format) file with list of properties and values
     * @param useStandard - whether to read the file using the standard Java Properties object (true/false - default false)
     * @return properties object loaded with properties and values from the specified properties file
     */
    private Properties loadProps(String fileName, boolean useStandard) {
        String methodName = "loadProps"; //$NON-NLS-1$
        Log.logger.entering(CLASSNAME, methodName, "fileName: " + fileName);
        if (fileName == null) {
            Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_INVALID_FILE));
            Log.logger.exiting(CLASSNAME, methodName, "props: " + null);
            return null;
        }
        Properties props = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileName);
            // load as standard java props
        	if (useStandard) {
        		props = new Properties();
        	} else {
        		props = new PropertiesExt();
        	}
            props.load(fis);
        } catch (IOException e) {
            Log.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());
            // Any read or parse error gives null, which the caller reports as loading error 5.
            props = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());
            }
        }
        Log.logger.exiting(CLASSNAME, methodName, "props: " + (props != null ? props.keySet() : null));
        return props;
    }
    
    /**
     * @param props - props object which holds the passwords to encode
     * @param pwdPropList - list of properties which hold a password
     * @param cryptKeyword - encryption keyword
     * (leave null to use the default)
     * @param cryptAlgorithm - encryption algorithm (it should be the Java name i.e. "AES")
     * (leave null to use the default)
     * @return error code, 0 on success
     */
    private int encodePasswords(Properties props, String[] pwdPropList, String cryptAlgorithm, String cryptKeyword, String cryptClass) {
    	String methodName = "encodePasswords"; //$NON-NLS-1$
        Log.logger.entering(CLASSNAME, methodName, new Object[] {"props: " + (props != null ? props.keySet() : null), "pwdPropList: " + pwdPropList});
        // if no list of properties is specified - consider all properties
        if (pwdPropList == null) {
            // check if properties file is empty
            Set keys = props.keySet();
            if (keys.isEmpty()) {
                Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_PROPS_FILE_EMPTY));
                Log.logger.exiting(CLASSNAME, methodName, "res: " + PROPS_FILE_EMPTY);
                return PROPS_FILE_EMPTY;
            }
            pwdPropList = (String[])keys.toArray(new String[keys.size()]);
        }

        // The custom class is passed through JVM-wide system properties, so it stays in effect for
        // any later encoding in the same process.
        if (cryptClass != null) {
	        System.setProperty("com.ibm.lwi.security.crypto.customPasswordEncryptionEnabled", "true");
	        System.setProperty("com.ibm.lwi.security.crypto.customPasswordEncryptionClass", cryptClass);
        }
        
        // encrypt the password properties - the existing value will be substituted by the encoded
        int res = SUCCESS;
        String property, password, encodedPassword;
        for (int i = 0; i < pwdPropList.length; i++) {
            property = pwdPropList[i].trim();
            // in the case there is ','->',' (no property between two commas)
            if (property.length() == 0) {
                Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_INVALID_PROPS_LIST, property));
                res = INVALID_PROPS_LIST;
                break;
            }
            password = props.getProperty(property);
            if (password == null) {
                Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_PROPERTY_NOT_FOUND, property));
                res = PROPERTY_NOT_FOUND;
                break;
            }
            // in case password value is empty space
            if (password.trim().length() == 0) {
                Log.logp(Level.WARNING, CLASSNAME, methodName, Msg.formatter.getString(W_NO_VALUE_TO_ENCODE,
                        property));
            } else {
                // encoding the password
                encodedPassword = encodePassword(password, cryptAlgorithm, cryptKeyword);
                if (encodedPassword == null) {
                    Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter
                            .getString(E_INVALID_PASSWORD_ENCODING));
                    res = ENCODE_ERROR;
                    break;
                }
                // the value is already encoded
                if (encodedPassword.equals(password)) {
                    Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(E_PASSWORD_ALREADY_ENCODED,
                            property));
                    res = PASS_ALREADY_ENCODED;
                    break;
                }
                props.setProperty(property, encodedPassword);
            }
        }
        Log.logger.exiting(CLASSNAME, methodName, "res: " + res);
        return res;
    }

    /**
     * Parses a string and converts it to a boolean variable by comparing it with the string "true" or "1" returns true
     * if the are equals, false otherwise. If the string that was sent to the method is null the supplied default value
     * is returned. 
     */
    public static boolean strToBool(String str, boolean defaultVal) {
        // "TRUE" and "True" count as true, but "1" must match exactly; anything else gives false.
        return (str != null) ? (str.equalsIgnoreCase("true") || str.equals("1")) : defaultVal; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Prints error/s and usage, and then exits
     * @param arg - the argument foe which to print
     * @param isReq - indicates whether the argument is required
     */
    private static void exitOnError(String arg, boolean isReq) {
    	// Always ends the JVM with code 2; the message depends on whether the operand is known and
    	// whether it lacked a required value.
    	String methodName = "exitError"; //$NON-NLS-1$
        String msg;
        boolean legalArgument = arg.equalsIgnoreCase(FILE_NAME_OPERAND) || arg.equalsIgnoreCase(KEY_LIST_OPERAND)
                || arg.equalsIgnoreCase(BACKUP_OPERAND) || arg.equalsIgnoreCase(STANDARD_OPERAND) ||
                 arg.equalsIgnoreCase(CRYPT_ALGORITHM_OPERAND) || arg.equalsIgnoreCase(CRYPT_KEYWORD_OPERAND) || 
                 arg.equalsIgnoreCase(CRYPT_CLASS_OPERAND);

        // illegal argument
        if (!legalArgument) {
            msg = Msg.formatter.getString(E_ILLEGAL_OPERAND, arg, intExitCodeToStr(ILLIGAL_USAGE));
        }
        // some command is missing a value
        else if (isReq) {
            msg = Msg.formatter.getString(E_MISSING_REQUIRED, arg, intExitCodeToStr(ILLIGAL_USAGE));
        }
        // command is legal but has illegal usage
        else {
            msg = Msg.formatter.getString(E_ILLEGAL_USAGE, arg, intExitCodeToStr(ILLIGAL_USAGE));
        }
        Log.logp(Level.SEVERE, CLASSNAME, methodName, msg);
        // print usage
        Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(I_USAGE));
        System.exit(ILLIGAL_USAGE);
    }

    /**
     * Returns the error code which caused the exit in a string format
     * @param errorCode - the error code to pass to a string
     * @return parenthesis that contains the error code
     */
    private static String intExitCodeToStr(int errorCode) {
        return "(" + errorCode + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Checks whether the argument is asking for help
     */
    private static boolean handleHelp(String arg) {
        boolean handled = false;
        // the argument asked for help
        if (HELP_OPERANDS.indexOf(" " + arg + " ") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Log.logp(Level.INFO, CLASSNAME, "handleHelp", Msg.formatter.getString(I_USAGE)); //$NON-NLS-1$
            handled = true;
        }
        return handled;
    }

    public static void main(String[] args) {
    	String methodName = "main"; //$NON-NLS-1$
        Log.logger.entering(CLASSNAME, methodName, "args: " + args);
        Log.useSystemOutOnly(true);
        int size = args.length;
        // some parameters must be specified
        if (size == 0) {
            Log.logp(Level.SEVERE, CLASSNAME, methodName, Msg.formatter.getString(I_USAGE));
            System.exit(MISSING_ARGUMENTS);
        }
        // Help is recognised only as the first argument; later it is an unknown operand.
        if (handleHelp(args[0])) {
            System.exit(SUCCESS);
        }

        String fileName = null;
        String pwdPropList = null;
        boolean toBackUp = false;
        boolean useStandard = false;
        String cryptAlgorithm = null;
        String cryptKeyword = null;
        String cryptClass = null;
        
        // extract the parameters
        for (int i = 0; i < size; i++) {
            if (args[i].equalsIgnoreCase(FILE_NAME_OPERAND)) {
                // Each option taking a value must be followed by one and may appear only once; a
                // second use or a missing value exits with code 2.
                if (i + 1 < size && fileName == null) {
                    fileName = args[++i].trim();
                } else {
                    exitOnError(args[i], false);
                }
            } else if (args[i].equalsIgnoreCase(KEY_LIST_OPERAND)) {
                if (i + 1 < size && pwdPropList == null) {
                    pwdPropList = args[++i].trim();
                } else {
                    exitOnError(args[i], false);
                }
            } else if (args[i].equalsIgnoreCase(BACKUP_OPERAND)) {
                if (!toBackUp) {
                	toBackUp = true;
                } else {
                    exitOnError(args[i], false);
                }
            } else if (args[i].equalsIgnoreCase(STANDARD_OPERAND)) {
            	if (!useStandard) {
            		useStandard = true;
            	} else {
                    exitOnError(args[i], false);
                }
            } else if (args[i].equalsIgnoreCase(CRYPT_ALGORITHM_OPERAND)) {
                if (i + 1 < size && cryptAlgorithm == null) {
                	cryptAlgorithm = args[++i].trim();
                } else {
                    exitOnError(args[i], false);
                }
            } else if (args[i].equalsIgnoreCase(CRYPT_KEYWORD_OPERAND)) {
                if (i + 1 < size && cryptKeyword == null) {
                	cryptKeyword = args[++i].trim();
                } else {
                    exitOnError(args[i], false);
                }
            } else if (args[i].equalsIgnoreCase(CRYPT_CLASS_OPERAND)) {
                if (i + 1 < size && cryptClass == null) {
                	cryptClass = args[++i].trim();
                } else {
                    exitOnError(args[i], false);
                }
            } else {
                exitOnError(args[i], false);
            }
        }

        // The file name is the only required option; the exit code is the result of
        // propFilePasswordEncoder, 0 on success.
        if (fileName == null) {
            exitOnError(FILE_NAME_OPERAND, true);
        }
        
        PropFilePasswordEncoder encoder = new PropFilePasswordEncoder();
        int res = encoder.propFilePasswordEncoder(fileName, pwdPropList, toBackUp, useStandard, cryptAlgorithm, cryptKeyword, cryptClass);
        if (res == SUCCESS) {
            Log.logp(Level.INFO, CLASSNAME, methodName, Msg.formatter.getString(I_SUCCESS, intExitCodeToStr(SUCCESS)));
        }

        Log.logger.entering(CLASSNAME, methodName, "res: " + res);
		System.exit(res);
	}
}
