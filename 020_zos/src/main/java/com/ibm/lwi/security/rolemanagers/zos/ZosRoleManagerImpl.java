package com.ibm.lwi.security.rolemanagers.zos;

import com.ibm.lwi.security.interfaces.IGroupInfo;
import com.ibm.lwi.security.interfaces.IRoleManager;
import com.ibm.lwi.security.interfaces.IUserInfo;

public class ZosRoleManagerImpl implements IRoleManager {

    public static final String _sccs_id = "@(#)61        1.5  src/lwi/security/com.ibm.lwi.security.rolemanagers.zos/src/com/ibm/lwi/security/rolemanagers/zos/ZosRoleManagerImpl.java, lwi_security, 53lwi811 6/3/11 08:08:55";

    private static String CLASS_NAME = ZosRoleManagerImpl.class.getName();

    // Shared manager used to look up RACF users and groups over LDAP.
    private static RoleMgrLdap2Racf racfMgr = null;

    // Constructor of Role manager
    public ZosRoleManagerImpl() {
        // Called for its side effect only: it makes sure the shared racfMgr exists before any
        // lookup method dereferences it.
        getRacfMgr();
    }

    // Role manager instance
    private static RoleMgrLdap2Racf getRacfMgr() {
        // The null check is not synchronized, so two first callers on different threads may each
        // build a manager; the last assignment wins.
        if (racfMgr == null) {
            racfMgr = new RoleMgrLdap2Racf();
        }
        return racfMgr;
    }

    /**
     * This method has to return all existing groups of the LDAP server without
     * filtering them. Be aware that the groups can be very much,if you are
     * using an unfiltered query
     * 
     * @return String[] List of all the groups available
     */
    public String[] getGroups() {
        // "*" is passed on as an LDAP wildcard, since wildcards are kept when the filter value is
        // escaped.
        return getGroups("*");
    }
    
