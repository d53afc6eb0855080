/*
 * Drives the logical block form. It keeps the icon id and name widget in step with the block
 * purpose: the purpose's name selects the matching icon enum after values are assigned, and again
 * whenever the purpose widget changes. On submit, the numeric icon id is parsed from the leading
 * part of that widget's text. A new, non-cloned block also gets the yard model key as its parent
 * bin and the logical block type. Ingress and egress vertex lists are limited to the master yard
 * model's graph.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.IconIdLogicalBlockEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class LogicalBlockFormController extends FormController {

    /**
     * Separator between the icon id and the name in the icon id and name widget's text.
     */
    public static final String HIPHEN = "-";
    @Override
    public void afterValuesAssigned() {
        // A clone starts with an empty name.
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        if(isClone){
            ICarinaWidget widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }

        // Icon id follows the block purpose
        resetIconIdNameWidget();
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
		FieldChanges fc =  super.getFieldChanges(inValidate);
        // Parent bin and Logical block type are set on create, except for clones
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        if (FormAction.CREATE.equals(getFormAction()) && !isClone){
            Object sourceTableController = getAttribute("sourceTableController");
            if (sourceTableController != null) {
                try {
                    // The source table controller is held only as an Object, so its
                    // getAttribute(String) is called reflectively to read yardModelGkey.
                    // getDeclaredMethod finds only a method declared on that exact class, not an
                    // inherited one. Any reflection failure is logged and leaves the parent bin
                    // unset.
                    Method method = sourceTableController.getClass().getDeclaredMethod("getAttribute", String.class);
                    Object value = method.invoke(sourceTableController, "yardModelGkey");
                    fc.setFieldChange(BinField.ABN_PARENT_BIN, value);
                } catch (NoSuchMethodException e) {
                    LOGGER.error("NoSuchMethodException", e);
                } catch (InvocationTargetException e) {
                    LOGGER.error("InvocationTargetException", e);
                } catch (IllegalAccessException e) {
                    LOGGER.error("IllegalAccessException", e);
                }
            }
            // The logical type is set whether or not a source table controller was present.
            fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL);
        }

        // Icon id is the leading part of the icon id and name value
        Integer iconId = extractIconId();
        // Set on every submit, including update and clone. A null is written when the text has no
        // numeric leading part.
        fc.setFieldChange(YardField.AYBLK_ICON_ID, iconId);
        return fc;
    }

    /**
     * Both vertex lists get the master yard model key as a dependence on the graph's owning bin.
     * The list key is changed in place through its parameter map and then set on the override.
     * Other fields pass through unchanged.
     */
    public FieldUsage configureField(FieldUsage inFieldUsage){
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
        if (YardBizMetafield.NSBLK_INGRESS_VERTEX.equals(fieldId)
            || YardBizMetafield.NSBLK_EGRESS_VERTEX.equals(fieldId)){
            LovKey widgetLovKey = inFieldUsage.getLovKey();
            java.util.Map<Object, Object> params = widgetLovKey.getParameterMap();
            Serializable yardModelGkey = (Serializable) getAttribute("masterRefFieldValue");
            params.put(new FieldDependence(null, null,
                    GraphCompoundField.GRV_GRAPH_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
            override.setLovKey(widgetLovKey);
        }
        return override;
    }

    @Override
    protected void configure(){
        super.configure();
        ICarinaWidget purposeWidget = getFormWidget(YardField.AYBLK_BLOCK_PURPOSE);
        if(purposeWidget != null ){
            // Each purpose change re-derives the icon selection, replacing whatever icon was
            // chosen before.
            purposeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inCarinaFormValueEvent) {
                    resetIconIdNameWidget();
                }
            });
        }
    }

    @Nullable
    private Integer extractIconId() {
        Integer iconId = null;
        ICarinaWidget iconIdNameWidget = getFormWidget(YardBizMetafield.AYBLK_ICON_ID_AND_NAME);
        String iconIdName = iconIdNameWidget == null ? null : iconIdNameWidget.getUiValue();
        // StringUtils.split drops empty tokens, so "12-Name" gives first token "12" and icon id
        // 12. "A-x" fails the numeric check and yields null. A digit run beyond int range makes
        // parseInt throw.
        String[] iconIdAndName = iconIdName == null ? null : StringUtils.split(iconIdName, HIPHEN);
        String iconIdStr = iconIdAndName == null || iconIdAndName.length == 0 ? null : iconIdAndName[0];
        if (iconIdStr != null && StringUtils.isNumeric(iconIdStr)) {
            iconId = Integer.parseInt(iconIdStr);
        }
        return iconId;
    }

    private void resetIconIdNameWidget() {
        ICarinaWidget purposeWidget = getFormWidget(YardField.AYBLK_BLOCK_PURPOSE);
        ICarinaLovWidget iconIdNameWidget = (ICarinaLovWidget) getFormWidget(YardBizMetafield.AYBLK_ICON_ID_AND_NAME);
        if (purposeWidget != null && iconIdNameWidget!= null) {
            // A null purpose sets the icon widget to null. Otherwise the icon enum is looked up by
            // the purpose's name.
            YardBlockPurposeEnum purposeEnum = (YardBlockPurposeEnum) purposeWidget.getValue();
            IconIdLogicalBlockEnum enumVal = null;
            if (purposeEnum != null) {
                enumVal = IconIdLogicalBlockEnum.getEnum(purposeEnum.getName());
            }
            iconIdNameWidget.setValue(enumVal);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(LogicalBlockFormController.class);
}
