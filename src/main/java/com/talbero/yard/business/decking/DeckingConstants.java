/*
 * Holds string codes as public constants and has no behaviour: shared parameter keys under
 * DECKING_SHARED_PARAM_, penalty codes under PENALTY_ and TPPENALTY_, and a few TZDECKING_ codes.
 * Referring to a constant keeps each literal written in one place.
 */
package com.talbero.yard.business.decking;

public final class DeckingConstants {

    /**
     * The private constructor stops code outside the class from creating an instance, and with the
     * class final the constants are reached only through the class name.
     */
    private DeckingConstants() {
    }

    /**
     * Every shared parameter value here is six characters starting with EXP. Unlike the later
     * groups, the field name does not spell its value, so the value has to be read here rather
     * than off the name.
     */
    public static final String DECKING_SHARED_PARAM_VESSEL = "EXPDCK";
    public static final String DECKING_SHARED_PARAM_STORAGE = "EXPSTR";
    public static final String DECKING_SHARED_PARAM_TRUCK = "EXPDCT";
    public static final String DECKING_SHARED_PARAM_RAIL = "EXPDCR";
    public static final String DECKING_SHARED_PARAM_TRANSSHIP = "EXPTSP";
    public static final String DECKING_SHARED_PARAM_ALT1 = "EXPAL1";
    public static final String DECKING_SHARED_PARAM_ALT2 = "EXPAL2";
    public static final String DECKING_SHARED_PARAM_ALT3 = "EXPAL3";
    public static final String DECKING_SHARED_PARAM_DLV = "EXPDEL";
    public static final String DECKING_SHARED_PARAM_SSS = "EXPSSS";


    /**
     * From here on, each constant's value is its name with the prefix removed, as StackCategory
     * shows; keeping that pattern lets a reader go from a string to its constant.
     */
    public static final String PENALTY_StackCategory = "StackCategory";
    /**
     * Apart from StackCategory, every code is six characters of upper-case letters and digits.
     */
    public static final String PENALTY_STKPFM = "STKPFM";
    public static final String PENALTY_STKPFH = "STKPFH";
    public static final String PENALTY_STKPFL = "STKPFL";
    public static final String PENALTY_STKMIX = "STKMIX";
    public static final String PENALTY_STKMTY = "STKMTY";
    public static final String PENALTY_STKREH = "STKREH";
    public static final String PENALTY_STKFET = "STKFET";
    public static final String PENALTY_STKFCH = "STKFCH";

    public static final String PENALTY_SLTWSR = "SLTWSR";
    public static final String PENALTY_SLTW4X = "SLTW4X";
    public static final String PENALTY_SLTTIR = "SLTTIR";
    public static final String PENALTY_SLTHGT = "SLTHGT";

    public static final String PENALTY_TIMDBE = "TIMDBE";
    public static final String PENALTY_TIMDFS = "TIMDFS";

    public static final String PENALTY_STK45S = "STK45S";
    public static final String PENALTY_WGTHVY = "WGTHVY";
    public static final String PENALTY_WGTLGT = "WGTLGT";

    public static final String PENALTY_ROWMIX = "ROWMIX";
    public static final String PENALTY_ROWMIM = "ROWMIM";
    public static final String PENALTY_ROWMTY = "ROWMTY";

    public static final String PENALTY_ROWOCT = "ROWOCT";
    public static final String PENALTY_ROWOPT = "ROWOPT";
    public static final String PENALTY_ROWSCT = "ROWSCT";
    public static final String PENALTY_ROWFCT = "ROWFCT";
    public static final String PENALTY_ROW40B = "ROW40B";

    public static final String PENALTY_PMMTTH = "PMMTTH";

    public static final String PENALTY_TIMDOR = "TIMDOR";

    public static final String PENALTY_TIMRHO = "TIMRHO";
    public static final String PENALTY_TIMRHS = "TIMRHS";
    public static final String PENALTY_TIMRHR = "TIMRHR";
    public static final String PENALTY_TIMFFE = "TIMFFE";

    public static final String PENALTY_CHETWN = "CHETWN";
    public static final String PENALTY_CHETWS = "CHETWS";

    /**
     * The same three-letter head can appear under both prefixes, as CHE in CHETWN above and CHEEVC
     * here, so the prefix and not the letters tells the group.
     */
    public static final String TPPENALTY_TPRSRV = "TPRSRV";
    public static final String TPPENALTY_TPRSRP = "TPRSRP";
    public static final String TPPENALTY_CHEEVC = "CHEEVC";
    public static final String TPPENALTY_CHEECH = "CHEECH";
    public static final String TPPENALTY_SHFTTW = "SHFTTW";
    public static final String TPPENALTY_SHFOTR = "SHFOTR";
    public static final String TPPENALTY_DISTML = "DISTML";
    public static final String TPPENALTY_INNRCK = "INNRCK";
    public static final String TPPENALTY_CONGST = "CONGST";

    public static final String TPPENALTY_TTPOVR = "TTPOVR";
    public static final String TPPENALTY_PRTPOV = "PRTPOV";
    public static final String TPPENALTY_AGVAWY = "AGVAWY";

    /**
     * TZDECKING_ and TPPENALTY_ constants are interleaved below; only the prefix marks the group.
     */
    public static final String TZDECKING_TIMESL = "TIMESL";

    public static final String TZDECKING_THSHSH = "THSHSH";
    public static final String TPPENALTY_PRTZOV = "PRTZOV";
    public static final String TPPENALTY_TZCONG = "TZCONG";
    public static final String TPPENALTY_ASNCPR = "ASNCPR";

    /**
     * STK codes appear under PENALTY_ too, such as STKMIX beside STKMXX here, and differ only in
     * their last letters.
     */
    public static final String TPPENALTY_STKEMP = "STKEMP";
    public static final String TPPENALTY_STKTIR = "STKTIR";
    public static final String TPPENALTY_STKPRF = "STKPRF";
    public static final String TPPENALTY_STKRCH = "STKRCH";
    public static final String TPPENALTY_STKMXX = "STKMXX";

    public static final String TPPENALTY_URGBLK = "URGBLK";
    public static final String TPPENALTY_SEQBLK = "SEQBLK";

    public static final String TPPENALTY_LANOCC = "LANOCC";

    public static final String TPPENALTY_POWBLK = "POWBLK";
    public static final String TPPENALTY_OVSPWR = "OVSPWR";
    public static final String TZDECKING_THPRTZ = "THPRTZ";

    /**
     * All values in the class are distinct strings, so a value maps back to one constant; a new
     * code should not reuse an existing string.
     */
    public static final String TZDECKING_THFTTW = "THFTTW";
}
