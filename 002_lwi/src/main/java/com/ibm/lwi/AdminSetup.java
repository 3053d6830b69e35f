/*
 * Prepares a process for admin work: it writes a freshly generated auth pattern and the localhost
 * address into the admin auth properties file under the configuration directory, reserves an admin
 * HTTP port, and serializes processes through an exclusive file lock. setupAdminAuthFile and
 * setupAdminPort publish their results as system properties. setupAdminPort deletes the old
 * private virtual host file and binds the port, then hands the bound port to
 * VirtHostSetup.setupVirtualHostFile before adding it to the webcontainer port property.
 * getExistingAdminPort reads the admin port back from that virtual host file. The lock taken by
 * createProcessLock lives on a static file handle that no shown code closes.
 */
package com.ibm.lwi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class prepares for admin actions.
 */

public class AdminSetup {

    private static String             sep            = File.separator;
    private static Locale             currentLocale  = Locale
                                                         .getDefault();
    public static ResourceBundle      labels         = ResourceBundle
                                                         .getBundle(
                                                             "com.ibm.lwi.LaunchLWIBundle",
                                                             currentLocale);
    /**
     * Pool of ASCII letters and digits from which each pattern character is drawn, so the cast to
     * byte below keeps every character intact and the file gets one byte per character.
     */
    private static String             randomCharacterSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Length of the generated auth pattern in characters; both the byte array and the generation
     * loop in setupAdminAuthFile use it.
     */
    static int                        NUM_RANDOM_BYTES   = 256;
    public static String              ADMIN_AUTH_PATTERN_PROPERTY = "com.ibm.lwi.adminAuthPattern";
    public static String              ADMIN_AUTH_LOCALHOST_PROPERTY = "com.ibm.lwi.localhost";
    public static String              ADMIN_PORT_PROPERTY         = "com.ibm.lwi.admin.http.port";
    public static String              WEBCONTAINER_PORT_PROPERTY  = "com.ibm.pvc.webcontainer.port";
    public static String              SSL_WEBCONTAINER_PORT_PROPERTY = "com.ibm.pvc.webcontainer.port.secure";
    public static String              ADMIN_AUTH_PROPERTIES = "admin/adminAuth.properties";
    public static String              LOCK_FILE_NAME = "admin/lwi.lck";
    /**
     * Kept in a static field so the channel, and the lock taken on it, stay open after
     * createProcessLock returns; writeLockInfo writes through this same handle.
     */
    private static RandomAccessFile   _lockFileHandle = null;

    /**
     * Derive a seed value from the auth pattern already stored in the
     * admin authentication file, or 0 if there is none.
     */
    private static long createSeedFromExistingAuthPattern ()
    {
        try
        {
            // Any failure here, including a missing auth file on a first start, lands in the catch
            // below and yields 0, so it adds nothing to the seed.
            FileInputStream fis = new FileInputStream(getAdminAuthFile());
            Properties p = new Properties();
            p.load(fis);
            String existingPattern = p.getProperty(ADMIN_AUTH_PATTERN_PROPERTY);
            if (existingPattern == null || existingPattern.length() == 0)
            {
                return 0;
            }
            // Seeding with the pattern's hashCode makes the shift sequence, and so the result, the
            // same every time for the same stored pattern.
            Random ran = new Random(existingPattern.hashCode());
            long result = 0;
            for (int index=0; index < existingPattern.length(); index++)
            {
                long singleByte = existingPattern.charAt(index);
                // nextInt() % 56 lies between -55 and 55, and Java uses only the low six bits of a
                // long shift distance, so each character is shifted by 0 to 63 bits before being
                // summed, with overflow wrapping.
                result += (singleByte << ((ran.nextInt() % (64-8))));
            }
            return result;
        }
        catch (Throwable t)
        {
            return 0;
        }
    }

