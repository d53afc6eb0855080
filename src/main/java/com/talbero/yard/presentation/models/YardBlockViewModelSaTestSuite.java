package com.talbero.yard.presentation.models;

import com.google.common.collect.Lists;
import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.util.Map;

import javax.script.ScriptException;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.junit.Ignore;
import org.junit.Test;

/**
 * This TestSuite tests the functionality of the YardBlockViewModel class.
 */
@Ignore
public class YardBlockViewModelSaTestSuite extends YardViewModelBaseTestSuite<YardBlockViewModel> {

    /**
     * Declared but not used anywhere in this suite.
     */
    private static final Logger LOGGER = Logger.getLogger(YardBlockViewModelSaTestSuite.class);
    /**
     * Name of the script function invoked by invoke(); it must match the function name on the
     * script side exactly, or every JSON test here fails.
     */
    public static final String CREATE_BLOCK_FROM_JSON = "createBlockFromJson";
    /**
     * Used only by generateResultFromDartWithMap; no test in this suite goes through it.
     */
    public static final String CREATE_BLOCK_FROM_MAP = "createBlockFromMap";

    /**
     * Creation of a YardBlockViewModel without a json value should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromJsonNull() throws Exception {
        // No argument is passed at all, so the script function runs without a JSON value and must
        // raise a ScriptException.
        invoke(CREATE_BLOCK_FROM_JSON);
    }

    /**
     * Creation of a YardBlockViewModel with an empty string should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromJsonEmptyString() throws Exception {
        // An empty string is not valid JSON, so the script side must reject it rather than return
        // a default block.
        invoke(CREATE_BLOCK_FROM_JSON, "");
    }

    /**
     * Creation of a YardBlockViewModel with a white space value should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromJsonWhiteSpace() throws Exception {
        // Whitespace-only input must also fail, so the script side may not trim it into an empty
        // default block.
        invoke(CREATE_BLOCK_FROM_JSON, "  ");
    }

    /**
     * Builds a YardBlockViewModel with few attributes set. This test attempts to create a YardBlockViewModel
     * from a string created from a YardBlockViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorWithLessAttributesFromJsonFullAttributes() throws Exception {
        // Uses the short constructor (id, name, polygon, color, type), leaving every other field
        // at its default, so the round trip must keep those defaults too.
        YardBlockViewModel expected = new YardBlockViewModel(
                1L,
                "Block Name",
                buildZPolygon(createPoint(5.0D, 5.0D)),
                "#000000",
                YardBlockTypeEnum.GRID);

        // Serializes the model with Gson, passes the JSON through the script function and parses
        // the returned JSON back, so equality proves that no field is lost or altered.
        YardBlockViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardBlockViewModel with few attributes set. This test attempts to create a YardBlockViewModel
     * from a string created from a YardBlockViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorWithLessAttributesFromJsonFullAttributesOther() throws Exception {
        // Same as the GRID case but with a HEAP type and a two-point polygon, so more than one
        // vertex must survive the round trip in order.
        YardBlockViewModel expected = new YardBlockViewModel(
                10L,
                "Block Name 2",
                buildZPolygon(createPoint(1.0D, 5.6D), createPoint(22.0D, 5.2D)),
                "#FFFFFF",
                YardBlockTypeEnum.HEAP);

        YardBlockViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardBlockViewModel with few attributes set and an invalid color. This test attempts to create a
     * YardBlockViewModel from a string created from it and validates the invalid color is replaced by "#000000".
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorWithLessAttributesFromJsonFullAttributesIncorrectColor() throws Exception {
        // "#WRONGCOLOR" is not a valid hex color; the script side is expected to replace it rather
        // than reject the whole block.
        YardBlockViewModel inputWithIncorrectValues = new YardBlockViewModel(
                10L,
                "Block Name 2",
                buildZPolygon(createPoint(1.0D, 5.6D), createPoint(22.0D, 5.2D)),
                "#WRONGCOLOR",
                YardBlockTypeEnum.HEAP);

        // Only the color differs between input and expected, so this assertion isolates the color
        // fallback.
        YardBlockViewModel actual = generateResultFromDartWithJson(inputWithIncorrectValues);

        // Same as the input except the color, which must come back as "#000000".
        YardBlockViewModel expected = new YardBlockViewModel(
                10L,
                "Block Name 2",
                buildZPolygon(createPoint(1.0D, 5.6D), createPoint(22.0D, 5.2D)),
                "#000000",
                YardBlockTypeEnum.HEAP);


        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardBlockViewModel with few attributes set. This test attempts to create a YardBlockViewModel
     * from a string created from a YardBlockViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorWithLessAttributesFromJsonNullPolygon() throws Exception {
        // A null polygon must stay null after the round trip and not turn into an empty polygon.
        YardBlockViewModel expected = new YardBlockViewModel(
                10L,
                "Block Name 2",
                null,
                "#DDDDDD",
                YardBlockTypeEnum.HEAP);

        YardBlockViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardBlockViewModel with few attributes set. This test attempts to create a YardBlockViewModel
     * from a string created from a YardBlockViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorWithLessAttributesFromJsonEmptyListPolygon() throws Exception {
        // A polygon with no points must stay an empty polygon and not collapse to null; this is
        // the counterpart of the null-polygon test.
        YardBlockViewModel expected = new YardBlockViewModel(
                10L,
                "Block Name 2",
                buildZPolygon(),
                "#DDDDDD",
                YardBlockTypeEnum.HEAP);

        YardBlockViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardBlockViewModel with all attributes set. This test attempts to create a YardBlockViewModel
     * from a string created from a YardBlockViewModel and validates it against the expected model.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testFullConstructorFromJsonFullAttributes() throws Exception {
        // Input for the full constructor; it differs from expected only in the fifteenth argument,
        // which is true here.
        YardBlockViewModel input = new YardBlockViewModel(
                1L,
                "Block Name",
                buildZPolygon(createPoint(5.0D, 5.0D)),
                "#000000",
                YardBlockTypeEnum.GRID,
                1,
                3,
                4,
                1,
                2,
                false,
                true,
                false,
                false,
                true,
                3,
                true,
                true,
                Lists.newArrayList("A","B","C"),
                Lists.newArrayList("1","2"),
                Lists.newArrayList(
                        new SlotViewModel("Slot Name", 1L, 2L, 3L, 4L, "Tier A", false),
                        new SlotViewModel("Slot Name 2", 1L, 2L, 3L, 4L, "Tier B", false)
                ),
                Lists.newArrayList(
                        new PositionableViewModel(1L, "#000000", "#FFFFFF", "#FFF000", true, "Pos Slot", "Equip Id 1", "equip length 1", "pod 1", "equip type 1", "uni cat 1", true, "frieght 1", "weight 1", "type A", true, "Slot Name", 1L, "Block Name", false, false, "equipment nominal 1", "", "", false)
                ),
                Lists.newArrayList(1L, 2L),
                Lists.newArrayList(1L, 2L, 3L)
        );

        // The result is compared against a separate expected model, not the input, because one
        // field is not preserved through the script call.
        YardBlockViewModel actual = generateResultFromDartWithJson(input);

        // Identical to the input except the fifteenth argument, which is false here: the script
        // side must drop that flag to false even when it is true in the input.
        YardBlockViewModel expected = new YardBlockViewModel(
                1L,
                "Block Name",
                buildZPolygon(createPoint(5.0D, 5.0D)),
                "#000000",
                YardBlockTypeEnum.GRID,
                1,
                3,
                4,
                1,
                2,
                false,
                true,
                false,
                false,
                false,
                3,
                true,
                true,
                Lists.newArrayList("A","B","C"),
                Lists.newArrayList("1","2"),
                Lists.newArrayList(
                        new SlotViewModel("Slot Name", 1L, 2L, 3L, 4L, "Tier A", false),
                        new SlotViewModel("Slot Name 2", 1L, 2L, 3L, 4L, "Tier B", false)
                ),
                Lists.newArrayList(
                        new PositionableViewModel(1L, "#000000", "#FFFFFF", "#FFF000", true, "Pos Slot", "Equip Id 1", "equip length 1", "pod 1", "equip type 1", "uni cat 1", true, "frieght 1", "weight 1", "type A", true, "Slot Name", 1L, "Block Name", false, false, "equipment nominal 1", "", "", false)
                ),
                Lists.newArrayList(1L, 2L),
                Lists.newArrayList(1L, 2L, 3L)
        );

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardBlockViewModel with all attributes set. This test attempts to create a YardBlockViewModel
     * from a string created from a YardBlockViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testFullConstructorFromJsonFullAttributesOther() throws Exception {
        // All fifteenth-argument style flags are false here, so unlike the test above, the input
        // can serve as its own expected value.
        YardBlockViewModel expected = new YardBlockViewModel(
                10L,
                "Block Name 2",
                buildZPolygon(createPoint(1.0D, 5.6D), createPoint(22.0D, 5.2D)),
                "#FFFFFF",
                YardBlockTypeEnum.HEAP,
                14,
                2,
                7,
                2,
                2,
                true,
                false,
                false,
                false,
                false,
                4,
                false,
                false,
                Lists.newArrayList("1","2"),
                Lists.newArrayList("A","B","C"),
                Lists.newArrayList(
                        new SlotViewModel("Slot Name 2", 1L, 2L, 3L, 4L, "Tier A", false),
                        new SlotViewModel("Slot Name", 1L, 2L, 3L, 4L, "Tier B", false)
                ),
                Lists.newArrayList(
                        new PositionableViewModel(1L, "#000500", "#FFFFFF", "#FFF000", true, "Pos Slot", "Equip Id 1", "equip length 1", "pod 1", "equip type 1", "uni cat 1", true, "frieght 1", "weight 1", "type A", true, "Slot Name", 1L, "Block Name 2", false, false, "equipment nominal 1", "", "", false),
                        new PositionableViewModel(2L, "#FFF000", "#FFF000", "#FFF000", false, "Pos Slot 2", "Equip Id 5", "equip length 1", "pod 1", "equip type 1", "uni cat 1", true, "frieght 1", "weight 1", "type A", false, "Slot Name", 2L, "Block Name 2", false, false, "equipment nominal 1", "", "", false),
                        new PositionableViewModel(3L, "#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3", "Equip Id 6", "equip length 1", "pod 1", "equip type 1", "uni cat 1", false, "frieght 1", "weight 1", "type A", true, "Slot Name", 4L, "Block Name 2", false, false, "equipment nominal 1", "", "", false)
                ),
                Lists.newArrayList(1L, 2L),
                Lists.newArrayList(1L, 2L, 3L)
        );

        // Equality against the same instance holds only if every list and nested model round-trips
        // exactly.
        YardBlockViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    @Override
    protected YardBlockViewModel generateResultFromDartWithJson(YardBlockViewModel inExpected) throws Exception {
        // The script returns a JSON string; the cast fails with a ClassCastException if it returns
        // anything else.
        String result = (String) invoke(CREATE_BLOCK_FROM_JSON, getGson().toJson(inExpected));

        return getGson().fromJson(result, YardBlockViewModel.class);
    }

    @Override
    protected YardBlockViewModel generateResultFromDartWithMap(Map<String, Object> inValues) throws Exception {
        // Parses the script's JSON reply with the same Gson instance used for the JSON round trip,
        // so both paths share the same adapters.
        return getGson().fromJson((String) invoke(CREATE_BLOCK_FROM_MAP, inValues), YardBlockViewModel.class);
    }
}
