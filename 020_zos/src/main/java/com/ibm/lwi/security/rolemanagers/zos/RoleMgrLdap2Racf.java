package com.ibm.lwi.security.rolemanagers.zos;

import com.ibm.eserver.zos.racf.userregistry.RACF_Group;
import com.ibm.eserver.zos.racf.userregistry.RACF_SecAdmin;
import com.ibm.eserver.zos.racf.userregistry.RACF_User;
import com.ibm.eserver.zos.racf.userregistry.RACF_remote;
import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.lwi.security.crypto.exceptions.InvalidPasswordDecodingException;
import com.ibm.lwi.security.crypto.exceptions.UnsupportedCryptoAlgorithmException;
import com.ibm.lwi.security.impl.GroupInfoImpl;
import com.ibm.lwi.security.impl.UserInfoImpl;
import com.ibm.lwi.security.interfaces.IGroupInfo;
import com.ibm.lwi.security.interfaces.IUserInfo;
import com.ibm.security.userregistry.SecAdminException;
import com.ibm.security.userregistry.User;
import com.ibm.security.userregistry.UserGroup;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class RoleMgrLdap2Racf {
    public static final String _sccs_id = "@(#)60        1.3  src/lwi/security/com.ibm.lwi.security.rolemanagers.zos/src/com/ibm/lwi/security/rolemanagers/zos/RoleMgrLdap2Racf.java, lwi_security, 53lwi811 6/3/11 08:08:54";
        
    private String CLASS_NAME = RoleMgrLdap2Racf.class.getName();
    private RACF_remote remote           = null;
    private RACF_SecAdmin racfAdmin      = null;
    
    private static final String KEY_LDAP_HOST        = "com.ibm.lwi.zos.LDAPHost";
    private static final String KEY_LDAP_PORT        = "com.ibm.lwi.zos.LDAPPort";
    private static final String KEY_LDAP_ADMIN_USER  = "com.ibm.lwi.zos.LDAPAdminUser";
    private static final String KEY_LDAP_ADMIN_PWD   = "com.ibm.lwi.zos.LDAPAdminPassword";
    private static final String KEY_BASE_SUFFIX      = "com.ibm.lwi.zos.LDAPBase";
    private static final String SECURITY_LEVEL       = "simple";

    private String LDAP_HOST;
    private String LDAP_PORT;
    private String LDAP_URL;
    private String LDAP_ADMIN_USER;
    private String LDAP_ADMIN_PWD;
    private String LDAP_BASE_SUFFIX;
         
        
    /*
     * The following LDAP static variables are used for getUserInfo
     */
    private static final String USER_FULL_NAME_ATTR  = "BASE_NAME";
    private static final String USER_E_MAIL_ATTR     = "BASE_DATA";
    private static final String USER_REGISTERED_NAME = "BASE_USERID";
    
    /**
     * Read up LDAP parameters from the property files
     * 
     */
    private void initParams() {
        LDAP_HOST         = Utils.getPropertyValue(KEY_LDAP_HOST);
        LDAP_PORT         = Utils.getPropertyValue(KEY_LDAP_PORT);
        LDAP_URL        = Utils.concateString("ldap://", LDAP_HOST, ":", LDAP_PORT);
        LDAP_ADMIN_USER = Utils.getPropertyValue(KEY_LDAP_ADMIN_USER);
        String encryptedPW = Utils.getPropertyValue(KEY_LDAP_ADMIN_PWD);
        LDAP_ADMIN_PWD  = decryptPW(encryptedPW); 
        LDAP_BASE_SUFFIX= Utils.getPropertyValue(KEY_BASE_SUFFIX);
    }
    
    /**
     * Decode encoded (encrypted) password. 
     * @param encrypted encoded password value
     * @return clear LDAP admin user password, or null if missing or not decodable
     */
    private String decryptPW(String encrypted) {
        String decrypted = null;
        if (encrypted != null && encrypted.length() > 0) {
            try {
                decrypted = PasswordUtil.decode(encrypted);
            } catch (InvalidPasswordDecodingException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "decryptPW", null, e);
                return null;
            } catch (UnsupportedCryptoAlgorithmException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "decryptPW", null, e);
                return null;
            }
        }
        return decrypted;
    }
    
    
    /**
     * Constructor
     */
    public RoleMgrLdap2Racf() {
        try {
            initParams();
            remote = new RACF_remote(LDAP_URL, SECURITY_LEVEL, 
                    LDAP_ADMIN_USER, LDAP_ADMIN_PWD, LDAP_BASE_SUFFIX);
            racfAdmin = new RACF_SecAdmin(remote);
        }
        catch (SecAdminException e) { //catch only by SecAdminException
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "RoleMgrLdap2Racf()", null, e);
        }

    }
    
    /**
     * Return users of a group
     * @param grpName - group name
     * @return String[] user name array.
     */
    public String[] getUserNames(String grpName) {
        ArrayList usersByGrp = new ArrayList();

        try {
            Log.logger.entering(CLASS_NAME, "getUserNames", "groupName: " + grpName);
            if (racfAdmin != null) {
                UserGroup usergrp = racfAdmin.getGroup(grpName);
                Enumeration users = usergrp.members();
                User u;
                while (users.hasMoreElements()) {
                    u = (User) users.nextElement();
                    usersByGrp.add(u.getName());
                }
            }
            String[] toReturn = Utils.convertStrListToStrArray(usersByGrp);
            Log.logger.exiting(CLASS_NAME, "getUserNames");
            return toReturn;

        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getUserNames", null, e);
            return null;
        }
    }

    /**
     * Return groups on racf
     * @param String, group search filter
     * @return String[]
     */
    public String[] getGroups(String filter) {
        InitialDirContext ctx = null;
        NamingEnumeration answer = null;
        String ldap_suffix = (remote != null) ? remote.getConnect_suffix() : null;
        String[] r_groups  = null;
        try {
            Log.logger.entering(CLASS_NAME, "getGroups(String filter)"
                    , "filter " + filter);

            if (racfAdmin != null) {
                Hashtable hashtable = new Hashtable(7);
                hashtable.put("java.naming.factory.initial"
                        , "com.sun.jndi.ldap.LdapCtxFactory");

                hashtable.put("java.naming.provider.url"
                        , remote.getConnect_url());

                hashtable.put("java.naming.security.authentication"
                        , SECURITY_LEVEL);

                String dn = "racfid=" + remote.getConnect_principal() + ",profiletype=user," + remote.getConnect_suffix();

                hashtable.put("java.naming.security.principal", dn);
                hashtable.put("java.naming.security.credentials"
                    , remote.getConnect_credentials());
                try {
                    ctx = new InitialDirContext(hashtable);
                }
                catch (NamingException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME
                            , "getGroups(String filter)", null, e);
                    e.printStackTrace();                 
                }
                
                String[] attrIDs = {"racfid"};
                SearchControls ctls = new SearchControls();
                ctls.setReturningAttributes(attrIDs);
                ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String sfilter = "racfid="+escapeFilterValue(filter);
            
                ArrayList grpList = new ArrayList();
                answer =
                    ctx.search("profiletype=group," + ldap_suffix, sfilter, ctls);
                if (answer != null) {
                    SearchResult sr;
                    while (answer.hasMoreElements()) {
                          sr = (SearchResult)(answer.next());
                          grpList.add(deLDAP(sr.getName()));
                    }
                }
                r_groups = Utils.convertStrListToStrArray(grpList);
            }
            Log.logger.exiting(CLASS_NAME, "getGroups(String filter)");
            return r_groups;
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGroups(String filter)", null, e);
            return null;
        } finally {
            closeLdap(answer, ctx);
        }        
    }
    
    /**
     * Return users on racf
     * @param String, user search filter
     * @return String[]
     */
    public String[] getUsers(String filter) {
        InitialDirContext ctx = null;
        NamingEnumeration answer = null;
        String ldap_suffix = (remote != null) ? remote.getConnect_suffix() : null;
        String[] r_users  = null;
        try {
            Log.logger.entering(CLASS_NAME, "getUsers(String filter)"
                    , "filter " + filter);

            if (racfAdmin != null) {
                Hashtable hashtable = new Hashtable(7);
                hashtable.put("java.naming.factory.initial"
                        , "com.sun.jndi.ldap.LdapCtxFactory");

                hashtable.put("java.naming.provider.url"
                        , remote.getConnect_url());

                hashtable.put("java.naming.security.authentication"
                        , SECURITY_LEVEL);

                String dn = "racfid=" + remote.getConnect_principal() + ",profiletype=user," + remote.getConnect_suffix();

                hashtable.put("java.naming.security.principal", dn);
                hashtable.put("java.naming.security.credentials"
                    , remote.getConnect_credentials());
                try {
                    ctx = new InitialDirContext(hashtable);
                }
                catch (NamingException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getUsers(String filter)",
                                null, e);
                }
                
                String[] attrIDs = {"racfid"};
                SearchControls ctls = new SearchControls();
                ctls.setReturningAttributes(attrIDs);
                ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String sfilter = "racfid="+escapeFilterValue(filter);
            
                ArrayList usrList = new ArrayList();
                answer =
                    ctx.search("profiletype=user," + ldap_suffix, sfilter, ctls);
                if (answer != null) {
                    SearchResult sr;
                    while (answer.hasMoreElements()) {
                          sr = (SearchResult)(answer.next());
                          usrList.add(deLDAP(sr.getName()));
                    }
                }
                r_users = Utils.convertStrListToStrArray(usrList);
            }
            Log.logger.exiting(CLASS_NAME, "getUsers(String filter)");
            return r_users;
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getUsers(String filter)", null, e);
            return null;
        } finally {
            closeLdap(answer, ctx);
        }        
    }
    
    
    
    /**
     * Close the search enumeration and the directory context, if open.
     */
    private void closeLdap(NamingEnumeration answer, InitialDirContext ctx) {
        if (answer != null) {
            try { answer.close(); } catch (NamingException e) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "closeLdap", null, e);
            }
        }
        if (ctx != null) {
            try { ctx.close(); } catch (NamingException e) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "closeLdap", null, e);
            }
        }
    }

    /**
     * Escape LDAP filter special characters in a value, keeping '*' as a wildcard.
     */
    private static String escapeFilterValue(String value) {
        if (value == null)
            return value;
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '(':  sb.append("\\28"); break;
                case ')':  sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Extract the racfid value from an LDAP name such as "racfid=X,profiletype=user,...".
     * Returns the input unchanged if it has no racfid component.
     */
    protected String deLDAP (String in) {
        if (in == null)
            return in;
        
        String lower_in = in.toLowerCase();
        String racfid = "racfid=";
        int pos = lower_in.indexOf(racfid);
        if (pos > -1) {
            int comma = in.indexOf((int)',',pos);
            String out;
            if (comma > -1)
                out = in.substring(pos+racfid.length(), comma);
            else
                out = in.substring(pos+racfid.length());
            return out;
        }
        return in;
    }
    
    /**
     * Return all the groups on Racf the user belongs to.
     * 
     * @param String usrName - user name.
     * @return String[] group name array.
     */
    public String[] getGroupNames(String usrName) {
        ArrayList grpsByUser = new ArrayList();
        try {
            Log.logger.entering(CLASS_NAME, "getGroupNames(String usrName)"
                    , "UserName: " + usrName);
            if (racfAdmin != null) {
                User user = racfAdmin.getUser(usrName);
                Enumeration groups = user.getGroups();
                UserGroup ug;
                while (groups.hasMoreElements()) {
                    ug = (UserGroup) groups.nextElement();
                    grpsByUser.add(ug.getName());
                }
            }
            String[] toReturn = Utils.convertStrListToStrArray(grpsByUser);
            Log.logger.exiting(CLASS_NAME, "getGroupNames(String usrName)");
            return toReturn;

        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGroupNames(String usrName)", null, e);
            return null;
        }
    }


    /**
     * Obtain user full name, email, registered name and description attributes. 
     * 
     * @param String username of a valid user
     * @return IUserInfo object containing the users attributes, or null
     * if the user has no attributes or the lookup fails
     */
    public IUserInfo getUserInfo(String userName) {
        Log.logger.entering(CLASS_NAME, "getUserInfo(String userName)"
                , "UserName: " + userName);
        try {
            UserInfoImpl userInfo = null;
            if (racfAdmin != null) {
                RACF_User user = (RACF_User)racfAdmin.getUser(userName);
                BasicAttributes userAttr = user.getAttributes();
                if (userAttr == null) {
                    Log.logger.exiting(CLASS_NAME, "getUserInfo(String userName)", null);
                    return null;
                }
                
                String fullName = getAttribute(USER_FULL_NAME_ATTR, userAttr);
                String email    = getAttribute(USER_E_MAIL_ATTR, userAttr);
                String regName  = getAttribute(USER_REGISTERED_NAME, userAttr);
                String descritpion = userAttr.toString();

                userInfo = new UserInfoImpl();
                userInfo.setFullName(fullName);
                userInfo.setEmail(email);
                userInfo.setRegisteredName(regName);
                userInfo.setDescription(descritpion);            
           }
            Log.logger.exiting(CLASS_NAME, "getUserInfo(String userName)", userName);
            return userInfo;

        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getUserInfo(String userName)", null, e);
            return null;
        }
    }
    
    /**
     * Return a group information IGroupInfo object holding the group's
     * description and registered name.
     * 
     * @param String groupName for a valid group
     * @return IGroupInfo object contains description for a group, or null
     * if the group has no attributes or the lookup fails
     */
    public IGroupInfo getGroupInfo(String groupName) {
        GroupInfoImpl groupInfo = null;
        Log.logger.entering(CLASS_NAME, "getGroupInfo(String groupName)", "groupName: " + groupName);
        try {
            if (racfAdmin != null) {
                RACF_Group group = (RACF_Group)racfAdmin.getGroup(groupName);
                BasicAttributes grpAttr = group.getAttributes();
                if (grpAttr == null) {
                    Log.logger.exiting(CLASS_NAME, "getGroupInfo(String groupName)", null);
                    return null;
                }
                
                String description = grpAttr.toString();

                groupInfo = new GroupInfoImpl();            
                groupInfo.setDescription(description);
                groupInfo.setRegisteredName(groupName);
           }
            Log.logger.exiting(CLASS_NAME, "getGroupInfo(String groupName)", groupName);
            return groupInfo;

        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGroupInfo(String groupName)", null, e);
            return null;
        }
    }  
    
    protected String getAttribute(String attrName, Attributes attributes) {
        Log.logger.entering(
                CLASS_NAME, 
                "getAttribute()",
                null);
        String attrValue = null;
        if (!Utils.isEmpty(attrName)) {
            Attribute runAttribute = attributes.get(attrName);
            try {
                attrValue = (String) runAttribute.get();
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGroupInfo(String groupName)", null, e);              
            }
        }
        Log.logger.exiting(
                CLASS_NAME, 
                "getAttribute()",
                null);
        return attrValue;
    }
}
