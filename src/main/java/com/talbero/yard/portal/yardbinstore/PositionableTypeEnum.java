package com.talbero.yard.portal.yardbinstore;

/**
 * This enum is to specify the type of positionable. Positionable will be Unit or Che
 */
public enum PositionableTypeEnum {

    /**
     * Indicates the positionable of YardStore Section will contain Units.
     */
    CONTAINER,

    /**
     * Indicates the positionable of YardStore Section will contain Ches.
     */
    CHE,

}
