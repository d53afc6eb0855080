/*
 * Declares the yard settings as static LongConfig and BooleanConfig definitions, each with scope
 * "YRD", a group, an id equal to the field name and a short code. The private constructor keeps
 * the class a holder of constants only.
 */
package com.talbero.yard;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.LongConfig;

public class YardConfig {

	private YardConfig() {
	}

	/**
	 * Sits in group "YardApplication" rather than "CORE", so its code "001" does not clash with
	 * ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS.
	 */
	public static final LongConfig TEST_CONFIG_SETTING = new LongConfig(
			"YRD",
			"YardApplication",
			"TEST_CONFIG_SETTING",
			"001",
			14L, -3L, 14L,
			5,
			1,
			null,
			"2.1", null, null, null
	);

	/**
	 * CORE settings use the codes "001" to "009" in declaration order; a new setting in this group
	 * needs an unused code.
	 */
	public static final BooleanConfig ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS = new BooleanConfig(
			"YRD",
			"CORE",
			"ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS",
			"001",
			true,
			4,
			1,
			null,
			"2.3", null, null, null
	);

	public static final BooleanConfig ALLOW_PARTIAL_OVERHANG_45 = new BooleanConfig(
			"YRD",
			"CORE",
			"ALLOW_PARTIAL_OVERHANG_45",
			"002",
			false,
			4,
			1,
			null,
			"2.6", null, null, null
	);

	public static final BooleanConfig DESIGNATE_PREFERRED_SLOTS_45 = new BooleanConfig(
			"YRD",
			"CORE",
			"DESIGNATE_PREFERRED_SLOTS_45",
			"003",
			false,
			4,
			1,
			null,
			"2.6", null, null, null
	);

	/**
	 * A long-valued setting, unlike the boolean CORE settings around it, built with the same
	 * argument layout as TEST_CONFIG_SETTING.
	 */
	public static final LongConfig LIVE_YARD_DATA_CACHE_LOAD_THREADS = new LongConfig(
			"YRD",
			"CORE",
			"LIVE_YARD_DATA_CACHE_LOAD_THREADS",
			"004",
			4L, 1L, 16L,
			5,
			1,
			null,
			"3.2", null, null, null
	);

	/**
	 * This is the only definition here that fills the argument after the first version string.
	 */
	public static final BooleanConfig ALLOW_INTRABLOCK_DECKING_USE_ALLOCATIONS = new BooleanConfig(
			"YRD",
			"CORE",
			"ALLOW_INTRABLOCK_DECKING_USE_ALLOCATIONS",
			"005",
			true,
			4,
			1,
			null,
			"3.4",
			"3.6", null, null
	);

	public static final BooleanConfig MATCH_YE_IMAGE_TO_PREVIEW = new BooleanConfig(
			"YRD",
			"CORE",
			"MATCH_YE_IMAGE_TO_PREVIEW",
			"006",
			false,
			4,
			1,
			null,
			"3.1", null, null, null
	);

	public static final BooleanConfig TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING = new BooleanConfig(
			"YRD",
			"CORE",
			"TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING",
			"007",
			true,
			4,
			1,
			null,
			"3.6", null, null, null
	);

	public static final BooleanConfig ADDITIONAL_DECKING_DIAGNOSTICS = new BooleanConfig(
			"YRD",
			"CORE",
			"ADDITIONAL_DECKING_DIAGNOSTICS",
			"008",
			false,
			4,
			1,
			null,
			"3.5", null, null, null
	);

	/**
	 * Whether the audit task that keeps the dynamic yard views (the live inventory caches) in step
	 * runs; when off, incoming audit events are dropped and the caches are not filled at start.
	 */
	public static final BooleanConfig RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS = new BooleanConfig(
			"YRD",
			"CORE",
			"RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS",
			"009",
			true,
			4,
			1,
			null,
			"3.5", null, null, null
	);

}
