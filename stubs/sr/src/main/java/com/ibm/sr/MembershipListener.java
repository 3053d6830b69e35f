package com.ibm.sr;

import com.ibm.sr.events.MembershipEvent;

/** Stand-in for the SR library's MembershipListener: view changes, joins, leaves and metadata changes. */
public interface MembershipListener {

	void onMembershipEvent(MembershipEvent event);
}
