/* Stand-in for the platform's com.talbero.inventory.zk.view.icons.SlotIcon, which is not in this tree. */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.util.UnitValueObjectDecorator;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * The icon of a unit (or planned move) in a yard slot of a section view: what is drawn where, for the renderer
 * that draws it.
 */
public class SlotIcon {

    private final IconFormatEnum _iconFormat;
    private final IPositionable _positionable;
    private final ValueObject _posVao;
    private final Rectangle _rectangle;
    private final TimeFrame _timeFrame;
    private final MetafieldId _displayByField;
    private final boolean _hangingUnit;
    private final boolean _selected;
    private final IModelRenderProvider _renderer;

    protected SlotIcon(IconFormatEnum inIconFormat, IPositionable inPositionable, ValueObject inPosVao, Rectangle inRectangle,
                       TimeFrame inTimeFrame, MetafieldId inDisplayByField, boolean inHangingUnit, boolean inSelected,
                       IModelRenderProvider inRenderer) {
        _iconFormat = inIconFormat;
        _positionable = inPositionable;
        _posVao = inPosVao;
        _rectangle = inRectangle;
        _timeFrame = inTimeFrame;
        _displayByField = inDisplayByField;
        _hangingUnit = inHangingUnit;
        _selected = inSelected;
        _renderer = inRenderer;
    }

    /** The drawn icon (the renderer's canvas element) of the positionable in the slot rectangle. */
    public static Object getSectionViewElement(IconFormatEnum inIconFormat, IPositionable inPositionable, ValueObject inPosVao,
                                               Rectangle inRectangle, TimeFrame inTimeFrame, MetafieldId inDisplayByField,
                                               boolean inHangingUnit, boolean inSelected, IModelRenderProvider inRenderer) {
        return new SlotIcon(inIconFormat, inPositionable, inPosVao, inRectangle, inTimeFrame, inDisplayByField, inHangingUnit, inSelected,
                inRenderer).render();
    }

    /** As {@link #getSectionViewElement}, for the scan view, where a slot may hold several occupants. */
    public static Object getSectionScanViewElement(IconFormatEnum inIconFormat, IPositionable inPositionable, ValueObject inPosVao,
                                                   Rectangle inRectangle, TimeFrame inTimeFrame, MetafieldId inDisplayByField,
                                                   boolean inHangingUnit, boolean inSelected, int inOccupantCount,
                                                   IModelRenderProvider inRenderer) {
        return new ScanSlotIcon(inIconFormat, inPositionable, inPosVao, inRectangle, inTimeFrame, inDisplayByField, inHangingUnit,
                inSelected, inOccupantCount, inRenderer).render();
    }

    /**
     * Colours the icon, builds its shape (the details are added by the renderer through {@link #addDetails}) and marks
     * it with the positionable's slot (attribute "posSlot", by which a view finds what a click hit).
     */
    protected Object render() {
        _renderer.setDisplayColor(this);
        if (_hangingUnit) {
            _renderer.createHangingUnitElement(this);
        } else {
            _renderer.createUnitElement(this);
        }
        _renderer.setUnitElementAttribute("posSlot", _positionable.getPosSlot());
        _renderer.setShapeSelected(_selected);
        return _renderer.getUnitElement();
    }

    /** Has the renderer add the marks of the icon format: the equipment id only, or all unit attributes. */
    public void addDetails() {
        _renderer.addPrefix(this);
        _renderer.addEqNumbers(this);
        if (IconFormatEnum.EQUIPMENT_ID.equals(_iconFormat)) {
            return;
        }
        _renderer.addCategoryIcon(this);
        _renderer.addStopIcon(this);
        _renderer.addFreightKindIcon(this);
        _renderer.addHazardousIcon(this);
        _renderer.addHeightIcon(this);
        _renderer.addLength(this);
        _renderer.addOogIcon(this);
        _renderer.addReeferIcon(this);
        _renderer.addSpecialStowIcon(this);
        _renderer.addPod(this);
        _renderer.addPlanTriangle(this);
        _renderer.addPreviousWiFromSlot(this);
        _renderer.addMultiOccupancyIndicator(this);
        _renderer.addSepcialAttributeElementIfExists(this);
    }

    public IPositionable getPositionable() {
        return _positionable;
    }

    public ValueObject getPosVAO() {
        return _posVao;
    }

    public Rectangle getRectangle() {
        return _rectangle;
    }

    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    public MetafieldId getDisplayByField() {
        return _displayByField;
    }

    /** How many positionables share the slot. */
    public int getOccupantCount() {
        return 1;
    }

    public boolean getBoolValueFromVao(MetafieldId inField) {
        return Boolean.TRUE.equals(_posVao.getFieldValue(inField));
    }

    /** Whether the unit is stopped (for road, rail, vessel or by XPS). */
    public boolean hasStopIcon() {
        return getBoolValueFromVao(UnitField.UFV_UNIT_STOP_ROAD) || getBoolValueFromVao(UnitField.UFV_UNIT_STOP_RAIL)
                || getBoolValueFromVao(UnitField.UFV_UNIT_STOP_VESSEL) || getBoolValueFromVao(UnitField.UFV_IS_SPARCS_STOPPED);
    }

    /** The values of the unit's next move (read from the stored work instruction as needed), or null. */
    public ValueHolder getNextWiValueHolder() {
        Object nextWiKey = _posVao.getFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY);
        if (nextWiKey == null && _positionable.isUfv()) {
            WorkInstruction next = nextWiOfUfv();
            nextWiKey = next == null ? null : next.getPrimaryKey();
        }
        if (nextWiKey == null) {
            return null;
        }
        ValueObject wiValues = new ValueObject("WorkInstruction");
        wiValues.setEntityPrimaryKey((Serializable) nextWiKey);
        return new UnitValueObjectDecorator(wiValues);
    }

    private WorkInstruction nextWiOfUfv() {
        UnitFacilityVisit ufv =
                UnitFacilityVisit.hydrate(_positionable.getUfvGkey());
        return ufv == null ? null : ufv.getNextWorkInstruction();
    }

    /** Whether the unit has a move still to be done. */
    public boolean isUfvPlanned() {
        return getNextWiValueHolder() != null;
    }

    /** For a planned move, the slot the move starts from; null for a unit. */
    public String getPrevWiPosSlot() {
        if (!_positionable.isWorkInstruction()) {
            return null;
        }
        WorkInstruction wi = WorkInstruction.hydrate(_positionable.getKey());
        return wi == null || wi.getWiFromPosition() == null ? null : wi.getWiFromPosition().getPosSlot();
    }

    /** Icons of positionables not shown in the view's time frame get a filtered (patterned) background. */
    public boolean shouldHaveFilteredBkg() {
        return _timeFrame != null && !_positionable.isVisibleInTimeFrame(_timeFrame);
    }
}
