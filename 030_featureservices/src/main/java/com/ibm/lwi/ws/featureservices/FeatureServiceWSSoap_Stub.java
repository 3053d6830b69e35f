/*
 * Client stub that turns Java method calls into SOAP request and response exchanges through the
 * JSR 172 Operation API, aimed at a remote feature-service endpoint. The constructor fills a
 * per-instance properties table with the endpoint address, a message handler class name and a pair
 * of security configuration resources. The pair is chosen from a system property. Each remote
 * method builds its request and response Element trees on first use, or reuses them from typeMap,
 * and creates a fresh Operation from them. It then copies every properties entry onto that
 * Operation through setPropertiesOnOperation, invokes it with the arguments in declaration order
 * and unwraps slot 0 of the reply. _setProperty and _getProperty only touch names listed in the
 * shared static propertyNames vector, and a change made through them is used from the next remote
 * call onward.
 */
package com.ibm.lwi.ws.featureservices;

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

/**
 * Implements the JAX-RPC Stub property contract together with FeatureServiceWS, and keeps all
 * per-stub state in two Hashtables. Single calls on those tables are synchronized, but the
 * check-then-build sequence at the top of each remote method is not atomic. If two threads make
 * the first call to the same method at once, both may build the Element tree, and the later put
 * replaces the earlier entry with an equivalent one.
 */
public class FeatureServiceWSSoap_Stub implements Stub, FeatureServiceWS {

  /**
   * Exact value of the security-type system property that selects the sign/encrypt configuration
   * resources. The constructor compares it with equals, so a different case or added spaces fall
   * through to the basic-authentication default.
   */
  private final String SIGN_ENCRYPTION_TYPE = "signing_encryption";
  /**
   * Value that asks for basic authentication by name. It yields the same resources as leaving the
   * system property unset or giving any unrecognised value.
   */
  private final String BASIC_AUTHENTICATION_TYPE = "basic_authentication";
  /**
   * Name of the system property the constructor reads once. Changing the property afterwards does
   * not affect a stub that has already been built, because the chosen resource paths are stored in
   * properties at construction.
   */
  private final String FEATURESERVICES_SECURITY_TYPE = "com.ibm.lwi.ws.featureservices.client.security.type";
  
  /**
   * Public field whose name is shadowed by the local variable or parameter called operation in
   * every remote method and in setPropertiesOnOperation. The code shown therefore neither reads
   * nor writes it.
   */
  public Operation operation = null;
  /**
   * Per-instance cache of Element trees keyed by strings of the form __ELEM_name and
   * __ELEM_nameResponse. Each remote method fills its own keys on its first call and reads them
   * back on later calls, so a second stub instance builds its own copies.
   */
  public Hashtable typeMap = new Hashtable();
  /**
   * Settings copied onto every Operation just before it is invoked. Values must be Strings, except
   * the session-maintain key, which must hold a Boolean because setPropertiesOnOperation casts it
   * that way. Hashtable rejects null keys and null values with NullPointerException.
   */
  public Hashtable properties = new Hashtable();

