/* Stand-in for the platform's com.talbero.framework.portal.BizResponse, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Answer of a business request: its messages, plus a query result, value object, CRUD results or return value. */
public class BizResponse extends MessageCollector {
    private final List<CrudResult> _crudResults = new ArrayList<>();
    private QueryResult _queryResult;
    private ValueObject _valueObject;
    private Serializable _returnValue;

    public BizResponse() {
    }

    public MessageCollector getMessageCollector() {
        return this;
    }

    public QueryResult getQueryResult() {
        return _queryResult;
    }

    public void setQueryResult(QueryResult inQueryResult) {
        _queryResult = inQueryResult;
    }

    /** The value object answered, if it is of entity class inEntityClassName. */
    public ValueObject getValueObject(String inEntityClassName) {
        return _valueObject != null && inEntityClassName.equals(_valueObject.getEntityClassName()) ? _valueObject : null;
    }

    public void setValueObject(ValueObject inValueObject) {
        _valueObject = inValueObject;
    }

    public void addCrudResult(CrudResult inCrudResult) {
        _crudResults.add(inCrudResult);
    }

    public void setReturnValue(Serializable inReturnValue) {
        _returnValue = inReturnValue;
    }

    public Serializable getReturnValue() {
        return _returnValue;
    }
}
