/* Stand-in for the platform's com.talbero.framework.portal.DataSourceDatabaseType, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;

/** Names the kind of the platform database, lower case ("oracle", "mysql", "sqlserver", "h2") (bean "dataSourceDatabaseType"). */
public class DataSourceDatabaseType {
    public String getDatabaseType() {
        DatabaseType type = new DatabaseHelper().databaseType();
        return type == null ? null : type.name().toLowerCase();
    }
}
