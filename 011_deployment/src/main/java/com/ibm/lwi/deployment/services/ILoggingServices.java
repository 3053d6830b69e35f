/*
 * Declares the operations for changing logging configuration: adding or removing loggers and
 * handlers in a given properties file, refreshing, and listing a configuration, each returning its
 * result as a String.
 */
package com.ibm.lwi.deployment.services;

/**
 * Logging Services Interface
 */
public interface ILoggingServices {

	 public String refresh();
	 public String addLogger(String name, String level, String fileName, boolean refresh, boolean temp);
	 public String removeLogger(String name,String fileName,  boolean refresh, boolean temp);
	 public String addHandler(String handler, String level, String formatter, String size, String count, String pattern, String append, String fileName, boolean refresh, boolean temp);
	 public String removeHandler(String name, String fileName, boolean refresh, boolean temp);
	 public String listLogger(String configFileName, String configFileOption);
}
