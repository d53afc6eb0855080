/*
 * Defines the fixed set of yard optimization problem types as constants of SystemProblemType. Each
 * constant carries its key, resource keys for its description and code, a display label, and the
 * fully qualified names of a completion event class and a solve context class. These class names
 * are plain strings, so nothing checks them until something resolves them. The static lookup and
 * listing methods hand this class to the inherited generic versions, which narrows their results
 * to this type.
 */
package com.talbero.yard.business.atoms;

import com.talbero.optimization.util.SystemProblemType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Types of yard optimization problems, each naming its completion event and solve context classes.
 */
public class YardProblemTypeEnum extends SystemProblemType {

	/**
	 * The three empty strings fill the background color, foreground color and icon path arguments,
	 * so no constant sets its own colors or icon.
	 */
	public static final YardProblemTypeEnum TZ_DECKER = new YardProblemTypeEnum(
			"TZ_DECKER",
			"atom.YardProblemTypeEnum.TZ_DECKER.description",
			"atom.YardProblemTypeEnum.TZ_DECKER.code",
			"",
			"",
			"",
			"Transfer Zone Decker",
			"com.talbero.yard.business.decking.SlotChoiceCompletionEvent",
			"com.talbero.yard.business.decking.TransferZoneDeckerSolveContext");

	public static final YardProblemTypeEnum INTRA_BLOCK_DECKER = new YardProblemTypeEnum(
			"INTRA_BLOCK_DECKER",
			"atom.YardProblemTypeEnum.INTRA_BLOCK_DECKER.description",
			"atom.YardProblemTypeEnum.INTRA_BLOCK_DECKER.code",
			"",
			"",
			"",
			"Intra Block Decker",
			"com.talbero.yard.business.decking.SlotChoiceCompletionEvent",
			"com.talbero.yard.business.decking.IntraBlockDeckerSolveContext");

    /**
     * Uses the same completion event and solve context class names as INTRA_BLOCK_DECKER and
     * differs only in its key, resource keys and label.
     */
    public static final YardProblemTypeEnum REHANDLE_DECKER = new YardProblemTypeEnum(
            "REHANDLE_DECKER",
            "atom.YardProblemTypeEnum.REHANDLE_DECKER.description",
            "atom.YardProblemTypeEnum.REHANDLE_DECKER.code",
            "",
            "",
            "",
            "Rehandle Decker",
            "com.talbero.yard.business.decking.SlotChoiceCompletionEvent",
            "com.talbero.yard.business.decking.IntraBlockDeckerSolveContext");

    public static final YardProblemTypeEnum YARD_DECKER = new YardProblemTypeEnum(
			"YARD_DECKER",
			"atom.YardProblemTypeEnum.YARD_DECKER.description",
			"atom.YardProblemTypeEnum.YARD_DECKER.code",
			"",
			"",
			"",
			"Yard Decker",
			"com.talbero.yard.business.decking.SlotChoiceCompletionEvent",
			"com.talbero.yard.business.decking.YardDeckerSolveContext");

	/**
	 * This is the only constant whose event and context classes come from the adjustment package.
	 * Every decker constant shares SlotChoiceCompletionEvent.
	 */
	public static final YardProblemTypeEnum BLOCK_IMPACT_MINIMIZER = new YardProblemTypeEnum(
			"BLOCK_IMPACT_MINIMIZER",
			"atom.YardProblemTypeEnum.BLOCK_IMPACT_MINIMIZER.description",
			"atom.YardProblemTypeEnum.BLOCK_IMPACT_MINIMIZER.code",
			"",
			"",
			"",
			"Block Impact Minimizer",
			"com.talbero.yard.business.adjustment.BlockImpactMinimizerCompletionEvent",
			"com.talbero.yard.business.adjustment.BlockImpactMinimizerSolveContext");

	public static YardProblemTypeEnum getEnum(String inName) {
		// The cast depends on the inherited lookup being keyed by this class. What an unknown name
		// returns is left to that inherited method.
		return (YardProblemTypeEnum) getEnum(YardProblemTypeEnum.class,
				inName);
	}

	public static Map getEnumMap() {
		return getEnumMap(YardProblemTypeEnum.class);
	}

	public static List getEnumList() {
		return getEnumList(YardProblemTypeEnum.class);
	}

	/**
	 * Returns the same result as getEnumList but is typed as a Collection.
	 */
	public static Collection getList() {
		return getEnumList(YardProblemTypeEnum.class);
	}

	public static Iterator iterator() {
		return iterator(YardProblemTypeEnum.class);
	}

	/**
	 * The constructor is protected, so the constants above are the only instances this class
	 * creates itself.
	 */
	protected YardProblemTypeEnum(String inKey, String inDescriptionResKey,
								  String inCodeResKey,
								  String inBackgroundColor, String inForegroundColor,
								  String inIconIdPath,
								  String inProblemTypeDescription,
								  String inProblemTypeSolution,
								  String inProblemTypeContext) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath,
				inProblemTypeDescription, inProblemTypeSolution, inProblemTypeContext);
	}

	/**
	 * Names the persistence user type class for this type as a string. It is resolved elsewhere.
	 */
	public String getMappingClassName() {
		return "com.talbero.yard.persistence.atoms.UserTypeYardProblemTypeEnum";
	}

}
