package com.talbero.yard.business.api;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;

import java.io.Serializable;
import java.util.Observer;

/**
 * Utility service for bulk yard work: syncing slot names, copying and merging bins, and loading
 * yard data from binary files.
 */
public interface IYardUtils {

    /**
     * Bean name used to look up the implementation.
     */
    static final String BEAN_ID = "yardUtils";

    /**
     * Aligns slot names on unit facility visits and work instructions with the current bin names
     * of the yard.
     */
    void synchSlotNamesOnUFVsAndWisWithBins(UserContext uc, MessageCollector mc, Serializable yardGkey);

    /**
     * Creates a deep copy of the given inBinXgkey and returns the gkey of the copy.  For the purposes of this method,
     * "deep copy" means that a copy of the bin, its geometry, its metadata, and all of its children (recursive) will be
     * created.
     *
     * @param uc        - the user context
     * @param mc        - the message collector
     * @param binXgkey  - the gkey of the bin to copy
     * @param binFields - the fields to set on the copy
     * @param observer  - the observer to provide updates to
     * @param filter    - the filter that indicates which details to ignore when copying the bin
     *
     * @return the gkey of the copy
     */
    Serializable createDeepBinCopy(UserContext uc, MessageCollector mc, Serializable binXgkey, FieldChanges binFields, Observer observer, IBinOwnedEntitiesFilter filter);

    /**
     * Copies all details from the given sourceBinXgkey to the given targetBinXgkey.  Note that copying in this
     * manner is smart.  It will merge metadata.  This means that even though the target bin may have two metadata values of FOO_1 and BAR_1,
     * if the source bin has three metadata values of FOO_2, BAR_2 and BOO_2, then after the merge, the target bin will have metadata values of
     * FOO_1, BAR_1, FOO_2. BAR_2, and BOO_2.
     *
     * @param uc            - the user context
     * @param mc            - the message collector
     * @param sourceBinXgkey   - the gkey of the bin to take details from
     * @param targetBinXgkey   - the gkey of the bin to give details to
     * @param filter        - the filter to use to determine which entities to ignore during the merge process
     * @param observer      - the observer to provide updates to
     */
    void mergeBinIntoOtherBin(UserContext uc, MessageCollector mc, Serializable sourceBinXgkey, Serializable targetBinXgkey, IBinOwnedEntitiesFilter filter, Observer observer);

    /**
     * Reads the yard model from the binary file at filePath, creating it if absent and updating it
     * otherwise.
     */
    void updateOrCreateYardModelFromBinaryFile(UserContext uc, MessageCollector mc, String filePath);

    /**
     * Same load as updateOrCreateYardModelFromBinaryFile, but from bytes already in memory into an
     * existing yard, with progress reported to observer.
     */
    void updateOrCreateYardEntitiesFromBinaryFile(UserContext uc, MessageCollector mc, Serializable yardGkey, byte[] bytes, Observer observer);

    /**
     * Problems are reported through the returned BizResponse.
     */
    BizResponse cleanupStackStatusesAndMoveKindsAllowed(UserContext uc);
}
