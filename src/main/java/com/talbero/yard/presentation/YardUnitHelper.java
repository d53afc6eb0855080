/*
 * Runs unit lookups and a position correction for the yard screens inside persistence transactions
 * opened with the user context given at construction. Each method wraps its work in a
 * CarinaPersistenceCallback, invokes it through a new PersistenceTemplate, and turns errors in the
 * returned MessageCollector into a thrown BizViolation. The two lookups pass their answer out of
 * the callback through a one-element array, because the anonymous class cannot assign to a local
 * of the enclosing method.
 */
package com.talbero.yard.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;

public class YardUnitHelper {

   public YardUnitHelper(UserContext inUserContext) {
      _userContext = inUserContext;
   }

   public List<Object> findUfvsInYardArea(final String inYardArea) throws BizViolation {
      final Object[] result = new Object[1];
      CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            try {
               UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
               List<UnitFacilityVisit> ufvs = unitFinder.findAllUfvInYardArea(inYardArea);
               result[0] = ufvs;

            } catch (Exception exception) {
               MessageCollector mc = ContextHelper.getThreadMessageCollector();
               mc.registerExceptions(exception);
               result[0] = null; // make sure result is null
            }
         }
      };
      PersistenceTemplate pt = new PersistenceTemplate(_userContext);
      MessageCollector mc = pt.invoke(callback);

      // Errors collected during the transaction are raised as a single BizViolation, so the return
      // is reached only when none are reported.
      if (mc.hasError()) {
         throw CarinaUtils.convertToBizViolation(mc);
      }
      // An unchecked cast of the stored list. It is null when the lookup threw but no error came
      // back in the collector.
      return (List) result[0];
   }

   public UnitFacilityVisit findUfvByExactDigits(final String inEquipmentID) throws BizViolation {
      final Object[] result = new Object[1];
      CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            try {
               SearchResults results = unitFinder.findUfvByExactDigits(inEquipmentID, true, true);
               // The search's found primary key is rehydrated into a UnitFacilityVisit. Any
               // exception from this step, as from the search, is caught and registered.
               UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(results.getFoundPrimaryKey());
               result[0] = ufv;
            } catch (Exception exception) {
               MessageCollector mc = ContextHelper.getThreadMessageCollector();
               mc.registerExceptions(exception);
               result[0] = null; // make sure result is null
            }
         }
      };
      PersistenceTemplate pt = new PersistenceTemplate(_userContext);
      MessageCollector mc = pt.invoke(callback);
      if (mc.hasError()) {
         throw CarinaUtils.convertToBizViolation(mc);
      }
      return (UnitFacilityVisit) result[0];
   }

   public void correctPosition(final Serializable inUfvGkey, final String inSlot) throws BizViolation {
      CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            try {
               final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
               EquipBasicLengthEnum length = ufv.getBasicLength();
               // Resolves the slot text into a yard position in the thread's facility and yard,
               // using the unit's basic length.
               LocPosition newPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(), LocTypeEnum.YARD, ContextHelper.getThreadYard().getLocId(),
                     inSlot, null, length);
               ufv.correctPosition(newPosition, true);
            } catch (BizViolation bv) {
               MessageCollector mc = ContextHelper.getThreadMessageCollector();
               mc.registerExceptions(bv);
            }
         }
      };
      PersistenceTemplate pt = new PersistenceTemplate(_userContext);
      MessageCollector mc = pt.invoke(callback);
      if (mc.hasError()) {
         throw CarinaUtils.convertToBizViolation(mc);
      }
   }

   /**
    * Set once in the constructor and passed to each new PersistenceTemplate.
    */
   private UserContext _userContext = null;
}