    /**
     * Return the configuration directory
     */
    public static File getConfDir()
    {
        String configLWIDir = System
                              .getProperty("com.ibm.lwi.configurationArea");
        File confDirFile = null;
        if ( configLWIDir != null) {
            confDirFile = new File(configLWIDir);
        }
        else {
            // With the property unset, the path is resolved two levels above the working
            // directory, so the result depends on where the process was started.
            confDirFile = new File(".." + sep + ".." + sep + "conf");
        }
        return confDirFile;
    }

    /**
     * Return the full path to the admin authentication file
     */
    public static File getAdminAuthFile() 
    {
        File authFile = new File(getConfDir(), ADMIN_AUTH_PROPERTIES);
        return authFile;
    }

    /**
     * Return the localhost name to use for authentication purposes
     *
     * If we get IPV6, we add "[" and "]" to the string.
     */
    private static String getLocalhostAddress()
    {
        InetAddress[] allLocalhost = null;
        try
        {
            allLocalhost = InetAddress.getAllByName("localhost");
        }
        catch (Exception e)
        {
            // The failure is only logged; the array stays null and the method falls through to the
            // literal "localhost".
            LaunchLWI.logger.logp (Level.SEVERE, "com.ibm.lwi.LaunchLWI", "getLocalhostAddress", e.getMessage(), e);
        }
        if ((allLocalhost != null) && (allLocalhost.length != 0)) {
            InetAddress localhostAddress = allLocalhost[0];
            String returnAddress = "localhost";
            if (localhostAddress instanceof Inet6Address) {
                returnAddress = "[" + localhostAddress.getHostAddress() + "]";
            }
            else {
                returnAddress = localhostAddress.getHostAddress();
            }
            return returnAddress;
        }
        else {
            return "localhost";
        }
    }
    
    /**
     * Generates a new pattern of NUM_RANDOM_BYTES characters, rewrites the existing admin auth
     * file with it and the localhost address, then sets the pattern system property; a missing
     * file or a write error is logged and leaves the property unset.
     */
    public static void setupAdminAuthFile()
    {   

        // Try to come up with a reasonably random seed for random
        long seed = System.currentTimeMillis();
        // Each hash code is shifted to a different bit position before being added, so the terms
        // mostly affect different parts of the long; overflow simply wraps.
        seed += (long)Runtime.getRuntime().hashCode() << 8;
        seed += (long)ClassLoader.getSystemClassLoader().hashCode() << 32;
        seed += (long)System.getProperties().hashCode() << 48;
        seed += createSeedFromExistingAuthPattern();
        Random randomGenerator = new SecureRandom();
        // Let the generator seed itself first, then supplement with the computed seed
        randomGenerator.setSeed(randomGenerator.nextLong() + seed);
        byte[] randomBytes = new byte[NUM_RANDOM_BYTES];
        //
        // Sleep briefly before generating
        //
        try
        {
            Thread.currentThread().sleep(1);
        }
        catch (Exception e)
        {
        }
        for ( int index=0; index < NUM_RANDOM_BYTES; index++)
        {
            // True at 0, 40, 80 and so on up to 240, giving seven short sleeps so
            // currentTimeMillis has a chance to change between reseedings.
            if (index%40 == 0)
            {
                //
                // Sleep briefly every 40 characters
                //
                try
                {
                    Thread.currentThread().sleep(1);
                }
                catch (Exception e)
                {
                }
            }
            //
            // Change the seed slightly
            //
            randomGenerator.setSeed(randomGenerator.nextLong()+System.currentTimeMillis());
            // nextDouble is in [0,1), so the product is in [0,61) and truncation gives an index
            // from 0 to 60; for example 0.5 gives 30.5, index 30, the character 'e'.
            double byteIndex = (randomGenerator.nextDouble()*(randomCharacterSet.length()-1));
            if (byteIndex >= (randomCharacterSet.length()-1)) byteIndex = (randomCharacterSet.length()-1); 
            randomBytes[index] = (byte)(randomCharacterSet.charAt((int)byteIndex));
        }
        new String (randomBytes);
        File authFile = getAdminAuthFile();
        //
        // A missing file is reported and nothing is written
        //
        if (!authFile.exists())
        {
            // The canonical path is preferred for the message; if resolving it fails, the absolute
            // path is kept.
            String fullPath = authFile.getAbsolutePath();
            try
            {
                fullPath = authFile.getCanonicalPath();
            }
            catch (Exception e)
            {
            }
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminAuthFile", labels.getString("NO_ADMIN_AUTH_FILE")+" "+fullPath);
            return;
        }
        RandomAccessFile fileAccessor = null;
        try
        {
            fileAccessor = new RandomAccessFile(authFile, "rw");
            // Truncating first means no tail of a longer old file survives the rewrite.
            fileAccessor.setLength(0);
            fileAccessor.writeBytes(ADMIN_AUTH_PATTERN_PROPERTY);
            fileAccessor.writeBytes("=");
            // The file ends up as two lines, the pattern property set to the 256 characters and
            // the localhost property set to the address, each ended by the platform line
            // separator.
            fileAccessor.write(randomBytes);
            fileAccessor.writeBytes(System.getProperty("line.separator"));
            fileAccessor.writeBytes(ADMIN_AUTH_LOCALHOST_PROPERTY);
            fileAccessor.writeBytes("=");
            fileAccessor.writeBytes(getLocalhostAddress());
            fileAccessor.writeBytes(System.getProperty("line.separator"));
            fileAccessor.close();
            // Nulling the handle tells the catch block that it is already closed, so the catch
            // does not close it a second time.
            fileAccessor = null;
            // Set only after the file has been written and closed; any exception above leaves the
            // property unchanged.
            System.setProperty(ADMIN_AUTH_PATTERN_PROPERTY, new String(randomBytes));
        }
        catch (Exception e)
        {
            String fullPath = authFile.getAbsolutePath();
            try
            {
                fullPath = authFile.getCanonicalPath();
            }
            catch (Exception ce)
            {
            }
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminAuthFile", labels.getString("NO_ADMIN_AUTH_FILE")+" "+fullPath, e);
            if (fileAccessor != null)
            {
                try
                {
                    fileAccessor.close();
                }
                catch (Throwable t)
                {
                }
            }
            return;
        }
    }

