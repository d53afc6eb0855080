/*
 * Checks that script functions building a section-scan view model return the same data they were
 * given. Each JSON test builds an expected model in Java and serialises it with the base suite's
 * Gson. It passes that JSON through invoke to a named script function, parses the returned JSON
 * back into a model and compares the two with assertEquals. Missing, empty and blank input must
 * surface as a ScriptException, and the map-based function is exercised only with no argument.
 */
package com.talbero.yard.presentation.models;

import static com.google.common.collect.Lists.newArrayList;

import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.YardSectionScanViewModel;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.util.Map;

import javax.script.ScriptException;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

/**
 * JUnit skips every test in this class while this annotation stays, so none of the checks below
 * run in a normal build.
 */
@Ignore
public class YardSectionScanViewModelSaTestSuite extends YardViewModelBaseTestSuite<YardSectionScanViewModel> {

	private static final Logger LOGGER = Logger.getLogger(YardSectionScanViewModelSaTestSuite.class);

	public YardSectionScanViewModelSaTestSuite() {
	}

	/**
	 * These strings are the first argument to invoke and select which script function runs, so
	 * they must match the function names on the script side exactly.
	 */
	public final static String CREATE_SECTION_SCAN_FROM_JSON = "createSectionScanFromJson";
	public final static String CREATE_SECTION_SCAN_FROM_MAP = "createSectionScanFromMap";


	@Test(expected = ScriptException.class)
	public void testConstructorFromJsonNull() throws Exception {
		// Only the function name is passed, with no JSON argument, and the test passes only if a
		// ScriptException propagates out of invoke.
		invoke(CREATE_SECTION_SCAN_FROM_JSON);
	}

	@Test(expected = ScriptException.class)
	public void testConstructorFromJsonEmptyString() throws Exception {
		// An empty string must fail the same way as a missing argument rather than produce an
		// empty model.
		invoke(CREATE_SECTION_SCAN_FROM_JSON, "");
	}

	@Test(expected = ScriptException.class)
	public void testConstructorFromJsonWhiteSpace() throws Exception {
		// Whitespace-only input is held to the same rule as the empty string.
		invoke(CREATE_SECTION_SCAN_FROM_JSON, "  ");
	}

	@Test
	public void testConstructorFromJsonFullAttributes() throws Exception {
		// One section with two slots and one positionable. Every field, including booleans and the
		// trailing empty strings, has to survive serialising, the script call and parsing for
		// assertEquals to pass.
		YardSectionScanViewModel expected = new YardSectionScanViewModel("1", 0, 0,
				newArrayList(
						new YardSectionViewModel(1L,
								"Section 1",
								2,
								2,
								5,
								10,
								newArrayList("A", "B", "C"),
								newArrayList("1", "2", "3"),
								newArrayList(
										new SlotViewModel("Slot Name", 1L, 2L, 3L, 4L, "Tier A", false),
										new SlotViewModel("Slot Name 2", 1L, 2L, 3L, 4L, "Tier B", false)
								),
								newArrayList(
										new PositionableViewModel(
												1L,
												"#000000",
												"#FFFFFF",
												"#FFF000",
												true,
												"Pos Slot",
												"Equip Id 1",
												"equip length 1",
												"pod 1",
												"equip type 1",
												"uni cat 1",
												true,
												"frieght 1",
												"weight 1",
												"type A",
												true,
												"Slot Name",
												1L,
												"Block Name",
												false,
												false,
												"equipment nominal 1", "", "", false)
								)
						)
				));

		YardSectionScanViewModel actual = generateResultFromDartWithJson(expected);

		Assert.assertEquals(expected, actual);
	}

