/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.DefaultSubmitCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

import java.io.Serializable;
import java.util.Map;

/** Saves the form's entity fields through the CRUD delegate: creates the entity when there is no gkey, else updates it. */
public class DefaultSubmitCommand implements IDoSubmitCommand {

    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        for (MetafieldId field : inOutFieldChanges.getFieldIds()) {
            if (HiberCache.getFieldClass(field.getFieldId()) == null) {
                // a form-only field (no entity holds it; its controller reads it): not saved
                inOutFieldChanges.removeFieldChange(field);
            }
        }
        if (inEntityGkey == null) {
            // a child form (attributes "masterRefFieldId" and "masterRefFieldValue") creates the entity under its master
            Object masterField = inAttrs == null ? null : inAttrs.get("masterRefFieldId");
            if (masterField != null && inAttrs.get("masterRefFieldValue") != null) {
                MetafieldId field = masterField instanceof MetafieldId ? (MetafieldId) masterField : MetafieldIdFactory.valueOf(String.valueOf(masterField));
                if (!inOutFieldChanges.hasFieldChange(field)) {
                    inOutFieldChanges.setFieldChange(field, inAttrs.get("masterRefFieldValue"));
                }
            }
            return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), inEntityName, inOutFieldChanges);
        }
        return CrudDelegate.requestUpdate(FrameworkPresentationUtils.getUserContext(), inEntityName, inEntityGkey, inOutFieldChanges);
    }

    @Override
    public void dispose() {
    }
}
