/* Stand-in for the platform's com.talbero.framework.presentation.view.AbstractSharedUiTableManager, which is not in this tree. */
package com.talbero.framework.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.Function;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the rows of a table variform. The rows are those of {@link #createCustomModel} when a subclass makes
 * them itself, else those of the query of {@link #createQuery} (by default: the table's entity with all its
 * columns) run on the store by HibernateApi.
 */
public abstract class AbstractSharedUiTableManager implements ISharedUiTableManager {

    protected TableVariform _tableVariform;
    private final RequestContext _requestContext;
    private final IPresentationHelper _presentationHelper;
    private ITableController _tableController;
    private final Map<String, Object> _attributes = new LinkedHashMap<>();
    private final Map<UserAction, Boolean> _actionElementsEnabled = new HashMap<>();
    private List<ValueHolder> _currentSelection = new ArrayList<>();
    private SortSequence _orderings;

    /** A manager for the current request. */
    public AbstractSharedUiTableManager() {
        this(null, null);
    }

    public AbstractSharedUiTableManager(RequestContext inRequestContext, IPresentationHelper inPresentationHelper) {
        _requestContext = inRequestContext;
        _presentationHelper = inPresentationHelper;
    }

    /** Binds the manager to its table and controller; init runs once, on the first setup for the table. */
    @Override
    public void setup(TableVariform inTable, ITableController inController, Map<String, Object> inAttributes) {
        boolean sameTable = _tableVariform == inTable;
        _tableVariform = inTable;
        _tableController = inController;
        setAttributes(inAttributes);
        if (!sameTable) {
            init();
        }
    }

    /** Prepares the manager once it knows its table (subclasses read the request context here). */
    protected void init() {
    }

    /** The request context given at construction, else that of the current request. */
    protected RequestContext getRequestContext() {
        return _requestContext != null ? _requestContext : PresentationContextUtils.getRequestContext();
    }

    protected IPresentationHelper getPresentationHelper() {
        return _presentationHelper;
    }

    public TableVariform getTable() {
        return _tableVariform;
    }

    public ITableController getTableController() {
        return _tableController;
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    /** Merges inAttributes into the attributes. */
    public void setAttributes(Map<String, Object> inAttributes) {
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
    }

    /** Whether the user may perform inAction on this table. */
    public boolean isGrantedBySecurity(UserAction inAction) {
        return FrameworkPresentationUtils.isGrantedBySecurity(inAction, _tableVariform == null ? null : _tableVariform.getVariformId());
    }

    /** The command deleting the selected rows: the delete form inFormId. */
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        return new ShowDeleteFormCommand(inFormId);
    }

    /** Deletes the selected rows through the delete command of the table's form inFormId (what the user is asked is the command's). */
    public void deleteCurrentSelection(String inFormId) {
        List<Serializable> keys = new ArrayList<>();
        for (ValueHolder row : _currentSelection) {
            keys.add(getKeyForValueHolder(row));
        }
        getEntityDeleteCommand(inFormId, getAttributes()).execute(_tableVariform.getEntityId().getEntityName(), keys.toArray(new Serializable[0]));
    }

    /**
     * The query of the rows: by default every stored entity of the table's entity, reading all its columns; a child
     * table (attributes "masterRefFieldId" and "masterRefFieldValue") lists those whose master field holds the value.
     */
    public DataQuery createQuery() {
        if (_tableVariform == null || _tableVariform.getEntityId() == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery(_tableVariform.getEntityId().getEntityName());
        dq.addDqFields(_tableVariform.getQueryFields(getRequestContext()));
        Object masterField = getAttribute("masterRefFieldId");
        if (masterField != null && getAttribute("masterRefFieldValue") != null) {
            dq.addDqPredicate(PredicateFactory.eq(masterField instanceof MetafieldId ? (MetafieldId) masterField
                    : MetafieldIdFactory.valueOf(String.valueOf(masterField)), getAttribute("masterRefFieldValue")));
        }
        return dq;
    }

    /** The rows, when the subclass makes them itself; null to use the query of {@link #createQuery}. */
    @Nullable
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        return null;
    }

    @Override
    public List<? extends ValueHolder> createModel(Map inArgs) throws BizViolation {
        List<? extends ValueHolder> rows = createCustomModel(inArgs);
        if (rows != null) {
            return sort(rows);
        }
        DataQuery query = createQuery();
        if (!(query instanceof DomainQuery)) {
            return Collections.emptyList();
        }
        DomainQuery dq = (DomainQuery) query;
        if (dq.getMetafieldIds().isEmpty() && _tableVariform != null) {
            // a query naming no fields reads the table's columns
            dq.addDqFields(_tableVariform.getQueryFields(getRequestContext()));
        }
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        List<ValueHolder> values = new ArrayList<>();
        for (int i = 0; i < result.getCurrentResultCount(); i++) {
            values.add(result.getValueHolder(i));
        }
        return sort(values);
    }

    /** The rows in the order of the orderings (first ordering first); as they are when there are none. */
    private <T extends ValueHolder> List<T> sort(List<T> inRows) {
        if (_orderings == null || _orderings.getOrderings().isEmpty()) {
            return inRows;
        }
        Comparator<Function<MetafieldId, Object>> order = null;
        for (Ordering ordering : _orderings.getOrderings()) {
            order = order == null ? ordering.toComparator() : order.thenComparing(ordering.toComparator());
        }
        Comparator<Function<MetafieldId, Object>> rowOrder = order;
        List<T> sorted = new ArrayList<>(inRows);
        sorted.sort((r1, r2) -> rowOrder.compare(reader(r1), reader(r2)));
        return sorted;
    }

    private static Function<MetafieldId, Object> reader(ValueHolder inRow) {
        return inField -> inRow.isFieldPresent(inField) ? inRow.getFieldValue(inField) : null;
    }

    public SortSequence getOrderings() {
        return _orderings;
    }

    /** The order of the rows. */
    public void setOrderings(SortSequence inOrderings) {
        _orderings = inOrderings;
    }

    @Override
    public Serializable getKeyForValueHolder(ValueHolder inValueHolder) {
        return inValueHolder.getEntityPrimaryKey();
    }

    @Override
    public List<ValueHolder> getCurrentSelection() {
        return _currentSelection;
    }

    @Override
    public void setCurrentSelection(List<? extends ValueHolder> inSelection) {
        _currentSelection = inSelection == null ? new ArrayList<>() : new ArrayList<>(inSelection);
        List<Serializable> keys = new ArrayList<>();
        for (ValueHolder row : _currentSelection) {
            keys.add(getKeyForValueHolder(row));
        }
        onSelectionChanged(keys);
    }

    /** Told the keys of the rows selected now. */
    public void onSelectionChanged(List<Serializable> inSelectedKeys) {
    }

    /** Enables or disables the table's buttons and menu items of inAction. */
    public void enableActionElements(UserAction inAction, boolean inEnabled) {
        _actionElementsEnabled.put(inAction, inEnabled);
    }

    /** Whether the table's elements of inAction are enabled (they are unless disabled) and the user is granted it. */
    public boolean isActionElementEnabled(UserAction inAction) {
        return !Boolean.FALSE.equals(_actionElementsEnabled.get(inAction)) && isGrantedBySecurity(inAction);
    }

    @Override
    public void dispose() {
        _currentSelection = new ArrayList<>();
        _tableController = null;
    }
}
