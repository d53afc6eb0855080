/* Stand-in for the platform's com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DeckingDetailsFieldsEnum extends AtomizedEnum {

    public static final DeckingDetailsFieldsEnum ALLOCATION_FILTER_NAME = new DeckingDetailsFieldsEnum("ALLOCATION_FILTER_NAME");
    public static final DeckingDetailsFieldsEnum ALLOCATION_GROUP_ASSIGNED_BY = new DeckingDetailsFieldsEnum("ALLOCATION_GROUP_ASSIGNED_BY");
    public static final DeckingDetailsFieldsEnum ALLOCATION_GROUP_NAME = new DeckingDetailsFieldsEnum("ALLOCATION_GROUP_NAME");
    public static final DeckingDetailsFieldsEnum ALTERNATIVE_SLOT_PENALTIES = new DeckingDetailsFieldsEnum("ALTERNATIVE_SLOT_PENALTIES");
    public static final DeckingDetailsFieldsEnum ALTERNATIVE_SLOT_TITLE = new DeckingDetailsFieldsEnum("ALTERNATIVE_SLOT_TITLE");
    public static final DeckingDetailsFieldsEnum APPLIED_PENALTIES = new DeckingDetailsFieldsEnum("APPLIED_PENALTIES");
    public static final DeckingDetailsFieldsEnum CONFIG_PROVIDER = new DeckingDetailsFieldsEnum("CONFIG_PROVIDER");
    public static final DeckingDetailsFieldsEnum DATA_PROVIDER = new DeckingDetailsFieldsEnum("DATA_PROVIDER");
    public static final DeckingDetailsFieldsEnum DECKING_STRATEGY = new DeckingDetailsFieldsEnum("DECKING_STRATEGY");
    public static final DeckingDetailsFieldsEnum PARAMETER_SET = new DeckingDetailsFieldsEnum("PARAMETER_SET");
    public static final DeckingDetailsFieldsEnum SOLVE_STRATEGY = new DeckingDetailsFieldsEnum("SOLVE_STRATEGY");
    public static final DeckingDetailsFieldsEnum THREAD_NAME = new DeckingDetailsFieldsEnum("THREAD_NAME");
    public static final DeckingDetailsFieldsEnum TRAFFIC_REGIMES = new DeckingDetailsFieldsEnum("TRAFFIC_REGIMES");
    public static final DeckingDetailsFieldsEnum URGENCY = new DeckingDetailsFieldsEnum("URGENCY");

    protected DeckingDetailsFieldsEnum(String inKey) {
        super(inKey, "atom.DeckingDetailsFieldsEnum." + inKey + ".description", "atom.DeckingDetailsFieldsEnum." + inKey + ".code", "", "", "");
    }

}
