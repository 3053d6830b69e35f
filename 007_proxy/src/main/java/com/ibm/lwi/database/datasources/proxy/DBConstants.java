package com.ibm.lwi.database.datasources.proxy;

/**
 * 
 * Constants for embedded Datasource properties
 */
public class DBConstants
{
	/**
	 * This is an identification string, not a property key, and nothing in this class reads it. It
	 * is a compile-time constant, so every class that refers to it carries its own copy of the
	 * text.
	 */
	public static final String _sccs_id = "@(#)87        1.10  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/DBConstants.java, lwi_datasource, 53lwi811 6/3/11 08:04:41";
	
	/**
	 * Class name of the data source implementation
	 */
	public static final String DATASOURCE_CLASS = "dsclass";
	
	/**
	 * The key's name mirrors dsclass above. Like dsclass it is all lower case, unlike the
	 * camelCase keys further down, so it must be spelled exactly as shown. Every String here is a
	 * compile-time constant that is inlined into the classes using it. Changing a value therefore
	 * only reaches those classes once they are recompiled.
	 */
	public static final String DRIVER_CLASS = "driverclass";
	
	/**
	 * Default user name for connecting to the database
	 */
	public static final String USER = "dbuser"; //$NON-NLS-1$
	
	/**
	 * The login timeout in number of seconds (DB2 specific)
	 */
	public static final String LOGIN_TIMEOUT = "loginTimeout"; //$NON-NLS-1$ 
	
	/**
	 * Default password for connecting to the database
	 */
	public static final String PASSWORD = "dbpassword"; //$NON-NLS-1$
	
	/**
	 * Name of the server to which the data source will connect
	 */
	public static final String SERVER = "dbservername"; //$NON-NLS-1$
	
	/**
	 * Name of the database (also known as "catalog" ) to be used for the connection 
	 */
	public static final String DATABASE = "dbname"; //$NON-NLS-1$
	
	/**
	 * Port number where the server is listening (PostgreSQL, MySQL and Firebird)
	 */
	public static final String PORT = "dbport";
	
	/**
	 * Name of the provider of the DataDirect Drivers from Openlink.
	 */
	public static final String PROVIDER = "dbprovider"; //$NON-NLS-1$
	
	/**
	 * Type of the driver, such as 4 or 2
	 */
	public static final String DRIVER_TYPE = "dbdrivertype"; //$NON-NLS-1$
	
	/**
	 * Default schema name for the connection
	 */
	public static final String SCHEMA = "dbschema"; //$NON-NLS-1$
	
	/**
	 * Instruct if connection caching should be enabled
	 */
	public static final String CP_ENABLE = "enableConnectionPooling"; //$NON-NLS-1$
	
	/**
	 * The maximum number of active connections that can be allocated from this pool 
	 * at the same time, or negative for no limit.
	 */
	public static final String CP_MAXACTIVE = "maxActive"; //$NON-NLS-1$
	
	/**
	 * The maximum number of connections that can remain idle in the pool, without
	 * extra ones being released, or negative for no limit.
	 */
	public static final String CP_MAXIDLE = "maxIdle"; //$NON-NLS-1$
	
	/**
	 * The maximum number of milliseconds that the pool will wait (when there are 
	 * no available connections) for a connection to be returned before throwing
	 * an exception, or <= 0 to wait indefinitely.
	 */
	public static final String CP_MAXWAIT = "maxWait"; //$NON-NLS-1$
	
	/**
	 * The action to take when the pool is exhausted. Here are the possible values
	 * WHEN_EXHAUSTED_FAIL(0), WHEN_EXHAUSTED_BLOCK(1) or WHEN_EXHAUSTED_GROW(2).
	 */
	public static final String CP_WHENEXHAUTEDACTION = "whenExhaustedAction"; //$NON-NLS-1$
	
	/**
	 * Misspelled variant of the whenExhaustedAction key.
	 */
	public static final String CP_WHENEXHAUTEDACTION_TYPO = "whenExhaustEdaction"; //$NON-NLS-1$
	
