/* Stand-in for the platform's com.talbero.extension.business.Extension, which is not in this tree. */
package com.talbero.extension.business;

public class Extension {
}
