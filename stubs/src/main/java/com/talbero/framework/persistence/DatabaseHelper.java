/* Stand-in for the platform's com.talbero.framework.persistence.DatabaseHelper, which is not in this tree. */
package com.talbero.framework.persistence;

import com.talbero.framework.util.BizFailure;
import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain SQL access to the platform database (beans "dbHelper" and "indexManager"). The stand-in database is an
 * embedded H2 database, jdbc:h2:mem:platform, created once from the schema file platform-schema.sql on the classpath.
 */
public class DatabaseHelper implements IIndexManager {
    private static final Logger LOGGER = Logger.getLogger(DatabaseHelper.class);
    private static final String URL = "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1";
    private static final String SCHEMA = "platform-schema.sql";
    private static DataSource _dataSource;

    public DataSource getDataSource() {
        return sharedDataSource();
    }

    private static synchronized DataSource sharedDataSource() {
        if (_dataSource == null) {
            JdbcDataSource dataSource = new JdbcDataSource();
            dataSource.setURL(URL);
            dataSource.setUser("sa");
            dataSource.setPassword("");
            new ResourceDatabasePopulator(new ClassPathResource(SCHEMA)).execute(dataSource);
            LOGGER.info("Platform database " + URL + " created from " + SCHEMA);
            _dataSource = dataSource;
        }
        return _dataSource;
    }

    private JdbcTemplate jdbc() {
        return new JdbcTemplate(getDataSource());
    }

    public DatabaseType databaseType() {
        try (Connection connection = getDataSource().getConnection()) {
            return DatabaseType.fromProductName(connection.getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            throw BizFailure.wrap(e);
        }
    }

    public boolean isDatabaseType(DatabaseType inType) {
        return databaseType() == inType;
    }

    public void execute(String inSql) {
        LOGGER.debug("execute: " + inSql);
        jdbc().execute(inSql);
    }

    public void truncateTable(String inTableName) {
        jdbc().execute("TRUNCATE TABLE " + inTableName);
    }

    public void alterVarcharColumnLength(String inTableName, String inColumnName, int inLength) {
        jdbc().execute("ALTER TABLE " + inTableName + " ALTER COLUMN " + inColumnName + " SET DATA TYPE VARCHAR(" + inLength + ")");
    }

    @Override
    public void addIndex(String inTableName, String inIndexName, String[] inColumnNames) {
        jdbc().execute("CREATE INDEX " + inIndexName + " ON " + inTableName + " (" + String.join(", ", inColumnNames) + ")");
    }

    /** The name of an index of the table on exactly the given columns (in that order), or null. */
    public String indexExists(String inTableName, String[] inColumnNames) {
        List<String> wanted = new ArrayList<>();
        for (String column : inColumnNames) {
            wanted.add(column.toUpperCase(Locale.ROOT));
        }
        for (Map.Entry<String, List<String>> index : indexColumns(inTableName).entrySet()) {
            if (index.getValue().equals(wanted)) {
                return index.getKey();
            }
        }
        return null;
    }

    /** Drops the index of the table on exactly the given columns, if there is one. */
    public void dropIndexIfExists(String inTableName, String[] inColumnNames) {
        String index = indexExists(inTableName, inColumnNames);
        if (index != null) {
            jdbc().execute("DROP INDEX " + index);
        }
    }

    /** The indexes of a table (primary key indexes left out) with their columns in order. */
    private Map<String, List<String>> indexColumns(String inTableName) {
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        try (Connection connection = getDataSource().getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            Map<String, TreeMap<Short, String>> columnsByIndex = new LinkedHashMap<>();
            try (ResultSet rows = metaData.getIndexInfo(null, null, inTableName.toUpperCase(Locale.ROOT), false, false)) {
                while (rows.next()) {
                    String index = rows.getString("INDEX_NAME");
                    String column = rows.getString("COLUMN_NAME");
                    if (index == null || column == null || index.toUpperCase(Locale.ROOT).startsWith("PRIMARY_KEY")) {
                        continue;
                    }
                    columnsByIndex.computeIfAbsent(index, k -> new TreeMap<>()).put(rows.getShort("ORDINAL_POSITION"),
                            column.toUpperCase(Locale.ROOT));
                }
            }
            for (Map.Entry<String, TreeMap<Short, String>> index : columnsByIndex.entrySet()) {
                indexes.put(index.getKey(), new ArrayList<>(index.getValue().values()));
            }
        } catch (SQLException e) {
            throw BizFailure.wrap(e);
        }
        return indexes;
    }
}
