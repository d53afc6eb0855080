/*
 * Swaps the inherited delete step for a submitter that deletes yard bins key by key through the
 * yard business facade and returns a BizResponse for each key it tried. For sections and stacks it
 * first reads the bin's stack block key, because that key can only be read while the record still
 * exists, and after the deletes asks the facade to regenerate that stack block's geometries. The
 * constructor builds a DeleteFormDataCommand with this submitter and installs it with
 * setDeleteCommand.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Deletes a yard bin from the database.
 */
public class ShowYardBinDeleteFormCommand extends ShowDeleteFormCommand {

    public ShowYardBinDeleteFormCommand(String inFormId) {
        super(inFormId);
        // _deleteSubmitter is already set at this point: instance field initializers run after
        // super() and before the rest of the constructor body, even though the field is declared
        // further down.
        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(_deleteSubmitter);
        setDeleteCommand(deleteCommand);
    }

    private final DeleteFormDataCommand.IDeleteSubmitter _deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
        public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
            final UserContext userContext = FrameworkPresentationUtils.getUserContext();

            // Stays null for every entity other than YardSection and YardStack, which skips the
            // regeneration step below.
            Serializable stackBlockGkey = null;
            // Only the first key is used to find the stack block, so a multi-key delete
            // regenerates at most one block; for these two entity types the key array must not be
            // empty, or inPrimaryKeys[0] throws.
            if ("YardSection".equals(inEntityName) || "YardStack".equals(inEntityName)) {
                // Fetch before delete for clean up regen after delete
                stackBlockGkey = getStackBlockGkey(inEntityName, inPrimaryKeys[0]);
            }

            List<BizResponse> responses = new ArrayList<BizResponse>();
            // One facade lookup serves every key in the loop and the regeneration call.
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            for (Serializable primaryKey : inPrimaryKeys) {
                final BizResponse bizResponse = new BizResponse();
                yardBizFacade.deleteYardBin(userContext, bizResponse, primaryKey, true);
                // The failing response is still returned so its messages reach the user: with keys
                // A, B and C where B fails, the result holds A's and B's responses and C is never
                // tried.
                if(bizResponse.hasError()) { // return error back to user and stop processing further requests
                    responses.add(bizResponse);
                    break;
                }
                responses.add(bizResponse);
            }
            // Regeneration runs whenever a stack block key was found, even if one of the deletes
            // above failed.
            if (stackBlockGkey != null) {
                BizResponse regenGeometryBizResponse = new BizResponse();
                yardBizFacade.regenerateGeometriesForStackBlock(userContext, regenGeometryBizResponse, stackBlockGkey);
                // Regeneration errors go straight to a dialog and are not added to the returned
                // responses.
                if (regenGeometryBizResponse.hasError()) {
                    MessageDialog.showMessageDialog(regenGeometryBizResponse, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                }
            }

            // Sized to the responses actually gathered, which is fewer than the key count when the
            // loop stopped early.
            BizResponse[] results = new BizResponse[responses.size()];
            responses.toArray(results);

            return results;
        }
    };

    /**
     * Reads the one field of the entity that names its stack block: the parent bin field for a
     * section, and the grandparent bin through a qualified compound field id for a stack. Any
     * other entity name leaves desiredField null, and the method then returns null without reading
     * anything.
     */
    @Nullable
    private Serializable getStackBlockGkey(String inEntityName, Serializable inPrimaryKey) {
        Serializable stackBlockGkey = null;

        final UserContext userContext = FrameworkPresentationUtils.getUserContext();
        String desiredField = null;
        if ("YardSection".equals(inEntityName)) {
            desiredField = BinField.ABN_PARENT_BIN.getFieldId();
        } else if ("YardStack".equals(inEntityName)) {
            desiredField = BinCompoundField.ABN_GRANDPARENT_BIN.getQualifiedId();
        }
        if (desiredField != null) {
            // Only the single needed field is requested, so the value object holds just that one
            // value.
            ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(userContext,
                    inEntityName, inPrimaryKey, new String[]{desiredField});
            stackBlockGkey = (Serializable)vo.getFieldValue(desiredField);
        }
        return stackBlockGkey;
    }

    /**
     * Reports a fixed primary-key support value of 4 in place of the inherited one.
     */
    public int getPrimaryKeySupport() {
        return 4;
    }


    }
