package com.ibm.lwi.security.tokenhandlers.kerberos;

import com.ibm.lwi.security.SecurityUtils;
import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.lwi.security.interfaces.ITokenHandlerFragment;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * <p>The token handler interacts with the Kerberos protocol with the doAs model. It converts the ticket obtained at login and returns it in String format.</p>
 */
public class KerberosTokenHandler implements ITokenHandlerFragment  {

    /**
     * This string is used to version this class.  It contains the SCCS ID
     * of the file that is printed out by the what command.
     */
    public static final String _sccs_id= "@(#)15        1.5  src/lwi/security/com.ibm.lwi.security.tokenhandlers.kerberos/src/com/ibm/lwi/security/tokenhandlers/kerberos/KerberosTokenHandler.java, lwi_security, 53lwi811, 1127A_53lwi811 6/16/11 16:14:25";

    /** Full qualified name of current class. */
    private static final String CLASS_NAME = KerberosTokenHandler.class.getName();

    /** Package logger. */
    private static final Logger logger = Logger.getLogger(KerberosTokenHandler.class.getPackage().getName());

    /*
     * ************************************************************************
     * Log Levels
     * ************************************************************************
     */

    private static final Level FINER_LEVEL = Level.FINER;

    private static final Level FINEST_LEVEL = Level.FINEST;

    private static final Level INFO_LEVEL = Level.INFO;

    private static final Level WARNING_LEVEL = Level.WARNING;

    /*
     * ************************************************************************
     * Messages
     * ************************************************************************
     */
    
    /** Indicates that method {@link KerberosTokenHandler#generateToken(String, String)} finished with {@code null} username. */
    private static final String UNSUPPORTED_NULL_USERNAME_ERR = "ALR1084E_KerberosTokenHandler_UNSUPPORTED_NULL_USERNAME_ERR";

    /** Indicates that method {@link KerberosTokenHandler#generateToken(String, String)} finished with empty username. */
    private static final String UNSUPPORTED_EMPTY_USERNAME_ERR = "ALR1085E_KerberosTokenHandler_UNSUPPORTED_EMPTY_USERNAME_ERR";

    /** Indicates that method {@link KerberosTokenHandler#generateToken(String, String)} finished with {@code null} password. */
    private static final String UNSUPPORTED_EMPTY_PASSWORD_ERR = "ALR1086E_KerberosTokenHandler_UNSUPPORTED_EMPTY_PASSWORD_ERR";

    /** Indicates that method {@link KerberosTokenHandler#generateToken(String, String)} finished with login failed. */
    private static final String LOGIN_FAILED_MSG = "ALR1087E_KerberosTokenHandler_LOGIN_FAILED_MSG";

    /** Indicates that token attempt failed due too less permissions. {@link KerberosTokenHandler#validateTicket(KerberosTicket)}.*/
    private static final String AUTH_FAILED_DUE_PERMISSIONS = "ALR1088E_KerberosTokenHandler_AUTH_FAILED_DUE_PERMISSIONS";

    /** Indicates that token attempt failed due any unexpected exception. {@link KerberosTokenHandler#validateTicket(KerberosTicket)}.*/
    private static final String AUTH_FAILED_DUE_EXCEPTION = "ALR1089E_KerberosTokenHandler_AUTH_FAILED_DUE_EXCEPTION";

    /** Indicates that given empty token to validate. {@link KerberosTokenHandler#validateToken(String)}. */
    private static final String EMPTY_TOKEN_MSG = "ALR1090E_KerberosTokenHandler_EMPTY_TOKEN_MSG";

    /** Indicates that given token does not contain delimiter and because of it cannot be parsed. {@link KerberosTokenHandler#parseTicket(String)}. */
    private static final String PARSING_FAILURE_DUE_DELIMITER = "ALR1092E_KerberosTokenHandler_PARSING_FAILURE_DUE_DELIMITER";

    /** Indicates that given token does not match description pattern and because of it cannot be parsed. {@link KerberosTokenHandler#parseTicket(String)}. */
    private static final String PARSING_FAILURE_DUE_DESCRIPTION_PATTERN = "ALR1093E_KerberosTokenHandler_PARSING_FAILURE_DUE_DESCRIPTION_PATTERN";

