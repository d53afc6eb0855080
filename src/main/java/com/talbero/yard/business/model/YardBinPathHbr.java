/*
 * Persistence base for a bin path: it holds the stored columns, meaning the gkey, index, label,
 * orientation, access and traffic enums, one prohibition flag per kind of move, lifecycle state,
 * owner bin, and ingress and egress graph vertices. Identity rests on the gkey, so equals and
 * hashCode compare gkeys once one is assigned and fall back to object identity before that. Every
 * setter is protected except the lifecycle setter.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;

import java.io.Serializable;

@SuppressWarnings({"UnusedDeclaration", "JpaAttributeTypeInspection"})
public abstract class YardBinPathHbr extends HibernatingEntity implements Serializable {
  // Null until the entity is saved; equals, hashCode and getPrimaryKey all depend on it.
  private Long bphGkey;

  // Combined with the owner bin, this index is what the finders use to pick out one path.
  private Integer bphPathIndex;

  private String bphPathLabel;

  private Boolean bphIngressIsLowEnd;

  private YardBinAccessEnum bphAccessLocation;

  private TrafficDirectionEnum bphTrafficFlow;

  private Boolean bphReceivalsProhibited;

  private Boolean bphDeliveriesProhibited;

  private Boolean bphYardShiftsProhibited;

  private Boolean bphYardMovesProhibited;

  private Boolean bphVesselDischsProhibited;

  private Boolean bphVesselLoadsProhibited;

  private Boolean bphRailDischsProhibited;

  private Boolean bphRailLoadsProhibited;

  private LifeCycleStateEnum bphLifeCycleState;

  // Finders match on this bin's gkey, and copy keys and top-bin fields are taken from it.
  private AbstractBin bphOwnerBin;

  // findBinPathsForGraph and getAllBinPathsLinkedToVertex query through this vertex and the egress
  // vertex.
  private GraphVertex bphIngressVertex;

  private GraphVertex bphEgressVertex;

  /**
   * @see com.talbero.framework.persistence.HibernatingEntity#getPrimaryKey()
   */
  @Override
  public Serializable getPrimaryKey() {
    return getBphGkey();
  }

  /**
   * @see com.talbero.framework.persistence.HibernatingEntity#equals(Object)
   */
  @Override
  public boolean equals(Object other) {
    // The same reference is always equal, even before the gkey has been assigned.
    if (this == other) {
      return true;
    }

    final Object id = getBphGkey();
    // An unsaved instance has no gkey, so it equals nothing but itself.
    if (id == null) {
      return false;
    }

    // The check is against YardBinPathHbr, so any subclass instance with the same gkey counts as
    // equal.
    if (!(other instanceof YardBinPathHbr)) {
      return false;
    }
    final YardBinPathHbr that = (YardBinPathHbr) other;
    return id.equals(that.getBphGkey());
  }

  /**
   * @see com.talbero.framework.persistence.HibernatingEntity#hashCode()
   */
  @Override
  public int hashCode() {
    final Object id = getBphGkey();
    // The hash changes when the gkey is assigned, so an instance added to a hash set before saving
    // stays filed under its identity hash.
    return (id == null) ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getBphGkey() {
    return bphGkey;
  }

  protected void setBphGkey(final Long inBphGkey) {
    bphGkey = inBphGkey;
  }

  public Integer getBphPathIndex() {
    return bphPathIndex;
  }

  protected void setBphPathIndex(final Integer inBphPathIndex) {
    bphPathIndex = inBphPathIndex;
  }

  public String getBphPathLabel() {
    return bphPathLabel;
  }

  protected void setBphPathLabel(final String inBphPathLabel) {
    bphPathLabel = inBphPathLabel;
  }

  public Boolean getBphIngressIsLowEnd() {
    return bphIngressIsLowEnd;
  }

  protected void setBphIngressIsLowEnd(final Boolean inBphIngressIsLowEnd) {
    bphIngressIsLowEnd = inBphIngressIsLowEnd;
  }

  public YardBinAccessEnum getBphAccessLocation() {
    return bphAccessLocation;
  }

  protected void setBphAccessLocation(final YardBinAccessEnum inBphAccessLocation) {
    bphAccessLocation = inBphAccessLocation;
  }

  public TrafficDirectionEnum getBphTrafficFlow() {
    return bphTrafficFlow;
  }

  protected void setBphTrafficFlow(final TrafficDirectionEnum inBphTrafficFlow) {
    bphTrafficFlow = inBphTrafficFlow;
  }

  public Boolean getBphReceivalsProhibited() {
    return bphReceivalsProhibited;
  }

  protected void setBphReceivalsProhibited(final Boolean inBphReceivalsProhibited) {
    bphReceivalsProhibited = inBphReceivalsProhibited;
  }

  public Boolean getBphDeliveriesProhibited() {
    return bphDeliveriesProhibited;
  }

  protected void setBphDeliveriesProhibited(final Boolean inBphDeliveriesProhibited) {
    bphDeliveriesProhibited = inBphDeliveriesProhibited;
  }

  public Boolean getBphYardShiftsProhibited() {
    return bphYardShiftsProhibited;
  }

  protected void setBphYardShiftsProhibited(final Boolean inBphYardShiftsProhibited) {
    bphYardShiftsProhibited = inBphYardShiftsProhibited;
  }

  public Boolean getBphYardMovesProhibited() {
    return bphYardMovesProhibited;
  }

  protected void setBphYardMovesProhibited(final Boolean inBphYardMovesProhibited) {
    bphYardMovesProhibited = inBphYardMovesProhibited;
  }

  public Boolean getBphVesselDischsProhibited() {
    return bphVesselDischsProhibited;
  }

  protected void setBphVesselDischsProhibited(final Boolean inBphVesselDischsProhibited) {
    bphVesselDischsProhibited = inBphVesselDischsProhibited;
  }

  public Boolean getBphVesselLoadsProhibited() {
    return bphVesselLoadsProhibited;
  }

  protected void setBphVesselLoadsProhibited(final Boolean inBphVesselLoadsProhibited) {
    bphVesselLoadsProhibited = inBphVesselLoadsProhibited;
  }

  public Boolean getBphRailDischsProhibited() {
    return bphRailDischsProhibited;
  }

  protected void setBphRailDischsProhibited(final Boolean inBphRailDischsProhibited) {
    bphRailDischsProhibited = inBphRailDischsProhibited;
  }

  public Boolean getBphRailLoadsProhibited() {
    return bphRailLoadsProhibited;
  }

  protected void setBphRailLoadsProhibited(final Boolean inBphRailLoadsProhibited) {
    bphRailLoadsProhibited = inBphRailLoadsProhibited;
  }

  public LifeCycleStateEnum getBphLifeCycleState() {
    return bphLifeCycleState;
  }

  // Public, unlike the other setters, so YardBinPath.setLifeCycleState and outside callers can
  // change the lifecycle state.
  public void setBphLifeCycleState(LifeCycleStateEnum bphLifeCycleState) {
    this.bphLifeCycleState = bphLifeCycleState;
  }

  public AbstractBin getBphOwnerBin() {
    return bphOwnerBin;
  }

  protected void setBphOwnerBin(final AbstractBin inBphOwnerBin) {
    bphOwnerBin = inBphOwnerBin;
  }

  public GraphVertex getBphIngressVertex() {
    return bphIngressVertex;
  }

  protected void setBphIngressVertex(final GraphVertex inBphIngressVertex) {
    bphIngressVertex = inBphIngressVertex;
  }

  public GraphVertex getBphEgressVertex() {
    return bphEgressVertex;
  }

  protected void setBphEgressVertex(final GraphVertex inBphEgressVertex) {
    bphEgressVertex = inBphEgressVertex;
  }

}
