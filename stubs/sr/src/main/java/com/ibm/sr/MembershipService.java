package com.ibm.sr;

/** Stand-in for the SR library's MembershipService: the handle of a membership listener created on an SR. */
public interface MembershipService {
}