  /**
   * Fills properties with the defaults that every call will carry and registers the names the
   * public accessors accept. Of these defaults only the endpoint address is also in propertyNames.
   * It is therefore the only default a caller can replace through _setProperty, and the handler,
   * security, service and port entries stay fixed for the life of the stub.
   */
  public FeatureServiceWSSoap_Stub()
  {
    // Default endpoint used until a caller stores another address under the same key through
    // _setProperty. Because every call copies properties afresh, the new address applies from the
    // next call onward.
    properties.put("javax.xml.rpc.service.endpoint.address", 
    		"http://localhost/ws/pid/FeatureServiceWSImpl");
    // Handler class name forwarded to each Operation as a plain String property. This class only
    // passes the name along and does not load or call the handler itself.
    properties.put("com.ibm.pvcws.jaxrpc.msg.handler", "com.ibm.pvcws.wss.WSSHandler");

    // Set default values for the Client Config security extension. These can be overridden by
    // the value of the System property com.ibm.lwi.ws.featureservices.client.security.type.
    
    String securityType = System.getProperty(FEATURESERVICES_SECURITY_TYPE);
    
    // Three of the four branches load the same basic-auth resource pair: an unset property (null),
    // the explicit basic value, and any other string. For example, a value of signing_encryption
    // selects the signencrypt pair, while SIGNING_ENCRYPTION fails the case-sensitive equals and
    // reaches the final else with basic auth.
    if (securityType == null) {
    	// The ext and bnd entries are always written as a pair from the same profile in every
    	// branch, so the two resource paths never come from different profiles.
    	properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-basicauth-ext.xmi");
    	properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-basicauth-bnd.xmi");
	} else if (securityType.equals(SIGN_ENCRYPTION_TYPE)) {
    	// Sign/encrypt profile, the only branch whose resources differ from the basic-auth pair.
    	properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-signencrypt-ext.xmi");
    	properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-signencrypt-bnd.xmi");
    } else if (securityType.equals(BASIC_AUTHENTICATION_TYPE)) {
       	// Explicit basic-authentication request; same resource paths as the null and fallback
       	// branches.
       	properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-basicauth-ext.xmi");
       	properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-basicauth-bnd.xmi");
    }  else {
    	// Set default
    	properties.put("com.ibm.pvcws.wss.config.ext", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-basicauth-ext.xmi");
       	properties.put("com.ibm.pvcws.wss.config.bnd", "/com/ibm/lwi/ws/featureservices/cexport/ibm-webservicesclient-basicauth-bnd.xmi");

	}
    // Service and port names that go with the security resources. They are set after the branch,
    // so every profile carries the same pair.
    properties.put("com.ibm.pvcws.wss.config.sdesc", "FeatureServiceWSService");
    properties.put("com.ibm.pvcws.wss.config.sport", "FeatureServiceWS");

    // fill property names list
    propertyNames.addElement("javax.xml.rpc.service.endpoint.address");
    propertyNames.addElement("javax.xml.rpc.security.auth.username");
    propertyNames.addElement("javax.xml.rpc.security.auth.password");
    // Any value stored under this name must be a Boolean. setPropertiesOnOperation casts it to
    // Boolean before calling toString, so a String stored here makes every later remote call throw
    // ClassCastException.
    propertyNames.addElement("javax.xml.rpc.session.maintain");
    // This name and the next one are accepted and later forwarded to the Operation as Strings like
    // most other keys. This class does not interpret either of them itself.
    propertyNames.addElement("BYTE_ARRAY_ENCODING");
    propertyNames.addElement("KEY_VAL_FULLY_QUALIFIED");
  }

  /**
   * Static, so one whitelist is shared by every stub instance, and each constructor call appends
   * the six names to it again. contains only tests membership, so repeated entries do not change
   * which names are accepted.
   */
  public static Vector propertyNames = new Vector();

  

  
  /**
   * Stores value under name only when the name is whitelisted. Any other name, including the
   * handler and security keys the constructor set, raises JAXRPCException carrying that name in
   * its message. Hashtable.put throws NullPointerException for a null value, so a property cannot
   * be cleared by passing null. The stored value takes effect on the next remote call, since each
   * call copies the whole table onto a new Operation.
   */
  public void _setProperty(String name, Object value) throws JAXRPCException
  {
    if(propertyNames.contains(name))
    {
      properties.put(name, value);
    }
    else
    {
      throw new JAXRPCException("property not supported: "+name);
    }
  }


  /**
   * Returns the stored value, or null when a whitelisted name has never been set; for example, the
   * username before any _setProperty call. A name outside the whitelist throws even if properties
   * holds it, such as the handler class key written by the constructor.
   */
  public Object _getProperty(String name) throws JAXRPCException
  {
    if(propertyNames.contains(name))
    {
      return properties.get(name);
    }
    else
    {
      throw new JAXRPCException("property not supported: "+name);
    }
  }


  /**
   * Copies every key in properties onto the given Operation, so the constructor defaults and
   * anything set through _setProperty all travel with each call. Operation.setProperty takes
   * String values, which is why the session-maintain Boolean is turned into text first:
   * Boolean.TRUE becomes "true". Every other value is cast to String, so a non-String stored under
   * another key throws ClassCastException here, before any request is sent.
   */
  private void setPropertiesOnOperation(Operation operation) throws JAXRPCException
  {
    // Hashtable enumeration order is unspecified, so nothing may depend on the order in which
    // properties reach the Operation.
    Enumeration iterator = properties.keys();
    String key;
    while(iterator.hasMoreElements())
    {
      key = (String)iterator.nextElement();
      // Only this exact key is treated as a Boolean; every other key takes the String branch.
      if (key.equals("javax.xml.rpc.session.maintain")) {
        operation.setProperty(key, ((Boolean)properties.get(key)).toString());
      } else {
        operation.setProperty(key, (String)properties.get(key));
      }
    }
  }

  /**
   * Remote call with two string arguments and a long result. Its pattern is repeated by every
   * remote method below. On first use it builds the request wrapper installAll, holding in0 and
   * in1, and the response wrapper installAllResponse, holding installAllReturn, and caches both in
   * typeMap. It then creates a new Operation, copies the properties onto it, invokes it and
   * unboxes the first reply value.
   */
  public long installAll(String _in0, String _in1) throws RemoteException, JAXRPCException
  {
    // Sized to the number of request children, two here. The array is filled only on the first
    // call; later calls take the cached tree, which already holds its own filled array.
    Element inputTypes[] = new Element[2];
    Element __ELEM_installAll = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_installAllResponse = null;

    // Both the request and response entries are stored together at the end of this block, so
    // testing the request key alone is enough to know that both are present.
    if(!typeMap.containsKey("__ELEM_installAll"))
    {
      // Every element in this stub uses the same namespace. The local names in0 and in1 are
      // positional and have no link to the Java parameter names.
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // Element arguments are name, type, minOccurs, maxOccurs and nillable. Each string argument
      // may therefore be omitted or nil, which allows a null Java argument, and appears at most
      // once.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_installAllReturn = new QName("http://featureservices.ws.lwi.ibm.com", "installAllReturn");
      // The long result is declared non-nillable, which matches the unboxing at the end that needs
      // a non-null Long.
      Element __ELEM_installAllReturn = new Element(__QNAME_installAllReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_installAllReturn;
      ComplexType installAll = new ComplexType();
      // The order of this array fixes the child order of the request and must match inputObjects
      // below: in0 receives _in0 and in1 receives _in1.
      installAll.elements = (Element[]) inputTypes;
      QName __QNAME_installAll = new QName("http://featureservices.ws.lwi.ibm.com", "installAll");
      // The wrapper element itself occurs exactly once and is not nillable; the same holds for
      // every wrapper in this class.
      __ELEM_installAll = new Element(__QNAME_installAll, installAll, 1, 1, false);
      ComplexType installAllResponse = new ComplexType();
      installAllResponse.elements = (Element[]) outTypes;
      QName __QNAME_installAllResponse = new QName("http://featureservices.ws.lwi.ibm.com", "installAllResponse");
      __ELEM_installAllResponse = new Element(__QNAME_installAllResponse, installAllResponse, 1, 1, false);
      // Cached under fixed string keys, so renaming an operation means changing the key both here
      // and in the cached branch, or the cache check will never hit.
      typeMap.put("__ELEM_installAll", __ELEM_installAll);
      typeMap.put("__ELEM_installAllResponse", __ELEM_installAllResponse);
    }
    else
    {
      // Cached path: reuse the trees built by the first call on this stub instance.
      __ELEM_installAll = (Element)typeMap.get("__ELEM_installAll");
      __ELEM_installAllResponse = (Element)typeMap.get("__ELEM_installAllResponse");
    }



    // Recreated here because the QName of the same name declared inside the first-call block is
    // out of scope on the cached path.
    QName __QNAME_installAll = new QName("http://featureservices.ws.lwi.ibm.com", "installAll");
    Object[] inputObjects = {_in0, _in1};
    // A new Operation is made for each call, so property changes between calls take effect. The
    // Element trees, by contrast, are shared by all calls on this instance.
    Operation operation = Operation.newInstance(__QNAME_installAll, __ELEM_installAll, __ELEM_installAllResponse);
    // Must run before invoke; otherwise the endpoint address and the security settings would not
    // reach this request.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // invoke returns the children of the response wrapper as an Object array, and failures are
    // thrown from invoke rather than returned.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    // Slot 0 holds installAllReturn, the only child of the response wrapper.
    returnObject = returnObjectArray[0];
    // A null in slot 0 would throw NullPointerException here, and a non-Long value would throw
    // ClassCastException, instead of returning a number.
    return ((Long) returnObject).longValue();
  }

  /**
   * Same flow as installAll with four string arguments mapped to in0 through in3. They are matched
   * by position only, so swapping two Java arguments swaps them in the request without any error.
   */
  public long install(String _in0, String _in1, String _in2, String _in3) throws RemoteException, JAXRPCException
  {
    // Four request children, one per argument, in the order the caller passes them.
    Element inputTypes[] = new Element[4];
    Element __ELEM_install = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_installResponse = null;

    // The first call on this instance builds and caches the request and response trees under the
    // __ELEM_install keys; later calls skip straight to the cached branch.
    if(!typeMap.containsKey("__ELEM_install"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_in3 = new QName("http://featureservices.ws.lwi.ibm.com", "in3");
      Element __ELEM_in3 = new Element(__QNAME_in3, Type.STRING, 0, 1, true);
      // The last of the four optional, nillable string children; its index 3 matches the fourth
      // entry of inputObjects.
      inputTypes[3] = __ELEM_in3;
      QName __QNAME_installReturn = new QName("http://featureservices.ws.lwi.ibm.com", "installReturn");
      // Non-nillable long result named installReturn, the single child of installResponse.
      Element __ELEM_installReturn = new Element(__QNAME_installReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_installReturn;
      ComplexType install = new ComplexType();
      // The array, whose order fixes the child order in the request, becomes the content of the
      // install wrapper.
      install.elements = (Element[]) inputTypes;
      QName __QNAME_install = new QName("http://featureservices.ws.lwi.ibm.com", "install");
      __ELEM_install = new Element(__QNAME_install, install, 1, 1, false);
      ComplexType installResponse = new ComplexType();
      installResponse.elements = (Element[]) outTypes;
      QName __QNAME_installResponse = new QName("http://featureservices.ws.lwi.ibm.com", "installResponse");
      __ELEM_installResponse = new Element(__QNAME_installResponse, installResponse, 1, 1, false);
      // Both trees are stored together, so the containsKey test on the request key alone guards
      // both lookups below.
      typeMap.put("__ELEM_install", __ELEM_install);
      typeMap.put("__ELEM_installResponse", __ELEM_installResponse);
    }
    else
    {
      __ELEM_install = (Element)typeMap.get("__ELEM_install");
      __ELEM_installResponse = (Element)typeMap.get("__ELEM_installResponse");
    }



    QName __QNAME_install = new QName("http://featureservices.ws.lwi.ibm.com", "install");
    // Four values, in the same order as inputTypes: _in0 through _in3 fill in0 through in3.
    Object[] inputObjects = {_in0, _in1, _in2, _in3};
    Operation operation = Operation.newInstance(__QNAME_install, __ELEM_install, __ELEM_installResponse);
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // Properties copied by the previous line, including any endpoint override, govern this
    // exchange.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes installReturn; a missing or non-Long reply value raises an exception rather than a
    // default of zero.
    return ((Long) returnObject).longValue();
  }

  /**
   * Two-argument long-returning call with the same build-once, invoke-per-call flow, cached under
   * the __ELEM_uninstall keys.
   */
  public long uninstall(String _in0, String _in1) throws RemoteException, JAXRPCException
  {
    // Two request children.
    Element inputTypes[] = new Element[2];
    Element __ELEM_uninstall = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_uninstallResponse = null;

    // Skips element construction after the first call on this instance.
    if(!typeMap.containsKey("__ELEM_uninstall"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_uninstallReturn = new QName("http://featureservices.ws.lwi.ibm.com", "uninstallReturn");
      // The result element uninstallReturn is long and not nillable, like every long result in
      // this class.
      Element __ELEM_uninstallReturn = new Element(__QNAME_uninstallReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_uninstallReturn;
      ComplexType uninstall = new ComplexType();
      // The request order in0 then in1 must match inputObjects below.
      uninstall.elements = (Element[]) inputTypes;
      QName __QNAME_uninstall = new QName("http://featureservices.ws.lwi.ibm.com", "uninstall");
      __ELEM_uninstall = new Element(__QNAME_uninstall, uninstall, 1, 1, false);
      ComplexType uninstallResponse = new ComplexType();
      uninstallResponse.elements = (Element[]) outTypes;
      QName __QNAME_uninstallResponse = new QName("http://featureservices.ws.lwi.ibm.com", "uninstallResponse");
      __ELEM_uninstallResponse = new Element(__QNAME_uninstallResponse, uninstallResponse, 1, 1, false);
      // The request and response trees are cached as a pair under their own key names.
      typeMap.put("__ELEM_uninstall", __ELEM_uninstall);
      typeMap.put("__ELEM_uninstallResponse", __ELEM_uninstallResponse);
    }
    else
    {
      __ELEM_uninstall = (Element)typeMap.get("__ELEM_uninstall");
      __ELEM_uninstallResponse = (Element)typeMap.get("__ELEM_uninstallResponse");
    }



    QName __QNAME_uninstall = new QName("http://featureservices.ws.lwi.ibm.com", "uninstall");
    // Positional: _in0 goes to in0 and _in1 to in1.
    Object[] inputObjects = {_in0, _in1};
    Operation operation = Operation.newInstance(__QNAME_uninstall, __ELEM_uninstall, __ELEM_uninstallResponse);
    // A fresh copy of the current properties for this call.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns the single long in slot 0 of the reply.
    return ((Long) returnObject).longValue();
  }

  /**
   * Single-argument call; otherwise the same flow as the other long-returning methods, cached
   * under the __ELEM_updateAll keys.
   */
  public long updateAll(String _in0) throws RemoteException, JAXRPCException
  {
    // One request child, in0.
    Element inputTypes[] = new Element[1];
    Element __ELEM_updateAll = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_updateAllResponse = null;

    // First-call construction guard for the updateAll trees.
    if(!typeMap.containsKey("__ELEM_updateAll"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // An optional, nillable single string, so a null _in0 can be sent.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_updateAllReturn = new QName("http://featureservices.ws.lwi.ibm.com", "updateAllReturn");
      Element __ELEM_updateAllReturn = new Element(__QNAME_updateAllReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_updateAllReturn;
      ComplexType updateAll = new ComplexType();
      // With one element, the request wrapper carries just in0.
      updateAll.elements = (Element[]) inputTypes;
      QName __QNAME_updateAll = new QName("http://featureservices.ws.lwi.ibm.com", "updateAll");
      __ELEM_updateAll = new Element(__QNAME_updateAll, updateAll, 1, 1, false);
      ComplexType updateAllResponse = new ComplexType();
      updateAllResponse.elements = (Element[]) outTypes;
      QName __QNAME_updateAllResponse = new QName("http://featureservices.ws.lwi.ibm.com", "updateAllResponse");
      __ELEM_updateAllResponse = new Element(__QNAME_updateAllResponse, updateAllResponse, 1, 1, false);
      // Stored so later calls on this stub reuse the same trees.
      typeMap.put("__ELEM_updateAll", __ELEM_updateAll);
      typeMap.put("__ELEM_updateAllResponse", __ELEM_updateAllResponse);
    }
    else
    {
      __ELEM_updateAll = (Element)typeMap.get("__ELEM_updateAll");
      __ELEM_updateAllResponse = (Element)typeMap.get("__ELEM_updateAllResponse");
    }



    QName __QNAME_updateAll = new QName("http://featureservices.ws.lwi.ibm.com", "updateAll");
    // One-element argument array matching the one-child request.
    Object[] inputObjects = {_in0};
    Operation operation = Operation.newInstance(__QNAME_updateAll, __ELEM_updateAll, __ELEM_updateAllResponse);
    // Copies endpoint, handler and security settings onto this Operation before sending.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes updateAllReturn from slot 0.
    return ((Long) returnObject).longValue();
  }

  /**
   * Three-argument call returning a long, cached under the __ELEM_update keys.
   */
  public long update(String _in0, String _in1, String _in2) throws RemoteException, JAXRPCException
  {
    // Three request children, in0 through in2.
    Element inputTypes[] = new Element[3];
    Element __ELEM_update = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_updateResponse = null;

    // Only the first call on this instance builds the trees below.
    if(!typeMap.containsKey("__ELEM_update"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      // The third optional, nillable string child, matched to _in2.
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_updateReturn = new QName("http://featureservices.ws.lwi.ibm.com", "updateReturn");
      // Non-nillable long result updateReturn.
      Element __ELEM_updateReturn = new Element(__QNAME_updateReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_updateReturn;
      ComplexType update = new ComplexType();
      // The child order in0, in1, in2 is the order of inputObjects below.
      update.elements = (Element[]) inputTypes;
      QName __QNAME_update = new QName("http://featureservices.ws.lwi.ibm.com", "update");
      __ELEM_update = new Element(__QNAME_update, update, 1, 1, false);
      ComplexType updateResponse = new ComplexType();
      updateResponse.elements = (Element[]) outTypes;
      QName __QNAME_updateResponse = new QName("http://featureservices.ws.lwi.ibm.com", "updateResponse");
      __ELEM_updateResponse = new Element(__QNAME_updateResponse, updateResponse, 1, 1, false);
      // The request and response trees are cached together.
      typeMap.put("__ELEM_update", __ELEM_update);
      typeMap.put("__ELEM_updateResponse", __ELEM_updateResponse);
    }
    else
    {
      __ELEM_update = (Element)typeMap.get("__ELEM_update");
      __ELEM_updateResponse = (Element)typeMap.get("__ELEM_updateResponse");
    }



    QName __QNAME_update = new QName("http://featureservices.ws.lwi.ibm.com", "update");
    // Positional mapping: _in0, _in1, _in2 fill in0, in1, in2.
    Object[] inputObjects = {_in0, _in1, _in2};
    Operation operation = Operation.newInstance(__QNAME_update, __ELEM_update, __ELEM_updateResponse);
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // Sends the request and receives the response children.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns the long from slot 0; a null or non-Long there throws.
    return ((Long) returnObject).longValue();
  }

  /**
   * Two-argument long-returning call, cached under the __ELEM_disable keys; it has the same
   * structure as enable below, differing only in element names.
   */
  public long disable(String _in0, String _in1) throws RemoteException, JAXRPCException
  {
    // Two request children.
    Element inputTypes[] = new Element[2];
    Element __ELEM_disable = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_disableResponse = null;

    // Construction guard keyed on the request entry.
    if(!typeMap.containsKey("__ELEM_disable"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_disableReturn = new QName("http://featureservices.ws.lwi.ibm.com", "disableReturn");
      // Non-nillable long result disableReturn.
      Element __ELEM_disableReturn = new Element(__QNAME_disableReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_disableReturn;
      ComplexType disable = new ComplexType();
      // Children in0 then in1 form the disable wrapper.
      disable.elements = (Element[]) inputTypes;
      QName __QNAME_disable = new QName("http://featureservices.ws.lwi.ibm.com", "disable");
      __ELEM_disable = new Element(__QNAME_disable, disable, 1, 1, false);
      ComplexType disableResponse = new ComplexType();
      disableResponse.elements = (Element[]) outTypes;
      QName __QNAME_disableResponse = new QName("http://featureservices.ws.lwi.ibm.com", "disableResponse");
      __ELEM_disableResponse = new Element(__QNAME_disableResponse, disableResponse, 1, 1, false);
      // Cached for later calls on this instance.
      typeMap.put("__ELEM_disable", __ELEM_disable);
      typeMap.put("__ELEM_disableResponse", __ELEM_disableResponse);
    }
    else
    {
      __ELEM_disable = (Element)typeMap.get("__ELEM_disable");
      __ELEM_disableResponse = (Element)typeMap.get("__ELEM_disableResponse");
    }



    QName __QNAME_disable = new QName("http://featureservices.ws.lwi.ibm.com", "disable");
    // Same order as the request children.
    Object[] inputObjects = {_in0, _in1};
    Operation operation = Operation.newInstance(__QNAME_disable, __ELEM_disable, __ELEM_disableResponse);
    // Fresh properties copy for this call.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes the single long result.
    return ((Long) returnObject).longValue();
  }

  /**
   * Two-argument long-returning call, cached under the __ELEM_enable keys.
   */
  public long enable(String _in0, String _in1) throws RemoteException, JAXRPCException
  {
    // Two request children.
    Element inputTypes[] = new Element[2];
    Element __ELEM_enable = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_enableResponse = null;

    // Builds the enable trees only once per stub instance.
    if(!typeMap.containsKey("__ELEM_enable"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_enableReturn = new QName("http://featureservices.ws.lwi.ibm.com", "enableReturn");
      // Non-nillable long result enableReturn.
      Element __ELEM_enableReturn = new Element(__QNAME_enableReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_enableReturn;
      ComplexType enable = new ComplexType();
      // The request order in0, in1 must match inputObjects.
      enable.elements = (Element[]) inputTypes;
      QName __QNAME_enable = new QName("http://featureservices.ws.lwi.ibm.com", "enable");
      __ELEM_enable = new Element(__QNAME_enable, enable, 1, 1, false);
      ComplexType enableResponse = new ComplexType();
      enableResponse.elements = (Element[]) outTypes;
      QName __QNAME_enableResponse = new QName("http://featureservices.ws.lwi.ibm.com", "enableResponse");
      __ELEM_enableResponse = new Element(__QNAME_enableResponse, enableResponse, 1, 1, false);
      // The request and response trees are stored as a pair.
      typeMap.put("__ELEM_enable", __ELEM_enable);
      typeMap.put("__ELEM_enableResponse", __ELEM_enableResponse);
    }
    else
    {
      __ELEM_enable = (Element)typeMap.get("__ELEM_enable");
      __ELEM_enableResponse = (Element)typeMap.get("__ELEM_enableResponse");
    }



    QName __QNAME_enable = new QName("http://featureservices.ws.lwi.ibm.com", "enable");
    // Positional argument array.
    Object[] inputObjects = {_in0, _in1};
    Operation operation = Operation.newInstance(__QNAME_enable, __ELEM_enable, __ELEM_enableResponse);
    // Copies current settings onto the new Operation.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns slot 0 as a long.
    return ((Long) returnObject).longValue();
  }

  /**
   * Call with no arguments that returns a list of strings. The request wrapper is empty, and the
   * response holds one repeating string element that arrives as a String[].
   */
  public String[] getFeaturesList() throws RemoteException, JAXRPCException
  {
    // A zero-length array, so the getFeaturesList wrapper is declared with no children.
    Element inputTypes[] = new Element[0];
    Element __ELEM_getFeaturesList = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_getFeaturesListResponse = null;

    // The first call builds only the response child; there is no request child to build.
    if(!typeMap.containsKey("__ELEM_getFeaturesList"))
    {
      QName __QNAME_getFeaturesListReturn = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesListReturn");
      // maxOccurs -1 marks the return element as unbounded, which is why the result is read as a
      // String[] rather than a single String. minOccurs 0 together with nillable true allows an
      // empty or absent list.
      Element __ELEM_getFeaturesListReturn = new Element(__QNAME_getFeaturesListReturn, Type.STRING, 0, -1, true);
      outTypes[0] = __ELEM_getFeaturesListReturn;
      ComplexType getFeaturesList = new ComplexType();
      // The empty array makes the request an empty wrapper element.
      getFeaturesList.elements = (Element[]) inputTypes;
      QName __QNAME_getFeaturesList = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesList");
      __ELEM_getFeaturesList = new Element(__QNAME_getFeaturesList, getFeaturesList, 1, 1, false);
      ComplexType getFeaturesListResponse = new ComplexType();
      getFeaturesListResponse.elements = (Element[]) outTypes;
      QName __QNAME_getFeaturesListResponse = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesListResponse");
      __ELEM_getFeaturesListResponse = new Element(__QNAME_getFeaturesListResponse, getFeaturesListResponse, 1, 1, false);
      // Cached like the other operations, so later calls skip this block.
      typeMap.put("__ELEM_getFeaturesList", __ELEM_getFeaturesList);
      typeMap.put("__ELEM_getFeaturesListResponse", __ELEM_getFeaturesListResponse);
    }
    else
    {
      __ELEM_getFeaturesList = (Element)typeMap.get("__ELEM_getFeaturesList");
      __ELEM_getFeaturesListResponse = (Element)typeMap.get("__ELEM_getFeaturesListResponse");
    }



    QName __QNAME_getFeaturesList = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesList");
    // An empty argument array matches the request wrapper that has no children.
    Object[] inputObjects = {};
    Operation operation = Operation.newInstance(__QNAME_getFeaturesList, __ELEM_getFeaturesList, __ELEM_getFeaturesListResponse);
    // Properties are still copied, so the endpoint and security settings apply even though no
    // arguments are sent.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // The reply array's slot 0 carries the whole repeated element as one value.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // A null in slot 0 passes this cast and is returned as null, so callers may receive null as
    // well as an array.
    return (String[]) returnObject;
  }

  /**
   * One string argument and a String[] result: the single-argument variant of getFeaturesList,
   * cached under its own keys.
   */
  public String[] getFeaturesListFromSite(String _in0) throws RemoteException, JAXRPCException
  {
    // One request child, in0.
    Element inputTypes[] = new Element[1];
    Element __ELEM_getFeaturesListFromSite = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_getFeaturesListFromSiteResponse = null;

    // First-call guard for the getFeaturesListFromSite trees.
    if(!typeMap.containsKey("__ELEM_getFeaturesListFromSite"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // An optional, nillable single string argument.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_getFeaturesListFromSiteReturn = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesListFromSiteReturn");
      // Unbounded, nillable string result that is returned as an array.
      Element __ELEM_getFeaturesListFromSiteReturn = new Element(__QNAME_getFeaturesListFromSiteReturn, Type.STRING, 0, -1, true);
      outTypes[0] = __ELEM_getFeaturesListFromSiteReturn;
      ComplexType getFeaturesListFromSite = new ComplexType();
      // The request wrapper holds just in0.
      getFeaturesListFromSite.elements = (Element[]) inputTypes;
      QName __QNAME_getFeaturesListFromSite = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesListFromSite");
      __ELEM_getFeaturesListFromSite = new Element(__QNAME_getFeaturesListFromSite, getFeaturesListFromSite, 1, 1, false);
      ComplexType getFeaturesListFromSiteResponse = new ComplexType();
      getFeaturesListFromSiteResponse.elements = (Element[]) outTypes;
      QName __QNAME_getFeaturesListFromSiteResponse = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesListFromSiteResponse");
      __ELEM_getFeaturesListFromSiteResponse = new Element(__QNAME_getFeaturesListFromSiteResponse, getFeaturesListFromSiteResponse, 1, 1, false);
      // Both trees are cached for reuse on this instance.
      typeMap.put("__ELEM_getFeaturesListFromSite", __ELEM_getFeaturesListFromSite);
      typeMap.put("__ELEM_getFeaturesListFromSiteResponse", __ELEM_getFeaturesListFromSiteResponse);
    }
    else
    {
      __ELEM_getFeaturesListFromSite = (Element)typeMap.get("__ELEM_getFeaturesListFromSite");
      __ELEM_getFeaturesListFromSiteResponse = (Element)typeMap.get("__ELEM_getFeaturesListFromSiteResponse");
    }



    QName __QNAME_getFeaturesListFromSite = new QName("http://featureservices.ws.lwi.ibm.com", "getFeaturesListFromSite");
    // A single argument fills in0.
    Object[] inputObjects = {_in0};
    Operation operation = Operation.newInstance(__QNAME_getFeaturesListFromSite, __ELEM_getFeaturesListFromSite, __ELEM_getFeaturesListFromSiteResponse);
    // Applies the current properties before invoking.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // Invokes and collects the response children.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returned as the array or null from slot 0, without copying.
    return (String[]) returnObject;
  }

  /**
   * Three-argument long-returning call, cached under the __ELEM_installAllWithConfigId keys; it
   * takes one more string than installAll.
   */
  public long installAllWithConfigId(String _in0, String _in1, String _in2) throws RemoteException, JAXRPCException
  {
    // Three request children.
    Element inputTypes[] = new Element[3];
    Element __ELEM_installAllWithConfigId = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_installAllWithConfigIdResponse = null;

    // Builds the trees only on the first call to this operation on this instance.
    if(!typeMap.containsKey("__ELEM_installAllWithConfigId"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      // The third string child, in2, which is the argument installAll does not have.
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_installAllWithConfigIdReturn = new QName("http://featureservices.ws.lwi.ibm.com", "installAllWithConfigIdReturn");
      // Non-nillable long result installAllWithConfigIdReturn.
      Element __ELEM_installAllWithConfigIdReturn = new Element(__QNAME_installAllWithConfigIdReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_installAllWithConfigIdReturn;
      ComplexType installAllWithConfigId = new ComplexType();
      // The order in0, in1, in2 sets the order in which the three strings appear in the request.
      installAllWithConfigId.elements = (Element[]) inputTypes;
      QName __QNAME_installAllWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "installAllWithConfigId");
      __ELEM_installAllWithConfigId = new Element(__QNAME_installAllWithConfigId, installAllWithConfigId, 1, 1, false);
      ComplexType installAllWithConfigIdResponse = new ComplexType();
      installAllWithConfigIdResponse.elements = (Element[]) outTypes;
      QName __QNAME_installAllWithConfigIdResponse = new QName("http://featureservices.ws.lwi.ibm.com", "installAllWithConfigIdResponse");
      __ELEM_installAllWithConfigIdResponse = new Element(__QNAME_installAllWithConfigIdResponse, installAllWithConfigIdResponse, 1, 1, false);
      // The request and response trees are cached together.
      typeMap.put("__ELEM_installAllWithConfigId", __ELEM_installAllWithConfigId);
      typeMap.put("__ELEM_installAllWithConfigIdResponse", __ELEM_installAllWithConfigIdResponse);
    }
    else
    {
      __ELEM_installAllWithConfigId = (Element)typeMap.get("__ELEM_installAllWithConfigId");
      __ELEM_installAllWithConfigIdResponse = (Element)typeMap.get("__ELEM_installAllWithConfigIdResponse");
    }



    QName __QNAME_installAllWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "installAllWithConfigId");
    // Positional: _in2 goes to in2.
    Object[] inputObjects = {_in0, _in1, _in2};
    Operation operation = Operation.newInstance(__QNAME_installAllWithConfigId, __ELEM_installAllWithConfigId, __ELEM_installAllWithConfigIdResponse);
    // Copies properties onto this call's Operation.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // Sends the request and receives the reply children.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes the single long result.
    return ((Long) returnObject).longValue();
  }

  /**
   * Five-argument call, the widest in this class, returning a long; it takes one more string than
   * install and is cached under the __ELEM_installWithConfigId keys.
   */
  public long installWithConfigId(String _in0, String _in1, String _in2, String _in3, String _in4) throws RemoteException, JAXRPCException
  {
    // Five request children, in0 through in4.
    Element inputTypes[] = new Element[5];
    Element __ELEM_installWithConfigId = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_installWithConfigIdResponse = null;

    // Construction guard for the installWithConfigId trees.
    if(!typeMap.containsKey("__ELEM_installWithConfigId"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_in3 = new QName("http://featureservices.ws.lwi.ibm.com", "in3");
      Element __ELEM_in3 = new Element(__QNAME_in3, Type.STRING, 0, 1, true);
      inputTypes[3] = __ELEM_in3;
      QName __QNAME_in4 = new QName("http://featureservices.ws.lwi.ibm.com", "in4");
      // The fifth child, in4, filled from _in4; like the others it is optional, nillable and
      // appears once.
      Element __ELEM_in4 = new Element(__QNAME_in4, Type.STRING, 0, 1, true);
      inputTypes[4] = __ELEM_in4;
      QName __QNAME_installWithConfigIdReturn = new QName("http://featureservices.ws.lwi.ibm.com", "installWithConfigIdReturn");
      // Non-nillable long result installWithConfigIdReturn.
      Element __ELEM_installWithConfigIdReturn = new Element(__QNAME_installWithConfigIdReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_installWithConfigIdReturn;
      ComplexType installWithConfigId = new ComplexType();
      // The element order here and the order of inputObjects below must stay aligned across all
      // five positions.
      installWithConfigId.elements = (Element[]) inputTypes;
      QName __QNAME_installWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "installWithConfigId");
      __ELEM_installWithConfigId = new Element(__QNAME_installWithConfigId, installWithConfigId, 1, 1, false);
      ComplexType installWithConfigIdResponse = new ComplexType();
      installWithConfigIdResponse.elements = (Element[]) outTypes;
      QName __QNAME_installWithConfigIdResponse = new QName("http://featureservices.ws.lwi.ibm.com", "installWithConfigIdResponse");
      __ELEM_installWithConfigIdResponse = new Element(__QNAME_installWithConfigIdResponse, installWithConfigIdResponse, 1, 1, false);
      // Cached so the five-child tree is built only once per stub.
      typeMap.put("__ELEM_installWithConfigId", __ELEM_installWithConfigId);
      typeMap.put("__ELEM_installWithConfigIdResponse", __ELEM_installWithConfigIdResponse);
    }
    else
    {
      __ELEM_installWithConfigId = (Element)typeMap.get("__ELEM_installWithConfigId");
      __ELEM_installWithConfigIdResponse = (Element)typeMap.get("__ELEM_installWithConfigIdResponse");
    }



    QName __QNAME_installWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "installWithConfigId");
    // Five arguments in declaration order.
    Object[] inputObjects = {_in0, _in1, _in2, _in3, _in4};
    Operation operation = Operation.newInstance(__QNAME_installWithConfigId, __ELEM_installWithConfigId, __ELEM_installWithConfigIdResponse);
    // Copies the current properties before invoking.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    // Invokes the remote operation.
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns slot 0 as a long; a null or non-Long value there throws.
    return ((Long) returnObject).longValue();
  }

  /**
   * Two-argument long-returning call, cached under the __ELEM_updateAllWithConfigId keys; it takes
   * one more string than updateAll.
   */
  public long updateAllWithConfigId(String _in0, String _in1) throws RemoteException, JAXRPCException
  {
    // Two request children.
    Element inputTypes[] = new Element[2];
    Element __ELEM_updateAllWithConfigId = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_updateAllWithConfigIdResponse = null;

    // Builds the trees only on the first call to this operation on this instance.
    if(!typeMap.containsKey("__ELEM_updateAllWithConfigId"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      // The second string child, in1, which is absent from updateAll.
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_updateAllWithConfigIdReturn = new QName("http://featureservices.ws.lwi.ibm.com", "updateAllWithConfigIdReturn");
      // Non-nillable long result.
      Element __ELEM_updateAllWithConfigIdReturn = new Element(__QNAME_updateAllWithConfigIdReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_updateAllWithConfigIdReturn;
      ComplexType updateAllWithConfigId = new ComplexType();
      // The request order in0, in1 matches inputObjects.
      updateAllWithConfigId.elements = (Element[]) inputTypes;
      QName __QNAME_updateAllWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "updateAllWithConfigId");
      __ELEM_updateAllWithConfigId = new Element(__QNAME_updateAllWithConfigId, updateAllWithConfigId, 1, 1, false);
      ComplexType updateAllWithConfigIdResponse = new ComplexType();
      updateAllWithConfigIdResponse.elements = (Element[]) outTypes;
      QName __QNAME_updateAllWithConfigIdResponse = new QName("http://featureservices.ws.lwi.ibm.com", "updateAllWithConfigIdResponse");
      __ELEM_updateAllWithConfigIdResponse = new Element(__QNAME_updateAllWithConfigIdResponse, updateAllWithConfigIdResponse, 1, 1, false);
      // The request and response trees are stored as a pair.
      typeMap.put("__ELEM_updateAllWithConfigId", __ELEM_updateAllWithConfigId);
      typeMap.put("__ELEM_updateAllWithConfigIdResponse", __ELEM_updateAllWithConfigIdResponse);
    }
    else
    {
      __ELEM_updateAllWithConfigId = (Element)typeMap.get("__ELEM_updateAllWithConfigId");
      __ELEM_updateAllWithConfigIdResponse = (Element)typeMap.get("__ELEM_updateAllWithConfigIdResponse");
    }



    QName __QNAME_updateAllWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "updateAllWithConfigId");
    // Positional argument array.
    Object[] inputObjects = {_in0, _in1};
    Operation operation = Operation.newInstance(__QNAME_updateAllWithConfigId, __ELEM_updateAllWithConfigId, __ELEM_updateAllWithConfigIdResponse);
    // Applies the current properties to this Operation.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes slot 0.
    return ((Long) returnObject).longValue();
  }

  /**
   * Four-argument long-returning call, cached under the __ELEM_updateWithConfigId keys; it takes
   * one more string than update.
   */
  public long updateWithConfigId(String _in0, String _in1, String _in2, String _in3) throws RemoteException, JAXRPCException
  {
    // Four request children.
    Element inputTypes[] = new Element[4];
    Element __ELEM_updateWithConfigId = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_updateWithConfigIdResponse = null;

    // First-call guard for this operation's trees.
    if(!typeMap.containsKey("__ELEM_updateWithConfigId"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_in3 = new QName("http://featureservices.ws.lwi.ibm.com", "in3");
      // The fourth string child, in3, which is the argument update does not have.
      Element __ELEM_in3 = new Element(__QNAME_in3, Type.STRING, 0, 1, true);
      inputTypes[3] = __ELEM_in3;
      QName __QNAME_updateWithConfigIdReturn = new QName("http://featureservices.ws.lwi.ibm.com", "updateWithConfigIdReturn");
      // Non-nillable long result updateWithConfigIdReturn.
      Element __ELEM_updateWithConfigIdReturn = new Element(__QNAME_updateWithConfigIdReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_updateWithConfigIdReturn;
      ComplexType updateWithConfigId = new ComplexType();
      // The order of these four children must match inputObjects.
      updateWithConfigId.elements = (Element[]) inputTypes;
      QName __QNAME_updateWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "updateWithConfigId");
      __ELEM_updateWithConfigId = new Element(__QNAME_updateWithConfigId, updateWithConfigId, 1, 1, false);
      ComplexType updateWithConfigIdResponse = new ComplexType();
      updateWithConfigIdResponse.elements = (Element[]) outTypes;
      QName __QNAME_updateWithConfigIdResponse = new QName("http://featureservices.ws.lwi.ibm.com", "updateWithConfigIdResponse");
      __ELEM_updateWithConfigIdResponse = new Element(__QNAME_updateWithConfigIdResponse, updateWithConfigIdResponse, 1, 1, false);
      // Cached for later calls on this instance.
      typeMap.put("__ELEM_updateWithConfigId", __ELEM_updateWithConfigId);
      typeMap.put("__ELEM_updateWithConfigIdResponse", __ELEM_updateWithConfigIdResponse);
    }
    else
    {
      __ELEM_updateWithConfigId = (Element)typeMap.get("__ELEM_updateWithConfigId");
      __ELEM_updateWithConfigIdResponse = (Element)typeMap.get("__ELEM_updateWithConfigIdResponse");
    }



    QName __QNAME_updateWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "updateWithConfigId");
    // Four arguments, in the same order as the request children.
    Object[] inputObjects = {_in0, _in1, _in2, _in3};
    Operation operation = Operation.newInstance(__QNAME_updateWithConfigId, __ELEM_updateWithConfigId, __ELEM_updateWithConfigIdResponse);
    // Copies the current properties onto the Operation.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns the single long result.
    return ((Long) returnObject).longValue();
  }

  /**
   * Three-argument long-returning call, cached under the __ELEM_disableWithConfigId keys; it takes
   * one more string than disable.
   */
  public long disableWithConfigId(String _in0, String _in1, String _in2) throws RemoteException, JAXRPCException
  {
    // Three request children.
    Element inputTypes[] = new Element[3];
    Element __ELEM_disableWithConfigId = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_disableWithConfigIdResponse = null;

    // Builds the trees only once per stub instance.
    if(!typeMap.containsKey("__ELEM_disableWithConfigId"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      // The third string child, in2.
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_disableWithConfigIdReturn = new QName("http://featureservices.ws.lwi.ibm.com", "disableWithConfigIdReturn");
      // Non-nillable long result.
      Element __ELEM_disableWithConfigIdReturn = new Element(__QNAME_disableWithConfigIdReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_disableWithConfigIdReturn;
      ComplexType disableWithConfigId = new ComplexType();
      // The child order in0, in1, in2 forms the request wrapper.
      disableWithConfigId.elements = (Element[]) inputTypes;
      QName __QNAME_disableWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "disableWithConfigId");
      __ELEM_disableWithConfigId = new Element(__QNAME_disableWithConfigId, disableWithConfigId, 1, 1, false);
      ComplexType disableWithConfigIdResponse = new ComplexType();
      disableWithConfigIdResponse.elements = (Element[]) outTypes;
      QName __QNAME_disableWithConfigIdResponse = new QName("http://featureservices.ws.lwi.ibm.com", "disableWithConfigIdResponse");
      __ELEM_disableWithConfigIdResponse = new Element(__QNAME_disableWithConfigIdResponse, disableWithConfigIdResponse, 1, 1, false);
      // The request and response trees are cached together.
      typeMap.put("__ELEM_disableWithConfigId", __ELEM_disableWithConfigId);
      typeMap.put("__ELEM_disableWithConfigIdResponse", __ELEM_disableWithConfigIdResponse);
    }
    else
    {
      __ELEM_disableWithConfigId = (Element)typeMap.get("__ELEM_disableWithConfigId");
      __ELEM_disableWithConfigIdResponse = (Element)typeMap.get("__ELEM_disableWithConfigIdResponse");
    }



    QName __QNAME_disableWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "disableWithConfigId");
    // Positional argument array.
    Object[] inputObjects = {_in0, _in1, _in2};
    Operation operation = Operation.newInstance(__QNAME_disableWithConfigId, __ELEM_disableWithConfigId, __ELEM_disableWithConfigIdResponse);
    // Fresh properties copy for this call.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes slot 0.
    return ((Long) returnObject).longValue();
  }

  /**
   * Three-argument long-returning call, cached under the __ELEM_enableWithConfigId keys; it takes
   * one more string than enable.
   */
  public long enableWithConfigId(String _in0, String _in1, String _in2) throws RemoteException, JAXRPCException
  {
    // Three request children.
    Element inputTypes[] = new Element[3];
    Element __ELEM_enableWithConfigId = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_enableWithConfigIdResponse = null;

    // Construction guard for this operation.
    if(!typeMap.containsKey("__ELEM_enableWithConfigId"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_in1 = new QName("http://featureservices.ws.lwi.ibm.com", "in1");
      Element __ELEM_in1 = new Element(__QNAME_in1, Type.STRING, 0, 1, true);
      inputTypes[1] = __ELEM_in1;
      QName __QNAME_in2 = new QName("http://featureservices.ws.lwi.ibm.com", "in2");
      // The third string child, in2.
      Element __ELEM_in2 = new Element(__QNAME_in2, Type.STRING, 0, 1, true);
      inputTypes[2] = __ELEM_in2;
      QName __QNAME_enableWithConfigIdReturn = new QName("http://featureservices.ws.lwi.ibm.com", "enableWithConfigIdReturn");
      // Non-nillable long result enableWithConfigIdReturn.
      Element __ELEM_enableWithConfigIdReturn = new Element(__QNAME_enableWithConfigIdReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_enableWithConfigIdReturn;
      ComplexType enableWithConfigId = new ComplexType();
      // The request order must match inputObjects.
      enableWithConfigId.elements = (Element[]) inputTypes;
      QName __QNAME_enableWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "enableWithConfigId");
      __ELEM_enableWithConfigId = new Element(__QNAME_enableWithConfigId, enableWithConfigId, 1, 1, false);
      ComplexType enableWithConfigIdResponse = new ComplexType();
      enableWithConfigIdResponse.elements = (Element[]) outTypes;
      QName __QNAME_enableWithConfigIdResponse = new QName("http://featureservices.ws.lwi.ibm.com", "enableWithConfigIdResponse");
      __ELEM_enableWithConfigIdResponse = new Element(__QNAME_enableWithConfigIdResponse, enableWithConfigIdResponse, 1, 1, false);
      // Stored so later calls skip construction.
      typeMap.put("__ELEM_enableWithConfigId", __ELEM_enableWithConfigId);
      typeMap.put("__ELEM_enableWithConfigIdResponse", __ELEM_enableWithConfigIdResponse);
    }
    else
    {
      __ELEM_enableWithConfigId = (Element)typeMap.get("__ELEM_enableWithConfigId");
      __ELEM_enableWithConfigIdResponse = (Element)typeMap.get("__ELEM_enableWithConfigIdResponse");
    }



    QName __QNAME_enableWithConfigId = new QName("http://featureservices.ws.lwi.ibm.com", "enableWithConfigId");
    // Three arguments in declaration order.
    Object[] inputObjects = {_in0, _in1, _in2};
    Operation operation = Operation.newInstance(__QNAME_enableWithConfigId, __ELEM_enableWithConfigId, __ELEM_enableWithConfigIdResponse);
    // Copies the current properties before invoking.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns the long from slot 0.
    return ((Long) returnObject).longValue();
  }

  /**
   * Single-argument long-returning call, cached under the __ELEM_rollback keys.
   */
  public long rollback(String _in0) throws RemoteException, JAXRPCException
  {
    // One request child.
    Element inputTypes[] = new Element[1];
    Element __ELEM_rollback = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_rollbackResponse = null;

    // First-call guard for the rollback trees.
    if(!typeMap.containsKey("__ELEM_rollback"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // An optional, nillable string argument.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_rollbackReturn = new QName("http://featureservices.ws.lwi.ibm.com", "rollbackReturn");
      // Non-nillable long result rollbackReturn.
      Element __ELEM_rollbackReturn = new Element(__QNAME_rollbackReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_rollbackReturn;
      ComplexType rollback = new ComplexType();
      // The request wrapper holds only in0.
      rollback.elements = (Element[]) inputTypes;
      QName __QNAME_rollback = new QName("http://featureservices.ws.lwi.ibm.com", "rollback");
      __ELEM_rollback = new Element(__QNAME_rollback, rollback, 1, 1, false);
      ComplexType rollbackResponse = new ComplexType();
      rollbackResponse.elements = (Element[]) outTypes;
      QName __QNAME_rollbackResponse = new QName("http://featureservices.ws.lwi.ibm.com", "rollbackResponse");
      __ELEM_rollbackResponse = new Element(__QNAME_rollbackResponse, rollbackResponse, 1, 1, false);
      // The request and response trees are stored as a pair.
      typeMap.put("__ELEM_rollback", __ELEM_rollback);
      typeMap.put("__ELEM_rollbackResponse", __ELEM_rollbackResponse);
    }
    else
    {
      __ELEM_rollback = (Element)typeMap.get("__ELEM_rollback");
      __ELEM_rollbackResponse = (Element)typeMap.get("__ELEM_rollbackResponse");
    }



    QName __QNAME_rollback = new QName("http://featureservices.ws.lwi.ibm.com", "rollback");
    // One argument fills in0.
    Object[] inputObjects = {_in0};
    Operation operation = Operation.newInstance(__QNAME_rollback, __ELEM_rollback, __ELEM_rollbackResponse);
    // Applies the current properties.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Unboxes the single long result.
    return ((Long) returnObject).longValue();
  }

  /**
   * Single-argument long-returning call, cached under keys distinct from rollback, so the two
   * operations never share trees.
   */
  public long rollbackAndShutdown(String _in0) throws RemoteException, JAXRPCException
  {
    // One request child.
    Element inputTypes[] = new Element[1];
    Element __ELEM_rollbackAndShutdown = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_rollbackAndShutdownResponse = null;

    // Builds the rollbackAndShutdown trees once per instance.
    if(!typeMap.containsKey("__ELEM_rollbackAndShutdown"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_rollbackAndShutdownReturn = new QName("http://featureservices.ws.lwi.ibm.com", "rollbackAndShutdownReturn");
      // Non-nillable long result.
      Element __ELEM_rollbackAndShutdownReturn = new Element(__QNAME_rollbackAndShutdownReturn, Type.LONG, 0, 1, false);
      outTypes[0] = __ELEM_rollbackAndShutdownReturn;
      ComplexType rollbackAndShutdown = new ComplexType();
      // The request wrapper holds only in0.
      rollbackAndShutdown.elements = (Element[]) inputTypes;
      QName __QNAME_rollbackAndShutdown = new QName("http://featureservices.ws.lwi.ibm.com", "rollbackAndShutdown");
      __ELEM_rollbackAndShutdown = new Element(__QNAME_rollbackAndShutdown, rollbackAndShutdown, 1, 1, false);
      ComplexType rollbackAndShutdownResponse = new ComplexType();
      rollbackAndShutdownResponse.elements = (Element[]) outTypes;
      QName __QNAME_rollbackAndShutdownResponse = new QName("http://featureservices.ws.lwi.ibm.com", "rollbackAndShutdownResponse");
      __ELEM_rollbackAndShutdownResponse = new Element(__QNAME_rollbackAndShutdownResponse, rollbackAndShutdownResponse, 1, 1, false);
      // Cached for later calls on this stub.
      typeMap.put("__ELEM_rollbackAndShutdown", __ELEM_rollbackAndShutdown);
      typeMap.put("__ELEM_rollbackAndShutdownResponse", __ELEM_rollbackAndShutdownResponse);
    }
    else
    {
      __ELEM_rollbackAndShutdown = (Element)typeMap.get("__ELEM_rollbackAndShutdown");
      __ELEM_rollbackAndShutdownResponse = (Element)typeMap.get("__ELEM_rollbackAndShutdownResponse");
    }



    QName __QNAME_rollbackAndShutdown = new QName("http://featureservices.ws.lwi.ibm.com", "rollbackAndShutdown");
    // One-element argument array.
    Object[] inputObjects = {_in0};
    Operation operation = Operation.newInstance(__QNAME_rollbackAndShutdown, __ELEM_rollbackAndShutdown, __ELEM_rollbackAndShutdownResponse);
    // Copies the current properties before the call.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns slot 0 as a long.
    return ((Long) returnObject).longValue();
  }

  /**
   * One string argument and a String[] result, cached under the __ELEM_listConfig keys.
   */
  public String[] listConfig(String _in0) throws RemoteException, JAXRPCException
  {
    // One request child.
    Element inputTypes[] = new Element[1];
    Element __ELEM_listConfig = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_listConfigResponse = null;

    // Construction guard for the listConfig trees.
    if(!typeMap.containsKey("__ELEM_listConfig"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // An optional, nillable single string argument.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, 1, true);
      inputTypes[0] = __ELEM_in0;
      QName __QNAME_listConfigReturn = new QName("http://featureservices.ws.lwi.ibm.com", "listConfigReturn");
      // maxOccurs -1 makes the result element repeat, so the reply is read as an array; nillable
      // allows a nil list.
      Element __ELEM_listConfigReturn = new Element(__QNAME_listConfigReturn, Type.STRING, 0, -1, true);
      outTypes[0] = __ELEM_listConfigReturn;
      ComplexType listConfig = new ComplexType();
      // The request wrapper holds only in0.
      listConfig.elements = (Element[]) inputTypes;
      QName __QNAME_listConfig = new QName("http://featureservices.ws.lwi.ibm.com", "listConfig");
      __ELEM_listConfig = new Element(__QNAME_listConfig, listConfig, 1, 1, false);
      ComplexType listConfigResponse = new ComplexType();
      listConfigResponse.elements = (Element[]) outTypes;
      QName __QNAME_listConfigResponse = new QName("http://featureservices.ws.lwi.ibm.com", "listConfigResponse");
      __ELEM_listConfigResponse = new Element(__QNAME_listConfigResponse, listConfigResponse, 1, 1, false);
      // The request and response trees are cached together.
      typeMap.put("__ELEM_listConfig", __ELEM_listConfig);
      typeMap.put("__ELEM_listConfigResponse", __ELEM_listConfigResponse);
    }
    else
    {
      __ELEM_listConfig = (Element)typeMap.get("__ELEM_listConfig");
      __ELEM_listConfigResponse = (Element)typeMap.get("__ELEM_listConfigResponse");
    }



    QName __QNAME_listConfig = new QName("http://featureservices.ws.lwi.ibm.com", "listConfig");
    // One argument fills in0.
    Object[] inputObjects = {_in0};
    Operation operation = Operation.newInstance(__QNAME_listConfig, __ELEM_listConfig, __ELEM_listConfigResponse);
    // Applies the current properties.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns the array, or null if slot 0 is null.
    return (String[]) returnObject;
  }

  /**
   * Call with no arguments returning a String[]; it has the same shape as getFeaturesList, cached
   * under the __ELEM_listConfigAll keys.
   */
  public String[] listConfigAll() throws RemoteException, JAXRPCException
  {
    // Zero request children.
    Element inputTypes[] = new Element[0];
    Element __ELEM_listConfigAll = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_listConfigAllResponse = null;

    // Builds only the response child on the first call.
    if(!typeMap.containsKey("__ELEM_listConfigAll"))
    {
      QName __QNAME_listConfigAllReturn = new QName("http://featureservices.ws.lwi.ibm.com", "listConfigAllReturn");
      // Unbounded, nillable string result that is returned as an array.
      Element __ELEM_listConfigAllReturn = new Element(__QNAME_listConfigAllReturn, Type.STRING, 0, -1, true);
      outTypes[0] = __ELEM_listConfigAllReturn;
      ComplexType listConfigAll = new ComplexType();
      // The empty array makes the request an empty wrapper.
      listConfigAll.elements = (Element[]) inputTypes;
      QName __QNAME_listConfigAll = new QName("http://featureservices.ws.lwi.ibm.com", "listConfigAll");
      __ELEM_listConfigAll = new Element(__QNAME_listConfigAll, listConfigAll, 1, 1, false);
      ComplexType listConfigAllResponse = new ComplexType();
      listConfigAllResponse.elements = (Element[]) outTypes;
      QName __QNAME_listConfigAllResponse = new QName("http://featureservices.ws.lwi.ibm.com", "listConfigAllResponse");
      __ELEM_listConfigAllResponse = new Element(__QNAME_listConfigAllResponse, listConfigAllResponse, 1, 1, false);
      // Cached for reuse.
      typeMap.put("__ELEM_listConfigAll", __ELEM_listConfigAll);
      typeMap.put("__ELEM_listConfigAllResponse", __ELEM_listConfigAllResponse);
    }
    else
    {
      __ELEM_listConfigAll = (Element)typeMap.get("__ELEM_listConfigAll");
      __ELEM_listConfigAllResponse = (Element)typeMap.get("__ELEM_listConfigAllResponse");
    }



    QName __QNAME_listConfigAll = new QName("http://featureservices.ws.lwi.ibm.com", "listConfigAll");
    // No arguments to send.
    Object[] inputObjects = {};
    Operation operation = Operation.newInstance(__QNAME_listConfigAll, __ELEM_listConfigAll, __ELEM_listConfigAllResponse);
    // The endpoint and security settings still apply to this call.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Cast of slot 0; a null there is returned as null.
    return (String[]) returnObject;
  }

  /**
   * Sends an array of strings and returns nothing. Only a request tree is built, and the Operation
   * gets no output element.
   */
  public void removeCacheSites(String[] _in0) throws RemoteException, JAXRPCException
  {
    // One request child; there is no outTypes array because no response tree is built.
    Element inputTypes[] = new Element[1];
    Element __ELEM_removeCacheSites = null;

    // Only the request key is checked and cached, since this operation has no response tree.
    if(!typeMap.containsKey("__ELEM_removeCacheSites"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // Declared unbounded and nillable, so the whole String[] argument is passed as a single
      // argument slot holding a repeated element.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, -1, true);
      inputTypes[0] = __ELEM_in0;
      ComplexType removeCacheSites = new ComplexType();
      // The request wrapper holds just the repeating in0.
      removeCacheSites.elements = (Element[]) inputTypes;
      QName __QNAME_removeCacheSites = new QName("http://featureservices.ws.lwi.ibm.com", "removeCacheSites");
      __ELEM_removeCacheSites = new Element(__QNAME_removeCacheSites, removeCacheSites, 1, 1, false);
      // Only the request tree is cached.
      typeMap.put("__ELEM_removeCacheSites", __ELEM_removeCacheSites);
    }
    else
    {
      __ELEM_removeCacheSites = (Element)typeMap.get("__ELEM_removeCacheSites");
    }



    QName __QNAME_removeCacheSites = new QName("http://featureservices.ws.lwi.ibm.com", "removeCacheSites");
    // The array goes in as one value, matching the single request child.
    Object[] inputObjects = {_in0};
    // A null output element means no response content is mapped for this call.
    Operation operation = Operation.newInstance(__QNAME_removeCacheSites, __ELEM_removeCacheSites, null);
    // Properties are copied as for every other call.
    setPropertiesOnOperation(operation);
    Object returnObject = null;
    // The result of invoke is stored but never read; the method completes once invoke returns, and
    // any failure arrives as an exception from invoke.
    returnObject = operation.invoke(inputObjects);



  }

  /**
   * Same shape as removeCacheSites: it sends an array of strings and returns nothing, cached under
   * the __ELEM_useCacheSites key.
   */
  public void useCacheSites(String[] _in0) throws RemoteException, JAXRPCException
  {
    // One request child and no response tree.
    Element inputTypes[] = new Element[1];
    Element __ELEM_useCacheSites = null;

    // The guard checks only the request key, the only tree this operation has.
    if(!typeMap.containsKey("__ELEM_useCacheSites"))
    {
      QName __QNAME_in0 = new QName("http://featureservices.ws.lwi.ibm.com", "in0");
      // An unbounded, nillable string element carries the whole String[] argument.
      Element __ELEM_in0 = new Element(__QNAME_in0, Type.STRING, 0, -1, true);
      inputTypes[0] = __ELEM_in0;
      ComplexType useCacheSites = new ComplexType();
      // The request wrapper holds just in0.
      useCacheSites.elements = (Element[]) inputTypes;
      QName __QNAME_useCacheSites = new QName("http://featureservices.ws.lwi.ibm.com", "useCacheSites");
      __ELEM_useCacheSites = new Element(__QNAME_useCacheSites, useCacheSites, 1, 1, false);
      // Only the request tree is cached.
      typeMap.put("__ELEM_useCacheSites", __ELEM_useCacheSites);
    }
    else
    {
      __ELEM_useCacheSites = (Element)typeMap.get("__ELEM_useCacheSites");
    }



    QName __QNAME_useCacheSites = new QName("http://featureservices.ws.lwi.ibm.com", "useCacheSites");
    // A single array argument.
    Object[] inputObjects = {_in0};
    // No output element, so the reply is not unpacked.
    Operation operation = Operation.newInstance(__QNAME_useCacheSites, __ELEM_useCacheSites, null);
    // Copies the current properties before the call.
    setPropertiesOnOperation(operation);
    Object returnObject = null;
    // Result ignored; failures surface as exceptions from invoke.
    returnObject = operation.invoke(inputObjects);



  }

  /**
   * Call with no arguments that returns a single string.
   */
  public String getOutputMsg() throws RemoteException, JAXRPCException
  {
    // Zero request children.
    Element inputTypes[] = new Element[0];
    Element __ELEM_getOutputMsg = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_getOutputMsgResponse = null;

    // Builds the getOutputMsg trees on first use.
    if(!typeMap.containsKey("__ELEM_getOutputMsg"))
    {
      QName __QNAME_getOutputMsgReturn = new QName("http://featureservices.ws.lwi.ibm.com", "getOutputMsgReturn");
      // A single, optional, nillable string, unlike the list results that use maxOccurs -1; the
      // reply is therefore read as one String.
      Element __ELEM_getOutputMsgReturn = new Element(__QNAME_getOutputMsgReturn, Type.STRING, 0, 1, true);
      outTypes[0] = __ELEM_getOutputMsgReturn;
      ComplexType getOutputMsg = new ComplexType();
      // The empty array makes an empty request wrapper.
      getOutputMsg.elements = (Element[]) inputTypes;
      QName __QNAME_getOutputMsg = new QName("http://featureservices.ws.lwi.ibm.com", "getOutputMsg");
      __ELEM_getOutputMsg = new Element(__QNAME_getOutputMsg, getOutputMsg, 1, 1, false);
      ComplexType getOutputMsgResponse = new ComplexType();
      getOutputMsgResponse.elements = (Element[]) outTypes;
      QName __QNAME_getOutputMsgResponse = new QName("http://featureservices.ws.lwi.ibm.com", "getOutputMsgResponse");
      __ELEM_getOutputMsgResponse = new Element(__QNAME_getOutputMsgResponse, getOutputMsgResponse, 1, 1, false);
      // The request and response trees are cached together.
      typeMap.put("__ELEM_getOutputMsg", __ELEM_getOutputMsg);
      typeMap.put("__ELEM_getOutputMsgResponse", __ELEM_getOutputMsgResponse);
    }
    else
    {
      __ELEM_getOutputMsg = (Element)typeMap.get("__ELEM_getOutputMsg");
      __ELEM_getOutputMsgResponse = (Element)typeMap.get("__ELEM_getOutputMsgResponse");
    }



    QName __QNAME_getOutputMsg = new QName("http://featureservices.ws.lwi.ibm.com", "getOutputMsg");
    // No arguments.
    Object[] inputObjects = {};
    Operation operation = Operation.newInstance(__QNAME_getOutputMsg, __ELEM_getOutputMsg, __ELEM_getOutputMsgResponse);
    // Applies the current properties before invoking.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns null when slot 0 is null, which the nillable return element allows.
    return (String) returnObject;
  }

  /**
   * Call with no arguments that returns a single string; it has the same shape as getOutputMsg,
   * cached under its own keys.
   */
  public String getErrorMsg() throws RemoteException, JAXRPCException
  {
    // Zero request children.
    Element inputTypes[] = new Element[0];
    Element __ELEM_getErrorMsg = null;
    Element outTypes[] = new Element[1];
    Element __ELEM_getErrorMsgResponse = null;

    // Construction guard for the getErrorMsg trees.
    if(!typeMap.containsKey("__ELEM_getErrorMsg"))
    {
      QName __QNAME_getErrorMsgReturn = new QName("http://featureservices.ws.lwi.ibm.com", "getErrorMsgReturn");
      // A single, nillable string result.
      Element __ELEM_getErrorMsgReturn = new Element(__QNAME_getErrorMsgReturn, Type.STRING, 0, 1, true);
      outTypes[0] = __ELEM_getErrorMsgReturn;
      ComplexType getErrorMsg = new ComplexType();
      // The empty array makes an empty request wrapper.
      getErrorMsg.elements = (Element[]) inputTypes;
      QName __QNAME_getErrorMsg = new QName("http://featureservices.ws.lwi.ibm.com", "getErrorMsg");
      __ELEM_getErrorMsg = new Element(__QNAME_getErrorMsg, getErrorMsg, 1, 1, false);
      ComplexType getErrorMsgResponse = new ComplexType();
      getErrorMsgResponse.elements = (Element[]) outTypes;
      QName __QNAME_getErrorMsgResponse = new QName("http://featureservices.ws.lwi.ibm.com", "getErrorMsgResponse");
      __ELEM_getErrorMsgResponse = new Element(__QNAME_getErrorMsgResponse, getErrorMsgResponse, 1, 1, false);
      // Stored so later calls skip construction.
      typeMap.put("__ELEM_getErrorMsg", __ELEM_getErrorMsg);
      typeMap.put("__ELEM_getErrorMsgResponse", __ELEM_getErrorMsgResponse);
    }
    else
    {
      __ELEM_getErrorMsg = (Element)typeMap.get("__ELEM_getErrorMsg");
      __ELEM_getErrorMsgResponse = (Element)typeMap.get("__ELEM_getErrorMsgResponse");
    }



    QName __QNAME_getErrorMsg = new QName("http://featureservices.ws.lwi.ibm.com", "getErrorMsg");
    // No arguments to send.
    Object[] inputObjects = {};
    Operation operation = Operation.newInstance(__QNAME_getErrorMsg, __ELEM_getErrorMsg, __ELEM_getErrorMsgResponse);
    // Copies the current properties onto this call.
    setPropertiesOnOperation(operation);
    Object[] returnObjectArray = null;
    returnObjectArray = (Object[]) operation.invoke(inputObjects);



    Object returnObject;
    returnObject = returnObjectArray[0];
    // Returns the string from slot 0, or null.
    return (String) returnObject;
  }

}
