/*
 * Describes one positionable query: a positionable type, a time frame and the metafields to read.
 * Requests can only be made through the nested builder, because the constructor and setters are
 * private. The builder collects values, and build() writes them onto a request it created up
 * front. Every field list starts with the two position-bin fields, so callers only add the extra
 * fields they need.
 */
package com.talbero.yard.portal.yardbinstore.request;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.yard.portal.yardbinstore.PositionableTypeEnum;

public class PositionableRequest {

    /**
     * Shared seed that every builder copies into its own list; the static block fills it once.
     */
    private static final MetafieldIdList POSITIONABLE_FIELDS = new MetafieldIdList();

    static {
        POSITIONABLE_FIELDS.add(UnitField.UFV_POS_BIN);
        POSITIONABLE_FIELDS.add(MovesCompoundField.WI_POS_BIN);
    }

    private PositionableTypeEnum _positionableType;
    private TimeFrame _timeFrame;
    private MetafieldIdList _fields;

    private PositionableRequest() {
    }

    public PositionableTypeEnum getPositionableType() {
        return _positionableType;
    }

    private void setPositionableType(PositionableTypeEnum inPositionableType) {
        _positionableType = inPositionableType;
    }

    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    private void setTimeFrame(TimeFrame inTimeFrame) {
        _timeFrame = inTimeFrame;
    }

    public MetafieldIdList getFields() {
        return _fields;
    }

    private void setFields(MetafieldIdList inFields) {
        _fields = inFields;
    }

    public static class PositionableRequestBuilder {

        private PositionableTypeEnum _positionableType;
        private TimeFrame _timeFrame;
        private MetafieldIdList _fields;
        private PositionableRequest _positionableRequest;


        /**
         * Type and time frame stay null until withType or withTimeFrame sets them.
         */
        public PositionableRequestBuilder() {
            initFieldsList();
            _positionableRequest = new PositionableRequest();
        }

        public PositionableRequestBuilder(PositionableTypeEnum inPositionableType, TimeFrame inTimeFrame) {
            _positionableType = inPositionableType;
            _timeFrame = inTimeFrame;
            initFieldsList();
            _positionableRequest = new PositionableRequest();
        }

        /**
         * Each builder gets a fresh list, so addField and addFields never change the shared
         * POSITIONABLE_FIELDS seed.
         */
        private void initFieldsList() {
            _fields = new MetafieldIdList();
            _fields.addAll(POSITIONABLE_FIELDS);
        }

        public PositionableRequestBuilder withType(PositionableTypeEnum inPositionableType) {
            this._positionableType = inPositionableType;
            return this;
        }

        public PositionableRequestBuilder withTimeFrame(TimeFrame inTimeFrame) {
            this._timeFrame = inTimeFrame;
            return this;
        }

        public PositionableRequestBuilder addField(MetafieldId inField) {
            _fields.add(inField);
            return this;
        }

        public PositionableRequestBuilder addFields(MetafieldIdList inFields) {
            _fields.addAll(inFields);
            return this;
        }

        /**
         * Each call writes the current values onto the same request object made in the constructor
         * and returns that object. The field list is passed by reference, so fields added to the
         * builder after build also show up in a request already returned.
         */
        public PositionableRequest build() {
            _positionableRequest.setPositionableType(_positionableType);
            _positionableRequest.setTimeFrame(_timeFrame);
            _positionableRequest.setFields(_fields);
            return _positionableRequest;
        }

    }


}
