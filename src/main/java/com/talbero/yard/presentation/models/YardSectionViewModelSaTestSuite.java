/*
 * Checks that a section view model comes back unchanged from a round trip through the function
 * named by CREATE_SECTION_FROM_JSON. Each positive test builds an expected YardSectionViewModel,
 * and generateResultFromDartWithJson writes it to JSON with the base suite's Gson. That JSON
 * string goes to invoke, the returned string is parsed back, and the test compares the copy with
 * the original using assertEquals. The negative tests call invoke with no argument, an empty
 * string or blank text, and expect a ScriptException. The base suite supplies invoke and getGson,
 * and this class overrides its two generate hooks.
 */
package com.talbero.yard.presentation.models;

import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.util.Map;

import javax.script.ScriptException;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

import static com.google.common.collect.Lists.newArrayList;

@Ignore
public class YardSectionViewModelSaTestSuite extends YardViewModelBaseTestSuite<YardSectionViewModel> {

  private static final Logger LOGGER = Logger.getLogger(YardSectionViewModelSaTestSuite.class);

  /**
   * Name passed as the first argument of invoke by the JSON tests and by
   * generateResultFromDartWithJson; changing it redirects all of them to another function at once.
   */
  public static final String CREATE_SECTION_FROM_JSON = "createSectionFromJson";
  /**
   * Used only by testConstructorFromMapNull and generateResultFromDartWithMap, which send a map
   * instead of a JSON string.
   */
  public static final String CREATE_SECTION_FROM_MAP = "createSectionFromMap";


  //------------------------------------------------------
  // Constructor tests from Json
  //------------------------------------------------------

  @Test(expected=ScriptException.class)
  public void testConstructorFromJsonNull() throws Exception {
    // No argument follows the function name, so the function gets nothing to parse; the test
    // passes only if invoke throws ScriptException, and any returned value, even null, fails it.
    invoke(CREATE_SECTION_FROM_JSON);
  }

  @Test(expected=ScriptException.class)
  public void testConstructorFromJsonEmptyString() throws Exception {
    // An empty string must also end in ScriptException rather than in a default or empty model.
    invoke(CREATE_SECTION_FROM_JSON, "");
  }

  @Test(expected=ScriptException.class)
  public void testConstructorFromJsonWhiteSpace() throws Exception {
    // Two spaces are blank but not empty, so this case is held to the same rule separately from
    // the empty string.
    invoke(CREATE_SECTION_FROM_JSON, "  ");
  }

