/*
 * Declares compound metafield ids, each built once during class initialization by passing two
 * existing MetafieldIds to MetafieldIdFactory.getCompoundMetafieldId. The inputs come from field
 * holders across the yard, spatial, inventory and argo packages, and a few constants here feed
 * other constants here, so declaration order matters. There are no methods and nothing changes
 * after initialization; callers only read the constants. Because these values are computed rather
 * than compile-time constants, the first read of any one of them initializes the whole class,
 * running every factory call in textual order.
 */
package com.talbero.yard.business.api;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;

/**
 * Serves only as a namespace: every field is public static final and typed MetafieldId, so after
 * class initialization completes, Java's class initialization rules make each value visible to
 * every thread without further locking.
 */
public class YardCompoundField {

  /**
   * Composes the RMR block-range field with that range's block field. RMR_MODEL and RMR_BLOCK_NAME
   * build on this value, so it must stay declared above them; Java rejects a simple-name forward
   * reference inside a static initializer.
   */
  public static final MetafieldId RMR_BLOCK =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE,
                                                YardField.BR_BLOCK);
    
  /**
   * Nests RMR_BLOCK as its first part and adds the parent-bin field, so three field ids are
   * involved: RMR_BLOCK_RANGE, then BR_BLOCK, then ABN_PARENT_BIN.
   */
  public static final MetafieldId RMR_MODEL =
      MetafieldIdFactory.getCompoundMetafieldId(RMR_BLOCK,
                                                BinField.ABN_PARENT_BIN);
    
  /**
   * This and the next two constants all start from BinField.ABN_PARENT_BIN and differ only in the
   * second part: block purpose, block type, and the bin name.
   */
  public static final MetafieldId YSN_BLOCK_PURPOSE =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN,
                                                YardField.AYBLK_BLOCK_PURPOSE);

  public static final MetafieldId YSN_BLOCK_TYPE =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN,
                                                YardField.AYBLK_BLOCK_TYPE);

  public static final MetafieldId YSN_BLOCK_ABN_NAME =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN,
                                                BinField.ABN_NAME);

  /**
   * Starts from the block's column conversion id field and ends at its life-cycle state; the next
   * constant does the same from the yard-section 40 column field, and the three ABL_CONV_ID_*
   * constants near the end follow the same shape for rows and tiers.
   */
  public static final MetafieldId YSN_CONV_ID_COL_LIFE_CYCLE_STATE =
      MetafieldIdFactory.getCompoundMetafieldId(BlockField.ASN_CONV_ID_COL, BinField.BNT_LIFE_CYCLE_STATE);

  public static final MetafieldId YSN_CONV_ID_COL_40_LIFE_CYCLE_STATE =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDSCTN_CONV_ID_COL40, BinField.BNT_LIFE_CYCLE_STATE);

  public static final MetafieldId AJL_MODEL =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, BinField.ABN_PARENT_BIN);
    
  /**
   * BPH_BLOCK_MODEL and BPH_SECTION_MODEL both start from YardField.BPH_OWNER_BIN; the first adds
   * the parent bin, the second the grandparent id read from BinCompoundField, whose class Java
   * initializes on this first access if needed.
   */
  public static final MetafieldId BPH_BLOCK_MODEL =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, BinField.ABN_PARENT_BIN);
  
  public static final MetafieldId  BPH_SECTION_MODEL = 
      MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, BinCompoundField.ABN_GRANDPARENT_BIN);
  
  /**
   * The vertex constants from here through BPH_INGRESS_VERTEX_OWNING_GRAPH pair either the BPH
   * ingress or the BPH egress vertex field with GraphField.GRV_ID or GraphField.GRV_OWNING_GRAPH.
   */
  public static final MetafieldId BPH_INGRESS_VERTEX_ID =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_INGRESS_VERTEX, GraphField.GRV_ID);
    
  public static final MetafieldId BPH_OWNER_BIN_NAME =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, BinField.ABN_NAME);
    
  /**
   * Built on BPH_BLOCK_MODEL rather than on a YardField id, so ABN_NAME follows the owner bin and
   * its parent bin; moving this above BPH_BLOCK_MODEL would fail to compile.
   */
  public static final MetafieldId BPH_OWNER_BIN_BLOCK_NAME =
        MetafieldIdFactory.getCompoundMetafieldId(BPH_BLOCK_MODEL, BinField.ABN_NAME);

  public static final MetafieldId BPH_EGRESS_VERTEX_ID =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_EGRESS_VERTEX, GraphField.GRV_ID);
    
  public static final MetafieldId BPH_EGRESS_VERTEX_OWNING_GRAPH =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_EGRESS_VERTEX, GraphField.GRV_OWNING_GRAPH);

  public static final MetafieldId BPH_INGRESS_VERTEX_OWNING_GRAPH =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_INGRESS_VERTEX, GraphField.GRV_OWNING_GRAPH);

  public static final MetafieldId PSG_MODEL =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, BinField.ABN_PARENT_BIN);
    
  /**
   * The four YRDMDL_* constants start from YRDMDL_OWNING_YARD; YRD_ID and YRD_FACILITY come from
   * ArgoField, while YRD_OPERATOR and YRD_COMPLEX come from ArgoCompoundField, so reading them
   * also initializes that class.
   */
  public static final MetafieldId YRDMDL_YRD_ID =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoField.YRD_ID);
  
  public static final MetafieldId YRDMDL_OPERATOR =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoCompoundField.YRD_OPERATOR);
  
  public static final MetafieldId YRDMDL_COMPLEX =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoCompoundField.YRD_COMPLEX);

  public static final MetafieldId YRDMDL_FACILITY =
		  MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoField.YRD_FACILITY); 
    
  public static final MetafieldId BHM_MODEL =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, BinField.ABN_PARENT_BIN);

  /**
   * Reverses the order used by the YRDMDL_* constants: the parent bin comes first and
   * YRDMDL_OWNING_YARD second.
   */
  public static final MetafieldId BTH_OWNING_YARD =
          MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDMDL_OWNING_YARD);

  public static final MetafieldId TZA_STOWAGE_BIN_NAME =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_STOWAGE_BIN, BinField.ABN_NAME);
    
    public static final MetafieldId TZA_TRANSFER_ZONE_BIN_NAME =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_TRANSFER_ZONE_BIN, BinField.ABN_NAME);
    
    public static final MetafieldId BRM_COMPLEX_OPERATOR =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BRM_COMPLEX, ArgoField.CPX_OPERATOR);

    public static final MetafieldId BHM_INGRESS_VERTEX_ID =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_INGRESS_VERTEX, GraphField.GRV_ID);

    public static final MetafieldId BHM_EGRESS_VERTEX_ID =
          MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_EGRESS_VERTEX, GraphField.GRV_ID);

    /**
     * Both GRE_*_UI_ID constants end in YardBizMetafield.GRV_ID_UI_VALUE, whereas the BPH and BHM
     * vertex-id constants end in GraphField.GRV_ID.
     */
    public static final MetafieldId GRE_FROM_VERTEX_UI_ID =
          MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRE_FROM_VERTEX,
                                                    YardBizMetafield.GRV_ID_UI_VALUE);

    public static final MetafieldId GRE_TO_VERTEX_UI_ID =
          MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRE_TO_VERTEX,
                                                    YardBizMetafield.GRV_ID_UI_VALUE);

    /**
     * Pairs the work-instruction position field with that position's slot field; both come from
     * MovesField.
     */
    public static final MetafieldId WI_POS_SLOT =
          MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_SLOT);
    
    public static final MetafieldId ABN_PARENT_BIN_NAME =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, BinField.ABN_NAME);
    
    /**
     * UFV_POS_BIN_ANCESTOR_SET, WI_POS_BIN_ANCESTOR_SET and WI_UFV_POS_BIN_ANCESTOR_SET share
     * BinField.ABN_BIN_ANCESTOR_SET as their second part and differ only in the position-bin field
     * they start from.
     */
    public static final MetafieldId UFV_POS_BIN_ANCESTOR_SET =
      MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POS_BIN, BinField.ABN_BIN_ANCESTOR_SET);
    
     public static final MetafieldId BAN_ANCESTOR_BIN_GKEY =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.BAN_ANCESTOR_BIN, BinField.ABN_GKEY);
     
     public static final MetafieldId STKBLK_RTG_LANE_NAME =
       MetafieldIdFactory.getCompoundMetafieldId(YardField.STKBLK_RTG_LANE, BinField.BGP_NAME);
     
     /**
      * The STKBLK_PARENT_BIN_* constants all start from the parent bin and pick a stacking-block
      * attribute: invert-Y, rotation point, rotation, and direction.
      */
     public static final MetafieldId STKBLK_PARENT_BIN_INVERT_Y =
       MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.STKBLK_INVERT_Y);
     
     /**
      * Its second part is YardField.STKBLK_GEOMETRY_ROTATION_POINT.
      */
     public static final MetafieldId STKBLK_PARENT_BIN_GEOMETRY_ROTATION_LEFT =
       MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.STKBLK_GEOMETRY_ROTATION_POINT);
     
	public static final MetafieldId STKBLK_PARENT_BIN_GEOMETRY_ROTATION =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.STKBLK_GEOMETRY_ROTATION);
    
    public static final MetafieldId STKBLK_PARENT_BIN_DIRECTION =
      MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.STKBLK_DIRECTION);
    
    public static final MetafieldId UFV_POS_BIN_CONTEXT =
      MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POS_BIN, BinCompoundField.ABN_CONTEXT);
      
    public static final MetafieldId UFV_POS_BIN_TYPE =
      MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POS_BIN, BinField.ABN_BIN_TYPE);

    /**
     * Starts from InventoryField.POS_BIN rather than from a unit or work-instruction field, then
     * reads the block type.
     */
    public static final MetafieldId POS_BLOCK_TYPE =
      MetafieldIdFactory.getCompoundMetafieldId(InventoryField.POS_BIN, YardField.AYBLK_BLOCK_TYPE);

    public static final MetafieldId UFV_POS_BIN_POLYGON =
      MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POS_BIN, BinField.ABN_POLYGON);

    public static final MetafieldId YMRP_BIN_MODEL_NAME =
            MetafieldIdFactory.getCompoundMetafieldId(YardField.YMRP_BIN_MODEL, BinField.ABN_NAME);

    public static final MetafieldId XYSHIFT_BIN_MODEL_NAME =
            MetafieldIdFactory.getCompoundMetafieldId(YardField.XYSHIFT_BIN_MODEL, BinField.ABN_NAME);
    /**
     * Its second part is BinField.ABN_PARENT_BIN, the same pair of ids passed for BPH_BLOCK_MODEL.
     */
    public static final MetafieldId BPH_OWNER_BIN_PARENT_NAME =
            MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, BinField.ABN_PARENT_BIN);

  public static final MetafieldId WI_POS_BIN_ANCESTOR_SET =
      MetafieldIdFactory.getCompoundMetafieldId(UnitField.WI_POS_BIN, BinField.ABN_BIN_ANCESTOR_SET);

  public static final MetafieldId WI_UFV_POS_BIN_ANCESTOR_SET =
          MetafieldIdFactory.getCompoundMetafieldId(UnitField.WI_UFV_POS_BIN, BinField.ABN_BIN_ANCESTOR_SET);

  /**
   * The only constant whose second part comes from ArgoRefField: EQ_HEIGHT_MM, reached from
   * UnitField.UE_EQUIPMENT.
   */
  public static final MetafieldId UE_EQUIPMENT_HEIGHT_MM =
      MetafieldIdFactory.getCompoundMetafieldId(UnitField.UE_EQUIPMENT, ArgoRefField.EQ_HEIGHT_MM);

  /**
   * Third constant derived from RMR_BLOCK; it adds ABN_NAME to the block reached through the block
   * range.
   */
  public static final MetafieldId RMR_BLOCK_NAME = MetafieldIdFactory.getCompoundMetafieldId(RMR_BLOCK, BinField.ABN_NAME);

  /**
   * Both parts are YardField ids: the prestage group field, then the track-plan field.
   */
  public static final MetafieldId PSL_PRESTAGE_GROUP_TRACK_PLAN =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_PRESTAGE_GROUP, YardField.PSG_TRACK_PLAN);

  public static final MetafieldId PSL_BLOCK_NAME = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_BLOCK, BinField.ABN_NAME);

  public static final MetafieldId PSG_TRACK_PLAN_NAME = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, BinField.ABN_NAME);


  /**
   * Starts from GraphCompoundField.GRV_GRAPH_OWNING_BIN and ends at YRDMDL_OWNING_YARD, so reading
   * it also initializes GraphCompoundField.
   */
  public static final MetafieldId YRDMDL_OWNING_YARD_GRAPH_OWNING_BIN =
      MetafieldIdFactory.getCompoundMetafieldId(GraphCompoundField.GRV_GRAPH_OWNING_BIN, YardField.YRDMDL_OWNING_YARD);

  public static final MetafieldId BHM_OWNING_BERTH_NAME =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, BinField.ABN_NAME);

  public static final MetafieldId AJL_ADJACENT_BLOCK_NAME =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_ADJACENT_BLOCK, BinField.ABN_NAME);

  public static final MetafieldId AJL_BLOCK_NAME =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, BinField.ABN_NAME);

    
  /**
   * The six RMR_BLOCK_FIRST_* and RMR_BLOCK_LAST_* constants start from YardField.RMR_BLOCK_RANGE
   * directly, not from RMR_BLOCK. Each picks the first or last column, row or tier index of the
   * range.
   */
  public static final MetafieldId RMR_BLOCK_FIRST_COLUMN_INDEX =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE, YardField.BR_FIRST_COLUMN_INDEX);

  public static final MetafieldId RMR_BLOCK_FIRST_ROW_INDEX =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE, YardField.BR_FIRST_ROW_INDEX);

  public static final MetafieldId RMR_BLOCK_FIRST_TIER_INDEX =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE, YardField.BR_FIRST_TIER_INDEX);

  public static final MetafieldId RMR_BLOCK_LAST_COLUMN_INDEX =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE, YardField.BR_LAST_COLUMN_INDEX);

  public static final MetafieldId RMR_BLOCK_LAST_ROW_INDEX =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE, YardField.BR_LAST_ROW_INDEX);

  public static final MetafieldId RMR_BLOCK_LAST_TIER_INDEX =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.RMR_BLOCK_RANGE, YardField.BR_LAST_TIER_INDEX);

  /**
   * The YST_* constants through YST_SECTION_LENGTH_CM start from the parent bin. This one takes
   * its second part from OverridesField; the rest use YardField section attributes.
   */
  public static final MetafieldId  YST_SECTION_LENGTHS_ALLOWED =
          MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, OverridesField.ACNSN_LENGTHS_ALLOWED);

  /**
   * The eight YST_EXTEND_OPPOSES_BLOCK*S constants differ only in the numeric suffix of the
   * YRDSCTN field they read.
   */
  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK20S =
          MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK24S =
          MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK30S =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK35S =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK40S =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK45S =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK48S =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S);

  public static final MetafieldId  YST_EXTEND_OPPOSES_BLOCK53S =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S);

  public static final MetafieldId  YST_SECTION_LENGTH_CM =
        MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, YardField.YRDSCTN_SECTION_LENGTH_CM);


  /**
   * These two start one level higher, from BinCompoundField.ABN_GRANDPARENT_BIN, and read a
   * stacking-block field and the block type.
   */
  public static final MetafieldId  YST_STKBLK40S_EXTEND_ASCENDING =
        MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GRANDPARENT_BIN, YardField.STKBLK40S_EXTEND_ASCENDING);

  public static final MetafieldId  YST_BLOCK_TYPE =
        MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GRANDPARENT_BIN, YardField.AYBLK_BLOCK_TYPE);

  /**
   * This and the next two constants cover the standard row, alternate row and tier conversion ids
   * from BlockField. Each is followed by BinField.BNT_LIFE_CYCLE_STATE, the same shape as the
   * column constants above.
   */
  public static final MetafieldId ABL_CONV_ID_ROW_STD_LIFE_CYCLE_STATE =
      MetafieldIdFactory.getCompoundMetafieldId(BlockField.ABL_CONV_ID_ROW_STD, BinField.BNT_LIFE_CYCLE_STATE);

  public static final MetafieldId ABL_CONV_ID_ROW_ALT_LIFE_CYCLE_STATE =
      MetafieldIdFactory.getCompoundMetafieldId(BlockField.ABL_CONV_ID_ROW_ALT, BinField.BNT_LIFE_CYCLE_STATE);

  public static final MetafieldId ABL_CONV_ID_TIER_LIFE_CYCLE_STATE =
      MetafieldIdFactory.getCompoundMetafieldId(BlockField.ABL_CONV_ID_TIER, BinField.BNT_LIFE_CYCLE_STATE);

  /**
   * Pairs YardField.YCT_ORIGIN with YardField.XYSHIFT_ID, and is the last static initializer to
   * run.
   */
  public static final MetafieldId YCT_ORIGIN_ID =
      MetafieldIdFactory.getCompoundMetafieldId(YardField.YCT_ORIGIN, YardField.XYSHIFT_ID);
}
