package com.talbero.yard.presentation.models;

import com.google.common.collect.Lists;
import com.talbero.framework.presentation.ui.json.CompressibleModelSerializer;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.ngpc.presentation.view.YardPlanViewModel;
import com.talbero.ngpc.presentation.view.ZPolygonAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * This Test Suite should contain all SA only unit tests for the YardPlanViewModel class.
 * It is marked as Ignore, so it only runs when started manually.
 */
@Ignore
public class YardPlanViewModelSaTestSuite extends YardViewModelBaseTestSuite<YardPlanViewModel> {

    /**
     * Declared but not used anywhere in this suite.
     */
    private static final Logger LOGGER = Logger.getLogger(YardPlanViewModelSaTestSuite.class);
    /**
     * Must match the script function name exactly, or every JSON test here fails.
     */
    public static final String CREATE_PLAN_FROM_JSON = "createPlanFromJson";
    public static final String CREATE_PLAN_FROM_MAP = "createPlanFromMap";

    /**
     * Initializes the Gson serializer/deserializer engine for all test on this Test Suite.
     *
     * @throws Exception in all sadness.
     */
    @BeforeClass
    public static void init() throws Exception {
        // The ZPolygon adapter and the CompressibleModelSerializer for nested blocks must be
        // registered before any test runs; without them the polygon and block list would not
        // serialize to the form the script side reads. The @BeforeClass annotation sets this once
        // for the whole suite through the static setter.
        setGson(getDefaultGsonBuilder().
                registerTypeAdapter(ZPolygon.class, new ZPolygonAdapter()).
                registerTypeAdapter(YardBlockViewModel.class, new CompressibleModelSerializer()).
                create());
    }

    /**
     * Creation of the plan with a null json should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromJsonNull() throws Exception {
        // No argument is passed, so the script function gets no JSON value and must raise a
        // ScriptException.
        invoke(CREATE_PLAN_FROM_JSON);
    }

    /**
     * Creation of the plan with an empty Json should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromJsonEmptyString() throws Exception {
        // An empty string is not valid JSON and must be rejected, not mapped to a default plan.
        invoke(CREATE_PLAN_FROM_JSON, "");
    }

    /**
     * Creation of the plan with a white space Json should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromJsonWhiteSpace() throws Exception {
        // Whitespace-only input must also be rejected.
        invoke(CREATE_PLAN_FROM_JSON, "  ");
    }

    /**
     * Builds a YardPlanViewModel with all attributes set. This test attempts to create a YardPlanViewModel
     * from a string created from a YardPlanViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorFromJsonFullAttributes() throws Exception {
        // A three-point polygon with an empty block list; the list must come back empty, not null.
        YardPlanViewModel expected = new YardPlanViewModel(
                20L,
                "Test Name",
                10,
                10,
                1.2D,
                buildZPolygon(createPoint(1.0D, 1.0D), createPoint(1.0D, 2.0D), createPoint(2.0D, 2.0D)),
                Lists.newArrayList()
        );

        // Gson to JSON, through the script function, then back through Gson; equality proves a
        // lossless round trip.
        YardPlanViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardPlanViewModel with all attributes set. This test attempts to create a YardPlanViewModel
     * from a string created from a YardPlanViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorFromJsonFullAttributesOther() throws Exception {
        YardPlanViewModel expected = new YardPlanViewModel(
                15L,
                "Plan Name",
                20,
                20,
                0.2D,
                buildZPolygon(createPoint(0.0D, 0.0D), createPoint(5.5D, 5.5D)),
                Lists.newArrayList()
        );

        YardPlanViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardPlanViewModel with all attributes set. This test attempts to create a YardPlanViewModel
     * from a string created from a YardPlanViewModel and validates both are equal.
     * This test case contains a null polygon and an empty list of blocks.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorFromJsonFullAttributesPolygonNull() throws Exception {
        // A null polygon must stay null after the round trip.
        YardPlanViewModel expected = new YardPlanViewModel(
                20L,
                "Test Name",
                10,
                10,
                1.2D,
                null,
                Lists.newArrayList()
        );

        YardPlanViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardPlanViewModel with all attributes set. This test attempts to create a YardPlanViewModel
     * from a string created from a YardPlanViewModel and validates both are equal.
     * This test case contains a polygon with no vertices and an empty list of blocks.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorFromJsonFullAttributesPolygonEmptyPoints() throws Exception {
        // A polygon with no points must stay distinct from a null polygon.
        YardPlanViewModel expected = new YardPlanViewModel(
                20L,
                "Test Name",
                10,
                10,
                1.2D,
                buildZPolygon(),
                Lists.newArrayList()
        );

        YardPlanViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Builds a YardPlanViewModel with only a few attributes set. This test attempts to create a YardPlanViewModel
     * from a string created from a YardPlanViewModel and validates both are equal.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorFromJsonSomeAttributes() throws Exception {
        // A null name and a negative value (-1) must both pass through unchanged, with no clamping
        // and no default substitution.
        YardPlanViewModel expected = new YardPlanViewModel(
                20L,
                null,
                10,
                -1,
                1.2D,
                null,
                Lists.newArrayList()
        );

        YardPlanViewModel actual = generateResultFromDartWithJson(expected);

        Assert.assertEquals(expected, actual);
    }

    /**
     * Creation of the plan with a null map should throw an exception.
     *
     * @throws Exception in all sadness.
     */
    @Test(expected = ScriptException.class)
    public void testConstructorFromMapNull() throws Exception {
        // Invoking without a map argument must fail, unlike the empty map below.
        invoke(CREATE_PLAN_FROM_MAP);
    }

    /**
     * Creation of the plan with an empty map should create a new default instance.
     *
     * @throws Exception in all sadness.
     */
    @Test
    public void testConstructorFromMapEmpty() throws Exception {
        // An empty map yields a plan with every field at its zero or null default; note the block
        // list is null here, not an empty list.
        YardPlanViewModel expected = new YardPlanViewModel(0L, null, 0, 0, 0.0D, null, null);
        YardPlanViewModel actual = generateResultFromDartWithMap(new HashMap<>());

        Assert.assertEquals(expected, actual);
    }

    @Override
    protected YardPlanViewModel generateResultFromDartWithJson(YardPlanViewModel inExpected) throws Exception {
        // The script returns JSON text; the cast fails if it returns any other type.
        String result = (String) invoke(CREATE_PLAN_FROM_JSON, getGson().toJson(inExpected));
        return getGson().fromJson(result, YardPlanViewModel.class);
    }

    @Override
    protected YardPlanViewModel generateResultFromDartWithMap(Map<String, Object> inValues) throws Exception {
        // The map is passed to the script as is, and the reply is parsed with the suite's Gson,
        // which has the adapters registered in init().
        return getGson().fromJson((String) invoke(CREATE_PLAN_FROM_MAP, inValues), YardPlanViewModel.class);
    }
}