  @Test
  public void testConstructorFromJsonFullAttributes() throws Exception {
    // Baseline fixture: id 1L, three entries in each label list, two slots that differ only in
    // name and sixth argument, and one positionable with every argument set, so any field the
    // round trip loses shows up as an inequality.
    YardSectionViewModel expected = new YardSectionViewModel(1L, "Section 1",2,2,5,10,
            newArrayList("A","B","C"), newArrayList("1","2","3"),
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            newArrayList(new PositionableViewModel(1L,"#000000", "#FFFFFF","#FFF000", true, "Pos Slot","Equip Id 1",
                    "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false)));

    // Serializes expected, runs it through the function and parses the reply; the returned object
    // is new, not expected itself.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    // assertEquals relies on YardSectionViewModel.equals, so this check is only as deep as that
    // method compares the nested lists.
    Assert.assertEquals(expected, actual);
  }
  @Test
  public void testConstructorFromJsonFullAttributesOther() throws Exception {
    // Second fixture with other scalars, label lists of unequal length (three and six), four slots
    // where only the last has its final flag true, and three positionables whose ids, colours and
    // booleans vary, to catch fields that get swapped or reused.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("J","0","E"), newArrayList("A","B","C", "1", "2","3"),
            newArrayList(new SlotViewModel("Slot",2L,5L,3L,4L, "A",false),
                    new SlotViewModel("Slot 4",1L,2L,7L,2L, "B", false),
                    new SlotViewModel("Slot A",3L,2L,2L,4L, "AB", false),
                    new SlotViewModel("Slot Prime",4L,2L,15L,1L, "BA", true)),
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // Same round trip as the baseline, here carrying several slots and positionables in one JSON
    // string.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  @Test
  public void testConstructorFromJsonFullAttributesEmptySlots() throws Exception {
    // Keeps the multi-positionable data but makes the slot list empty, so only the slot collection
    // changes between this and the following variants.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("A","B","C"), newArrayList("1","2","3"),
            newArrayList(),
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // Passes only if the empty slot list comes back in a form that equals treats as the same.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  @Test
  public void testConstructorFromJsonFullAttributesNullSlots() throws Exception {
    // Same data with the slot list null, so the function and the parse must deal with a missing
    // collection and still give an equal model.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("A","B","C"), newArrayList("1","2","3"),
            null,
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // A failure here, with the empty-slot test passing, points at null handling rather than at the
    // slot contents.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  @Test
  public void testConstructorFromJsonFullAttributesEmptyColumnLabels() throws Exception {
    // First label list empty and everything else filled; the two slots from the baseline come back
    // here.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList(), newArrayList("1","2","3"),
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // Checks that an empty first label list survives the round trip.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  @Test
  public void testConstructorFromJsonFullAttributesNullColumnLabels() throws Exception {
    // First label list null, the counterpart of the empty case above.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            null, newArrayList("1","2","3"),
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // Compared as a whole model, so a null list turned into something equals sees as different
    // fails here.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  @Test
  public void testConstructorFromJsonFullAttributesEmptyRowLabels() throws Exception {
    // Second label list empty, with the first list back to three entries.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("A","B","C"), newArrayList(),
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // Isolates the second label list, since every other argument matches the neighbouring
    // variants.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }
  @Test
  public void testConstructorFromJsonFullAttributesNullRowLabels() throws Exception {
    // Second label list null; together with the empty case this covers both forms of an absent
    // second list.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("A","B","C"), null,
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            newArrayList(
                    new PositionableViewModel(1L,"#000500", "#FFFFFF" ,"#FFF000", true, "Pos Slot","Equip Id 1",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", true,"frieght 1", "weight 1","type A", true, "Slot Name", 1L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(2L,"#FFF000","#FFF000", "#FFF000", false, "Pos Slot 2","Equip Id 5",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1",true, "frieght 1", "weight 1","type A", false, "Slot Name", 2L, "Block Name", false, false,"equipment nominal 1", "", "", false),
                    new PositionableViewModel(3L,"#000FFF", "#FFFFFF", "#FFFFFF", true, "Pos Slot 3","Equip Id 6",
                            "equip length 1", "pod 1", "equip type 1", "uni cat 1", false,"frieght 1", "weight 1","type A", true, "Slot Name", 4L, "Block Name", false, false,"equipment nominal 1", "", "", false))
    );

    // Uses the same comparison as the other variants, so only the null list can cause a
    // difference.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  /**
   * Positionable list empty while labels and two slots stay filled.
   */
  @Test
  public void testConstructorFromJsonFullAttributesEmptyPositionables() throws Exception {
    // The fourth list argument is empty, leaving the positionable collection as the only changed
    // input.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("A","B","C"), newArrayList("1","2","3"),
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            newArrayList()
    );

    // A missing or differently shaped positionable list in the reply makes the equality check
    // fail.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  /**
   * Positionable list null; last of the paired empty and null variants for the four collections.
   */
  @Test
  public void testConstructorFromJsonFullAttributesNullPositionables() throws Exception {
    // Same labels and slots as the empty-positionable case, with null in place of the list.
    YardSectionViewModel expected = new YardSectionViewModel(2L, "Test View",5,5,7,100,
            newArrayList("A","B","C"), newArrayList("1","2","3"),
            newArrayList(new SlotViewModel("Slot Name",1L,2L,3L,4L, "Tier A",false), new SlotViewModel("Slot Name 2",1L,2L,3L,4L, "Tier B", false)),
            null
    );

    // Passes only if the parsed model equals one built with a null positionable list.
    YardSectionViewModel actual = generateResultFromDartWithJson(expected);
    Assert.assertEquals(expected, actual);
  }

  //------------------------------------------------------
  // Constructor tests from Map
  //------------------------------------------------------

  @Test(expected=ScriptException.class)
  public void testConstructorFromMapNull() throws Exception {
    // Map counterpart of the null JSON test: with no argument the function must raise
    // ScriptException.
    invoke(CREATE_SECTION_FROM_MAP);
  }

  /**
   * JSON hook of the base suite, called by every positive test in this class.
   */
  @Override
  protected YardSectionViewModel generateResultFromDartWithJson(YardSectionViewModel inExpected) throws Exception {
    // Gson writes the whole model, nested slots and positionables included, as one JSON string
    // that becomes the function's only argument; the result is cast to String, so a non-string
    // reply fails with ClassCastException before any assertion.
    String result = (String)invoke(CREATE_SECTION_FROM_JSON, getGson().toJson(inExpected));
    // Reads the reply with the same Gson used to write the request, so field names must match in
    // both directions for the parsed copy to equal the original.
    return getGson().fromJson(result, YardSectionViewModel.class);
  }

  /**
   * Map hook of the base suite: the raw map is the argument instead of JSON.
   */
  @Override
  protected YardSectionViewModel generateResultFromDartWithMap(Map<String,Object> inValues) throws Exception {
    // Casts the function's reply to String and parses it with Gson, the same way as the JSON path,
    // so both hooks return freshly built models.
    return (YardSectionViewModel) getGson().fromJson((String) invoke(CREATE_SECTION_FROM_MAP, inValues), YardSectionViewModel.class);
  }
}
