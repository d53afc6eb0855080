/*
 * Builds decking problem data from a sample XML file and runs IntraBlockDecker on it end to end.
 * JDOM parses the file, the root element becomes a BentoNode, and the twin-decking flag is forced
 * to false. The node is then deserialized into DeckingProblemData. The test passes when the first
 * chosen slot has a non-empty name.
 */
package com.talbero.yard.deckingengine;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.community.bento.BentoNode;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.serialization.DeckingSerializationUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test Suite to test decking engine functionality within the Intra Block environment
 */
public class IntraBlockDeckingEngineSaTestSuite {
    @Test
    public void testIntraBlockDeckerWithSerializedProblemData() {

        String pathString = "testdata/DeckingTest/DeckingProblemDataSample1.xml";
        String xmlString = ArgoUtils.loadFileAsString(pathString);
        SAXBuilder builder = new SAXBuilder();
        DeckingProblemData problemData = null;
        try {
            Document document = builder.build(new StringReader(xmlString));
            Element root = document.getRootElement();
            BentoNode pdBento = BentoNode.createFromElement(root);
            // The flag is added before deserialization, so the problem data is always read as not
            // twin decking, whatever the file holds.
            pdBento.addBoolean("IsTwinDecking", false);
            problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);
        } catch (JDOMException | IOException | ClassNotFoundException inE) {
            // Any parse or class-loading error fails the test at this point, so the decker never
            // runs on null data.
            Assert.fail("Cannot build test data:" + inE);
        }

        IntraBlockDecker decker = new IntraBlockDecker();
        List<ChosenSlot> chosenSlots = decker.executeDecking(problemData);
        problemData.getContainerForDecking().getUfvGkey();
        // get(0) throws if the decker chose no slot, and that also fails the test.
        ChosenSlot chosenSlot = chosenSlots.get(0);
        String slotName = chosenSlot.getSlotName();
        Assert.assertNotNull(slotName);
        Assert.assertFalse(slotName.isEmpty());
    }

}
