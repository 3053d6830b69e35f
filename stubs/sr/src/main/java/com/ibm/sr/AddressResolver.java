package com.ibm.sr;

/** Stand-in for the SR library's AddressResolver: maps a bootstrap node name to its address and port. */
public interface AddressResolver {

	SRAddress getSRAddress(String name);
}