    /** Indicates that encoding problem occur during parsing, i.e. no support for given encoding. {@link KerberosTokenHandler#parseTicket(String)}. */
    private static final String PARSING_FAILURE_DUE_ENCODING = "ALR1094E_KerberosTokenHandler_PARSING_FAILURE_DUE_ENCODING";

    /** Indicates that host problem occur during parsing, i.e. a client address cannot be built. {@link KerberosTokenHandler#parseTicket(String)}. */
    private static final String PARSING_FAILURE_DUE_HOST = "ALR1095E_KerberosTokenHandler_PARSING_FAILURE_DUE_HOST";

    /** Indicates that problem during building string from ticket occur. {@link KerberosTokenHandler#ticketToString(KerberosTicket)}. */
    private static final String TOKEN_CREATION_FAILURE_DUE_ENCODING = "ALR1096E_KerberosTokenHandler_TOKEN_CREATION_FAILURE_DUE_ENCODING";

    /** Indicates that in {@link javax.security.auth.Subject} objects are no credentials. {@link KerberosTokenHandler#generateToken(String, String)}. */
    private static final String NO_CREDENTIALS_FOUND_IN_SUBJECT = "ALR1097I_KerberosTokenHandler_NO_CREDENTIALS_FOUND_IN_SUBJECT";

    /** Indicates that no jaas index is set. */
    private static final String NO_JAAS_INDEX = "ALR1098E_LTPAHandler_NO_JAAS_INDEX";

    /*
     * ************************************************************************
     * Constants
     * ************************************************************************
     */

    /** Property key for jaas index name. */
    private static final String JAAS_INDEX_KEY = "com.ibm.lwi.security.jaas.jaasindex"; //$NON-NLS-1$

    /** Remove realm from username flag. */
    private static final String REMOVE_REALM_KEY = "com.ibm.lwi.security.tokenhandlers.kerberos.removeRealmFromUsername"; //$NON-NLS-1$

    /** Name of jaas configuration for kerberos ticket. */
    private static final String CONF_NAME = System.getProperty(JAAS_INDEX_KEY);

    /** Remove realm from username flag. */
    private static final boolean REMOVE_REALM;

    /** Encoding used in parsing and building ticket. */
    private static final String STRING_ENCODING = "ISO-8859-1"; //$NON-NLS-1$

    /** Delimiter used in tickets representation. */
    private static final String TICKET_STR_DELIMITER = "$"; //$NON-NLS-1$

    /** Delimiter used in tickets representation. */
    private static final String INNER_DELIMITER = " "; //$NON-NLS-1$

    /** True character as in tickets representation. */
    private static final char TRUE_CH = 'T';

    /** False character as in tickets representation. */
    private static final char FALSE_CH = 'F';

    /** Fields number describing one {@link KerberosTicket} instance. */
    private static final int TICKET_FIELDS_NUM = 11;

    /** Password string.*/
    private static final String PASSWORD_STRING = "*****"; //$NON-NLS-1$

    /** Null string.*/
    private static final String NULL_STRING = "null"; //$NON-NLS-1$

    /** String representing instance object.*/
    private static final String INSTANCE_STRING = "[Instance of "; //$NON-NLS-1$

    /** Right string bracket.*/
    private static final String RIGHT_BRACKET = "]"; //$NON-NLS-1$

    /** True in string representation.*/
    private static final String TRUE_STRING = "true"; //$NON-NLS-1$

