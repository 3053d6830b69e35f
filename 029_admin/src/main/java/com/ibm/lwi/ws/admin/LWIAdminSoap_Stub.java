/*
 * Client stub that carries out the LWIAdmin calls as SOAP operations. The constructor fills a
 * per-instance property table with a default endpoint, a message handler class, and security
 * config file paths chosen from a system property, and it registers the few property names callers
 * may read or change. Each remote method builds its request and response element descriptions on
 * first use and caches them in typeMap. It then creates a fresh Operation, copies every stored
 * property onto it, invokes it with no arguments, and unwraps the single result where the call has
 * one.
 */
package com.ibm.lwi.ws.admin;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.Operation;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Stub;

public class LWIAdminSoap_Stub implements Stub, LWIAdmin {

                /**
                 * Values compared against the ADMIN_SECURITY_TYPE system property; any other
                 * value, or no value at all, falls back to the basic-authentication files.
                 */
                private final String SIGN_ENCRYPTION_TYPE = "signing_encryption";
                private final String BASIC_AUTHENTICATION_TYPE = "basic_authentication";
                /**
                 * Name of the JVM system property read once per stub construction to pick which
                 * pair of security config files is used.
                 */
                private final String ADMIN_SECURITY_TYPE = "com.ibm.lwi.ws.admin.client.security.type";
                public Operation operation = null;

                /**
                 * Per-instance cache from an element key such as "__ELEM_status" to the Element
                 * built on that method's first call, so later calls on the same stub reuse it
                 * instead of rebuilding the description.
                 */
                public Hashtable typeMap;

                /**
                 * Every entry here, whitelisted or not, is copied onto each Operation before it is
                 * invoked. Values must therefore be Strings, except the session-maintain entry,
                 * which must be a Boolean.
                 */
                public Hashtable properties;

                public LWIAdminSoap_Stub() {
                                typeMap = new Hashtable();
                                properties = new Hashtable();

                                // Default endpoint; callers can replace it through _setProperty
                                // because this name is added to propertyNames below.
                                properties.put("javax.xml.rpc.service.endpoint.address", "https://localhost:443/ws/pid/LWIAdminImpl");
                                // The handler and security config keys are not in propertyNames,
                                // so _getProperty and _setProperty reject them, yet
                                // setPropertiesOnOperation still passes them to every call.
                                properties.put("com.ibm.pvcws.jaxrpc.msg.handler","com.ibm.pvcws.wss.WSSHandler");

                                // Read per constructor, so changing the system property later has
                                // no effect on stubs already built.
                                String securityType = System.getProperty(ADMIN_SECURITY_TYPE);
                                // Only the exact string "signing_encryption" selects the
                                // sign-and-encrypt files. Null, "basic_authentication" and any
                                // other value all select the same basic-auth pair; for example
                                // "Signing_Encryption" still gets basic auth, because equals is
                                // case-sensitive.
                                if (securityType == null) {
                                                properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-basicauth-ext.xmi");
                                                properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-basicauth-bnd.xmi");
                                } else 
                                if (securityType.equals(SIGN_ENCRYPTION_TYPE)) {
                                                properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-signencrypt-ext.xmi");
                                                properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-signencrypt-bnd.xmi");
                                } else 
                                if (securityType.equals(BASIC_AUTHENTICATION_TYPE)) {
                                                properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-basicauth-ext.xmi");
                                                properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-basicauth-bnd.xmi");
                                } else {
                                                properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-basicauth-ext.xmi");
                                                properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/admin/cexport/ibm-webservicesclient-basicauth-bnd.xmi");
                                }
                                // Service description and port names, passed to every Operation
                                // along with the config file paths.
                                properties.put("com.ibm.pvcws.wss.config.sdesc","LWIAdminService");
                                properties.put("com.ibm.pvcws.wss.config.sport","LWIAdmin");

                                // propertyNames is static and shared by all stubs; it is already
                                // non-null here because static initializers run before any
                                // constructor.
                                propertyNames.addElement("javax.xml.rpc.service.endpoint.address");
                                propertyNames.addElement("javax.xml.rpc.security.auth.username");
                                propertyNames.addElement("javax.xml.rpc.security.auth.password");
                                propertyNames.addElement("javax.xml.rpc.session.maintain");
                                propertyNames.addElement("BYTE_ARRAY_ENCODING");
                                propertyNames.addElement("KEY_VAL_FULLY_QUALIFIED");
                }
               
                /**
                 * Whitelist of names that _setProperty and _getProperty accept. The constructor
                 * fills it, so it holds nothing until a stub has been constructed.
                 */
                public static Vector propertyNames = new Vector();
               
                /**
                 * Rejects names outside propertyNames with JAXRPCException. Accepted values are
                 * stored without type checks, so a wrong type only fails later, in
                 * setPropertiesOnOperation. A null value makes Hashtable.put throw
                 * NullPointerException.
                 */
                public void _setProperty(String name, Object value) throws JAXRPCException {
                                if (!propertyNames.contains(name)) {
                                                throw new JAXRPCException("property not supported: " + name);
                                }
                                properties.put(name, value);
                }
                
