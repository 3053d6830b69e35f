package com.ibm.lwi.router.metering;

import com.ibm.lwi.router.IRouterConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The implementation of the router metering service.
 * Metering service is responsible for the collecting and recording
 * the information about called applications and users accessing them.
 * One meter record is written per call to the metering logger.
 */
public class MeteringServiceImpl implements IMeteringService
{
    /**
     * These three fields follow the class's diagnostic logging pattern. The package logger used
     * for tracing is separate from the metering logger.
     */
    static final Class<MeteringServiceImpl> CLASS = MeteringServiceImpl.class;
    static final String     CLASS_NAME = CLASS.getName();
    static final Logger     LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    /**
     * Longer account codes are cut to 127 characters, one less than this limit.
     */
    private final static int MAX_ACCOUNT_CODE_LENGTH = 128;

    /**
     * Longer identifier names are cut to 31 characters.
     */
    private final static int MAX_IDENTIFIER_NAME_LENGTH = 32;

    // maximum length of identifier values
    public final static int MAX_IDENTIFIER_VALUE_LENGTH = 255;

    /**
     * Field separator of a meter record. Inside names and values it is replaced by SEP_REPLACE, so
     * a value "a,b" is written as "a%2Cb".
     */
    private final static char SEP = ',';
    private final static String SEP_STR = ",";
    private final static char UNDERSCORE = '_';
    private final static String SEP_REPLACE = "%2C";
    private final static char COLON = ':';

    // the following constants are path identifiers and as such typically do
    // not require translatable messages
    private final static String LOG_PREFIX = "ROUTER";

    /**
     * Meter records go to this named logger, not to the package logger. Its handlers decide where
     * the file is written.
     */
    private final static String METERING_LOGGER_NAME = "csdp.metering.nfr";

    private final static String REMOTE_HOST = "RemoteHost";
    private final static String REMOTE_USER = "RemoteUser";
    private final static String METHOD = "Method";
    private final static String STATUS = "Status";
    private final static String BYTES_SENT = "BytesSent";
    private final static String URL = "URL";
    private final static String ACCOUNT_CODE = "Account_Code";
    private final static String SYSTEM_ID = "System_ID";
    private final static String DESTINATION = "RequestDestination";
    private final static String ERROR_SOURCE = "ErrorSource";

    static String copyright()
    {
        return com.ibm.lwi.router.metering.Copyright.IBM_COPYRIGHT;
    }

    // the input parameters are ignored
    @SuppressWarnings("unused")
    public MeteringServiceImpl( String pLogFileName, int pUdateIntervals)
    {
       // Both arguments are dropped; the behaviour equals the no-argument constructor.
       this();
    }