	/**
	 * If this is true, the connection is returned only if it is still valid
	 */
	public static final String CP_TESTONBORROW = "testOnBorrow"; //$NON-NLS-1$
	
	/**
	 * If this is true, the connection is checked for validity before being returned
	 * to the pool. This option affects performance, but ensures the pool will not 
	 * return invalid connections
	 */
	public static final String CP_TESTONRETURN = "testOnReturn"; //$NON-NLS-1$
	
	/**
	 * The SQL query that will be used to validate connections from this pool before 
	 * returning them to the caller. If specified, this query MUST be an SQL SELECT 
	 * statement that returns at least one row. Otherwise an error message is logged
	 * and no validation is performed.
	 */
	public static final String CP_VALIDATIONQUERY = "validationQuery"; //$NON-NLS-1$
	
	/**
	 * If this is true, the Tomcat connection pool will be used
	 */
	public static final String CP_USE_TOMCAT_POOLING = "useTomcatPooling"; //$NON-NLS-1$
	
	/**
	 * Only used by Tomcat Connection Pool as validation interval
	 */
	public static final String CP_VALIDATION_INTERVAL = "validationInterval"; //$NON-NLS-1$

	/**
	 * Init SQL query (either one, or semicolon separated list), will be execute when physical
	 * connection is created (Tomcat specific)
	 */
	public static final String CP_INIT_SQL = "initSQL"; //$NON-NLS-1$
	
	/**
	 * Utilize the Tomcat connection pool queue based on a FIFO queue, 
	 * which means no request could skip over another for connection priority.
	 */
    public static final String CP_USE_FAIR_QUEUE = "fairQueue"; //$NON-NLS-1$

    /**
     * The percentage of active, checked out connections against the maximum number that are allowed in the pool.
     * Within the pool, there is functionality to detect connections that have lost their reference object 
     * (for example, connections that are checked out but the reference to them has been lost, presumably through an incomplete JDBC coding). 
     * This property, together with the removeAbandoned attribute (and the removeAbandonedTimeout attribute), 
     * enables the detection and subsequent return to the pool of stalled connections. 
     * The removeAbandonedTimeout indicates the period to wait after a "stalled" connection that has been detected, 
     * up to the time that it is returned to the pool.
     * In order to make connection length fixed (up to the removeAbandonedTimeout of time), the removeAbandonedTimeout 
     * value should be set beyond the maximum connection length.
     * When active connections exceed the percentage value, then removeAbandoned returns the connections to the pool 
     * if the connection exceeds the removeAbandonedTimeout value (if removeAbandoned is true). 
     * Use of this property requires defining removeAbandoned and removeAbandonedTimeout. 
     */
    public static final String CP_Abandon_When_Percentage_Full = "abandonWhenPercentageFull"; //$NON-NLS-1$
    
    /**
     * Whether or not to auto-commit pending transactions on connection return. The default value is false.
     */
    public static final String CP_Commit_On_Return = "commitOnReturn"; //$NON-NLS-1$
    
    /**
     * The default catalog for connections created from this pool.
     */
    public static final String CP_Default_Catalog = "defaultCatalog"; //$NON-NLS-1$
    
    /**
     * The initial number of connections that are created when the pool is opened.
     */
    public static final String CP_Initial_Size = "initialSize"; //$NON-NLS-1$
    
    /**
     * Register the pool with jmx. True/False/null.
     */
    public static final String CP_Jmx_Enabled = "jmxEnabled"; //$NON-NLS-1$
    
    /**
     * When removing an abandoned connection, if the connection pool has the logAbandoned property set to true, a log message is created. The log message includes a stack trace showing the code that created the connection and also later used that connection. These stack traces can be very helpful in determining the cause of the connection leak.
     */
    public static final String CP_Log_Abandoned = "logAbandoned"; //$NON-NLS-1$
    
    /**
     * Flag to log errors that occur while validating connections.
     */
    public static final String CP_Log_Validation_Errors = "logValidationErrors"; //$NON-NLS-1$
    