                /**
                 * Returns null for a whitelisted name that was never set, such as the username
                 * before any credentials are supplied.
                 */
                public Object _getProperty(String name) throws JAXRPCException {
                                if (!propertyNames.contains(name)) {
                                                throw new JAXRPCException("property not supported: " + name);
                                }
                                return properties.get(name);
                }

                /**
                 * Copies every properties entry onto the operation in Hashtable enumeration order,
                 * which is unspecified, so no property may depend on another being set first.
                 */
                private void setPropertiesOnOperation(Operation operation) throws JAXRPCException {
                                Enumeration iterator = properties.keys();
                                while (iterator.hasMoreElements()) {
                                                String s = (String)iterator.nextElement();
                                                // Session maintenance is stored as a Boolean, but
                                                // Operation.setProperty takes a String, so it is
                                                // converted here; Boolean.TRUE becomes "true".
                                                if (s.equals(Stub.SESSION_MAINTAIN_PROPERTY)) {
                                                                operation.setProperty(s, ((Boolean)properties.get(s)).toString());
                                                } else {
                                                                // Every other value is cast to String, so storing a
                                                                // non-String under any whitelisted name makes each
                                                                // later remote call fail with ClassCastException.
                                                                operation.setProperty(s, (String)properties.get(s));
                                                }
                                }
                }
               
                public void stop() throws java.rmi.RemoteException, JAXRPCException
                { 

                               // stop takes no parameters, so the request wrapper has an empty
                               // child element list.
                               Element[] inputTypes = new Element[0];

                               Element __ELEM_stop=null;

                               // The first call builds the request element and caches it; later
                               // calls on this stub reuse the cached Element.
                               if (typeMap.containsKey("__ELEM_stop")) {
                                             __ELEM_stop = (Element)typeMap.get("__ELEM_stop");
                               } else {
                                             
                                             ComplexType stop = new ComplexType();
                                             stop.elements = inputTypes;

                                             QName __QNAME_stop = new QName("http://admin.ws.lwi.ibm.com", "stop");

                                             // Arguments are name, type, minOccurs 1, maxOccurs 1
                                             // and not nillable, so the request wrapper must
                                             // appear exactly once.
                                             __ELEM_stop = new Element(__QNAME_stop, stop, 1, 1, false);

                                             typeMap.put("__ELEM_stop", __ELEM_stop);

                               }

                               // Built again here because the QName created in the else branch
                               // exists only inside that block and is absent when the cached
                               // element is used.
                               QName __QNAME_stop = new QName("http://admin.ws.lwi.ibm.com", "stop");

                               Object[] inputObjects = new Object[] {
                               };

                               // A null output element means no response body is described, so
                               // invoke's result is ignored.
                               Operation operation = Operation.newInstance(__QNAME_stop, __ELEM_stop, null);

                               setPropertiesOnOperation(operation);

                               // Transport or SOAP failures propagate from invoke; nothing is
                               // caught here.
                               operation.invoke(inputObjects);

                }

                public String status() throws java.rmi.RemoteException, JAXRPCException
                { 

                               Element[] inputTypes = new Element[0];

                               Element __ELEM_status=null;

                               Element[] outTypes = new Element[1];

                               Element __ELEM_statusResponse=null;

                               // Only the request key is checked. This relies on the else branch
                               // always storing both status elements together, so the response
                               // lookup cannot miss.
                               if (typeMap.containsKey("__ELEM_status")) {
                                             __ELEM_status = (Element)typeMap.get("__ELEM_status");
                                             __ELEM_statusResponse = (Element)typeMap.get("__ELEM_statusResponse");
                               } else {
                                             QName __QNAME_statusReturn = new QName("http://admin.ws.lwi.ibm.com", "statusReturn");
                                             // minOccurs 0 and nillable true, so the response may
                                             // omit the string or send it as nil.
                                             Element __ELEM_statusReturn = new Element(__QNAME_statusReturn, Type.STRING, 0, 1, true);
                                             outTypes[0] = __ELEM_statusReturn;
                                             
                                             ComplexType status = new ComplexType();
                                             status.elements = inputTypes;

                                             QName __QNAME_status = new QName("http://admin.ws.lwi.ibm.com", "status");

                                             // Request wrapper with no children, shaped the same
                                             // way as stop's.
                                             __ELEM_status = new Element(__QNAME_status, status, 1, 1, false);

                                             ComplexType statusResponse = new ComplexType();
                                             statusResponse.elements = outTypes;

                                             QName __QNAME_statusResponse = new QName("http://admin.ws.lwi.ibm.com", "statusResponse");

                                             // Response wrapper whose single child is
                                             // statusReturn; its element order fixes the order of
                                             // the returned array.
                                             __ELEM_statusResponse = new Element(__QNAME_statusResponse, statusResponse, 1, 1, false);

                                             typeMap.put("__ELEM_status",__ELEM_status);

                                             typeMap.put("__ELEM_statusResponse",__ELEM_statusResponse);

                               }

                               QName __QNAME_status = new QName("http://admin.ws.lwi.ibm.com", "status");

                               Object[] inputObjects = new Object[] {
                               };

                               Operation operation = Operation.newInstance(__QNAME_status, __ELEM_status, __ELEM_statusResponse);

                               setPropertiesOnOperation(operation);

                               // The result is an Object array that follows the response's element
                               // list, so index 0 is statusReturn, its only element.
                               Object[] returnObjectArray = (Object[])operation.invoke(inputObjects);
                               Object returnObject = returnObjectArray[0];

                               // If that slot holds null, the cast passes it through and status
                               // returns null, so callers must handle a null status.
                               return (String) returnObject;
                }

