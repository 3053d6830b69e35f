package com.ibm.lwi.deployment.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Class will support the rolling back of Install, Uninstall, Enable, and Disable Commands. The
 * Deployment Java file is an Object Hashtable that will have a key of description and a value is a
 * Linked List. A Linked List made of multiple Rollback Data objects. The idea is that each rollback
 * Data object is the top one of the linked list, which should allow us to start rolling back system
 * with last executed instruction.
 * 
 */
public class Rollback {

  private static Locale currentLocale = Locale.getDefault();
  private static ResourceBundle msgs =
          ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment", currentLocale); //$NON-NLS-1$
  private static String sep = String.valueOf(File.separatorChar);

  private static String LWI_INSTALL_DIR = ".." + sep + ".."; //$NON-NLS-1$ //$NON-NLS-2$
  private static String ROLLBACK_FILE =
          ".." + sep + ".." + sep + "rollback_config/configchanges"; //$NON-NLS-1$ //$NON-NLS-2$

  public static final int INSTALL_ACTION = 0;
  public static final int UNINSTALL_ACTION = 1;
  public static final int ENABLE_ACTION = 2;
  public static final int DISABLE_ACTION = 3;
  public static final String DEFAULT_DESC = "Config_update_";
  public static final String NO_ROLLBACK = "NO_ROLLBACK";

  private String CacheName = null;
  
  /**
   * This is a cache of the rollback file. It maps a description to a LinkedList of RollbackData
   * objects with the newest entry first. Every getData call replaces it with the file's contents.
   */
  private static Hashtable dataHt = new Hashtable();
    
	// Platforms whose rollback lists get their feature groups reversed when read.
	public static String platformsToReverse = " 7.1.1.0-LWI  7.1.1.1-LWI ";


  private static Logger _logger = null;