    /**
     * Time in milliseconds to keep this connection. Default value is 0, which means no expiration.
     */
    public static final String CP_Max_Age = "maxAge"; //$NON-NLS-1$
    
    /**
     * The minimum number of connections that should be kept idle in the pool.
     */
    public static final String CP_Min_Idle = "minIdle"; //$NON-NLS-1$
    
    /**
     * Flag to determine if the interrupt state of an interrupted thread should be propagated rather than cleared.
     */
    public static final String CP_Propagate_Interrupt_State = "propagateInterruptState"; //$NON-NLS-1$
    
    /**
     * The number of seconds to wait in idleTimerTask before jdbc logs a message telling you that this abandoned connection might be the cause of a problem. The property defaults to 60 seconds. The message indicates what thread created the connection, and what code called the query. After logging this message, jdbc continues to wait, and will log another message each time this interval is exceeded. If you can't figure out where the problem query originated, enabling "logAbandoned" might help point you to the source code that originally created the connection.
     */
    public static final String CP_Remove_Abandoned_Timeout = "removeAbandonedTimeout"; //$NON-NLS-1$
    
    /**
     * To remove any connections that are "stalled" or "stuck" because they haven't been referenced by the application, set the removeAbandoned property of the datasource to true. The majority of your applications will not ever acquire a connection for very long, so you can keep overall connection pool use low.  The abandoned connection cleanup thread ensures that any connection which has been "checked out" for more than X number of seconds is cleaned up.  If you have processes that might use a connection for more than 60 seconds, you should increase the removeAbandonedTimeout to be greater than the expected time for your connection to be in use.
     */
    public static final String CP_Remove_Abandoned = "removeAbandoned"; //$NON-NLS-1$
    
    /**
     * Whether or not to rollback any pending transactions on connection return. The default value is false.
     */
    public static final String CP_Rollback_On_Return = "rollbackOnReturn"; //$NON-NLS-1$
    
    /**
     * Timeout in seconds after which a checked out connection is reported as suspect.
     */
    public static final String CP_Suspect_Timeout = "suspectTimeout"; //$NON-NLS-1$ 
    
    /**
     * Flag to determine if the pool should test a connection when it is first created.
     */
    public static final String CP_Test_On_Connect = "testOnConnect"; //$NON-NLS-1$
    
    /**
     * Flag to determine if DisposableConnectionFacade or its father should be returned. Defaults to true.
     */
    public static final String CP_Use_Disposable_Connection_Facade = "disposableConnectionFacade"; //$NON-NLS-1$
    
    /**
     * The behavior of PooledConnection.equals(Connection connection) depends on the value of this flag. 
     * Note that any change to this flag will only be reflected in new connections (i.e. old pooled elements 
     * will continue with the equals implementation present at creation time). If set to false (default),
     * only the connection reference itself is compared. If set to true, the real connection is compared (i.e. 
     * connection.equals(pooledconnection.getConnection())).
     */
    public static final String CP_Use_Equals = "useEquals"; //$NON-NLS-1$
    
    
    /**
     * For generic connection pool - this is the number of milliseconds to sleep between runs of the 
     * idle connection validation/cleaner thread. It is also used by the Check for ABandoned thread as the
     * time interval between checks. By default do not run the evictor thread
     */
    public static final String CP_TIMEBETWEENEVICTIONRUNSMILLIS = "timeBetweenEvictionRunsMillis"; //$NON-NLS-1$
    
    /**
     * For generic connection pool - the minimum number of milliseconds a connection may sit idle
     * in the pool before it is eligible for eviction.
     */
    public static final String CP_MINEVICTABLEIDLETIMEMILLIS = "minEvictableIdleTimeMillis"; //$NON-NLS-1$
    
    /**
     * For generic connection pool - Default value is false.
     */
    public static final String CP_TESTWHILEIDLE = "testWhileIdle"; //$NON-NLS-1$
    
    /**
     * The default read-only state of connections created by this pool. If not set then the 
     * setReadOnly method is not called. (Some drivers don't support read only mode, ex: Informix)
     */
    public static final String CP_DEFAULTREADONLY = "defaultReadOnly"; //$NON-NLS-1$
    