                public long timeStarted() throws java.rmi.RemoteException, JAXRPCException
                { 

                               Element[] inputTypes = new Element[0];

                               Element __ELEM_timeStarted=null;

                               Element[] outTypes = new Element[1];

                               Element __ELEM_timeStartedResponse=null;

                               // As in status, both timeStarted elements are stored together, so
                               // checking the request key alone is enough.
                               if (typeMap.containsKey("__ELEM_timeStarted")) {
                                             __ELEM_timeStarted = (Element)typeMap.get("__ELEM_timeStarted");
                                             __ELEM_timeStartedResponse = (Element)typeMap.get("__ELEM_timeStartedResponse");
                               } else {
                                             QName __QNAME_timeStartedReturn = new QName("http://admin.ws.lwi.ibm.com", "timeStartedReturn");
                                             // minOccurs 0 but not nillable; the value is expected
                                             // to arrive as a Long object.
                                             Element __ELEM_timeStartedReturn = new Element(__QNAME_timeStartedReturn, Type.LONG, 0, 1, false);
                                             outTypes[0] = __ELEM_timeStartedReturn;
                                             
                                             ComplexType timeStarted = new ComplexType();
                                             timeStarted.elements = inputTypes;

                                             QName __QNAME_timeStarted = new QName("http://admin.ws.lwi.ibm.com", "timeStarted");

                                             __ELEM_timeStarted = new Element(__QNAME_timeStarted, timeStarted, 1, 1, false);

                                             ComplexType timeStartedResponse = new ComplexType();
                                             timeStartedResponse.elements = outTypes;

                                             QName __QNAME_timeStartedResponse = new QName("http://admin.ws.lwi.ibm.com", "timeStartedResponse");

                                             __ELEM_timeStartedResponse = new Element(__QNAME_timeStartedResponse, timeStartedResponse, 1, 1, false);

                                             typeMap.put("__ELEM_timeStarted",__ELEM_timeStarted);

                                             typeMap.put("__ELEM_timeStartedResponse",__ELEM_timeStartedResponse);

                               }

                               QName __QNAME_timeStarted = new QName("http://admin.ws.lwi.ibm.com", "timeStarted");

                               Object[] inputObjects = new Object[] {
                               };

                               Operation operation = Operation.newInstance(__QNAME_timeStarted, __ELEM_timeStarted, __ELEM_timeStartedResponse);

                               setPropertiesOnOperation(operation);

                               // Index 0 of the returned array corresponds to timeStartedReturn,
                               // the response's only element.
                               Object[] returnObjectArray = (Object[])operation.invoke(inputObjects);
                               Object returnObject = returnObjectArray[0];

                               // Unboxing a null slot throws NullPointerException rather than
                               // returning a default such as 0.
                               return ((Long) returnObject).longValue();
                }

                public void restart() throws java.rmi.RemoteException, JAXRPCException
                { 

                               Element[] inputTypes = new Element[0];

                               Element __ELEM_restart=null;

                               // Same caching as stop: the request wrapper is built once per stub,
                               // then reused.
                               if (typeMap.containsKey("__ELEM_restart")) {
                                             __ELEM_restart = (Element)typeMap.get("__ELEM_restart");
                               } else {
                                             
                                             ComplexType restart = new ComplexType();
                                             restart.elements = inputTypes;

                                             QName __QNAME_restart = new QName("http://admin.ws.lwi.ibm.com", "restart");

                                             // Exactly one request wrapper with no children;
                                             // restart, like stop, sends no arguments.
                                             __ELEM_restart = new Element(__QNAME_restart, restart, 1, 1, false);

                                             typeMap.put("__ELEM_restart", __ELEM_restart);

                               }

                               QName __QNAME_restart = new QName("http://admin.ws.lwi.ibm.com", "restart");

                               Object[] inputObjects = new Object[] {
                               };

                               // A null output element, as in stop, means no response value is
                               // read.
                               Operation operation = Operation.newInstance(__QNAME_restart, __ELEM_restart, null);

                               setPropertiesOnOperation(operation);

                               // Any failure from the remote side propagates to the caller
                               // unchanged.
                               operation.invoke(inputObjects);

                }
}
