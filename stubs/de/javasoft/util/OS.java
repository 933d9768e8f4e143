/* Stand-in for the OS enum of the commercial Synthetica jar, which no registry serves:
 * the constants that GenericUtils.getPlatform() returns. */
package de.javasoft.util;

public enum OS {
	Windows, Mac, Solaris, Linux, Unknown
}
