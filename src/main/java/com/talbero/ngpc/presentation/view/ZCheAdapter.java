/*
 * Serializes a CHE cache into a JSON array of positional rows, one per cached CHE, built from each
 * value holder's fields. Job-step and status descriptions go through the current request's message
 * translator. The block column is resolved against the injected yard store from the CHE's last bin
 * or its last slot name. A CHE without a primary key, short name or resolvable block is logged and
 * left out.
 */
package com.talbero.ngpc.presentation.view;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.yard.cache.CheCache;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class ZCheAdapter implements JsonSerializer<CheCache> {

    private static final Logger LOGGER = Logger.getLogger(ZCheAdapter.class);
    final IYardStore _yardStore;

    public ZCheAdapter(IYardStore inYardStore) {
        _yardStore = inYardStore;
    }

    @Override
    public JsonElement serialize(CheCache inSrc, Type inTypeOfSrc, JsonSerializationContext inContext) {
        return serialize(inSrc);
    }

    /**
     * Row columns in order: gkey, short name, kind name, block name, last slot, job-step key,
     * job-step description, operator login, status name, status description, which gives ten
     * entries per kept row.
     */
    private JsonElement serialize(CheCache inSrc) {

        // Obtained once per call from the current request context, so serialization must run while
        // a request context is available.
        MessageTranslator mt = PresentationContextUtils.getRequestContext().getMessageTranslator();

        JsonArray cheArray = new JsonArray();
        for (ValueHolder vo : inSrc.getCachedEntityMap().values()) {
            JsonArray che = new JsonArray();

            Long cheGkey = (Long) vo.getEntityPrimaryKey();
            if (cheGkey == null) {
                LOGGER.warn("(ZCheAdapter) cannot find gkey for the che!");
                continue;
            }
            che.add(new JsonPrimitive(cheGkey));

            String cheShortName = (String) vo.getFieldValue(ArgoField.CHE_SHORT_NAME);
            if (cheShortName == null) {
                LOGGER.warn("(ZCheAdapter) no che name for che gkey " + vo.getEntityPrimaryKey());
                continue;
            }
            che.add(new JsonPrimitive(cheShortName));

            String cheKind = ((CheKindEnum) vo.getFieldValue(ArgoField.CHE_KIND_ENUM)).getName();
            che.add(new JsonPrimitive(cheKind));

            String lastKnownPosition = (String) vo.getFieldValue(ArgoCompoundField.CHE_LAST_SLOT);

            // Called with the raw slot name, before null becomes empty, so getBlockName can tell a
            // missing position apart; the result is never null, only empty.
            String blockName = getBlockName(vo, lastKnownPosition);
            // An empty block name drops the CHE; like the other skips, continue bypasses
            // cheArray.add at the loop's end, so partly filled rows are never sent.
            if (blockName.isEmpty()) {
                LOGGER.warn("(ZCheAdapter) no block defined for che " + cheShortName);
                continue;
            }
            che.add(new JsonPrimitive(blockName));

            // Null text columns become empty strings here and below, so every kept row keeps all
            // ten entries.
            lastKnownPosition = lastKnownPosition == null ? "" : lastKnownPosition;
            che.add(new JsonPrimitive(lastKnownPosition));

            String jobStep = ((CheJobStepStateEnum) vo.getFieldValue(ArgoField.CHE_JOB_STEP_STATE_ENUM)).getKey();
            che.add(new JsonPrimitive(jobStep));

            @SuppressWarnings("unchecked")
            PropertyKey jobStepDescPropertyKey = ((CheJobStepStateEnum) vo.getFieldValue(ArgoField.CHE_JOB_STEP_STATE_ENUM))
                    .getDescriptionPropertyKey();
            String jobStepDesc = mt.getMessage(jobStepDescPropertyKey);
            jobStepDesc = jobStepDesc == null ? "" : jobStepDesc;
            che.add(new JsonPrimitive(jobStepDesc));

            String operatorName = (String) vo.getFieldValue(ArgoField.CHE_LOGIN_NAME);
            operatorName = operatorName == null ? "" : operatorName;
            che.add(new JsonPrimitive(operatorName));

            String status = ((CheStatusEnum) vo.getFieldValue(ArgoField.CHE_STATUS_ENUM)).getName();
            che.add(new JsonPrimitive(status));

            PropertyKey statusDescPropertyKey = ((CheStatusEnum) vo.getFieldValue(ArgoField.CHE_STATUS_ENUM))
                    .getDescriptionPropertyKey();
            String statusDesc = mt.getMessage(statusDescPropertyKey);
            statusDesc = statusDesc == null ? "" : statusDesc;
            che.add(new JsonPrimitive(statusDesc));

            cheArray.add(che);
        }

        return cheArray;
    }

    /**
     * Returns the CHE's block name, or an empty string when none is found. With no last bin but a
     * real position, the block is matched by name prefix; otherwise the last bin is looked up by
     * gkey, falling back to a slot lookup by position name.
     */
    private String getBlockName(ValueHolder inValueHolder, String inLastKnownPosition) {

        String blockName = "";

        Long binGkey = (Long) inValueHolder.getFieldValue(ArgoCompoundField.CHE_LAST_BIN);

        if (binGkey == null && inLastKnownPosition != null && !"Unknown".equals(inLastKnownPosition)) {

            // A block matches when the position starts with its bin name, e.g. position A01.03.2
            // matches block A01; findAny returns any one match when several names are prefixes.
            Optional<YardStoreBlock> matchingBlock = _yardStore.getBlocks().values().stream()
                    .filter(block -> inLastKnownPosition.startsWith(block.getBinName())).findAny();
            if (matchingBlock.isPresent()) {
                blockName = matchingBlock.get().getBinName();
            }

        } else {
            List<IYardStoreBin<? extends IStoreBin>> found = _yardStore.findBinsWithFilter(candidate ->
                    candidate != null && candidate.getBinGKey().equals(binGkey));

            if (found.isEmpty()) {
                // No bin has that gkey, so the position name is looked up as a slot and that
                // slot's block is used; a null slot leaves the name empty.
                YardSlot slot = _yardStore.findYardSlot(inLastKnownPosition);
                if (slot != null) {
                    blockName = slot.getBlock().getBinName();
                }
            } else {
                // Only the first match is used; sections, slots and stacks each report their
                // parent block, while any other bin type leaves the name empty.
                IStoreBin bin = found.get(0);
                if (bin instanceof YardStoreSection) {
                    blockName = ((YardStoreSection) bin).getBlock().getBinName();
                } else if (bin instanceof YardSlot) {
                    blockName = ((YardSlot) bin).getBlock().getBinName();
                } else if (bin instanceof YardStoreStack) {
                    blockName = ((YardStoreStack) bin).getBlock().getBinName();
                }
            }
        }
        return blockName;
    }
}