  /**
   * The whole table is rewritten on every change. Write errors are printed and not reported to the
   * caller.
   */
  private static void saveData() {
    // Open/create rollback file and write the hashtable to it.
    try {
      FileOutputStream file_output = new FileOutputStream(ROLLBACK_FILE);
      ObjectOutputStream data_out = new ObjectOutputStream(file_output);
      data_out.writeObject(dataHt);
      data_out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // This method will remove the rollback list stored under the description from the Hashtable
  public static void removeData(String description) {
    LinkedList dataLL = getData(description);
    if (dataLL != null) {
      dataHt.remove(description);
      saveData();
    }
  }

  // This method will add a entry to the Hashtable
  public static void writeData(String feature, String version, int action, String description) {
    int size = 0;
    // A null description falls back to the default. That default is then made unique with a
    // timestamp, for example "Config_update_Mon_Jan_01_...", so unnamed updates do not share one
    // list.
    if (description == null)
      description = DEFAULT_DESC;
	
	// No rollback requested, just return without error.  Will just not do rollback for this item.
    if (NO_ROLLBACK.equals(description))
      return;

    if (DEFAULT_DESC.equals(description))
      description = DEFAULT_DESC + (new Date()).toString().replace(' ', '_');
    
    // Try to get the data with the given description, in the order it was written
    dataHt = getData();
    LinkedList dataLL = dataHt == null ? null : (LinkedList) dataHt.get(description);

    if (dataLL != null)
      size = dataLL.size();
    else
      dataLL = new LinkedList();

    try {
      RollbackData rd = new RollbackData();
      rd.featureId = feature;
      rd.version = version;
      rd.action = action;
      rd.description = description;

      // Adding to the front keeps the list in reverse execution order, so rollback starts with the
      // last action taken.
      dataLL.addFirst(rd);
      if (dataHt == null) {
        dataHt = new Hashtable();
      }

      dataHt.put(description, dataLL);

      saveData();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  // This method will return the RollbackFile Hashtable
  public synchronized static Hashtable getData() {

    FileInputStream file_input;
    try {

      // Open file and put with get data
      file_input = new FileInputStream(ROLLBACK_FILE);
      ObjectInputStream data_in = new ObjectInputStream(file_input);
      dataHt = (Hashtable) data_in.readObject();

    } catch (FileNotFoundException e) {
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return dataHt;
  }


  private static void fixAllOrdering() {
    if ( dataHt == null ) return;
    Enumeration keys = dataHt.keys();
    while (keys.hasMoreElements() ) {
      String rollbackId = (String) keys.nextElement();
      LinkedList rollbackList = (LinkedList) dataHt.get( rollbackId );
      if(rollbackList==null) {
        continue;
      }
      fixOrdering( rollbackList, rollbackId );
    }
  }
  
  private static void fixOrdering( LinkedList rollbackList, String rollbackId ) {

    if ( rollbackList == null ) return;
    
    getLogger().log(Level.FINE, rollbackId+": "+"Original rollback list: "+rollbackList+" "+rollbackList.size() );
    
    String applicationFeatureVersion = null;

    int size = rollbackList.size();
    // This loop looks at adjacent pairs. An Install followed by a Disable of the same feature is
    // swapped, so [Install X, Disable X] becomes [Disable X, Install X]. The i++ skips the pair
    // just swapped.
    for(int i = 0; i < size-1; i++) {

      RollbackData data1, data2;
      data1 = (RollbackData) rollbackList.get(i);
      data2 = (RollbackData) rollbackList.get(i+1);

      if ( data1.featureId == null ) continue;
      
      // Action 3 is DISABLE_ACTION. The last matching application-feature version decides whether
      // the list is reversed. The final element is never examined here.
      if ( data1.action==3 && data1.featureId.startsWith("com.ibm.lwi.application.feature") ) {
        // we need this value for later, regardless of data1.featureId.equals.. 's outcome
        // so we put it here.
        applicationFeatureVersion = data1.version;
      }

      if ( data1.featureId.equals( data2.featureId ) && data1.action==INSTALL_ACTION ) {
        if (data2.action == DISABLE_ACTION ) {
          // swap positions and skip loop to next index so that we do not
          // re-examine a swap we already did
          rollbackList.set( i, data2 );
          rollbackList.set( i+1, data1 );
          i++; 
        }
      }
    } // for index loop
         
    reverseListIfNeeded(rollbackList, applicationFeatureVersion);
    
  }

  
  
  /**
   * The list is reversed by groups of consecutive entries with the same feature, and the order
   * inside each group is kept. For example, [A1,A2,B,C1,C2] becomes [C1,C2,B,A1,A2].
   */
  private static void reverseListIfNeeded(LinkedList origList, String applicationFeatureVersion) {
    
    if ( applicationFeatureVersion == null ) return;
    getLogger().log(Level.FINE, "Application feature in rollback: "+applicationFeatureVersion );
    if ( platformsToReverse.indexOf(applicationFeatureVersion) < 0 ) {
      getLogger().log(Level.FINE, "Do not reverse this platform for rollback.");
      return;
    }
    
    getLogger().log(Level.FINE, "Reversing list" );

    LinkedList newList = new LinkedList();
    
    int origIndex = origList.size() - 1;
    while(origIndex >= 0) {
      
      // if the feature names are the same in both directions, do not switch them
      RollbackData data = (RollbackData) origList.get(origIndex);
      String featureName = data.featureId;
      int j = origIndex - 1;

      
      while(j >= 0) {
        
        RollbackData topData = (RollbackData) origList.get(j);
        String topFeature = topData.featureId;
        if ( featureName == null ? topFeature == null : featureName.equals(topFeature) ) {
          // skip switching the ones with same feature names
          j--;
        } else {
          break;
        }
        
      } 
      
      // j is now just above the group of consecutive entries for the same feature;
      // that group is copied in its original order
      int oldIndex = j+1;
            
      for(int i = oldIndex; i <= origIndex; i++) {
        newList.add(origList.get(i));
      }
      
      origIndex = j;
      
    } // outer while
    

    
    getLogger().log(Level.FINE, "Reordered rollback list: "+newList+" "+newList.size() );
    getLogger().log(Level.INFO, newList.toString() );

    // The list, the copy that getData returns, is changed in place.
    origList.clear();
    origList.addAll(newList);
    
  }
  

  public static LinkedList getData(String description) {
    LinkedList dataLL = null;
    try {
      dataHt = getData();
     
      if (dataHt == null)
        return null;

      // A null description returns null after the table has been reloaded.
      if(description == null)
        return dataLL;

      if (dataHt.containsKey(description)) {
        // The ordering fixes are applied to a copy, so the table keeps the order the entries were
        // written in and a fix is not saved and applied again on the next read.
        dataLL = new LinkedList((LinkedList) dataHt.get(description));
        fixOrdering(dataLL, description);
      }
      else
        return null;
    } catch (Exception e) {
      e.printStackTrace();
      return dataLL;
    }
    return dataLL;
  }

  /**
   * This returns null for any code outside 0 to 3.
   */
  public static String getActionString (int action) {
    switch (action) {
    case INSTALL_ACTION:
      return ("Install");
    case UNINSTALL_ACTION:
      return ("Uninstall");
    case ENABLE_ACTION:
      return ("Enable");
    case DISABLE_ACTION:
      return ("Disable");
    default:
      return null;
    }
  }

  /**
   * The logger is created lazily and cached. The call is not synchronized, but getLogger returns
   * the same named instance each time.
   */
  public static Logger getLogger(){

    if ( _logger!=null ) {
      return _logger;
    }
    try {
       
      _logger = Logger.getLogger("com.ibm.lwi.deployment");

    } catch (Exception ex) {
      System.err.println("Logger com.ibm.lwi could not be created because of exception");
      ex.toString();
    }
    return _logger;
    
  }

}
