package com.talbero.yard.business.stow2.model;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.layout.IBinCoordinateProvider;

import java.util.Collection;

/**
 *
 * This is Yard Model which contains all the section & Stacks for that particular YardId
 *
 */
public interface IYardStowModel {


   /**
    * Stacks are looked up by stack gkey, the same key IStowStack.getStackGkey returns.
    */
   boolean containsStack(Long inStackGkey);

   IStowStack getStack(Long inStackGkey);

   Collection<IStowStack> getStacks();

   Collection<IStowUnit> getOccupants();

   IBinCoordinateProvider getCoordinateProvider();

   TimeFrame getTimeFrame();

}
