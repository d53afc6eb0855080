/*
 * Starts ZK and creates one shared yard model before any test runs. The tests then check the yard
 * editor page's header buttons, the dialog built by the rebuild command, and the exchange areas
 * that a business request loads from the yard's model. They also check the owning yard of a model
 * made through its form and the message box shown when a required field is left empty. Some checks
 * run inside a ZK page execution, while others call forms and the business facade directly.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZPopupMenuButton;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.MessageboxDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the yard editor's screens show and the commands they run. */
public class YardEditorScreensTest {

    /**
     * Made once in setUp and shared by every test; the block one test adds to it stays there for
     * the tests that run after it.
     */
    private static YardBinModel _model;

    @BeforeClass
    public static void setUp() throws Exception {
        InZk.start();
        _model = YardBinModel.findOrCreateYardBinModel("ES" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** The editor's header buttons read as words, from the message resource. */
    @Test
    public void testEditorHeaderButtonsHaveLabels() throws Throwable {
        List<String> labels = new ArrayList<>();
        // The redirect page loads the yard editor for the model's key; the labels are collected
        // during the execution and checked after it ends.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            for (Component comp : inExec.getDesktop().getComponents()) {
                if (comp instanceof ZPopupMenuButton) {
                    labels.add(((ZPopupMenuButton) comp).getLabel());
                }
            }
        });
        // The labels are sorted so the check does not depend on the order in which the desktop
        // returns its components.
        labels.sort(null);
        Assert.assertEquals(List.of("Actions", "Display"), labels);
    }

    /** The rebuild form that the navigation's command builds is shown, as a dialog on the page. */
    @Test
    public void testRebuildYardModelFormShown() throws Throwable {
        InZk.get("index.zul", inExec -> {
            // The command returns the window it built; having a page shows that the window was
            // attached, and its modal mode makes it a dialog.
            Window form = (Window) ZFrameworkUtils.executeCommand("rebuildYardModelFormCommand", new HashMap<>());
            Assert.assertNotNull(form.getPage());
            Assert.assertEquals("modal", form.getMode());
        });
    }

    /** The last step of Apply, loading the yard's exchange areas from its model, is answered. */
    @Test
    public void testExchangeAreasLoadedFromYardModel() {
        // The thread's yard is pointed at the shared model, giving the load below a model to read
        // from.
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        FieldChanges block = YardBizFacadeTest.blockChanges("TZ1");
        // The block is given the transfer zone transtainer type before it is created, and its name
        // TZ1 is the one value the load is expected to return.
        block.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
        ((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateStackBlock(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), null, block, 0.0, 0.0);
        BizRequest request = new BizRequest(ContextHelper.getThreadUserContext());
        request.setParameter(ArgoField.YRD_GKEY.getFieldId(), ContextHelper.getThreadYard().getYrdGkey());
        // The named business request runs with only the yard key as a parameter, and its return
        // value is compared as a list of names.
        BizResponse response = CrudDelegate.executeBizRequest(request, "argLoadExchangeAreasFromYardModel");
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(List.of("TZ1"), response.getReturnValue());
    }

    /** A yard model made through its form belongs to the scope's yard. */
    @Test
    public void testYardModelFormGivesOwningYard() {
        String name = "F" + System.nanoTime();
        // The unique name lets find by name return just this model.
        Assert.assertFalse(YardFormsTest.submit(YardFormsTest.open("FORM_YARD_MODEL"), BinField.ABN_NAME, name).hasError());
        YardBinModel model = (YardBinModel) YardFormsTest.find("YardBinModel", BinField.ABN_NAME, name).get(0);
        Assert.assertEquals(ContextHelper.getThreadYard(), model.getYrdmdlOwningYard());
    }

    /** A form left without its required field says so by the field's label, under a filled-in title. */
    @Test
    public void testRequiredFieldMessageAndTitle() throws Throwable {
        InZk.get("index.zul", inExec -> {
            // Submitting the empty form returns null, and the error appears instead as a message
            // box on the desktop.
            Assert.assertNull(YardFormsTest.submit(YardFormsTest.open("FORM_YARD_MODEL")));
            MessageboxDlg box = (MessageboxDlg) inExec.getDesktop().getComponents().stream()
                    .filter(c -> c instanceof MessageboxDlg).findFirst().get();
            Assert.assertEquals("Application Error", box.getTitle());
            // The label text is trimmed before the comparison, so surrounding whitespace does not
            // matter.
            Assert.assertEquals("Name is required", ((Label) box.query("label")).getValue().trim());
        });
    }
}
