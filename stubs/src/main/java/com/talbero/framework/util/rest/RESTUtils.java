/* Stand-in for the platform's com.talbero.framework.util.rest.RESTUtils, which is not in this tree. */
package com.talbero.framework.util.rest;

public class RESTUtils {
}
