/* Stand-in for the platform's com.talbero.framework.query.common.api.QueryResult, which is not in this tree. */
package com.talbero.framework.query.common.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;

import java.util.Iterator;
import java.util.List;

/** Rows of field values answered by a query; rows are numbered from 0. */
public interface QueryResult {
    int getTotalResultCount();

    int getCurrentResultCount();

    /** Index of the first row held (inclusive). */
    int getFirstResult();

    /** Index of the last row held (inclusive). */
    int getLastResult();

    MetafieldIdList getFieldList();

    MetafieldId getPrimaryKeyField();

    /** The column of inFieldId in {@link #getFieldList()}, or -1. */
    int getIndexForMetafieldId(MetafieldId inFieldId);

    List getRetrievedResults();

    Iterator getIterator();

    ValueHolder getValueHolder(int inRow);

    Object getValue(int inRow, MetafieldId inFieldId);

    Object getValue(int inRow, int inColumn);
}
