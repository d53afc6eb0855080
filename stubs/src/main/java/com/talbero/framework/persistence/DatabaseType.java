/* Stand-in for the platform's com.talbero.framework.persistence.DatabaseType, which is not in this tree. */
package com.talbero.framework.persistence;

/** The kind of database the platform runs on (the stand-in runs on an embedded H2 database). */
public enum DatabaseType {
    ORACLE,
    MYSQL,
    SQLSERVER,
    H2;

    /** The type of a database by its JDBC product name, or null if it is none of these. */
    public static DatabaseType fromProductName(String inProductName) {
        String name = inProductName == null ? "" : inProductName.toLowerCase();
        if (name.contains("oracle")) {
            return ORACLE;
        }
        if (name.contains("mysql")) {
            return MYSQL;
        }
        if (name.contains("sql server")) {
            return SQLSERVER;
        }
        if (name.contains("h2")) {
            return H2;
        }
        return null;
    }
}
