/* Stand-in for the platform's com.talbero.framework.query.common.impl.QueryResultImpl, which is not in this tree. */
package com.talbero.framework.query.common.impl;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A query result over a list of value holders. */
public class QueryResultImpl implements QueryResult {
    private final List<? extends ValueHolder> _rows;
    private final MetafieldIdList _fieldList;
    private final MetafieldId _primaryKeyField;

    public QueryResultImpl(List<? extends ValueHolder> inRows) {
        this(inRows, inRows.isEmpty() ? new MetafieldIdList() : inRows.get(0).getFields(),
                inRows.isEmpty() ? null : inRows.get(0).getPrimaryKeyField());
    }

    public QueryResultImpl(List<? extends ValueHolder> inRows, MetafieldIdList inFieldList, MetafieldId inPrimaryKeyField) {
        _rows = inRows;
        _fieldList = inFieldList;
        _primaryKeyField = inPrimaryKeyField;
    }

    @Override
    public int getTotalResultCount() {
        return _rows.size();
    }

    @Override
    public int getCurrentResultCount() {
        return _rows.size();
    }

    @Override
    public int getFirstResult() {
        return 0;
    }

    @Override
    public int getLastResult() {
        return _rows.size() - 1;
    }

    @Override
    public MetafieldIdList getFieldList() {
        return _fieldList;
    }

    @Override
    public MetafieldId getPrimaryKeyField() {
        return _primaryKeyField;
    }

    @Override
    public int getIndexForMetafieldId(MetafieldId inFieldId) {
        return _fieldList.indexOf(inFieldId);
    }

    @Override
    public List getRetrievedResults() {
        return new ArrayList<>(_rows);
    }

    @Override
    public Iterator getIterator() {
        return getRetrievedResults().iterator();
    }

    @Override
    public ValueHolder getValueHolder(int inRow) {
        return _rows.get(inRow);
    }

    @Override
    public Object getValue(int inRow, MetafieldId inFieldId) {
        return _rows.get(inRow).getFieldValue(inFieldId);
    }

    @Override
    public Object getValue(int inRow, int inColumn) {
        return _rows.get(inRow).getFieldValue(_fieldList.get(inColumn));
    }
}
