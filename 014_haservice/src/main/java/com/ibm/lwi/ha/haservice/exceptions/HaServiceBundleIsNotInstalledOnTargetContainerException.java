/*
 * Checked exception without a message, declared by Cluster.startBundle and stopBundle.
 */
package com.ibm.lwi.ha.haservice.exceptions;

public class HaServiceBundleIsNotInstalledOnTargetContainerException extends
                Exception {

}