    /**
     * The default auto-commit state of connections created by this pool. If not set then the 
     * default is 'true', or driver default.
     */
    public static final String CP_DEFAULTAUTOCOMMIT = "defaultAutoCommit"; //$NON-NLS-1$
    
    /**
     * The default transaction isolation state of connections created by 
     * this pool. Default value is driver default.
     */
    public static final String CP_DEFAULTTRANSACTIONISOLATION = "defaultTransactionIsolation"; //$NON-NLS-1$
    
    /**
     * Enable prepared statement pooling for this pool.
     */
    public static final String CP_POOL_PREPARED_STATEMENTS = "poolPreparedStatements"; //$NON-NLS-1$
    
    /**
     * The maximum number of open statements that can be allocated from the statement pool at the same time, 
     * or negative for no limit.
     */
    public static final String CP_MAX_OPEN_PREPARED_STATEMENTS = "maxOpenPreparedStatements"; //$NON-NLS-1$
    
    /**
     * Property to (try to) clean ongoing transactions on connection return into the pool.
     */
    public static final String CP_ROLLBACKONCLEAN = "rollbackOnClean"; //$NON-NLS-1$;
    
    /**
     * Default maximum number of open statements that can be allocated from the statement pool
     * at the same time.
     */
    public static final int DEFAULT_MAX_OPEN_STATEMENTS = 100;

	/**
     * A hybrid url.  It is either a protocol only url (jdbc:generic:myFile.url) or a more
     * legacy url (jdbc:mssql://localhost:1533)
     */
    public static final String URL = "url"; //$NON-NLS-1$ 


    /**
     * A description of the URL.
     */
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$ 


    /**
     * The name to associate with a connection.
     */
    public static final String APPLICATION_NAME = "applicationName"; //$NON-NLS-1$ 


    /**
     * Sets the SQL Server instance to connect to.
     */
    public static final String INSTANCE_NAME = "instanceName"; //$NON-NLS-1$ 


    /**
     * Enables the use of authentication via Windows Integrated Security.
     */
    public static final String INTEGRATED_SECURITY = "integratedSecurity"; //$NON-NLS-1$ 


    /**
     * The dot is part of the key string itself. This key and integratedSecurity are two separate
     * entries: setting one never sets the other, and the name must be kept exactly as written, dot
     * included.
     */
    public static final String INTEGRATED_SECURITY_USER = "integratedSecurity.user"; //$NON-NLS-1$ 


    /**
     * This key has no description of its own and belongs to the group of keys starting at URL. The
     * string is the exact property name with its capitalisation, so a differently cased name would
     * be a different key.
     */
    public static final String LAST_UPDATE_COUNT = "lastUpdateCount"; //$NON-NLS-1$ 


    /**
     * Number of milliseconds to wait for a lock to be acquired.
     */
    public static final String LOCK_TIMEOUT = "lockTimeout"; //$NON-NLS-1$ 


    /**
     * Determines which method to use for processing scrollable result sets.
     */
    public static final String SELECT_METHOD = "selectMethod"; //$NON-NLS-1$ 


    /**
     * Flag indicating whether to send String parameters to the 
     * server as Unicode or not. By default, String parameters are sent 
     * as Unicode.
     */
    public static final String STRING_PARAM_AS_UNICODE = "sendStringParametersAsUnicode"; //$NON-NLS-1$ 


    /**
     * The name of the failover or mirroring partner instance.
     */
    public static final String FAIL_OVER_PARTNER = "failoverPartner"; //$NON-NLS-1$ 


    /**
     * The name of the client computer making the connection.
     * 
     * The default is an empty String.
     */
    public static final String WORKSTATION_ID = "workstationID"; //$NON-NLS-1$ 


    /**
     * This is a key without a description in the same group as lastUpdateCount. Its string must
     * stay exactly as written, since the constant name and the key differ in case and form.
     */
    public static final String XOPEN_STATES = "xopenStates"; //$NON-NLS-1$ 


