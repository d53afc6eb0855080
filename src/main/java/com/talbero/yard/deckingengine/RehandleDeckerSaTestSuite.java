/*
 * Exercises RehandleDecker on the same serialized sample in two ways. One test runs executeDecking
 * end to end and checks the first chosen slot's name unless it is marked as a failure to deck. The
 * other builds the shell and runs the search through BaseRehandleDeckingAssignmentTest's
 * createShell and runSearch, then logs the formatted score.
 */
package com.talbero.yard.deckingengine;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.community.bento.BentoNode;
import com.talbero.optimization.rise.RiseTestShell;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.decking.DeckingSerializationTestUtils;
import com.talbero.yard.deckingengine.model.DeckingProblemData;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Test;

/**
 * This test suite is for running serialized decking test cases
 * to assist with isolating issues.
 */
public class RehandleDeckerSaTestSuite extends BaseRehandleDeckingAssignmentTest {

	private static final Logger LOGGER = Logger.getLogger(RehandleDeckerSaTestSuite.class);

	@Test
	public void testRehandleDeckerWithSerializedProblemData() {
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
			// Assert.fail throws, so execution never reaches the decker with a null problem.
			Assert.fail("Cannot build test data:" + inE);
		}

		RehandleDecker decker = new RehandleDecker();
		List<ChosenSlot> chosenSlots = decker.executeDecking(problemData);

		// A failure to deck is accepted here, and the slot name is checked only when decking
		// succeeded; an empty list still throws on get(0).
		if (!chosenSlots.get(0).isFailToDeck()) {
			Serializable ufvGkey = (problemData.getContainersForDecking().get(0)).getUfvGkey();
			ChosenSlot chosenSlot = chosenSlots.get(0);
			String slotName = chosenSlot.getSlotName();
			Assert.assertNotNull(slotName);
			Assert.assertFalse(slotName.isEmpty());
		}

	}

	@Test
	public void testRehandleDeckerWithSerializedProblemDataUsingAssignmentTest() throws Exception {
		String pathString = "testdata/DeckingTest/DeckingProblemDataSample1.xml";
		String xmlString = ArgoUtils.loadFileAsString(pathString);
		SAXBuilder builder = new SAXBuilder();

		Document pdDoc = builder.build(new StringReader(xmlString));
		Element root = pdDoc.getRootElement();
		BentoNode pdBento = BentoNode.createFromElement(root);
		DeckingProblemData problemData = DeckingSerializationTestUtils.deckingProblemDataFromBentoNode(pdBento);

		// createShell and runSearch come from the base class, so this path bypasses executeDecking
		// and the conversion to chosen slots.
		RiseTestShell shell = createShell(problemData);
		SearchResult result = runSearch(shell);

		// Nothing is asserted: the test passes whenever the search and score formatting complete
		// without throwing, and the score is visible only at debug level.
		result.getBestScore();
		LOGGER.debug(formatScore(shell, result));
	}

}
