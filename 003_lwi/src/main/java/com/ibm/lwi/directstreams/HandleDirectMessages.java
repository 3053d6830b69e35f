/*
 * Runs a worker thread that takes command and container pairs from a shared queue filled by
 * setNewCommand, and passes each command string to the message service one at a time, in arrival
 * order. Stop sets a flag and wakes the thread. The thread then clears the queue, leaves its loop
 * and signals SrInitializer.waitForReceiver.
 */
package com.ibm.lwi.directstreams;

import com.ibm.lwi.remotemessageservice.MessageService;
import com.ibm.lwi.sr.Activator;
import com.ibm.lwi.sr.SrInitializer;

import java.util.LinkedList;

/**
  * Helper class to process incoming messages
  *
  */
public class HandleDirectMessages extends Thread {

	/**
	 * Each entry holds the command at index 0 and the container name at index 1. The list's own
	 * monitor guards it for both the worker and the static callers.
	 */
	public static LinkedList<String[]> _newCommandList = null;
	private static boolean stopFlag = false;
	private MessageService _remoteMessageService;

	public HandleDirectMessages() {
		// This must run before setNewCommand or Stop, because both synchronize on this list and
		// synchronizing on null throws.
		_newCommandList = new LinkedList<String[]>();
		this._remoteMessageService = Activator.getMessageService();
	}

	@Override
	public void run() {

		try {
			while (true) {

				synchronized (_newCommandList) {
					while (_newCommandList.isEmpty()) {
						// This wakes on a new command or on Stop. The stop check lets the thread
						// leave the wait even while the queue is still empty.
						_newCommandList.wait();

						// stop running
						if (stopFlag){
							break;
						}
					}
				}
				
				// stop running
				if (stopFlag) {
					_newCommandList.clear();
					break;
				}

				// Read under the lock; peek then remove after processing, so the head stays
				// queued while it runs.
				String[] newCommand;
				synchronized (_newCommandList) {
					newCommand = _newCommandList.getFirst();
				}
				
				// The call runs outside the lock, so setNewCommand can keep adding entries while a
				// command is processed.
				this._remoteMessageService.processMessage(newCommand[0]);

				synchronized (_newCommandList) {
					_newCommandList.removeFirst();
				}
			}

		} catch (InterruptedException e) {
		}
		
		// This is reached both after Stop and after an interrupt. It notifies one waiter and
		// increments count under the same lock.
		synchronized (SrInitializer.waitForReceiver) {
			SrInitializer.waitForReceiver.notify();
			SrInitializer.waitForReceiver.count++;
		}
	}

	public static void Stop() {

		synchronized (_newCommandList) {
			stopFlag = true;
			_newCommandList.notify();
		}

	}

	/**
	 * Called by Message Listener
	 * 
	 * @param command
	 * @param containerName
	 */
	public static void setNewCommand(String command, String containerName) {
		String[] newCommand = new String[2];
		newCommand[0] = command;
		newCommand[1] = containerName;

		synchronized (_newCommandList) {
			_newCommandList.add(newCommand);			
			_newCommandList.notify();
		}
	}
}