    public MeteringServiceImpl()
    {
        final String METHOD_NAME = "MeteringServiceImpl"; //$NON-NLS-1$

        // Parent handlers are switched off so meter lines do not also show up in the normal log
        // output.
        mMeteringLogger = Logger.getLogger( METERING_LOGGER_NAME );
        mMeteringLogger.setUseParentHandlers( false );
        // set formatter
        Handler[] h = mMeteringLogger.getHandlers();
        // Only handlers already attached when this object is built get the formatter. Handlers
        // added later keep their own format.
        for( int i=0; i<h.length; i++ )
        {
            h[i].setFormatter( new MeteringFormatter() );

            if( LOGGER.isLoggable(Level.FINE) )
                LOGGER.logp( Level.FINE,   CLASS_NAME, METHOD_NAME, "Formatter added to " + h[i]);
        }

        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME, "Create MeteringServiceImpl");
    }

    /**
     * Perform metering.
     * @param pRouterConnection represents the request context. The various parts of metering
     * are extracted from the given request context
     */
    public void metering( IRouterConnection pRouterConnection )
    {
        final String METHOD_NAME = "metering"; //$NON-NLS-1$
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pRouterConnection):");

        // Record layout: ROUTER, start date, end date, start time, end time, identifier count,
        // name/value pairs, an empty field, 1, ROUTUSE, and elapsed milliseconds. The record ends
        // with a newline.
        StringBuffer sb = new StringBuffer( LOG_PREFIX );
        sb.append( SEP );
        Date start = pRouterConnection.getStartProcessing();
        // Each pattern carries its own trailing comma, which is why no SEP is appended between the
        // date and time parts.
        SimpleDateFormat tFormat = new SimpleDateFormat( "HH:mm:ss," );
        SimpleDateFormat dFormat = new SimpleDateFormat( "yyyyMMdd," );
        sb.append( dFormat.format( start ) );
        // The end time is taken when the record is built, so the duration includes any work done
        // before metering is called.
        Date end = new Date();
        sb.append( dFormat.format( end ) );
        sb.append( tFormat.format( start ) );
        sb.append( tFormat.format( end ) );
        Map<String,String> identifiers = createIdentifiers(pRouterConnection);
        appendIdentifiers(sb, identifiers);
        // appendIdentifiers already ends with a separator, so this one leaves an empty field
        // before the "1".
        sb.append( SEP );
        sb.append("1,ROUTUSE,");
        // Elapsed wall-clock time in milliseconds. For example, a start of 1000 ms and an end of
        // 1250 ms writes 250.
        sb.append( end.getTime() - start.getTime() );
        sb.append( "\n");

        // log string as one message
        mMeteringLogger.info(sb.toString());

        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "exit:");
    }

    /**
     * Send account code as-is if it is shorter than max length to and remove invalid characters
     * @param pAccountCode account code string to be replaced
     * @return safe account code
     */
   private static String checkAccountCode( String pAccountCode )
    {
        final String METHOD_NAME = "checkAccountCode"; //$NON-NLS-1$
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pAccountCode):");
        // replace ':' with '_' and cut to max length
        if (pAccountCode != null)
        {
            // Only over-long codes are logged, at WARNING, including the full original value.
            if (pAccountCode.length() > MAX_ACCOUNT_CODE_LENGTH)
            {
             // report to the log that account code was to long
                LOGGER.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Account code is too long " + pAccountCode);

                pAccountCode = pAccountCode.substring(0,
                   MAX_ACCOUNT_CODE_LENGTH - 1);

            }
            // Colons become underscores after the cut, so the length is unchanged. A null code
            // passes through as null.
            pAccountCode = pAccountCode.replace(COLON, UNDERSCORE);

        }

        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME,"exit: account code = " + String.valueOf( pAccountCode ));
        return pAccountCode;
    }

    /**
     * Obtain identifiers from request context and principal
     * @param pRouterConnection request context
     * @return Map of identifiers
     */
    private Map<String,String> createIdentifiers( IRouterConnection pRouterConnection )
    {
        final String METHOD_NAME = "createIdentifiers"; //$NON-NLS-1$
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME, "enter: (pRouterConnection):");

         // Ten entries are always added, so the identifier count written is 10. HashMap gives no
         // fixed order for the pairs in the record.
         Map<String,String> parameters = new HashMap<String,String>();

        HttpServletRequest request = pRouterConnection.getServletRequest();
        parameters.put( REMOTE_HOST, request.getRemoteHost() );
        parameters.put( REMOTE_USER, request.getRemoteUser() );
        parameters.put( METHOD, request.getMethod() );
        parameters.put(STATUS, String.valueOf(pRouterConnection.getResponseCode()) );
        parameters.put(BYTES_SENT, String.valueOf(pRouterConnection.getSentBytes()) );
        String trimmedURL = request.getRequestURL().toString();

       // URLs over 255 characters are cut to 254. appendIdentifiers would otherwise cut them again
       // after the comma escaping.
       if( request.getRequestURL().length() > MAX_IDENTIFIER_VALUE_LENGTH)
    // Logic to truncate the string to Max length of the Identifier Value length
          trimmedURL = request.getRequestURL().substring(0,MAX_IDENTIFIER_VALUE_LENGTH - 1);

        parameters.put( URL, trimmedURL );

        parameters.put( DESTINATION, String.valueOf(pRouterConnection.getDestination()));
        parameters.put( ERROR_SOURCE, pRouterConnection.getErrorSource() );

        // The same local name serves as both System_ID and, after checkAccountCode, Account_Code.
        String requestURL = request.getLocalName();
        //System_ID as server_ID
        parameters.put( SYSTEM_ID, requestURL );

        requestURL = request.getLocalName();
        //Account_Code as client_ID
        requestURL = checkAccountCode( requestURL );

        parameters.put( ACCOUNT_CODE, requestURL );

        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,"exit: identifiers: = " + String.valueOf(parameters));
        return parameters;
    }

    /**
     * Append identifiers to string buffer to be written to output file.
     * @param pBuffer a StringBuffer to be appended.
     * @param pIdentifiers a set of identifiers to be appended.
     */
    static void appendIdentifiers( StringBuffer pBuffer, Map<String,String> pIdentifiers)
    {
        final String METHOD_NAME = "appendIdentifiers"; //$NON-NLS-1$
        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME ,"enter: (pBuffer, pIdentifiers):");

        // A null map writes nothing, not even the count, so the record then has adjacent
        // separators.
        if( pIdentifiers == null )
            return;

        // First write number of identifiers
        int size = pIdentifiers.size();
        pBuffer.append( size );
        pBuffer.append( SEP );

        Set<Map.Entry<String,String>> entries = pIdentifiers.entrySet();
        for( Iterator<Map.Entry<String,String>> it = entries.iterator(); it.hasNext(); )
        {
            Map.Entry<String,String> entry = it.next();

            // cut identifier name is it is longer then max and replace SEPARATORs with SEP_REPLACE
            String name = entry.getKey().toString();
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(SEP_STR);
            java.util.regex.Matcher mat = pattern.matcher(name);
            name = mat.replaceAll(SEP_REPLACE);

            // cut identifier value is it is longer then max and replace SEPARATORs with SEP_REPLACE
            String value = String.valueOf( entry.getValue() );
            // String.valueOf turns a null value into the text "null", so a missing remote user is
            // recorded as "null".
            if( value == null )
                value = "";

            if( name.length() > MAX_IDENTIFIER_NAME_LENGTH )
            {
                if( LOGGER.isLoggable(Level.FINE) )
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Identifier ");
                    sb.append(name);
                    sb.append(" has too long name");
                    LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString());
                }

                pBuffer.append( name.substring(0, MAX_IDENTIFIER_NAME_LENGTH - 1) );
            }
            else
                pBuffer.append( name );

            // add separator
            pBuffer.append( SEP );

            pattern = java.util.regex.Pattern.compile(SEP_STR);
            mat = pattern.matcher(value);
            // The escaping happens before the length check. Each comma grows the value by two
            // characters, so the value can cross the 255 limit because of it.
            value = mat.replaceAll(SEP_REPLACE);

            if( value.length() > MAX_IDENTIFIER_VALUE_LENGTH )
            {
                if( LOGGER.isLoggable(Level.FINE) )
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Identifier ");
                    sb.append(name);
                    sb.append(" has too long value - ");
                    sb.append(value);
                    LOGGER.logp( Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString());
                }
                // The cut is done on the escaped text and can split a "%2C" sequence.
                pBuffer.append( value.substring(0, MAX_IDENTIFIER_VALUE_LENGTH - 1) );
            }
            else
                pBuffer.append( value );
            pBuffer.append( SEP );
        }

        if( LOGGER.isLoggable(Level.FINE) )
            LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,"exit:");
    }

    // the logger receiving the meter records
    private Logger   mMeteringLogger;
}
