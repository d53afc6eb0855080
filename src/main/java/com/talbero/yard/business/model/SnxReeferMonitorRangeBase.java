/*
 * Names the reefer-monitor-range and block-range XML elements and their attributes. A range has
 * entry order, sort key and row, column and tier order. A block range has a block with first and
 * last row, column and tier indexes.
 */
package com.talbero.yard.business.model;

/**
 * Interface containing static attributes and constants for import and export of reefer monitor range XML snx.
 */
public interface SnxReeferMonitorRangeBase extends SnxYardBinModelAttribute {
    String E_REEFER_MONITOR_RANGE = "reefer-monitor-range";
    String E_BLOCK_RANGE = "block-range";

    String A_RMR_ENTRY_ORDER = "entry-order";
    String A_RMR_SORT_KEY = "sort-key";
    String A_RMR_ROW_ORDER = "row-order";
    String A_RMR_COLUMN_ORDER = "column-order";
    String A_RMR_TIER_ORDER = "tier-order";

    String A_BR_BLOCK = "block";
    String A_BR_FIRST_ROW_INDEX = "first-row-index";
    String A_BR_LAST_ROW_INDEX = "last-row-index";
    String A_BR_FIRST_COLUMN_INDEX = "first-column-index";
    String A_BR_LAST_COLUMN_INDEX = "last-column-index";
    String A_BR_FIRST_TIER_INDEX = "first-tier-index";
    String A_BR_LAST_TIER_INDEX = "last-tier-index";

}
