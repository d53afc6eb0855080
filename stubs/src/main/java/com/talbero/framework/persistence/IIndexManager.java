/* Stand-in for the platform's com.talbero.framework.persistence.IIndexManager, which is not in this tree. */
package com.talbero.framework.persistence;

/** Creates database indexes (bean "indexManager"). */
public interface IIndexManager {
    void addIndex(String inTableName, String inIndexName, String[] inColumnNames);
}
