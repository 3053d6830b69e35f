/*
 * Turns a password given with -pw into an XOR-masked, Base64-encoded string prefixed with "[xor]
 * ", and prints it. main creates an instance and passes the arguments to getCmdParam, which prints
 * usage or error messages from the shared resource bundle. encrypt is called only when a password
 * was found. The logger and class names come from classForName, which turns a missing class into
 * NoClassDefFoundError.
 */
package com.ibm.lwi.utils.cli;

import com.ibm.pvc.util.BASE64Encoder;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * This class implements the encryption of a user password for the
 * web container.
 */

 public class EncryptPwForWebContainer	 {
    private String CLASSNAME = classForName("com.ibm.lwi.utils.cli.EncryptPwForWebContainer").getName();
    private String PACKAGENAME = classForName("com.ibm.lwi.utils.cli.EncryptPwForWebContainer").getPackage().getName();
    private Logger logger = Logger.getLogger(PACKAGENAME);
    public static Locale currentLocale = Locale.getDefault();
    /**
     * The bundle is loaded for the default locale when the class is initialised, so a missing
     * bundle fails before main runs.
     */
    public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils", currentLocale);
	/**
	 * Password byte i is XORed with key[i % 8], so the key repeats every 8 bytes.
	 */
	private static final byte[]		key        = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final String		xorTag     = "[xor] ";

    /**
     * XORs the password with the key and returns it Base64-encoded with an
     * "[xor] " prefix, or null if the password is null.
     */
    public String encrypt(String password) 
	{
        // The log receives only a fixed mask, never the password itself.
        logger.entering(CLASSNAME, "encrypt()", "****");
        
		String encryptedValue = null;
		byte[] bytes;
		// Any exception is swallowed and leaves the result null.
		try {
			if (null != password) {
				// ISO 8859-1 maps each char to one byte, so byte i lines up with char i; chars
				// outside that set become '?' bytes.
				bytes = password.getBytes("8859_1");
				for (int i = 0; i < bytes.length; ++i)
					bytes[i] = (byte) ((int)bytes[i] ^ (int)key[i % key.length] & 255);
				// Because & binds tighter than ^, the 255 mask applies only to the key byte. The
				// XORed bytes are Base64-encoded and read back as ISO 8859-1 text before the tag
				// is prepended.
				encryptedValue = xorTag + new String(BASE64Encoder.encode(bytes), "8859_1");
			}
		}
		catch (Exception e) {}
        
        logger.exiting(CLASSNAME, "encrypt()", "****");
		return encryptedValue;
    }
/*************************************************************************
 * Function Name: getCmdParam                                             *
 *                                                                        *
 * Purpose : Retrieves command line arguments.                            *
 *                                                                        *
 * Input   : String[] arg                                                 *
 *                                                                        *
 * Returns : String                                                       *
 *************************************************************************/

private String getCmdParam(String arg[]) {
  String password  = null;

  if (arg.length == 0) {
    System.out.println(msgs.getString("ALR0409I_USAGE"));
  }

  // Arguments are read in order: if -pw appears twice the later value wins, and a trailing -pw
  // with no value keeps any earlier password.
  for (int i = 0; i < arg.length; i++) {
    if ("-pw".equalsIgnoreCase(arg[i])) {
      if (i + 1 < arg.length) {
        password = arg[++i];
      } else {
        System.out.println(msgs.getString("ALR0409I_USAGE"));
      }
    }
    else if ("-help".equalsIgnoreCase(arg[i])){
      System.out.println(msgs.getString("ALR0409I_USAGE"));
    }
    else {
        // An unknown argument prints an error and usage but does not stop the scan, so a valid -pw
        // elsewhere is still returned.
        Object[] args = { new String(arg[i])};
        System.out.println(MessageFormat.format(msgs.getString("ALR0410E_ERROR"), args));
        System.out.println(msgs.getString("ALR0409I_USAGE"));
    }
  }
  return password;
}
    
	public static void main(String[] args)		 
	{
		String mypassword = null;
		String myencryptedPW = null;

		EncryptPwForWebContainer eWC = new EncryptPwForWebContainer();
		mypassword = eWC.getCmdParam(args);
		// A null result means only usage or error text was printed, so nothing is encrypted.
		if (mypassword != null){
			
			myencryptedPW = eWC.encrypt(mypassword);
			System.out.println(myencryptedPW);
		}
	}

    static Class classForName(String className)	
    {
        try	
        {
            // Turns the checked ClassNotFoundException into an unchecked Error, so the field
            // initialisers can call this without handling it.
            return (Class)Class.forName(className);
        }
        catch (ClassNotFoundException ex)	
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
