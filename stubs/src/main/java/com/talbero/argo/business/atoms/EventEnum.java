/* Stand-in for the platform's com.talbero.argo.business.atoms.EventEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EventEnum extends AtomizedEnum {
    public static final EventEnum BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE = new EventEnum("BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE", "atom.EventEnum.BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE.description", "atom.EventEnum.BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE.code", "", "", "");
    public static final EventEnum TZ_DECKER_FAIL_TO_DECK = new EventEnum("TZ_DECKER_FAIL_TO_DECK", "atom.EventEnum.TZ_DECKER_FAIL_TO_DECK.description", "atom.EventEnum.TZ_DECKER_FAIL_TO_DECK.code", "", "", "");
    public static final EventEnum TZ_DECKER_FAIL_TO_DECK_TBDU = new EventEnum("TZ_DECKER_FAIL_TO_DECK_TBDU", "atom.EventEnum.TZ_DECKER_FAIL_TO_DECK_TBDU.description", "atom.EventEnum.TZ_DECKER_FAIL_TO_DECK_TBDU.code", "", "", "");
    public static final EventEnum TZ_NO_DIRECT_INTERCHANGE_TPS = new EventEnum("TZ_NO_DIRECT_INTERCHANGE_TPS", "atom.EventEnum.TZ_NO_DIRECT_INTERCHANGE_TPS.description", "atom.EventEnum.TZ_NO_DIRECT_INTERCHANGE_TPS.code", "", "", "");
    public static final EventEnum UNIT_ALARM = new EventEnum("UNIT_ALARM", "atom.EventEnum.UNIT_ALARM.description", "atom.EventEnum.UNIT_ALARM.code", "", "", "");
    public static final EventEnum UNIT_DELIVER = new EventEnum("UNIT_DELIVER", "atom.EventEnum.UNIT_DELIVER.description", "atom.EventEnum.UNIT_DELIVER.code", "", "", "");
    public static final EventEnum UNIT_LOAD = new EventEnum("UNIT_LOAD", "atom.EventEnum.UNIT_LOAD.description", "atom.EventEnum.UNIT_LOAD.code", "", "", "");
    public static final EventEnum UNIT_RAMP = new EventEnum("UNIT_RAMP", "atom.EventEnum.UNIT_RAMP.description", "atom.EventEnum.UNIT_RAMP.code", "", "", "");
    public static final EventEnum UNIT_VESSEL_SWAP_IN_HIGH_IMPACT = new EventEnum("UNIT_VESSEL_SWAP_IN_HIGH_IMPACT", "atom.EventEnum.UNIT_VESSEL_SWAP_IN_HIGH_IMPACT.description", "atom.EventEnum.UNIT_VESSEL_SWAP_IN_HIGH_IMPACT.code", "", "", "");
    public static final EventEnum UNIT_VESSEL_SWAP_IN_LOW_IMPACT = new EventEnum("UNIT_VESSEL_SWAP_IN_LOW_IMPACT", "atom.EventEnum.UNIT_VESSEL_SWAP_IN_LOW_IMPACT.description", "atom.EventEnum.UNIT_VESSEL_SWAP_IN_LOW_IMPACT.code", "", "", "");

    protected EventEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEventEnum";
    }

    /** The id of the event type, the atom's key. */
    public String getId() {
        return getKey();
    }

    public static EventEnum getEnum(String inName) {
        return (EventEnum) getEnum(EventEnum.class, inName);
    }
}
