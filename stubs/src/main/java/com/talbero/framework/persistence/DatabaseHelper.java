/* Stand-in for the platform's com.talbero.framework.persistence.DatabaseHelper, which is not in this tree. */
package com.talbero.framework.persistence;

public class DatabaseHelper {
}