    /**
     * Open a socket to reserve a port
     */
    protected static void setupAdminPort()
    {

        //
        // Before starting, delete any old virtual hosts file
        //
        File existingVH = VirtHostSetup.getPrivateVirtualHostFile();
        // Deleting first means getExistingAdminPort returns -1 until setupVirtualHostFile writes a
        // new file, and a setup that fails later leaves no stale port behind.
        if (existingVH.exists())
        {
            existingVH.delete();
        }

        String adminPortString = System.getProperty(ADMIN_PORT_PROPERTY);
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "setupAdminPort", "Setting admin port: "+adminPortString);
        if (adminPortString == null || adminPortString.length() == 0)
        {
            // A missing or empty property becomes 0, which asks the system for any free port.
            adminPortString = "0";
        }
        //
        // Convert and validate
        //
        int adminPortValue = 0;
        try
        {
            // A non-numeric value is logged and the method returns without binding a port or
            // touching the virtual host file.
            adminPortValue = Integer.parseInt(adminPortString);
        }
        catch (Exception e)
        {
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminPort", labels.getString("ERROR_CONVERTING_ADMIN_PORT")+" "+e.toString());
            return;
        }
        // A negative port skips the admin setup
        if (adminPortValue < 0)
        {
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminPort", labels.getString("ERROR_CONVERTING_ADMIN_PORT")+" "+adminPortValue);
            return;
        }
        //
        // Open the port and reserve it. Then close it. Ignore errors on close.
        //
        ServerSocket testSocket = null;
        try
        {
            testSocket = new ServerSocket(adminPortValue);
            // With port 0 the system picks an ephemeral port, and getLocalPort returns the number
            // actually bound, which is what the rest of the method passes on.
            adminPortValue = testSocket.getLocalPort();
            LaunchLWI.logger.logp(Level.INFO, "com.ibm.lwi.LaunchLWI", "setupAdminPort", "admin port="+adminPortValue);
        }
        catch (Exception e)
        {
            // A bind failure, such as a port already in use or a value above 65535, skips both the
            // virtual host file and the webcontainer property.
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminPort", labels.getString("ERROR_OPENING_PORT")+" "+e.toString());
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "setupAdminPort", ADMIN_PORT_PROPERTY+"="+adminPortValue);
            return;
        }

        // The socket stays bound while these run; the virtual host file is written first, so the
        // webcontainer port list it reads does not yet contain the admin port added on the next
        // line.
        VirtHostSetup.setupVirtualHostFile(adminPortValue);
        addAdminPortToWebcontainer(adminPortValue);
        try
        {
            // Closing frees the reserved port so the server started afterwards can bind it.
            testSocket.close();
        }
        catch (Throwable t)
        {
        }
    }
  
    /**
     * Add the admin port value to the set of webcontainer ports
     */
    private static void addAdminPortToWebcontainer(int adminPortValue)
    {

        String existing = System.getProperty(WEBCONTAINER_PORT_PROPERTY);
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "addAdminPortToWebcontainer", "Existing "+WEBCONTAINER_PORT_PROPERTY+": "+existing);
        // A missing property is treated like an empty one, and surrounding whitespace is ignored.
        if (existing == null)
        {
            existing = "";
        }
        else
        {
            existing = existing.trim();
        }
        //
        // Ignore a port value of -1
        //
        if ("-1".equals(existing))
        {
            existing = "";
        }
        String newValue = null;
        // For admin port 9000: unset, empty or "-1" gives "9000"; "8080" gives "[9000,8080]";
        // "[8080,8443]" gives "[9000,8080,8443]".
        if (existing.length() == 0)
        {
            newValue = ""+adminPortValue;
        } 
        else if (existing.charAt(0) == '[')
        {
            // Already in "[]" format
            newValue = "["+adminPortValue+","+existing.substring(1);
        } 
        else 
        {
            // Write new one with "[]" format
            newValue = "["+adminPortValue+","+existing+"]";
        }
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "addAdminPortToWebcontainer", "Added admin port to webcontainer: "+newValue);
        System.setProperty(WEBCONTAINER_PORT_PROPERTY, newValue);
    }

    /**
     * If possible, return the admin port that this instance
     * will be using.
     */

    public static int getExistingAdminPort()
    {
        File existingVH = VirtHostSetup.getPrivateVirtualHostFile();
        // -1 means no usable port is known; the same value comes back when the file is missing,
        // unreadable, lacks the admin root entry, or holds a value that is not a number.
        if (existingVH == null || !existingVH.exists())
        {
            return -1;
        }
        Properties vhProps = new Properties();
        try
        {
            InputStream is = new FileInputStream(existingVH);
            vhProps.load(is);
            is.close();
        }
        catch (Exception e)
        {
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "getExistingAdminPort", e.toString());
            return -1;
        }
        String portString = vhProps.getProperty(VirtHostSetup.LWI_ADMIN_ROOT);
        if (portString == null || portString.length() == 0)
        {
            return -1;
        }
        int returnPort = -1;
        try
        {
            returnPort = Integer.parseInt(portString);
        }
        catch (Throwable t)
        {
            // The parse failure is logged and returnPort keeps its initial -1.
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "getExistingAdminPort", t.toString());
        }
        return returnPort;
    } 

    /**
     * Create a file lock. If a lock can not be obtained immediately, wait
     * until it can be obtained.
     */
    public static void createProcessLock()
    {
        // Takes an exclusive lock on the lock file, blocking while another process holds it, and
        // records the lock time in the file; any failure to create, open or lock the file ends the
        // process with exit code 1.
        File lockFile = getProcessLockFile();
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "createProcessLock", "Attempting to lock file: "+lockFile.getAbsolutePath());
        if (!lockFile.exists())
        {
            try
            {
                // A creation failure is only logged here; the existence check that follows then
                // ends the process.
                lockFile.createNewFile();
            }
            catch (Exception e)
            {
                LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "createProcessLock", "", e);
            }
        }
        if (!lockFile.exists())
        {
            String msg = labels.getString("ERROR_CREATING_LOCK_FILE")+" "+lockFile.getAbsolutePath();
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "createProcessLock", msg);
            // System.exit does not return; the return only ends the method for the compiler.
            System.exit(1);
            return;
        }
        try {
            _lockFileHandle = new RandomAccessFile(lockFile, "rw");
        }
        catch (Exception e) {
            String msg = labels.getString("ERROR_CREATING_LOCK_FILE")+" "+lockFile.getAbsolutePath()+" "+e.toString();
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "createProcessLock", msg, e);
            System.exit(1);
            return;
        }
        FileChannel fileChannel = _lockFileHandle.getChannel();
        FileLock lock = null;
        try 
        {
            // tryLock returns null when another process holds the lock; an exception, such as an
            // overlapping lock already held in this JVM, is logged at FINE and handled like null
            // by falling through to the blocking lock().
            lock = fileChannel.tryLock();
        }
        catch (Exception e) 
        {
            LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "createProcessLock", "Exception while calling tryLock: ", e);
        }
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "createProcessLock", "tryLock returned: "+lock);
        if (lock != null)
        {
            writeLockInfo(lockFile);
            return;
        }

        // The lock is held by another process. WAIT until the lock is released
        // and then this process can go ahead.

        String msg = labels.getString("WAITING_FOR_LOCK");
        LaunchLWI.logger.logp(Level.INFO, "com.ibm.lwi.LaunchLWI", "createProcessLock", msg);
        System.out.println(msg);

        try 
        {
            // Blocks until the other process releases its lock; an exception here ends the
            // process.
            lock = fileChannel.lock();
        }
        catch (Exception e) 
        {
            msg = labels.getString("ERROR_CREATING_LOCK_FILE")+" "+lockFile.getAbsolutePath()+" "+e.toString();
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "createProcessLock", msg, e);
            System.exit(1);
        }
        LaunchLWI.logger.logp(Level.FINE, "com.ibm.lwi.LaunchLWI", "createProcessLock", "lock returned: "+lock);
        if (lock == null)
        {
            throw new RuntimeException(labels.getString("ERROR_CREATING_LOCK_FILE")+" "+lockFile.getAbsolutePath());
        }

        writeLockInfo(lockFile);
    }

    /**
     * Write information about the last usage of this lock file.
     */
    private static void writeLockInfo(File lockFile)
    {
        try 
        {
            String msg = "lockdate=" + System.currentTimeMillis() + "," + new Date().toString() + "\n";
            // The handle was just opened, so the file pointer is 0 and the message overwrites from
            // the start; setLength then cuts off any longer old content, leaving a single line
            // such as "lockdate=<millis>,<date text>".
            _lockFileHandle.write(msg.getBytes());
            _lockFileHandle.setLength(_lockFileHandle.getFilePointer());
        }
        catch (Exception e) {
            String msg = labels.getString("ERROR_CREATING_LOCK_FILE")+" "+lockFile.getAbsolutePath()+" "+e.toString();
            LaunchLWI.logger.logp(Level.SEVERE, "com.ibm.lwi.LaunchLWI", "writeLockInfo", msg, e);
            System.exit(1);
           return;
        }
    }

    /**
     * Return a handle to the process lock file
     */
    public static File getProcessLockFile()
    {
        File lockFile = new File(AdminSetup.getConfDir(), LOCK_FILE_NAME);
        return lockFile;
    }

    /**
     * Test entry point that acquires the process lock and holds it
     */
    public static void main(String[] args) throws Exception
    {
        // Other methods log through LaunchLWI.logger, so it is assigned before the lock is taken.
        LaunchLWI.logger = Logger.getLogger("test");
        createProcessLock();
        System.out.println("Lock acquired. Sleeping");
        // Holding the lock for 30 seconds lets a second instance started meanwhile show the
        // waiting path.
        Thread.currentThread().sleep(30000);
    }
}