    /**
     * the network packet size
     */
    public static final String PACKET_SIZE = "packetSize"; //$NON-NLS-1$ 

    
    /**
     * checks if connection caching is enabled
     */
    public static final String CONN_CACHING_ENABLED = "connCachingEnabled";
    
    /**
     * gets the name of the connection cache
     */
    public static final String CONN_CACHE_NAME = "connCacheName";
    
    /**
     * checks if fast connection failover is enabled
     */
    public static final String FAST_CONN_FAILOVER = "fastConnFailover";
    
    /**
     * gets the Oracle Notification Service configuration string
     */
    public static final String ONS_CONFIG_STR = "onsConfigStr";
    
    /**
     * gets the TNS alias to connect to
     */
    public static final String TNS_ENTRY = "tnsEntry";
    
    /**
     * gets the  database service name to connect to
     */
    public static final String SERVICE_NAME = "serviceName";
    
    /**
     * the network  protocol
     */
    public static final String NETWORK_PROTOCOL = "networkProtocol";
    
    /**
     * gets the max size of statement cache
     */
    public static final String MAX_STATEMENTS = "maxStatements";
    
    /**
     * enabling/disabling the statement caching
     */
    public static final String IMPLICIT_CACHING_ENABLED = "implicitCachingEnabled";
    
    /**
     * explcitly enabling the statement caching
     */
    public static final String EXPLICIT_CACHING_ENABLED = "explicitCachingEnabled";
    
    /**
     * flag to specify an embedded database is to be shutdown or not
     */
    public static final String SHUTDOWN = "shutdown";
    
    /**
     * connection attributes
     */
    public static final String CONN_ATTRIBUTES = "connectionAttributes";
    
    /**
     * Prepare threshold indicates how often a prepared statement executed before a server-side prepare is done
     */
    public static final String PREPARE_THRESHOLD = "prepareThreshold";
    
    /**
     * If set to true, the driver fully materializes the underlying LOB data contained in locators into a byte array or a string.
     */
    public static final String FULLY_MATERIALIZE_LOB_DATA = "fullyMaterializeLobData";
    
    /**
     * If set to true,the driver fully materializes the input streams into byte arrays
     */
    public static final String FULLY_MATERIALIZE_INPUT_STREAMS = "fullyMaterializeInputStreams";
    
    /**
     * holdability attribute of a result set
     */
    public static final String RESULT_SET_HOLDABILITY = "resultSetHoldability";
    
    /**
     * Enable or disable implicitly closing a query on completion 
     */
    public static final String QUERY_CLOSE_IMPLICIT = "queryCloseImplicit";
    
    /**
     * Enable or disable dynamic section caching. 
     */
    public static final String KEEP_DYNAMIC = "keepDynamic";
    
    /**
     * Property to control how invalid date time values such as July
     *  4, 2005 at 2:38 AM are mutated on a per connection basis. 
     */
    public static final String DATA_TIME_MUTATION = "dateTimeMutation";
    
    /**
     * Cursor sensitivity for all result sets produced by a package 
     */
    public static final String CURSOR_SENSITIVITY = "cursorSensitivity";
    
    /**
     * This is a distinct key from SCHEMA ("dbschema") and from sysSchema below. Each is its own
     * entry, so a value given under one is not seen under the others.
     */
    public static final String CLI_SCHEMA = "cliSchema";
    
    /**
     * It sits next to cliSchema above but is an independent key. Nothing in this class relates the
     * two values.
     */
    public static final String SYS_SCHEMA = "sysSchema";
    
    /**
     * Specifies the authorization ID to use for dynamic SQL statements. The SQL statement will be run as if the user with the authorization ID was running the dynamic statement.
     */    
    public static final String CURRENT_SQL_ID = "currentSQLID";
    
    /**
     * Specifies the schema search order to be used for all dynamic SQL statements.
     */
    public static final String CURRENT_FUNCTION_PATH = "currentFunctionPath";
    
    /**
     * Specifies lock timeout in seconds.
     */
    public static final String CURRENT_LOCK_TIMEOUT = "currentLockTimeout";
    