	@Test
	public void testConstructorFromJsonFullAttributesOther() throws Exception {
		// Three sections cover several positionables with differing colours and flags. The third
		// section reuses the second one's id and name and passes null for its positionables, so
		// duplicate sections and a null list must come back unchanged.
		YardSectionScanViewModel expected = new YardSectionScanViewModel("1", 0, 0,
				newArrayList(
						new YardSectionViewModel(1L,
								"Section 1",
								2,
								2,
								5,
								10,
								newArrayList("A", "B", "C"),
								newArrayList("1", "2", "3"),
								newArrayList(
										new SlotViewModel("Slot Name", 1L, 2L, 3L, 4L, "Tier A", false),
										new SlotViewModel("Slot Name 2", 1L, 2L, 3L, 4L, "Tier B", false)
								),
								newArrayList(
										new PositionableViewModel(
												1L,
												"#000000",
												"#FFFFFF",
												"#FFF000",
												true,
												"Pos Slot",
												"Equip Id 1",
												"equip length 1",
												"pod 1",
												"equip type 1",
												"uni cat 1",
												true,
												"frieght 1",
												"weight 1",
												"type A",
												true,
												"Slot Name",
												1L,
												"Block Name",
												false,
												false,
												"equipment nominal 1", "", "", false)
								)
						),
						new YardSectionViewModel(2L,
								"Test View",
								5,
								5,
								7,
								100,
								newArrayList("J", "0", "E"),
								newArrayList("A", "B", "C", "1", "2", "3"),
								newArrayList(
										new SlotViewModel("Slot", 2L, 5L, 3L, 4L, "A", false),
										new SlotViewModel("Slot 4", 1L, 2L, 7L, 2L, "B", false),
										new SlotViewModel("Slot A", 3L, 2L, 2L, 4L, "AB", false),
										new SlotViewModel("Slot Prime", 4L, 2L, 15L, 1L, "BA", true)
								),
								newArrayList(
										new PositionableViewModel(
												1L,
												"#000500",
												"#FFFFFF",
												"#FFF000",
												true,
												"Pos Slot",
												"Equip Id 1",
												"equip length 1",
												"pod 1",
												"equip type 1",
												"uni cat 1",
												true,
												"frieght 1",
												"weight 1",
												"type A",
												true,
												"Slot Name",
												1L,
												"Block Name",
												false,
												false,
												"equipment nominal 1", "", "", false),
										new PositionableViewModel(
												2L,
												"#FFF000",
												"#FFF000",
												"#FFF000",
												false,
												"Pos Slot 2",
												"Equip Id 5",
												"equip length 1",
												"pod 1",
												"equip type 1",
												"uni cat 1",
												true,
												"frieght 1",
												"weight 1",
												"type A",
												false,
												"Slot Name",
												2L,
												"Block Name",
												false,
												false,
												"equipment nominal 1", "", "", false),
										new PositionableViewModel(
												3L,
												"#000FFF",
												"#FFFFFF",
												"#FFFFFF",
												true,
												"Pos Slot 3",
												"Equip Id 6",
												"equip length 1",
												"pod 1",
												"equip type 1",
												"uni cat 1",
												false,
												"frieght 1",
												"weight 1",
												"type A",
												true,
												"Slot Name",
												4L,
												"Block Name",
												false,
												false,
												"equipment nominal 1", "", "", false)
								)
						),
						new YardSectionViewModel(2L,
								"Test View",
								5,
								5,
								7,
								100,
								newArrayList("A", "B", "C"),
								newArrayList("1", "2", "3"),
								newArrayList(
										new SlotViewModel("Slot Name", 1L, 2L, 3L, 4L, "Tier A", false),
										new SlotViewModel("Slot Name 2", 1L, 2L, 3L, 4L, "Tier B", false)
								),
								null)
				));

		YardSectionScanViewModel actual = generateResultFromDartWithJson(expected);

		Assert.assertEquals(expected, actual);
	}

	@Test
	public void testConstructorFromJsonEmptySections() throws Exception {
		// An empty section list is checked separately from the null case below, because the two
		// can serialise differently.
		YardSectionScanViewModel expected = new YardSectionScanViewModel("1", 0, 0,
				newArrayList()
		);

		YardSectionScanViewModel actual = generateResultFromDartWithJson(expected);

		Assert.assertEquals(expected, actual);
	}

	@Test
	public void testConstructorFromJsonNullSections() throws Exception {
		// A null section list must round-trip to a model that still compares equal to this one.
		YardSectionScanViewModel expected = new YardSectionScanViewModel("1", 0, 0,
				null
		);

		YardSectionScanViewModel actual = generateResultFromDartWithJson(expected);

		Assert.assertEquals(expected, actual);
	}


	@Test(expected = ScriptException.class)
	public void testConstructorFromMapNull() throws Exception {
		// The map variant is called with no argument and, like the JSON variant, is expected to
		// throw ScriptException.
		invoke(CREATE_SECTION_SCAN_FROM_MAP);
	}

	@Override
	protected YardSectionScanViewModel generateResultFromDartWithJson(YardSectionScanViewModel inExpected) throws Exception {
		Object object = inExpected;
		// The expected model is turned into JSON with the shared Gson instance. The script's
		// return value is cast to String, so anything other than a string result ends the test
		// with a ClassCastException instead of an assertion failure.
		String result = (String) invoke(CREATE_SECTION_SCAN_FROM_JSON, getGson().toJson(object));

		// The same Gson instance parses the reply, so a field the script drops or renames comes
		// back at its default and makes the equality check fail.
		YardSectionScanViewModel actual = getGson().fromJson(result, YardSectionScanViewModel.class);
		return actual;
	}

	@Override
	protected YardSectionScanViewModel generateResultFromDartWithMap(Map<String, Object> inValues) throws Exception {
		Object map = inValues;
		// The map is handed to the script function as it is, with no JSON encoding, unlike the
		// JSON path above.
		String result = (String) invoke(CREATE_SECTION_SCAN_FROM_MAP, map);


		// The script's reply is treated as JSON and parsed into a model the same way as in the
		// JSON path.
		return getGson().fromJson(result, YardSectionScanViewModel.class);
	}
}
