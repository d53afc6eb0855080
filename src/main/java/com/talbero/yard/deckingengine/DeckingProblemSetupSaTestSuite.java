/*
 * Checks that every measure returned by DeckingProblemSetup.getDeckingMeasures has a key name
 * equal to the value of some field declared in DeckingConstants. When no field matches, the test
 * fails and names the measure's class.
 */
package com.talbero.yard.deckingengine;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.yard.business.decking.DeckingConstants;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.objective.AbstractDeckingMeasure;

import java.lang.reflect.Field;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class DeckingProblemSetupSaTestSuite {

  @Test
  public void testSomething() {
    // The mock is never replayed; it only fills the constructor, and getDeckingMeasures creates
    // measures without handing them the data.
    DeckingProblemData problemData = EasyMock.createMock(DeckingProblemData.class);
    DeckingProblemSetup problemSetup = new DeckingProblemSetup(problemData);
    List<AbstractDeckingMeasure> measures = problemSetup.getDeckingMeasures();

    Class<?> constantsClass = DeckingConstants.class;

    // loop over each measure
    measures.forEach(measure -> {
      boolean foundMatch = false;
      // get its key
      TypedKey<?> key = measure.getKey();
      // get the fields in DeckingConstants
      Field[] constantsClassFields = constantsClass.getDeclaredFields();

      // loop over each constant-class field
      for (Field field : constantsClassFields) {
        String fieldValue = null;
        try {
          // static field, so no instance is needed
          fieldValue = (String) field.get(null);
        } catch (IllegalAccessException e) {
          // skip inaccessible fields
          continue;
        }
        if (key.getName().equals(fieldValue)) {
          foundMatch = true;
          break;
        }
      }
      // Fails on the first measure without a matching constant, which ends the test.
      if (!foundMatch) {
        Assert.fail("Measure type name '"
            + key.getName()
            + "' for >"
            + measure.getClass().getName()
            + "< should be a defined DeckingConstant");
      }
    });
  }
}
