/*
 * Exercises RehandleDecker on a sample problem in two ways. Both first parse the XML into a
 * BentoNode, force twin decking off, and deserialize it into DeckingProblemData. One goes through
 * executeDecking and checks the first chosen slot's name. The other builds a shell and runs the
 * search with helpers inherited from BaseRehandleDeckingAssignmentTest, then logs the formatted
 * score.
 */
package com.talbero.yard.deckingengine;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.community.bento.BentoNode;
import com.talbero.optimization.rise.RiseTestShell;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.serialization.DeckingSerializationUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Test;

public class RehandleDeckingEngineSaTestSuite extends BaseRehandleDeckingAssignmentTest {
    private static final Logger LOGGER = Logger.getLogger(RehandleDeckingEngineSaTestSuite.class);

    @Test
    public void testRehandleDeckerWithSerializedProblemData() {

        String pathString = "testdata/DeckingTest/DeckingProblemDataSample1.xml";
        String xmlString = ArgoUtils.loadFileAsString(pathString);
        SAXBuilder builder = new SAXBuilder();
        DeckingProblemData problemData = null;
        try {
            Document document = builder.build(new StringReader(xmlString));
            Element root = document.getRootElement();
            BentoNode pdBento = BentoNode.createFromElement(root);
            // Forces twin decking off before deserialization, matching the intra-block sample
            // test.
            pdBento.addBoolean("IsTwinDecking", false);
            problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);
        } catch (JDOMException | IOException | ClassNotFoundException inE) {
            // Deserialization errors fail the test here instead of letting the decker run on null
            // data.
            Assert.fail("Cannot build test data:" + inE);
        }

        RehandleDecker decker = new RehandleDecker();
        List<ChosenSlot> chosenSlots = decker.executeDecking(problemData);
        problemData.getContainerForDecking().getUfvGkey();
        // Throws if the search chose no slot, which fails the test.
        ChosenSlot chosenSlot = chosenSlots.get(0);
        String slotName = chosenSlot.getSlotName();
        Assert.assertNotNull(slotName);
        Assert.assertFalse(slotName.isEmpty());
    }

    @Test
    public void testRehandleDeckerWithSerializedProblemDataUsingAssignmentTest() throws Exception {

        String pathString = "testdata/DeckingTest/DeckingProblemDataSample1.xml";
        String xmlString = ArgoUtils.loadFileAsString(pathString);
        SAXBuilder builder = new SAXBuilder();

        Document document = builder.build(new StringReader(xmlString));
        Element root = document.getRootElement();
        BentoNode pdBento = BentoNode.createFromElement(root);
        pdBento.addBoolean("IsTwinDecking", false);
        DeckingProblemData problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);

        // createShell and runSearch come from BaseRehandleDeckingAssignmentTest, so this path
        // tests the search through that base class rather than through executeDecking.
        RiseTestShell shell = createShell(problemData);
        SearchResult result = runSearch(shell);

        result.getBestScore();

        // The outcome is only logged at DEBUG; this test asserts nothing about the score.
        LOGGER.debug(formatScore(shell, result));
    }

    public void testCreatingServiceEventIfNoSlotFound() {
    }

}