    /* Check constant values. */
    static {

        if (isEmpty(CONF_NAME)) {
            RuntimeException rte = new RuntimeException(SecurityUtils.getMessage(NO_JAAS_INDEX));
            logger.throwing(CLASS_NAME, "static", rte); //$NON-NLS-1$
            throw rte;
        }

        String remRealmStr = System.getProperty(REMOVE_REALM_KEY, TRUE_STRING);
        if (logger.isLoggable(FINEST_LEVEL)) {
            logger.logp(FINEST_LEVEL, CLASS_NAME, "static", "The remove realm flag property (" + REMOVE_REALM_KEY + ") value is: " + remRealmStr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        REMOVE_REALM = TRUE_STRING.equalsIgnoreCase(remRealmStr);

    }

    /* (non-Javadoc)
     * @see com.ibm.lwi.security.interfaces.ITokenHandlerFragment#generateToken(java.lang.String, java.lang.String)
     */
    public String generateToken(String username, String password) {

        //logging section
        if (logger.isLoggable(FINER_LEVEL)) {
            Object[] params = {
                    "username ", //$NON-NLS-1$
                    username, " password ", //$NON-NLS-1$
                    password == null ? NULL_STRING : PASSWORD_STRING
            };
            logger.entering(CLASS_NAME, "generateToken", params); //$NON-NLS-1$
        }

        if (username == null) {
            IllegalArgumentException iae = new IllegalArgumentException(SecurityUtils.getMessage(UNSUPPORTED_NULL_USERNAME_ERR));
            logger.throwing(CLASS_NAME, "generateToken", iae); //$NON-NLS-1$
            throw iae;
        }

        if (username.length() == 0) {
            IllegalArgumentException iae = new IllegalArgumentException(SecurityUtils.getMessage(UNSUPPORTED_EMPTY_USERNAME_ERR));
            logger.throwing(CLASS_NAME, "generateToken", iae); //$NON-NLS-1$
            throw iae;
        }

        if (password == null) {
            IllegalArgumentException iae = new IllegalArgumentException(SecurityUtils.getMessage(UNSUPPORTED_EMPTY_PASSWORD_ERR));
            logger.throwing(CLASS_NAME, "generateToken", iae); //$NON-NLS-1$
            throw iae;
        }

        AuthCallbackHandler ach = new AuthCallbackHandler(username, password);
        LoginContext lc = null;
        try {
            lc = new LoginContext(CONF_NAME, ach);
            lc.login();
        } catch (LoginException le) {
            if (logger.isLoggable(INFO_LEVEL)) {
                logger.logp(INFO_LEVEL, CLASS_NAME, "generateToken", SecurityUtils.getMessage(LOGIN_FAILED_MSG, username), le); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "generateToken", null); //$NON-NLS-1$
            }
            return null;
        }

        Subject subject = lc.getSubject();
        Set<KerberosTicket> privateCredentials = subject.getPrivateCredentials(KerberosTicket.class);
        Iterator<KerberosTicket> credIterator = privateCredentials.iterator();
        KerberosTicket ticket = null;
        if (credIterator.hasNext()) {
            ticket = credIterator.next();
            final String toReturn = ticketToString(ticket);
            if (logger.isLoggable(FINER_LEVEL)) {
                logger.exiting(CLASS_NAME, "generateToken", toReturn == null ? NULL_STRING : PASSWORD_STRING); //$NON-NLS-1$
            }
            return toReturn;
        }

        if (logger.isLoggable(INFO_LEVEL)) {
            logger.logp(INFO_LEVEL, CLASS_NAME, "generateToken", SecurityUtils.getMessage(NO_CREDENTIALS_FOUND_IN_SUBJECT, username)); //$NON-NLS-1$
            logger.exiting(CLASS_NAME, "generateToken", null); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * <p>Authenticates the client of the given Kerberos ticket by running {@link AuthAction} as a subject holding the ticket.</p>
     * <p>If configured, the realm is removed from the returned username.</p>
     * @param tiket The Kerberos ticket to validate.
     * @return the authenticated username string or <code>null</code>
     */
    private String validateTicket(KerberosTicket tiket) {

        if (logger.isLoggable(FINER_LEVEL)) {
            Object[] params = { "ticket ", //$NON-NLS-1$
                    getSecretObjectString(tiket) };
            logger.entering(CLASS_NAME, "validateTicket", params); //$NON-NLS-1$
        }

        if (tiket == null) {
            if (logger.isLoggable(FINER_LEVEL)) {
                logger.exiting(CLASS_NAME, "validateTicket", null); //$NON-NLS-1$
            }
            return null;
        }

        Set<? extends Principal> principal = Collections.singleton(tiket.getClient());
        Set<?> publicCredentials = Collections.emptySet();
        Set<KerberosTicket> privateCredentials = Collections.singleton(tiket);
        Subject sbj = new Subject(false, principal, publicCredentials, privateCredentials);

        String username = tiket.getClient().getName();
        //Run the authentication action as the subject built from the ticket.
        Object context = null;
        try {
            context = Subject.doAs(sbj, new AuthAction(username, tiket.getServer().getName()));
            //null means that no security context was established
            if (context == null ) {
                if (logger.isLoggable(FINER_LEVEL)) {
                    logger.exiting(CLASS_NAME, "validateTicket", "context == null");  //$NON-NLS-1$  //$NON-NLS-2$
                }
                return null;
            } 
        } catch (SecurityException se) {
            if (logger.isLoggable(INFO_LEVEL)) {
                logger.logp(INFO_LEVEL, CLASS_NAME, "validateTicket", SecurityUtils.getMessage(AUTH_FAILED_DUE_PERMISSIONS, username), se); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "validateTicket", null); //$NON-NLS-1$
            }
            return null;
        } catch (PrivilegedActionException pae) {
            if (logger.isLoggable(INFO_LEVEL)) {
                logger.logp(INFO_LEVEL, CLASS_NAME, "validateTicket", SecurityUtils.getMessage(AUTH_FAILED_DUE_EXCEPTION, username), pae); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "validateTicket", null); //$NON-NLS-1$
            }
            return null;
        }

        if (REMOVE_REALM) {
            String realm = tiket.getClient().getRealm();
            if (logger.isLoggable(FINEST_LEVEL)) {
                logger.logp(FINEST_LEVEL, CLASS_NAME, "validateTicket", "Removing realm. Username before removing: " + username + " realm: " + realm); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            if (!isEmpty(realm) && !isEmpty(username) && username.endsWith(realm) && username.length() > realm.length() + 1) {
                int usernameEnd = username.length() - (realm.length() + 1);
                username = username.substring(0, usernameEnd);        
            }
        }
        
        if (logger.isLoggable(FINER_LEVEL)) {
            logger.exiting(CLASS_NAME, "validateTicket", username); //$NON-NLS-1$
        }
        return username;
    }

    /* (non-Javadoc)
     * @see com.ibm.lwi.security.interfaces.ITokenHandlerFragment#validateToken(java.lang.String)
     */
    public String validateToken(String token) {
        if (logger.isLoggable(FINER_LEVEL)) {
            Object[] params = { "token ", token == null ? NULL_STRING : PASSWORD_STRING }; //$NON-NLS-1$
            logger.entering(CLASS_NAME, "validateToken", params); //$NON-NLS-1$
        }

        if (isEmpty(token)) {
            if (logger.isLoggable(INFO_LEVEL)) {
                logger.logp(INFO_LEVEL, CLASS_NAME, "validateToken", SecurityUtils.getMessage(EMPTY_TOKEN_MSG)); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "validateToken", null); //$NON-NLS-1$
            }
            return null;
        }

        KerberosTicket ticket = parseTicket(token);
        String toReturn = null;
        toReturn = validateTicket(ticket);
        if (logger.isLoggable(FINER_LEVEL)) {
            logger.exiting(CLASS_NAME, "validateToken", toReturn); //$NON-NLS-1$
        }
        return toReturn;
    }

    /* (non-Javadoc)
     * @see com.ibm.lwi.security.interfaces.ITokenHandlerFragment#validateToken(java.lang.String, java.lang.String)
     */
    public boolean validateToken(String username, String token) {

        if (logger.isLoggable(FINER_LEVEL)) {
            Object[] params = { "username ", username, " token ", token == null ? NULL_STRING : PASSWORD_STRING }; //$NON-NLS-1$ //$NON-NLS-2$
            logger.entering(CLASS_NAME, "validateToken", params); //$NON-NLS-1$
        }

        String validated = validateToken(token);
        boolean result =  (validated != null && validated.equals(username));
        if (logger.isLoggable(FINER_LEVEL)) {
            logger.exiting(CLASS_NAME, "validateToken", result); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * <p>Parse given <code>token</code> to return {@link KerberosTicket}.</p> 
     * <p>General format of token is that string is composed from normal string and some numbers.</p>
     * 
     * <p>The first part of the string (before {@value #TICKET_STR_DELIMITER}) contains this numbers (delimited with {@value #INNER_DELIMITER}).
     * This numbers represents number of characters necessary for each field while instance of ticket is parsed:</p>
     * <ul>
     * <li>ticket as byte array,</li>
     * <li>client  name,</li>
     * <li>server name,</li>
     * <li>encoded session key (in byte array);</li>
     * <li>session key type,</li>
     * <li>flags as array of boolean,</li>
     * <li>authentication time,</li>
     * <li>start time of session,</li>
     * <li>end   time of session,</li>
     * <li>renew time of session,</li>
     * <li>array of client addresses,</li>
     * </ul>
     * <p>The second part (after {@value #TICKET_STR_DELIMITER}) is in general format and was described in 
     * {@link KerberosTokenHandler#ticketToString(KerberosTicket)} method.
     * 
     * <p>Every number representing time (in milliseconds) and private key type need to be parsed.</p>
     * 
     * <p>Array of client addresses contains ip's separated with {@value #INNER_DELIMITER}.</p>
     * @param token Token to parse into {@link KerberosTicket} instance 
     * @return Ticket instance built from given <code>token</code> string.
     */
    private KerberosTicket parseTicket(String token) {

        if (logger.isLoggable(FINER_LEVEL)) {
            logger.entering(CLASS_NAME, "parseTicket", "token " + (token == null ? NULL_STRING : PASSWORD_STRING)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        KerberosTicket ticket;

        try {
            String decoded = PasswordUtil.passwordDecode(token);
            if (decoded == null) {
                logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
                return null;
            }
            int delIndex = decoded.indexOf(TICKET_STR_DELIMITER);
            if (delIndex == -1) {
                logger.logp(WARNING_LEVEL, CLASS_NAME, "parseTicket", SecurityUtils.getMessage(PARSING_FAILURE_DUE_DELIMITER)); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
                return null;
            }
            String structure = decoded.substring(0, delIndex);
            String content = decoded.substring(delIndex + TICKET_STR_DELIMITER.length());
            String[] splited = structure.split(INNER_DELIMITER);

            if (splited.length != TICKET_FIELDS_NUM) {
                logger.logp(WARNING_LEVEL, CLASS_NAME, "parseTicket", SecurityUtils.getMessage(PARSING_FAILURE_DUE_DESCRIPTION_PATTERN)); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
                return null;
            }

            //char numbers in each token field
            int[] lengths = new int[TICKET_FIELDS_NUM];

            for (int i = 0; i < TICKET_FIELDS_NUM; ++i) {
                lengths[i] = Integer.parseInt(splited[i]);
            }

            //divide 'content' onto subtokens of lengths loaded above
            int charCount = 0;
            String[] subtokens = new String[TICKET_FIELDS_NUM];
            for (int i = 0; i < TICKET_FIELDS_NUM; ++i) {
                if (lengths[i] < 0 || lengths[i] > content.length() - charCount) {
                    logger.logp(WARNING_LEVEL, CLASS_NAME, "parseTicket", SecurityUtils.getMessage(PARSING_FAILURE_DUE_DESCRIPTION_PATTERN)); //$NON-NLS-1$
                    logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
                    return null;
                }
                int end = charCount + lengths[i];
                subtokens[i] = content.substring(charCount, end);
                charCount = end;
            }

            //fields to update ticket instance
            byte[] encodedTicket;
            KerberosPrincipal clientName;
            KerberosPrincipal serverName;
            byte[] sessionKey;
            int keyType;
            boolean[] flags;
            Date authTime;
            Date startTime;
            Date endTime;
            Date renewTill;
            InetAddress[] clientAddresses;

            int index = 0;
            String runString = subtokens[index];

            encodedTicket = runString.getBytes(STRING_ENCODING);

            runString = subtokens[++index];
            clientName = new KerberosPrincipal(runString);

            runString = subtokens[++index];
            serverName = new KerberosPrincipal(runString);

            runString = subtokens[++index];
            sessionKey = runString.getBytes(STRING_ENCODING);

            runString = subtokens[++index];
            keyType = Integer.parseInt(runString);

            runString = subtokens[++index];
            char[] flagChars = runString.toCharArray();
            int length = flagChars.length;
            flags = new boolean[length];
            for (int i = 0; i < length; ++i) {
                flags[i] = (flagChars[i] == TRUE_CH);
            }

            runString = subtokens[++index];
            long runLong = Long.parseLong(runString);
            authTime = new Date(runLong);

            runString = subtokens[++index];
            runLong = Long.parseLong(runString);
            startTime = new Date(runLong);

            runString = subtokens[++index];
            runLong = Long.parseLong(runString);
            endTime = new Date(runLong);

            runString = subtokens[++index];
            renewTill = null;
            if (runString.length() != 0) {
                runLong = Long.parseLong(runString);
                renewTill = new Date(runLong);
            }

            runString = subtokens[++index];
            clientAddresses = null;
            if (runString.length() > 0) {
                // The addresses are raw bytes, 4 (IPv4) or 16 (IPv6) each, and a byte may equal the
                // delimiter, so they are split by their lengths and not at every delimiter.
                List<String> parts = new ArrayList<String>();
                for (int from = 0; from < runString.length(); ) {
                    int rest = runString.length() - from;
                    int size = rest != 16 && (rest <= 4 || runString.startsWith(INNER_DELIMITER, from + 4)) ? 4 : 16;
                    int end = Math.min(from + size, runString.length());
                    parts.add(runString.substring(from, end));
                    from = end + INNER_DELIMITER.length();
                }
                String[] ips = parts.toArray(new String[parts.size()]);
                clientAddresses = new InetAddress[ips.length];
                for (int i = 0; i < clientAddresses.length; ++i) {
                    byte[] runBytes = ips[i].getBytes(STRING_ENCODING);
                    clientAddresses[i] = InetAddress.getByAddress(runBytes);
                }
            }

            // loaded last field - adjust index for future use
            ++index;

            ticket = new KerberosTicket(encodedTicket, clientName, serverName, sessionKey, keyType, flags,
                    authTime, startTime, endTime, renewTill, clientAddresses);
        } catch (UnsupportedEncodingException uee) {
            logger.logp(WARNING_LEVEL, CLASS_NAME, "parseTicket", SecurityUtils.getMessage(PARSING_FAILURE_DUE_ENCODING), uee); //$NON-NLS-1$
            logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
            return null;
        } catch (UnknownHostException uhe) {
            logger.logp(WARNING_LEVEL, CLASS_NAME, "parseTicket", SecurityUtils.getMessage(PARSING_FAILURE_DUE_HOST), uhe); //$NON-NLS-1$
            logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
            return null;
        } catch (IllegalArgumentException iae) {
            logger.logp(WARNING_LEVEL, CLASS_NAME, "parseTicket", SecurityUtils.getMessage(PARSING_FAILURE_DUE_DESCRIPTION_PATTERN), iae); //$NON-NLS-1$
            logger.exiting(CLASS_NAME, "parseTicket", null); //$NON-NLS-1$
            return null;
        }

        if (logger.isLoggable(FINER_LEVEL)) {
            logger.exiting(CLASS_NAME, "parseTicket", getSecretObjectString(ticket)); //$NON-NLS-1$
        }
        return ticket;
    }

    /**
     * <p>Converts given ticket to the string.</p>
     * <p>General format of token is that string is composed from normal string and some numbers.</p>
     *
     * <p>The first part of the string (before {@value #TICKET_STR_DELIMITER}) contains this numbers (delimited with {@value #INNER_DELIMITER}).
     * This numbers represents number of characters necessary for each field while instance of ticket is parsed:</p>
     * <ul>
     * <li>ticket as byte array,</li>
     * <li>client  name,</li>
     * <li>server name,</li>
     * <li>encoded session key (in byte array);</li>
     * <li>session key type,</li>
     * <li>flags as array of boolean,</li>
     * <li>authentication time,</li>
     * <li>start time of session,</li>
     * <li>end   time of session,</li>
     * <li>renew time of session,</li>
     * <li>array of client addresses,</li>
     * </ul>
     * <p>The second part (after {@value #TICKET_STR_DELIMITER}) is in general format described above.</p>
     *
     * <p>Every number representing time (in milliseconds) and private key type need to be parsed.</p>
     *
     * <p>Array of client addresses contains ip's separated with {@value #INNER_DELIMITER}.</p>
     * @param ticket Ticket to convert into token string.
     * @return Parsed and encoded string.
     */
    private String ticketToString(KerberosTicket ticket) {
        if (logger.isLoggable(FINER_LEVEL)) {
            logger.entering(CLASS_NAME, "ticketToString", getSecretObjectString(ticket)); //$NON-NLS-1$
        }

        //array containing numbers of characters necessary for one field to save object
        int[] stringLengths = new int[TICKET_FIELDS_NUM];
        StringBuilder strBuff = new StringBuilder();
        int index = 0;
        try {

            byte[] runBytes = ticket.getEncoded();
            String runString = null;
            runString = new String(runBytes, STRING_ENCODING);
            stringLengths[index++] = runString.length();
            strBuff.append(runString);

            runString = ticket.getClient().getName();
            stringLengths[index++] = runString.length();
            strBuff.append(runString);

            runString = ticket.getServer().getName();
            stringLengths[index] = runString.length();
            ++index;
            strBuff.append(runString);

            runBytes = ticket.getSessionKey().getEncoded();
            runString = new String(runBytes, STRING_ENCODING);
            stringLengths[index] = runString.length();
            ++index;
            strBuff.append(runString);

            runString = String.valueOf(ticket.getSessionKeyType());
            stringLengths[index] = runString.length();
            ++index;
            strBuff.append(runString);

            boolean[] flags = ticket.getFlags();
            int length = flags.length;
            char[] flags_ar = new char[length];
            for (int i = 0; i < length; ++i) {
                flags_ar[i] = flags[i] ? TRUE_CH : FALSE_CH;
            }
            stringLengths[index] = length;
            ++index;
            strBuff.append(flags_ar);

            runString = String.valueOf(ticket.getAuthTime().getTime());
            stringLengths[index] = runString.length();
            ++index;
            strBuff.append(runString);

            runString = String.valueOf(ticket.getStartTime().getTime());
            stringLengths[index] = runString.length();
            ++index;
            strBuff.append(runString);

            runString = String.valueOf(ticket.getEndTime().getTime());
            stringLengths[index] = runString.length();
            ++index;
            strBuff.append(runString);

            Date runDate = ticket.getRenewTill();
            if (runDate == null) {
                stringLengths[index] = 0;
                ++index;
            } else {
                runString = String.valueOf(runDate.getTime());
                stringLengths[index] = runString.length();
                ++index;
                strBuff.append(runString);
            }

            InetAddress[] tmpAddresses = ticket.getClientAddresses();
            stringLengths[index] = 0;
            // tickets without client addresses return null
            if (tmpAddresses != null) {
                for (int i = 0; i < tmpAddresses.length; ++i) {
                    runBytes = tmpAddresses[i].getAddress();
                    runString = new String(runBytes, STRING_ENCODING);
                    stringLengths[index] += runString.length();
                    strBuff.append(runString);
                    if (i != tmpAddresses.length - 1) {
                        strBuff.append(INNER_DELIMITER);
                        stringLengths[index] += INNER_DELIMITER.length();
                    }
                }
            }

            ++index;
            StringBuilder finalStr = new StringBuilder();
            for (int i = 0; i < index; i++) {
                finalStr.append(String.valueOf(stringLengths[i]));
                if (i != index -1) {
                    finalStr.append(INNER_DELIMITER);
                }
            }
            finalStr.append(TICKET_STR_DELIMITER);
            finalStr.append(strBuff);
            String toReturn = PasswordUtil.passwordEncode(finalStr.toString());
            if (logger.isLoggable(FINER_LEVEL)) {
                logger.exiting(CLASS_NAME, "ticketToString", toReturn == null ? NULL_STRING : PASSWORD_STRING); //$NON-NLS-1$
            }
            return toReturn;
        } catch (UnsupportedEncodingException uee) {
            if (logger.isLoggable(INFO_LEVEL)) {
                logger.logp(Level.INFO, CLASS_NAME, "ticketToString", SecurityUtils.getMessage(TOKEN_CREATION_FAILURE_DUE_ENCODING), uee); //$NON-NLS-1$
                logger.exiting(CLASS_NAME, "ticketToString", null); //$NON-NLS-1$
            }
            return null;
        }
    }

    /**
     * Returns string representation of {@link KerberosTicket} class instance.
     * Null object is {@value #NULL_STRING}, other representation is class name with instance sign.
     * @param secret Object to get string representation.
     * @return String representation of secret object.
     */
    private static final String getSecretObjectString(Object secret) {

        if (secret == null) {
            return NULL_STRING;
        }
        StringBuilder strBuff = new StringBuilder();
        strBuff.append(INSTANCE_STRING);
        strBuff.append(secret.getClass().getName());
        strBuff.append(RIGHT_BRACKET);

        return strBuff.toString();
    }

    /**
     * <p>Checks if <code>toCheck</code> string is empty (null or with zero length)<p>
     * @param toCheck String to check.
     * @return True if <code>toCheck</code> is empty string or its <code>null</code>. False otherwise.
     */
    private static final boolean isEmpty(String toCheck) {
        return (toCheck == null || toCheck.length() == 0);
    }
}
