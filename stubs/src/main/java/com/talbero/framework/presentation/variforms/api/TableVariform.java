/* Stand-in for the platform's com.talbero.framework.presentation.variforms.api.TableVariform, which is not in this tree. */
package com.talbero.framework.presentation.variforms.api;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.RequestContext;

/** A table variform: the entity whose rows it lists and its columns (the fields of its definition). */
public class TableVariform {

    private final VariformUiCommand.Definition _definition;

    public TableVariform(VariformUiCommand.Definition inDefinition) {
        _definition = inDefinition;
    }

    public String getVariformId() {
        return _definition.getId();
    }

    public String getTitle() {
        return _definition.getTitle();
    }

    /** The entity the table lists; null when the definition names none. */
    public EntityId getEntityId() {
        return _definition.getEntityName() == null ? null : EntityIdFactory.valueOf(_definition.getEntityName());
    }

    /** The form the table creates and opens its rows in; null when the definition names none. */
    public String getFormId() {
        return _definition.getForm();
    }

    /** The ZTable class that shows the rows; null for ZTable. */
    public String getTableClass() {
        return _definition.getTable();
    }

    /** Whether the table offers the user action inAction at all (a view-only table offers only VIEW). */
    public boolean offersUserAction(com.talbero.framework.presentation.util.UserAction inAction) {
        return _definition.offersUserAction(inAction.getName());
    }

    /** The actions run on the table's selection: label, command (class or bean name), variform, master field (may be null). */
    public java.util.List<String[]> getActions() {
        return _definition.getActions();
    }

    /** The columns shown at first. */
    public MetafieldIdList getVisibleFields(RequestContext inRequestContext) {
        return fields(Boolean.TRUE);
    }

    /** The columns the user may show besides the visible ones. */
    public MetafieldIdList getViewableFields(RequestContext inRequestContext) {
        return fields(Boolean.FALSE);
    }

    /** Every column: the fields a query for the table reads. */
    public MetafieldIdList getQueryFields(RequestContext inRequestContext) {
        return fields(null);
    }

    /** The heading of the column inFieldId. */
    public String getLabel(String inFieldId) {
        for (VariformUiCommand.Field field : _definition.getFields()) {
            if (field.getId().equals(inFieldId)) {
                return field.getLabel();
            }
        }
        return inFieldId;
    }

    private MetafieldIdList fields(Boolean inVisible) {
        MetafieldIdList list = new MetafieldIdList();
        for (VariformUiCommand.Field field : _definition.getFields()) {
            if (inVisible == null || inVisible == field.isVisible()) {
                list.add(MetafieldIdFactory.valueOf(field.getId()));
            }
        }
        return list;
    }
}
