package com.talbero.yard.portal;

public final class YardModelConstants {

    public static final String ONE_WAY_PATHS = "ONE_WAY_PATHS";

    public static final String TWO_WAY_PATHS = "TWO_WAY_PATHS";

    public static final String AUTO_GEN_ROW_VERTEX_PREFIX_PLUS = "+";

    public static final String AUTO_GEN_ROW_VERTEX_PREFIX_MINUS = "-";

    /**
     * Default scheme and position samples for an exchange block. The full position combines the
     * scheme host "B1C2" with tier "T1".
     */
    public static final String YARD_EXCHANGE_BLOCK_DEFAULT_SCHEME_HOST = "B1C2";

    public static final String YARD_EXCHANGE_BLOCK_DEFAULT_UI_ROW_ONLY = "R1";

    public static final String YARD_EXCHANGE_BLOCK_DEFAULT_UI_COL_ONLY = "C2";

    public static final String YARD_EXCHANGE_BLOCK_DEFAULT_UI_FULL_POSITION = "B1C2.T1";

    public static final String YARD_EXCHANGE_BLOCK_DEFAULT_UI_TIER_ONLY = "T1";

    /**
     * This is to split the delimited structure of a given block name.
     * This should be one per character.
     */
    public static final String[] BLOCK_NAMING_DELIMITERS = new String[] {".", "-", "/", "*", " " ,"_"};

}
