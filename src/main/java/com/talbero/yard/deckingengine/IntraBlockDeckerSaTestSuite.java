/*
 * Parses a serialized decking problem from XML, rebuilds it through BentoNode into
 * DeckingProblemData, runs IntraBlockDecker on it, and requires the first chosen slot to have a
 * non-empty name.
 */
package com.talbero.yard.deckingengine;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.community.bento.BentoNode;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.decking.DeckingSerializationTestUtils;
import com.talbero.yard.deckingengine.model.DeckingProblemData;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Test;

/**
 * This test suite is for running serialized decking test cases to assist with isolating issues.
 */
public class IntraBlockDeckerSaTestSuite {
	@Test
	public void testIntraBlockDeckerWithSerializedProblemData() {
		// The path is resolved by ArgoUtils.loadFileAsString, and the same sample file is used by
		// the rehandle suite.
		String pathString = "testdata/DeckingTest/DeckingProblemDataSample1.xml";
		String xmlString = ArgoUtils.loadFileAsString(pathString);
		SAXBuilder builder = new SAXBuilder();

		DeckingProblemData problemData = null;
		try {
			Document pdDoc = builder.build(new StringReader(xmlString));
			Element root = pdDoc.getRootElement();
			BentoNode pdBento = BentoNode.createFromElement(root);
			problemData = DeckingSerializationTestUtils.deckingProblemDataFromBentoNode(pdBento);
		} catch (JDOMException | IOException | ClassNotFoundException inE) {
			// Assert.fail throws, so problemData is never null once this block is passed.
			Assert.fail("Cannot build test data:" + inE);
		}

		IntraBlockDecker decker = new IntraBlockDecker();
		List<? extends ChosenSlot> chosenSlots = decker.executeDecking(problemData);
		Serializable ufvGkey = (problemData.getContainersForDecking().get(0)).getUfvGkey();
		// Assumes decking succeeded; an infeasible result has no chosen slot and this line
		// throws.
		ChosenSlot chosenSlot = chosenSlots.get(0);
		// A name that is null or empty fails the test, even when a slot was returned.
		String slotName = chosenSlot.getSlotName();
		Assert.assertNotNull(slotName);
		Assert.assertFalse(slotName.isEmpty());

	}
}
