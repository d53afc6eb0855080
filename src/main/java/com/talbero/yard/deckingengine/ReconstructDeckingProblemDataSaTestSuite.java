/*
 * Runs both deckers against one captured snapshot of decking problem data for manual inspection.
 * Before each test, setUp raises the log levels of the data providers, the deckers, the measures,
 * the neighbourhood strategy, serialization and the result builders. This lets a run show the full
 * decision trail. Each test loads the snapshot through the shared helper, runs one decker, and
 * checks only that the first chosen slot has a non-empty name.
 */
package com.talbero.yard.deckingengine;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.community.bento.BentoNode;
import com.talbero.yard.business.decking.BaseDeckingDataProvider;
import com.talbero.yard.business.decking.BaseIntraBlockDeckerDataProvider;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.nbhd.RehandleDeckingNbhdStrategy;
import com.talbero.yard.deckingengine.objective.AbstractDeckingMeasure;
import com.talbero.yard.deckingengine.serialization.DeckingSerializationUtils;
import com.talbero.yard.deckingengine.solution.DeckingResultsBuilder;
import com.talbero.yard.deckingengine.solution.StackCategoryResultBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.junit.Test;

public class ReconstructDeckingProblemDataSaTestSuite extends BaseArgoTestCase {

    /**
     * Passes the test name through to BaseArgoTestCase, which this class extends.
     */
    public ReconstructDeckingProblemDataSaTestSuite(@NotNull String inTestName) {
        super(inTestName);
    }

    /**
     * Sets the loggers directly on each class's log4j Logger, so the changes last only as long as
     * the loggers stay in this state. StackCategoryResultBuilder gets TRACE, one step more verbose
     * than the DEBUG used for all the others.
     */
    @Override
    protected void setUp() throws Exception {
        Logger logger = Logger.getLogger(BaseIntraBlockDeckerDataProvider.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(BaseDeckingDataProvider.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(IntraBlockDecker.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(RehandleDecker.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(AbstractDeckingMeasure.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(AbstractRiseDecker.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(RehandleDeckingNbhdStrategy.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(DeckingSerializationUtils.class);
        logger.setLevel(Level.DEBUG);
        logger = Logger.getLogger(StackCategoryResultBuilder.class);
        logger.setLevel(Level.TRACE);
        logger = Logger.getLogger(DeckingResultsBuilder.class);
        logger.setLevel(Level.DEBUG);
    }

    /**
     * Test decking engine functionality within the Intra Block environment
     */
    @Test
    public void manualtestIntraBlockDeckerWithSerializedProblemData() {
        DeckingProblemData problemData = getDeckingProblemDataFromXml();
        IntraBlockDecker decker = new IntraBlockDecker();
        // executeDecking is inherited from AbstractRiseDecker; here it drives the exhaustive slot
        // evaluation of IntraBlockDecker.
        List<ChosenSlot> chosenSlots = decker.executeDecking(problemData);
        problemData.getContainerForDecking().getUfvGkey();
        ChosenSlot chosenSlot = chosenSlots.get(0);
        String slotName = chosenSlot.getSlotName();
        assertNotNull(slotName);
        assertFalse(slotName.isEmpty());
    }

    @Test
    public void manualtestRehandleDeckerWithSerializedProblemData() {
        DeckingProblemData problemData = getDeckingProblemDataFromXml();
        RehandleDecker decker = new RehandleDecker();
        List<ChosenSlot> chosenSlots = decker.executeDecking(problemData);
        problemData.getContainerForDecking().getUfvGkey();
        // Fails with an exception if the decker returned no slots.
        ChosenSlot chosenSlot = chosenSlots.get(0);
        String slotName = chosenSlot.getSlotName();
        assertNotNull(slotName);
        assertFalse(slotName.isEmpty());
    }

    /**
     * Unlike the sample-based suites, no IsTwinDecking flag is added here, so that value comes
     * only from the snapshot as serialized.
     */
    private static DeckingProblemData getDeckingProblemDataFromXml() {
        String pathString = "testdata/DeckingTest/DeckingProblemDataSnapshot.xml";
        String xmlString = ArgoUtils.loadFileAsString("testdata/DeckingTest/DeckingProblemDataSnapshot.xml");
        SAXBuilder builder = new SAXBuilder();
        DeckingProblemData problemData = null;
        try {
            Document document = builder.build(new StringReader(xmlString));
            Element root = document.getRootElement();
            BentoNode pdBento = BentoNode.createFromElement(root);
            problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);
        } catch (JDOMException | IOException | ClassNotFoundException inE) {
            // JUnit's fail throws, so the return below is reached only when deserialization
            // succeeded.
            fail("Cannot build test data:" + inE);
        }
        return problemData;
    }
}
