package com.ibm.lwi.sr;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.sr.AddressResolver;
import com.ibm.sr.SRAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * This class perform the mapping between the nodes names (in the <code>bootstrap</code> set) and addresses.
 * The bootstrap set is loaded from the DB service; nodes can be added or updated later.
 */

public class LWIAddressResolver implements AddressResolver
{
    private HashMap<String, SRAddress> map;
    private HashMap<String, String> name2address;
    private HashMap<String, String> name2port;

    public LWIAddressResolver(LinkedHashSet<String> bootstrapSet) throws IOException
    {
        super();
        map           = new HashMap        ();
        name2address  = new HashMap<String, String>();
        name2port     = new HashMap<String, String>();
        DBService _dbService = Activator.getDBService();
        // Each entry is read as name, address, port; a non-numeric port throws
        // NumberFormatException.
        ArrayList < String[] > nodeList = _dbService.dbGetBootstrapSet();
        for(String[] node : nodeList)
        {
            String name    = node[0];
            String address = node[1];
            int port       = Integer.parseInt(node[2]);
            // Resolves the address now, so an unknown host fails the constructor with
            // UnknownHostException.
            put (name, address, port);
            // This is the bootstrap set!!!
            bootstrapSet.add(name);
            name2address.put(name, address);
            name2port.put(name, node[2]);
        }
    }


    /**
     * Leaves all maps null: getSRAddress returns null, while the other methods throw
     * NullPointerException.
     */
    public LWIAddressResolver()
    {
        super();
    }

    /**
     * This method maps the supplied name (in the <code>bootstrap</code> set) into
     * the matching address.
     *
     * @param   name  The name of the node we are looking for (as appears in the bootstrap set)
     * @return        The address of the node including its port, or null if not known
     */
    public synchronized SRAddress getSRAddress(String name)
    {
        if (null != map)
        {
            return map.get(name);
        }
        return null;
    }

    public synchronized SRAddress put(String name, String address, int port) throws UnknownHostException
    {
        // May resolve the host name at call time and throws if it cannot be resolved.
        InetAddress addr = InetAddress.getByName(address);
        SRAddress sr_addr = new SRAddress(addr, port);
        return map.put(name, sr_addr);
    }


    public synchronized String getAddress(String name)
    {
        return name2address.get(name);
    }

    // Returns the port registered for the node
    public synchronized String getPort(String name)
    {
        return name2port.get(name);
    }

    /*
     * This method adds a node to the addressResolver <br>
     * It updates both the addresses and names lists of the resolver
     * @param   name       The name used in the bootstrap set (should be the hostname)
     * @param   address    The address to call for communicating, usually this is the IP address.
     * @param   port       The port on the remote side to contact
     */
    public synchronized void addNode(String name, String address, String port) throws NumberFormatException, UnknownHostException
    {
        put(name, address, Integer.parseInt(port));
        name2address.put(name, address);
        name2port.put(name, port);
    }

    /*
     * This method updates the address and port maps of the addressResolver <br>
     * Basically, we don't care if it's an addition or an update, the hash should have the latest address in it
     * @param   name       The name used in the bootstrap set (should be the hostname)
     * @param   address    The address to call for communicating, usually this is the IP address.
     * @param   port       The port on the remote side to contact
     */
    public synchronized void updateNode(String name, String address, String port)
    {
        // The string maps and the SRAddress used by getSRAddress are all updated.
        name2address.put(name, address);
        name2port.put(name, port);
        try
        {
            put(name, address, Integer.parseInt(port));
        }
        catch (UnknownHostException e)
        {
            map.remove(name);
        }
    }

}
