/*
 * Registers, with the shared entity scoper bean, how each yard, berth, graph and related entity
 * class is scoped by facility, complex and operator. For each class it passes three metafield
 * paths that lead from the entity to its scope fields. Most paths chain the entity's link field
 * onto the yard model's own facility, complex and operator fields. Bins are grouped by how many
 * parent steps lie between them and the model, and entities owned by a bin reuse that bin's
 * chains. Some classes pass null for one level or for all of them.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.AdjacentBlockLocation;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.BerthUserRange;
import com.talbero.yard.business.model.CraneSlotOccupant;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.ReeferMonitorRange;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.SwapHistory;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;

import org.springframework.beans.factory.ListableBeanFactory;

public class YardScopingRules extends AbstractBeanFactoryPostInitializer {
  @Override
  public void postInitialize(ListableBeanFactory inFactory) {
    // Looked up by bean name and cast: Spring throws if no bean has that name, and the cast fails
    // with ClassCastException if the bean is of another type.
    N4EntityScoper scoper = (N4EntityScoper) inFactory.getBean("entityScoper");

    // These three yard-model fields are the roots of most chains below, so every compound id built
    // from them ends at the model's facility, complex or operator.
    MetafieldId yrdmdlFacility = YardCompoundField.YRDMDL_FACILITY;
    MetafieldId yrdmdlComplex = YardCompoundField.YRDMDL_COMPLEX;
    MetafieldId yrdmdlOperator = YardCompoundField.YRDMDL_OPERATOR;

    // YardBinModel
    scoper.registerCriteria(YardBinModel.class, yrdmdlFacility, yrdmdlComplex, yrdmdlOperator);

    // YardMapReferencePoint
    MetafieldId refPointFcy = MetafieldIdFactory.getCompoundMetafieldId(YardField.YMRP_BIN_MODEL, yrdmdlFacility);
    // A reference point reaches its scope through the yard model it belongs to, one link away.
    MetafieldId refPointCpx = MetafieldIdFactory.getCompoundMetafieldId(YardField.YMRP_BIN_MODEL, yrdmdlComplex);
    MetafieldId refPointOpr = MetafieldIdFactory.getCompoundMetafieldId(YardField.YMRP_BIN_MODEL, yrdmdlOperator);

    scoper.registerCriteria(YardMapReferencePoint.class, refPointFcy, refPointCpx, refPointOpr);

    // YardOriginTransform
    MetafieldId originTransformFcy = MetafieldIdFactory.getCompoundMetafieldId(YardField.XYSHIFT_BIN_MODEL, yrdmdlFacility);
    // Origin transforms follow the same one-link pattern through their bin model.
    MetafieldId originTransformCpx = MetafieldIdFactory.getCompoundMetafieldId(YardField.XYSHIFT_BIN_MODEL, yrdmdlComplex);
    MetafieldId originTransformOpr = MetafieldIdFactory.getCompoundMetafieldId(YardField.XYSHIFT_BIN_MODEL, yrdmdlOperator);

    scoper.registerCriteria(YardOriginTransform.class, originTransformFcy, originTransformCpx, originTransformOpr);

    // 2nd level Bins
    //  StackBlock, AbstractYardBlock
    //  NonStackBlock
    //  TrackPlan
    //  Berth
    MetafieldId level2Fcy = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, yrdmdlFacility);
    // Level-2 bins have the yard model as their direct parent, so the parent bin link followed by
    // the model's scope field gives their facility, complex and operator. These ids are reused
    // below for entities owned by a level-2 bin.
    MetafieldId level2Cpx = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, yrdmdlComplex);
    MetafieldId level2Opr = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, yrdmdlOperator);


    // All five level-2 classes share these three ids, so changing a level-2 path above changes the
    // scoping of all of them.
    scoper.registerCriteria(StackBlock.class, level2Fcy, level2Cpx, level2Opr);
    scoper.registerCriteria(AbstractYardBlock.class, level2Fcy, level2Cpx, level2Opr);
    scoper.registerCriteria(NonStackBlock.class, level2Fcy, level2Cpx, level2Opr);
    scoper.registerCriteria(TrackPlan.class, level2Fcy, level2Cpx, level2Opr);
    scoper.registerCriteria(Berth.class, level2Fcy, level2Cpx, level2Opr);


    // 3rd level Bins
    //  YardSection
    //  RailTrack
    //  CraneTrack
    MetafieldId level3Fcy = MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GRANDPARENT_BIN, yrdmdlFacility);
    // Level-3 bins sit under a level-2 bin, so the path skips two links through the grandparent
    // bin; YardRailManagerPea filters rail tracks on the same grandparent link.
    MetafieldId level3Cpx = MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GRANDPARENT_BIN, yrdmdlComplex);
    MetafieldId level3Opr = MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GRANDPARENT_BIN, yrdmdlOperator);

    scoper.registerCriteria(YardSection.class, level3Fcy, level3Cpx, level3Opr);
    scoper.registerCriteria(RailTrack.class, level3Fcy, level3Cpx, level3Opr);
    scoper.registerCriteria(CraneTrack.class, level3Fcy, level3Cpx, level3Opr);

    // 4th level Bins
    //  YardStack
    //  TrackSpot
    MetafieldId greatGrandparentBinField = BinCompoundField.ABN_GREAT_GRANDPARENT_BIN;
    // Level 4 needs three links: the bin's parent is level 3, its grandparent is level 2, and its
    // great-grandparent is the level-1 model itself.
    MetafieldId level4Fcy = MetafieldIdFactory.getCompoundMetafieldId(greatGrandparentBinField, yrdmdlFacility);
    MetafieldId level4Cpx = MetafieldIdFactory.getCompoundMetafieldId(greatGrandparentBinField, yrdmdlComplex);
    MetafieldId level4Opr = MetafieldIdFactory.getCompoundMetafieldId(greatGrandparentBinField, yrdmdlOperator);

    scoper.registerCriteria(YardStack.class, level4Fcy, level4Cpx, level4Opr);
    scoper.registerCriteria(TrackSpot.class, level4Fcy, level4Cpx, level4Opr);

    // PrestageGroup
    MetafieldId prestageGrpFcy = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, level2Fcy);
    // A prestage group is scoped through its track plan: the track plan link is prefixed onto the
    // level-2 path, giving group, then track plan, then parent bin, then model field.
    MetafieldId prestageGrpCpx = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, level2Cpx);
    MetafieldId prestageGrpOpr = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, level2Opr);

    scoper.registerCriteria(PrestageGroup.class, prestageGrpFcy, prestageGrpCpx, prestageGrpOpr);

    // PrestageLocation
    MetafieldId prestageLocFcy = MetafieldIdFactory.getCompoundMetafieldId(
            YardCompoundField.PSL_PRESTAGE_GROUP_TRACK_PLAN, level2Fcy);
    // Prestage locations reach a track plan through a compound field on their group, then reuse
    // the level-2 chain from the track plan onward.
    MetafieldId prestageLocCpx = MetafieldIdFactory.getCompoundMetafieldId(
            YardCompoundField.PSL_PRESTAGE_GROUP_TRACK_PLAN, level2Cpx);
    MetafieldId prestageLocOpr = MetafieldIdFactory.getCompoundMetafieldId(
            YardCompoundField.PSL_PRESTAGE_GROUP_TRACK_PLAN, level2Opr);

    scoper.registerCriteria(PrestageLocation.class, prestageLocFcy, prestageLocCpx, prestageLocOpr);

    // TransferZoneAssociation
    MetafieldId tzAssocFcy = MetafieldIdFactory.getCompoundMetafieldId(
            YardField.TZA_OWNING_YARD_MODEL, yrdmdlFacility);
    // Transfer zone associations name their owning yard model directly, so one link suffices.
    MetafieldId tzAssocCpx = MetafieldIdFactory.getCompoundMetafieldId(
            YardField.TZA_OWNING_YARD_MODEL, yrdmdlComplex);
    MetafieldId tzAssocOpr = MetafieldIdFactory.getCompoundMetafieldId(
            YardField.TZA_OWNING_YARD_MODEL, yrdmdlOperator);

    scoper.registerCriteria(TransferZoneAssociation.class, tzAssocFcy, tzAssocCpx, tzAssocOpr);

    // YardBinPath, registered without scoping fields
    scoper.registerCriteria(YardBinPath.class, null, null, null);

    // AdjacentBlockLocation, scoped through its block
    MetafieldId adjacentBlockFcy = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, level2Fcy);
    // Adjacent block locations go through their block and then the level-2 chain, as prestage
    // groups do.
    MetafieldId adjacentBlockCpx = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, level2Cpx);
    MetafieldId adjacentBlockOpr = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, level2Opr);

    scoper.registerCriteria(AdjacentBlockLocation.class, adjacentBlockFcy, adjacentBlockCpx, adjacentBlockOpr);

    // BerthMarker
    MetafieldId markerFcy = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, level2Fcy);
    // Markers are scoped through the berth that owns them; Berth is registered as a level-2 bin,
    // so the level-2 chain applies after that link.
    MetafieldId markerCpx = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, level2Cpx);
    MetafieldId markerOpr = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, level2Opr);

    scoper.registerCriteria(BerthMarker.class, markerFcy, markerCpx, markerOpr);

    // ReeferMonitorRange
    MetafieldId reeferRangeFcy = MetafieldIdFactory.getCompoundMetafieldId(YardCompoundField.RMR_MODEL, yrdmdlFacility);
    // The reefer monitor range link is a compound field from YardCompoundField, joined with the
    // yard-model scope fields.
    MetafieldId reeferRangeCpx = MetafieldIdFactory.getCompoundMetafieldId(YardCompoundField.RMR_MODEL, yrdmdlComplex);
    MetafieldId reeferRangeOpr = MetafieldIdFactory.getCompoundMetafieldId(YardCompoundField.RMR_MODEL, yrdmdlOperator);

    scoper.registerCriteria(ReeferMonitorRange.class, reeferRangeFcy, reeferRangeCpx, reeferRangeOpr);

    // BerthModel
    scoper.registerCriteria(BerthModel.class, null, YardField.BRM_COMPLEX, YardCompoundField.BRM_COMPLEX_OPERATOR);

    // BerthUserRange
    MetafieldId berthModelField = YardField.UBR_OWNING_BERTH_MODEL;
    // Berth models pass null for facility and use their own complex fields, so berth user ranges
    // also pass null for facility and reach complex and operator through their owning berth model.
    MetafieldId userRangeCpx = MetafieldIdFactory.getCompoundMetafieldId(berthModelField, YardField.BRM_COMPLEX);
    MetafieldId userRangeOpr = MetafieldIdFactory.getCompoundMetafieldId(berthModelField, YardCompoundField.BRM_COMPLEX_OPERATOR);

    scoper.registerCriteria(BerthUserRange.class, null, userRangeCpx, userRangeOpr);

    // Graph
    MetafieldId graphFcy = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, yrdmdlFacility);
    // A graph's owning bin is joined directly with the yard-model scope fields, so the chain
    // treats that owning bin as a yard bin model.
    MetafieldId graphCpx = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, yrdmdlComplex);
    MetafieldId graphOpr = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, yrdmdlOperator);

    scoper.registerCriteria(Graph.class, graphFcy, graphCpx, graphOpr);

    // GraphVertex
    MetafieldId grvGraphOwningBin = GraphCompoundField.GRV_GRAPH_OWNING_BIN;
    // Vertices use a compound field that goes through their graph to its owning bin, ending at the
    // same yard-model fields as the graph.
    MetafieldId graphVertexFcy = MetafieldIdFactory.getCompoundMetafieldId(grvGraphOwningBin, yrdmdlFacility);
    MetafieldId graphVertexCpx = MetafieldIdFactory.getCompoundMetafieldId(grvGraphOwningBin, yrdmdlComplex);
    MetafieldId graphVertexOpr = MetafieldIdFactory.getCompoundMetafieldId(grvGraphOwningBin, yrdmdlOperator);

    scoper.registerCriteria(GraphVertex.class, graphVertexFcy, graphVertexCpx, graphVertexOpr);

    // GraphPath
    MetafieldId greGraphOwningBin = GraphCompoundField.GRE_GRAPH_OWNING_BIN;
    // Graph paths mirror the vertex chains through their own compound field to the graph's owning
    // bin.
    MetafieldId graphPathFcy = MetafieldIdFactory.getCompoundMetafieldId(greGraphOwningBin, yrdmdlFacility);
    MetafieldId graphPathCpx = MetafieldIdFactory.getCompoundMetafieldId(greGraphOwningBin, yrdmdlComplex);
    MetafieldId graphPathOpr = MetafieldIdFactory.getCompoundMetafieldId(greGraphOwningBin, yrdmdlOperator);

    scoper.registerCriteria(GraphPath.class, graphPathFcy, graphPathCpx, graphPathOpr);

    // Swap History
    MetafieldId shFacility = MetafieldIdFactory.getCompoundMetafieldId(YardField.SH_YARD, ArgoField.YRD_FACILITY);
    // Swap history is scoped through a yard entity rather than the yard model, so its chains end
    // at the yard's facility field and its compound complex and operator fields.
    MetafieldId shComplex = MetafieldIdFactory.getCompoundMetafieldId(YardField.SH_YARD, ArgoCompoundField.YRD_COMPLEX);
    MetafieldId shOperator = MetafieldIdFactory.getCompoundMetafieldId(YardField.SH_YARD, ArgoCompoundField.YRD_OPERATOR);

    scoper.registerCriteria(SwapHistory.class, shFacility, shComplex, shOperator);

    // CraneSlotOccupant
    MetafieldId csoFacility = MetafieldIdFactory.getCompoundMetafieldId(YardField.CSO_YARD, ArgoField.YRD_FACILITY);
    // Crane slot occupants follow the same yard-based pattern as swap history.
    MetafieldId csoComplex = MetafieldIdFactory.getCompoundMetafieldId(YardField.CSO_YARD, ArgoCompoundField.YRD_COMPLEX);
    MetafieldId csoOperator = MetafieldIdFactory.getCompoundMetafieldId(YardField.CSO_YARD, ArgoCompoundField.YRD_OPERATOR);

    scoper.registerCriteria(CraneSlotOccupant.class, csoFacility, csoComplex, csoOperator);
  }
}