    /**
     * This method has to return the groups of the LDAP server filtered based on
     * the filter name. Be aware that the groups can be very much, if you are
     * using an unfiltered query.
     * 
     * @return String[] List of all the groups available
     */
    public String[] getGroups(String filter) {
        Log.logger.entering(CLASS_NAME, "getGroups(string filter)", "Filter "
                + filter);
        // Null and empty filters are rejected here, because an empty value would build the filter
        // "racfid=" downstream.
        if (Utils.isEmpty(filter)) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_GRP_NAME);
            Log.logger.throwing(CLASS_NAME, "getGroups(string filter)", iae);
            throw iae;
        }
        // A null result means the lookup failed and was logged by the manager, not that no groups
        // matched; no match gives an array with no entries.
        String[] groups = racfMgr.getGroups(filter); 
        return groups;
    }

    /**
     * This method has to return all existing users name of the LDAP server
     * without filtering them. Be aware that the users name can be very much, if
     * you are using an unfiltered query
     * 
     * @return String[] List of all the users name
     */
    public String[] getUsers() {
        // Same wildcard convention as getGroups(): every user profile under the base suffix is
        // listed.
        return getUsers("*");
    }

    /**
     * This method has to return the users name of the LDAP server filtered
     * based on the filter name. Be aware that the users names can be very
     * much, if you are using an unfiltered query.
     * 
     * @return String[] List of all the users name
     */
    public String[] getUsers(String filter) {
        Log.logger.entering(CLASS_NAME, "getUsers(string filter)", "Filter "
               + filter);
        if (Utils.isEmpty(filter)) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_USER_NAME);
            Log.logger.throwing(CLASS_NAME, "getUsers(string filter)", iae);
            throw iae;
        }
        String[] users = racfMgr.getUsers(filter); 
        return users;
    }

    /**
     * This method has to return the groups the user is a member of.
     * includeNested is ignored.
     */
    public String[] getGroupsByUser(String userName, boolean includeNested) {
        // Nesting is never followed, so both overloads return the same direct memberships.
        return getGroupsByUser(userName);
    }

    /**
     * This method has to return the groups to which the user is member of.
     */
    public String[] getGroupsByUser(String userName) {
        String methodName = "getGroupsByUser";

        Log.logger.entering(CLASS_NAME, methodName, "UserName: " + userName);

        // Only null is rejected here; an empty name is passed on to the RACF lookup.
        if (userName == null) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_USER_NAME);
            Log.logger.throwing(CLASS_NAME, methodName, iae);
            throw iae;
        }

        String[] groups = racfMgr.getGroupNames(userName);
        return groups;
    }

    /**
     * This method has to return the usernames that belong to the requested
     * group. includeNested is ignored.
     */
    public String[] getUsersByGroup(String groupName, boolean includeNested) {
        String methodName = "getUsersByGroup";

        Log.logger.entering(CLASS_NAME, methodName, "GroupName: " + groupName);

        if (Utils.isEmpty(groupName)) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_GRP_NAME);
            Log.logger.throwing(CLASS_NAME, methodName, iae);
            throw iae;
        }

        // Null on a failed lookup, including an unknown group.
        String[] users = racfMgr.getUserNames(groupName);
        return users;

    }

    /**
     * Groups of a group are not supported; always returns null.
     */
    public String[] getGroupsByGroup(String groupName) {
        // Callers must handle null here rather than an empty array.
        return null;
    }

    /**
     * 
     * @param groupName -
     *            Group Name
     * @return A IGroupInfo object containing the groups information.
     * @throws IllegalArgumentException
     *             (in case the groupname is invalid or empty)
     */
    public IGroupInfo getGroupInfo(String groupName) {
        String methodName = "getGroupInfo";
        Log.logger.entering(CLASS_NAME, methodName, "groupName: " + groupName);
        if (Utils.isEmpty(groupName)) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_GRP_NAME);
            Log.logger.throwing(CLASS_NAME, methodName, iae);
            throw iae;
        }
        return racfMgr.getGroupInfo(groupName);        
    }

    /**
     * This method has to return all available information for an user in a
     * IUserInfo instance
     * 
     * @param userName -
     *            User Name
     * @return A IUserInfo object containing the user information.
     */
    public IUserInfo getUserInfo(String userName) {
        String methodName = "getUserInfo";
        Log.logger.entering(CLASS_NAME, methodName, "userName: " + userName);
        // Unlike getUserRegisteredName, an empty name is not rejected here.
        if (userName == null) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_USER_NAME);
            Log.logger.throwing(CLASS_NAME, methodName, iae);
            throw iae;
        }
        // Returns null when the user has no attributes or the lookup fails.
        return racfMgr.getUserInfo(userName);                
    }


    /**
     * Not supported.
     * @param username
     * @throws UnsupportedOperationException always
     */
    public boolean isUserAdministrator(String username) {
        throw new UnsupportedOperationException("This method is not supported.");
    }

    /**
     * 
     * @param groupName -
     *            Group Name
     * @return A String object containg the groups registered name.
     * @throws IllegalArgumentException
     *             (in case the groupname is invalid or empty)
     */
    public String getGroupRegisteredName(String groupName) {

        String methodName = "getGroupRegisteredName";
        Log.logger.entering(CLASS_NAME, methodName, "groupName: " + groupName);

        if (Utils.isEmpty(groupName)) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_GRP_NAME);
            Log.logger.throwing(CLASS_NAME, methodName, iae);
            throw iae;
        }
        // The registered name comes back as the same group name passed in, so a non-null result
        // only confirms that the group lookup succeeded.
        IGroupInfo groupInfo = racfMgr.getGroupInfo(groupName);
        String regName = null;
        // A failed or empty lookup yields null rather than an exception.
        if (groupInfo != null) {
            regName = groupInfo.getRegisteredName();
        }
        return regName;
    }

    /**
     * 
     * @param userName -
     *            User Name
     * @return A String object which is the users registered name.
     * @throws IllegalArgumentException
     *             (in case the username is invalid or empty)
     */
    public String getUserRegisteredName(String userName) {
        String methodName = "getUserRegisteredName";
        Log.logger.entering(CLASS_NAME, methodName, "userName: " + userName);

        if (Utils.isEmpty(userName)) {
            IllegalArgumentException iae = new IllegalArgumentException(Constants.INVALID_USER_NAME);
            Log.logger.throwing(CLASS_NAME, methodName, iae);
            throw iae;
        }
        
        // The registered name is read from the user's BASE_USERID attribute and is null if that
        // attribute could not be read.
        IUserInfo userInfo = racfMgr.getUserInfo(userName);
        String regName = null;
        if (userInfo != null) {
            regName = userInfo.getRegisteredName();
        }
        return regName;
    }
}
