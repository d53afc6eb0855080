/*
 * Data a transfer zone decker reads for one decking: the queueing model, whether a queued
 * reservation is needed and its bin name, the preferable transfer type, avoid and preferred stack
 * key lists, the twin flag, traffic regimes by name, and the context Wi move kind, bin keys, ufv
 * gkey and basic length.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface ITransferZoneDeckerDataProvider {
    String DECKING_FOR_AHT = "DeckingForAHT";

    QueueingModel getQueueingModel();

    boolean getQueuedReservationRequired();

    String getBinNameForQueuedReservation();

    QueueServerClass retrievePreferableTransferType();

    List<Serializable> retrieveAvoidStackKeyList();

    List<Serializable> retrievePreferredStackKeyList();

    boolean twinDeckingRequired();

    /**
     * These three base getters return Object, so callers must cast to the provider type they need.
     */
    Object getBaseTZDeckerDataProvider();

    Object getBaseTZDeckerParamsProvider();

    Object getBaseTZDeckerTPScoreProvider();

    Map<String, QueueingModel.TrafficRegime> getTrafficRegimes();

    WiMoveKindEnum getContextWiMoveKind();

    EquipBasicLengthEnum getContextUfvBasicLength();

    WiMoveKindEnum getJobMoveKind(Serializable inServerJobKey);

    boolean doesDistanceIncreaseWithTpIndex();

    List<Serializable> getContextWiBinKeys();

    boolean dispatchedContextWisRequireTzRedecking();

    Serializable getContextUfvGkey();
}
