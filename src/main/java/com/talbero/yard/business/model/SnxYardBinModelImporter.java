/*
 * Reads yard bin models from XML and keeps, for each security session, the primary key of every
 * model it creates, filed under the model's name. parseBin finds the owning yard within the
 * facility bound to the current thread, creates the model and saves its key. parseBinElement fills
 * the optional name, the map image and the image update time on a bin that must be a YardBinModel.
 * getYardBinModel looks up the saved key for the current session and hydrates the entity, so it
 * only finds models that parseBin created earlier in that same session.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IFacilityScoped;
import com.talbero.argo.business.snx.IMainImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.security.apiobj.SecuritySessionID;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.axis.encoding.Base64;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.jdom.Element;

public class SnxYardBinModelImporter extends AbstractBinImporter implements SnxYardBinModelBase, IMainImporter,
                                                                           IFacilityScoped {
    /**
     * The bin is cast without a check, so any other bin type passed in here throws
     * ClassCastException.
     */
    public void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
        YardBinModel yardBinModel = (YardBinModel) inBin;
        setOptionalStringProperty(inElement, "model-name", yardBinModel, YardField.YRDMDL_MODEL_NAME);

        // The image is handled only when a map-image child is present; its text is Base64-decoded
        // and stored as raw bytes.
        Element mapImageEl = getOptionalChildElement(inElement, "map-image");
        if (mapImageEl != null) {
            String imageContent = mapImageEl.getText();
            byte[] imageBytes = Base64.decode(imageContent);
            yardBinModel.setYrdmdlMapImage(imageBytes);
        }

        setOptionalDateProperty(inElement, "map-image-update-time", yardBinModel, YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME);
    }


    /**
     * Both attributes are required. A yard code that is unknown in the thread's facility raises an
     * invalid-value violation naming owning-yard-code.
     */
    protected AbstractBin parseBin(Element inElement) throws BizViolation {
        String yardId = getRequiredAttributeStringValue(inElement, "owning-yard-code");
        String yardMdlCode = getRequiredAttributeStringValue(inElement, "name");
        Yard yrd = Yard.findYard(yardId, ContextHelper.getThreadFacility());
        if (yrd == null) {
            throw AbstractSnxEntityImporter.invalidValue("owning-yard-code", yardId);
        }

        YardBinModel yardBinModel = YardBinModel.createYardBinModel(yardMdlCode, yrd);
        // The key is saved under the model's name, which is the value path and reference-point
        // records later carry as yard-model-code.
        setYrdBinModelGkey(yardMdlCode, yardBinModel.getPrimaryKey());
        return yardBinModel;
    }

    /**
     * Save the Gkey for the yrdBinModel based on the id within this user context
     *
     * @param inNaturalKey String
     * @param inPrimaryKey Serializable
     */
    private static void setYrdBinModelGkey(String inNaturalKey, Serializable inPrimaryKey) {
        // Keys are split by security session, so two sessions importing models with the same name
        // do not overwrite each other's keys.
        SecuritySessionID sessionID = ContextHelper.getThreadUserContext().getSecuritySessionId();
        // The map is static and shared by all threads, and WeakHashMap is not synchronized, so
        // both reads and writes lock it.
        synchronized (BIN_GKEYS) {
            Map<MultiKey, Serializable> binGkeys = BIN_GKEYS.get(sessionID);
            if (binGkeys == null) {
                BIN_GKEYS.put(sessionID, binGkeys = new HashMap<MultiKey, Serializable>());
            }
            // The lookup must build the same class-plus-name pair to find this entry. A second
            // model with the same name in the same session replaces the earlier key.
            MultiKey multiKey = new MultiKey(YardBinModel.class, inNaturalKey);
            binGkeys.put(multiKey, inPrimaryKey);
        }
    }

    /**
     * Retrieves the saved Gkey for the yard bin model based on its id within this user context.
     *
     * @param inNaturalKey String
     * @return Serializable, or null if none was saved
     */
    private static Serializable getYrdBinModelGkey(String inNaturalKey) {
        SecuritySessionID sessionID = ContextHelper.getThreadUserContext().getSecuritySessionId();
        synchronized (BIN_GKEYS) {
            // A session that has never saved a key has no inner map, so the lookup yields null.
            Map<MultiKey, Serializable> binGkeys = BIN_GKEYS.get(sessionID);
            if (binGkeys == null) {
                return null;
            }
            MultiKey multiKey = new MultiKey(YardBinModel.class, inNaturalKey);
            return binGkeys.get(multiKey);
        }
    }

    /**
     * Gets the yard bin model with the given id from within the current user context.
     *
     * @param inNaturalKey String
     * @return YardBinModel
     * @throws BizViolation
     */
    public static YardBinModel getYardBinModel(String inNaturalKey) throws BizViolation {
        Serializable gkey = getYrdBinModelGkey(inNaturalKey);
        YardBinModel yardBinModel = YardBinModel.hydrate(gkey);
        // A name with no saved key in this session, or a key whose entity no longer exists, ends
        // up here as an invalid yard-model-code.
        if (yardBinModel == null) {
            throw AbstractSnxEntityImporter.invalidValue("yard-model-code", inNaturalKey);
        }
        return yardBinModel;
    }

    /**
     * Weak keys let a session's map be dropped once its SecuritySessionID is no longer strongly
     * referenced elsewhere.
     */
    private static final WeakHashMap<SecuritySessionID, Map<MultiKey, Serializable>> BIN_GKEYS =
            new WeakHashMap<SecuritySessionID, Map<MultiKey, Serializable>>();
}
