/*
 * Remote admin contract for stopping or restarting the service and reading its status string and
 * start time; every call may throw RemoteException or JAXRPCException.
 */
package com.ibm.lwi.ws.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.rpc.JAXRPCException;

public interface LWIAdmin extends Remote{
    void stop()
        throws RemoteException, JAXRPCException;

    String status() 
        throws RemoteException, JAXRPCException;

    long timeStarted() 
        throws RemoteException, JAXRPCException;

    void restart()
        throws RemoteException, JAXRPCException;
}