    /**
     * Specifies the table types of REFRESH IMMEDIATE or REFRESH DEFERRED, that are considered for query optimization.
     */
    public static final String CURRENT_MAINTAINED_TABLE_TYPES_FOR_OPTIMIZATION = "currentMaintainedTableTypesForOptimization";
    
    /**
     * Affects which REFRESH TABLE statements can be used to optimize a query. (Note that this only affects refresh tables defined with REFRESH DEFERRED.) 
     */
    public static final String CURRENT_REFRESH_AGE = "currentRefreshAge";
    
    /**
     * Specifies the optimization level used to compile dynamic SQL statements.
     */
    public static final String CURRENT_QUERY_OPTIMIZATION = "currentQueryOptimization";
    
   /**
    * Determines what kind of generated primary key keys JCC will support. 
    */
    public static final String PK_LIST = "pkList";
    
    /**
     * Property identifies the static package to use for dynamic SQL statements
     * This property is only applicable to the type 2 driver.
     */
    public static final String PLAN_NAME = "planName";
    
    /**
     * In an XA environment, this property sets the frequency for how often pending XA commits are processed.
     * This property sets the minimum time between successive processing of pending XA commits, 
     * so fewer XA commit requests to the SYSIBM.SYSREGISTER table is made.
     */
    public static final String ACCOUNTING_INTERVAL = "accountingInterval";
    
    /**
     * Specifies the collection ID for the package that is used for this connection, 
     * allowing for a distinction between users.
     */
    public static final String JDBC_COLLECTION = "jdbcCollection";
    
    /**
     * Affects which schemas are searched when calling methods on java.sql.PreparedStatement and java.sql.CallableStatement.
     * May be used in addition to (for Derby) or replaced by currentFunctionPath.
     */
    public static final String CURRENT_PACKAGE_SET = "currentPackageSet";
    
    /**
     * Affects which schemas are searched when calling methods on java.sql.PreparedStatement and java.sql.CallableStatement.
     */
    public static final String CURRENT_PACKAGE_PATH = "currentPackagePath";
    
    /**
     * Securitymechanism is the desired security mechanism to be used while connecting to the datasource. 
     */
    public static final String SECURITY_MECHANISM = "securityMechanism";
    
    /**
     * KerberosServerPrincipal is used to set the DNS identity for the derby network server. 
     * This is only needed on some JVMs where a default identity has been configured using system properties.
     */
    public static final String KERBEROS_SERVER_PRINCIPAL = "kerberosServerPrincipal";
    
    /**
     * If true, then the connection cannot be used to update data.
     */
    public static final String READ_ONLY = "readOnly";
    
    /**
     * If string is present and non-empty, server errors generate an SQLWarning with the server stack trace as a message,
     * in addition to the updated message and SQLState already supplied, and they are accessible as a chain of message exceptions. 
     */
    public static final String RETRIEVE_MESSAGES_FROM_SERVER_ON_GET_MESSAGE = "retrieveMessagesFromServerOnGetMessage";
    
    /**
     * This property if set will cause the PREPARE phase to be deferred.
     */
    public static final String DEFER_PREPARES = "deferPrepares";
    
    /**
     * Value that the client passes the the server to use as user Identifier for DRDA client-server. 
     */
    public static final String CLIENT_USER = "clientUser";
    
    /**
     * Value that the client passes the the server to use as clientWorkstation 
     * for DRDA client-server connections. Sets the client system name
     */
    public static final String CLIENT_WORKSTATION = "clientWorkstation";
    
    /**
     * Value that the client passes the the server to use as clientApplicationInformation for 
     * for DRDA client-server connections.
     */
    public static final String CLIENT_APPLICATION_INFORMATION = "clientApplicationInformation";
    
    /**
     * Value that the client passes the server to use as accounting string 
     * for DRDA client-server connections. 
     */
    public static final String CLIENT_ACCOUNTING_INFORMATION = "clientAccountingInformation";
    
    /**
     * Value that the client passes the the server to use as programID for DRDA client-server connections.
     */
    public static final String CLIENT_PROGRAM_ID = "clientProgramId";
    
