package com.talbero.yard.business.model;

/**
 * The pair of position label schemes of one stack block: the scheme used for host (EDI) names and
 * the scheme used for full positions shown in the UI.
 */
public class YardBlockLabelScheme {

    /**
     * Neither value is checked, so a null passes through to the getters and shows as "null" in
     * toString.
     */
    private final String _schemeHost;
    private final String _uiFullPosition;

    public YardBlockLabelScheme(String inSchemeHost, String inUiFullPosition) {
        _schemeHost = inSchemeHost;
        _uiFullPosition = inUiFullPosition;
    }

    public String getSchemeHost() {
        return _schemeHost;
    }

    public String getUiFullPosition() {
        return _uiFullPosition;
    }

    @Override
    public String toString() {
        return "YardBlockLabelScheme[host=" + _schemeHost + ", uiFullPosition=" + _uiFullPosition + "]";
    }
}
