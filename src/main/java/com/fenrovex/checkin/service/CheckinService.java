package com.fenrovex.checkin.service;

import java.util.List;

/**
 * Bill operations. Most methods take the requesting principal and the bill id as a string, and act
 * on that bill.
 */
public interface CheckinService {
    /**
     * Returns all the values of checkins that are still valid
     */
    public List<String> getValidCheckins();

    /**
     * Grabs the current checkin
     */
    public String getCheckin();

    /**
     * Generates a list of valid strings as per the checkin service
     */
    public List<String> generateListOfValidStrings(String previouslyHashedValue, String secret);


}