    /**
     * An integer value that controls which kinds of trace messages are displayed in traceFile. 1 = SQL Errors, 2 = Statistics, 3 = Warnings, 4 = API traces, 7 = all
     */
    public static final String TRACE_LEVEL = "traceLevel";

    /**
     * Specifies the name of a file to receive trace output. If traceFile is not specified, then trace output is sent to System.out.
     * To control the path to the file, specify traceDirectory. 
     */
    public static final String TRACE_FILE = "traceFile";

    /**
     * Specifies the name of the directory to receive log files and traces. 
     * If this property is not specified, then log files and traces are sent to the directory designated as the current directory at the time that the driver is loaded.
     */
    public static final String TRACE_DIRECTORY = "traceDirectory";

    /**
     * Whether trace output is appended to an existing trace file.
     */
    public static final String TRACE_FILE_APPEND = "traceFileAppend";

    /**
     * The useTransactionRedirect connection property is the Boolean property that, when set to true, enables the use of transaction redirection of JDBC transactions for a connection.
     */
    public static final String USE_TRANSACTION_REDIRECT = "useTransactionRedirect";

    /**
     * Only used by IBM type 4 driver. Specifies the name of a DRDA client rerouting list
     */
    public static final String CLIENT_REROUTE_SERVER_LIST_JNDI_NAME = "clientRerouteServerListJNDIName";

    /**
     * Affects whether the driver will return rollback or not.
     */
    public static final String SUPPORT_ASYNCHRONOUS_XAROLLBACK = "supportsAsynchronousXARollback";

    /**
     * The clientProgramName connection property is a String property. Value that the client passes to the server to use as programName for DRDA client-server connections.
     */
    public static final String CLIENT_PROGRAM_NAME = "clientProgramName";
    
    /**
     * This key sits with the client-reroute keys and the transport keys below. Its value is the
     * property name verbatim, with the capitalisation shown.
     */
    public static final String ENABLE_SYSPLEX_WLB = "enableSysplexWLB";
        
	 /**
	     * The useTargetColumnEncoding connection property is the Boolean property that, when set to true, causes the driver and 
	     * CUSTOMLOAD loader to use the target column encoding for the file to load or unload.
	     * 
	     */
	public static final String YSE_TARGET_COLUMN_ENCODING ="useTargetColumnEncoding";

	/**
	 * This is a key without a description. Like the camelCase keys around it, the string and not
	 * the constant name is what identifies the setting.
	 */
	public static final String USE_CACHED_CURSOR = "useCachedCursor";

	/**
	 * This is a key without a description. The constant name and the string follow the same words,
	 * so a rename of one should keep the other in step.
	 */
	public static final String SEND_DATA_AS_IS = "sendDataAsIs";
	/**
	 * This key heads the group of connection-concentrator and transport-object keys on the
	 * following lines. Each of those is a separate entry.
	 */
	public static final String ENABLE_CONNECTION_CONCENTRATOR = "enableConnectionConcentrator";
	/**
	 * Together with totalTransportObjects on the next line, this is one of two independent
	 * entries. This class fixes no relation between their values, so any ordering between a
	 * maximum and a total is up to whatever reads them.
	 */
	public static final String MAX_TRANSPORT_OBJECTS = "maxTransportObjects";
	/**
	 * This is kept apart from maxTransportObjects above. The two strings differ only in their
	 * prefix, so a mistyped prefix silently addresses the other setting.
	 */
	public static final String TOTAL_TRANSPORT_OBJECTS = "totalTransportObjects";
	/**
	 * The name pairs this with retryIntervalForClientReroute on the next line, but the two are
	 * separate keys. This class gives neither a unit nor a range.
	 */
	public static final String MAX_RETRIES_FOR_CLIENT_REROUTE = "maxRetriesForClientReroute";
	/**
	 * This is the companion of maxRetriesForClientReroute above. Like it, the string is the
	 * property name verbatim, with the capitalisation shown.
	 */
	public static final String RETRY_INTERVAL_FOR_CLIENT_REROUTE = "retryIntervalForClientReroute";
	
}
