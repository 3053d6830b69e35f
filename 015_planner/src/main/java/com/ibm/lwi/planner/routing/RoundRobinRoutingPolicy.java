package com.ibm.lwi.planner.routing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Routing policy implementing a Round-Robin algorithm.
 * This algorithm does not take into account weights.
 */
public class RoundRobinRoutingPolicy extends RoutingPolicy {

    /**
     * Holds a sequence<appName,index> for maintaining the index in the 
     * round-robin iterations of the applications.
     */
    private Map<String, Integer> previousValues = new HashMap<String, Integer>();

    /**
     * Takes the previousValues map which holds the previous entries for all
     * applications and returns the next value based on the previous value
     * 
     */
    public String getNextDestination(String applicationName, ArrayList<String> nodes) {
        // Returns null for a null or empty list without touching the stored index.
        if ((nodes == null) || (nodes.isEmpty())) {
            return null;
        }
        Integer prevValue = previousValues.get(applicationName);

        int currentIndex;
        if (prevValue == null) {
            currentIndex = 0;
        } else {
            // The index is taken modulo the current list size, so it stays valid when the list
            // shrinks. With 3 nodes and a stored index of 2, the next pick is (2+1)%3 = 0.
            currentIndex = (prevValue.intValue() + 1) % nodes.size();
        }

        // The HashMap is not synchronized, so concurrent calls for one application may pick the
        // same node or lose an update.
        previousValues.put(applicationName, new Integer(currentIndex));

        return nodes.get(currentIndex);
    }
}
