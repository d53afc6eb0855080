/*
 * Checks when two ULC commands are enabled, based on the entity keys given as their source. The
 * editor command is enabled for a newly created model and disabled once that model becomes its
 * yard's model. Executed inside a yard.zul execution, it must leave a Label on the desktop whose
 * text holds a URL to yard.zul. The block plan command is enabled for a stack block key returned
 * by the facade and disabled for a model key.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.Test;
import org.zkoss.zul.Label;

import java.io.Serializable;
import java.util.Collections;

/**
 * From the ULC client: the editor command is offered for a draft model only (not for a yard's active
 * model) and shows the editor's address; the block plan command only for a stack block.
 */
public class UlcCommandsTest {

    @Test
    public void testCommandsOfferedForTheirEntitiesOnly() throws Throwable {
        InZk.start();
        // nanoTime modulo 100000 keeps the yard id short and usually different between runs;
        // findOrCreate reuses a yard if the id already exists.
        Yard yard = Yard.findOrCreateYard("U" + System.nanoTime() % 100000, "ulc", ContextHelper.getThreadYard().getYrdFacility());
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("UM" + System.nanoTime(), yard);
        OpenYardEditorViewCommand editor = new OpenYardEditorViewCommand();
        editor.setSource(Collections.singletonList(model.getAbnGkey()));
        Assert.assertTrue(editor.isEnabled());
        // Making the model the yard's model is the only change between the two isEnabled calls.
        yard.setYrdBinModel(model);
        Assert.assertFalse(editor.isEnabled());
        // Runs the command inside the page's execution so that a desktop exists for the Label it
        // adds.
        InZk.get("yard.zul", inExec -> {
            editor.execute("YardBinModel", new Serializable[]{model.getAbnGkey()});
            Assert.assertTrue(inExec.getDesktop().getComponents().stream().anyMatch(inComp -> inComp instanceof Label
                    && ((Label) inComp).getValue().matches("(?s).*http://[^ ]*/apex/yard.zul.*")));
        });

        OpenBlockPlanViewCommand plan = new OpenBlockPlanViewCommand();
        // The facade creates block P1 in the model and returns the block's gkey; no message
        // collector is passed.
        plan.setSource(Collections.singletonList(((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateStackBlock(
                ContextHelper.getThreadUserContext(), null, model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("P1"), 0.0, 0.0)));
        Assert.assertTrue(plan.isEnabled());
        // The same command given the model's key instead of a block key must report itself
        // disabled.
        plan.setSource(Collections.singletonList(model.getAbnGkey()));
        Assert.assertFalse(plan.isEnabled());
    }
}
