/*
 * An HA bundle that can only be active: activation does nothing, any move to passive throws, the
 * sanity check always passes, and an empty property set is offered for registration.
 */
package com.ibm.lwi.commandsservice;

import com.ibm.lwi.hacoreservices.AbstractHaBundle;

import java.util.Properties;

public class HaBundleImpl extends AbstractHaBundle {
  Properties properties = new Properties();
  public HaBundleImpl () {
  }
  
  @Override
  protected void setToActive(Properties parameters) throws RuntimeException {
  }

  @Override
  protected void setToPassive(Properties parameters) throws RuntimeException {
    throw new RuntimeException("Should always be active.");  
  }

  @Override
  public boolean checkSanity() {
    return true;
  }

  public Properties getPropertiesToRegister() {
    return properties;
  }
}
