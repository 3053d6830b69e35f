package com.ibm.lwi.remotemessageservice;

/**
 * Service interface to manage containers.
 */
public interface ManageContainersService {
  /**
   * Holds the fully qualified interface name, so its value changes if the interface is renamed or
   * moved to another package.
   */
  public final static String NAME = ManageContainersService.class.getName();

  /**
   * This method starts the container specified by the method parameter
   * 
   * @param p_ContainerName
   *          name of the container
   */
  public int startContainer(String p_ContainerName);

  /**
   * This method stops the container specified by the method parameter
   * 
   * @param p_ContainerName
   *          name of the container
   */
  public int stopContainer(String p_ContainerName);

  /**
   * This method starts and stop containers based on the method parameter.
   * 
   * @param containerName
   *          - name of the container that needs to be managed
   * @param managementOperation
   *          - operation that needs to be performed on the container
   */
  public int manageContainer(String containerName, String managementOperation);

  /**
   * This method starts the container specified by the method parameter remotely using the SSH command and a given
   * hostname.
   * 
   * @param hostname hostname of the remote server on which the container needs to be started/stopped
   * @param commandToExecute command that should be executed on the remote server to start/stop the container
   * @param sshUsername the SSH username on the container
   * @param containerName the name of the container
   * @param containerState the state of the container
   * @param lastActivityTime the last activity time on the container, in milliseconds
   */
  public int startContainer(String hostname, String commandToExecute, String sshUsername, String containerName,
                            String containerState, String lastActivityTime);

  /**
   * This method stops the container specified by the method parameter remotely using the SSH command and a given
   * hostname.
   * 
   * @param hostname hostname of the remote server on which the container needs to be started/stopped
   * @param commandToExecute command that should be executed on the remote server to start/stop the container
   * @param sshUsername the SSH username on the container
   * @param containerName the name of the container
   * @param containerState the state of the container
   * @param lastActivityTime the last activity time on the container, in milliseconds
   */
  public int stopContainer(String hostname, String commandToExecute, String sshUsername, String containerName,
                           String containerState, String lastActivityTime);
}
