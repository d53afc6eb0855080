/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractSnxXmlExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Base of the exporters: runs the scalar query of the subclass for the given primary keys and turns each row into
 * an element (createOneEntityElement reads the row through getProperty). The life-cycle state is added as the
 * "life-cycle-state" attribute when the subclass names its field.
 */
public abstract class AbstractSnxXmlExporter implements IEntityXmlExporter {
    public static final String A_LIFE_CYCLE_STATE = "life-cycle-state";

    protected Namespace _namespace = Namespace.NO_NAMESPACE;
    private final String _entityName;
    private final String _elementName;
    private Serializable[] _primaryKeys = new Serializable[0];
    private ValueHolder _currentRow;

    /** inEntityName / inElementName: the entity queried and the element made by default (null when the subclass decides). */
    protected AbstractSnxXmlExporter(String inEntityName, String inElementName) {
        _entityName = inEntityName;
        _elementName = inElementName;
    }

    @Override
    public void setPrimaryKeys(Serializable[] inPrimaryKeys) {
        _primaryKeys = inPrimaryKeys == null ? new Serializable[0] : inPrimaryKeys.clone();
    }

    /** The query of the fields written; by default all rows of the entity given at construction. */
    protected DomainQuery createScalarQuery() {
        return QueryUtils.createDomainQuery(_entityName);
    }

    /** The element of the current row. */
    protected Element createOneEntityElement() {
        return createElement(_elementName);
    }

    /** The field holding the life-cycle state, or null when the entity has none. */
    protected MetafieldId getLifeCycleStateField() {
        return null;
    }

    @Override
    public Iterator<Element> getElementIterator() {
        if (_primaryKeys.length == 0) {
            return Collections.<Element>emptyIterator();
        }
        DomainQuery dq = createScalarQuery();
        MetafieldId lcsField = getLifeCycleStateField();
        if (lcsField != null) {
            dq.addDqField(lcsField);
        }
        dq.addDqPredicate(PredicateFactory.in(MetafieldId.PRIMARY_KEY, Arrays.asList(_primaryKeys)));
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        Map<Serializable, ValueHolder> byKey = new HashMap<>();
        List<ValueHolder> rows = new ArrayList<>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            ValueHolder row = result.getValueHolder(i);
            byKey.put(row.getEntityPrimaryKey(), row);
        }
        for (Serializable key : _primaryKeys) {
            ValueHolder row = byKey.remove(key);
            if (row != null) {
                rows.add(row);
            }
        }
        final Iterator<ValueHolder> rowIter = rows.iterator();
        return new Iterator<Element>() {
            @Override
            public boolean hasNext() {
                return rowIter.hasNext();
            }

            @Override
            public Element next() {
                _currentRow = rowIter.next();
                Element el = createOneEntityElement();
                if (lcsField != null) {
                    setAttributeFromField(el, A_LIFE_CYCLE_STATE, lcsField);
                }
                return el;
            }
        };
    }

    /** The primary key of the current row. */
    Serializable currentPrimaryKey() {
        return _currentRow == null ? null : _currentRow.getEntityPrimaryKey();
    }

    protected Element createElement(String inName) {
        return new Element(inName, _namespace);
    }

    /** The value of inFieldId in the current row. */
    protected Object getProperty(MetafieldId inFieldId) {
        return _currentRow == null || !_currentRow.isFieldPresent(inFieldId) ? null : _currentRow.getFieldValue(inFieldId);
    }

    /** Writes the current row's value of inFieldId as attribute inName; no attribute for a null value. */
    protected void setAttributeFromField(Element inElement, String inName, MetafieldId inFieldId) {
        writeAttribute(inElement, inName, getProperty(inFieldId));
    }

    protected void setAttribute(Element inElement, String inName, String inValue) {
        writeAttribute(inElement, inName, inValue);
    }

    protected void setAttribute(Element inElement, String inName, Long inValue) {
        writeAttribute(inElement, inName, inValue);
    }

    private void writeAttribute(Element inElement, String inName, Object inValue) {
        String text = SnxUtil.formatValue(inValue);
        if (text != null) {
            inElement.setAttribute(inName, text);
        }
    }
}
