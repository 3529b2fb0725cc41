/*
 * Reports the version of the jackson-datatype-jdk7 artifact through Jackson's Versioned interface,
 * parsing a fixed version string once into a shared static constant.
 */
package com.fasterxml.jackson.datatype.jdk7;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.Versioned;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned
{
    public final static Version VERSION = VersionUtil.parseVersion("2.5.4",
            "com.fasterxml.jackson.datatype", "jackson-datatype-jdk7");

    @Override
    public Version version()
    {
        return VERSION;
    }
}
