/* Stand-in for the platform's com.talbero.argo.rest.beans.RailSlotType, which is not in this tree. */
package com.talbero.argo.rest.beans;

/** A container slot on a railcar platform: its position (column, basic length) and where it lies. */
public class RailSlotType {
    private SlotPosition _slotPosition;
    private GeoCartPointType _spatialPosition;

    public SlotPosition getSlotPosition() {
        return _slotPosition;
    }

    public void setSlotPosition(SlotPosition inSlotPosition) {
        _slotPosition = inSlotPosition;
    }

    public GeoCartPointType getSpatialPosition() {
        return _spatialPosition;
    }

    public void setSpatialPosition(GeoCartPointType inSpatialPosition) {
        _spatialPosition = inSpatialPosition;
    }

    /** The slot's column on the platform and the basic length (20/40) it takes. */
    public static class SlotPosition {
        private String _column;
        private String _basicLength;

        public String getColumn() {
            return _column;
        }

        public void setColumn(String inColumn) {
            _column = inColumn;
        }

        public String getBasicLength() {
            return _basicLength;
        }

        public void setBasicLength(String inBasicLength) {
            _basicLength = inBasicLength;
        }
    }
}
