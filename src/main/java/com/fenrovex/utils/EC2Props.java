/*
 * Looks up this host's private IP from EC2 instance metadata, and falls back to a fixed marker
 * string when the lookup fails.
 */
package com.fenrovex.utils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.util.EC2MetadataUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EC2Props
{

    private static final Logger log = LoggerFactory.getLogger(EC2Props.class);

    public static String getPrivateAddress()
    {

	try
	{
	    String privateAddress = EC2MetadataUtils.getInstanceInfo().getPrivateIp();
	    return privateAddress;
	}
	catch (AmazonClientException e)
	{
	    log.error(e.getMessage());
	    log.info("using local instead");
	    // Returned instead of throwing, so off EC2 callers get this marker.
	    String privateAddress = "LOCALIPorEC2Propsdown";
	    return privateAddress;
	}
    }
}
