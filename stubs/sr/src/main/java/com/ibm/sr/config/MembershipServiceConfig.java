package com.ibm.sr.config;

/** Stand-in for the SR library's MembershipServiceConfig (no setting is read by this SR). */
public interface MembershipServiceConfig {
}
