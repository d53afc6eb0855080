/*
 * Opens a URI-based view for one section entity, titled with its block and row names.
 * createComponents takes the section key from the "entityGkey" argument or, failing that, from the
 * first selected source item, and writes it back into the arguments. Before delegating to the
 * superclass, it sets the title from getSectionLabel, which fetches the parent bin name and the
 * standard and alternate row names through getValueObject and formats them with the request's
 * message translator.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.command.ZkUriUiCommand;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;

public class OpenSectionViewCommand extends ZkUriUiCommand<Component> {

  @Nullable
  private static ValueObject getValueObject(Serializable inPrimaryKey) {
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    // Only the three listed fields are requested, and they are exactly the ones getSectionLabel
    // reads back from the value object.
    ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(userContext, "AbstractSection",
            inPrimaryKey, new String[] {YardCompoundField.ABN_PARENT_BIN_NAME.getQualifiedId(),
            YardBizMetafield.ASN_ROW_NAME_STANDARD.getFieldId(),
            YardBizMetafield.ASN_ROW_NAME_ALTERNATE.getFieldId()});
    return vo;
  }

  private String getSectionLabel(Serializable inSectionGkey) {
    ValueObject vo = getValueObject(inSectionGkey);
    String blockName = (String)vo.getFieldValue(YardCompoundField.ABN_PARENT_BIN_NAME);
    String sectionStdName = (String)vo.getFieldValue(YardBizMetafield.ASN_ROW_NAME_STANDARD);
    String sectionAltName = (String)vo.getFieldValue(YardBizMetafield.ASN_ROW_NAME_ALTERNATE);
    RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    String label = "";
    // The alternate-name label is used only when an alternate name exists and differs from the
    // standard one; for example block "A", standard "01", alternate "01" gives the two-argument
    // LABEL_BLOCK_SECTION with {A, 01}.
    if (sectionAltName == null || sectionAltName.equals(sectionStdName)) {
      label = translator.getMessage(YardPropertyKeys.LABEL_BLOCK_SECTION, new Object[]{blockName, sectionStdName});
    } else {
      label = translator.getMessage(YardPropertyKeys.LABEL_BLOCK_SECTION_ALT, new Object[]{blockName, sectionStdName, sectionAltName});
    }

    return label;
  }

  @Override
  public Component createComponents(Map<String, Object> inArguments) {
    Serializable primaryKey = (Serializable)inArguments.get("entityGkey");
    if (primaryKey == null && !getSource().isEmpty()) {
      primaryKey = (Serializable)getSource().get(0);
    }
    // The resolved key is stored back even when it came from the source, so the superclass finds
    // it under "entityGkey"; when neither argument nor source supplies one, null is stored and no
    // title is set.
    inArguments.put("entityGkey", primaryKey);
    if (primaryKey != null) {
      setTitle(getSectionLabel(primaryKey));
    }
    return super.createComponents(inArguments);
  }
}
