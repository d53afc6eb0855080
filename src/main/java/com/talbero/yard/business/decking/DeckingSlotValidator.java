/*
 * Works out which stacks each decking container may be placed on. It builds one stow validation
 * request per stack and container pair, where the stack is not excluded, lies in the container's
 * range, and still has room above its top tier. It then runs the yard stow validator over all
 * requests with the provider's time frame. The suitable requests are then grouped by container ufv
 * key. isStackSuitable answers per stack from one container's grouped list, and the debug logging
 * uses it to list the stacks each container failed on.
 */
package com.talbero.yard.business.decking;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.yard.business.stow.IYardStowValidator;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DeckingSlotValidator implements IDeckingSlotValidator {

  private static final Logger LOGGER = Logger.getLogger(DeckingSlotValidator.class);
  /**
   * Threshold handed to the CodeTimer that reports how long request creation took.
   */
  private static final long   CODE_TIMER_THRESHOLD = 100;

  /**
   * The skip-reefer flag is read from the data provider once, here. Later changes on the provider
   * are not picked up unless setSkipReeferValidation is called.
   */
  public DeckingSlotValidator(IIntraBlockDeckerDataProvider inDataProvider) {
    _dataProvider = inDataProvider;
    setSkipReeferValidation(_dataProvider.getSkipReeferValidation());
  }

  /**
   * Fetched from the application context on every call; being package-private it can be overridden
   * where no context is available.
   */
  IYardStowValidator getYardStowValidator() {
    return (IYardStowValidator) PortalApplicationContext.getBean("yardStowValidator");
  }

  @Override
  public Map<Serializable, List<StowValidationRequest>> executePlacementValidationForAllContainers(StackInfo[] inStackInfos, List<Serializable> inDeckingUfvKeys) {
    List<StowValidationRequest> requestList = createStowValidationRequestList(inStackInfos, inDeckingUfvKeys);
    IYardStowValidator theYardStowValidator = getYardStowValidator();
    // The validator writes its outcome into the same request objects; isPositionSuitable is read
    // back from them below.
    theYardStowValidator.validateContainerAndPositionSuitability(
        requestList, _dataProvider.getTimeFrame());

    Map<Serializable, List<StowValidationRequest>> resultMap = new HashMap<>();
    // Every key gets an entry, with an empty list if none of its requests passed. The scan is over
    // all requests for each key, so the cost grows with keys times requests.
    for (Serializable ufvKey : inDeckingUfvKeys) {
      List<StowValidationRequest> ufvRequests = new ArrayList<>();
      for (StowValidationRequest svr : requestList) {
        // Requests with no unit are skipped, so they never count for any container.
        if (svr.isPositionSuitable() && svr.getSvrUnit() != null && ufvKey.equals(svr.getSvrUnit().getSuUfvGKey())) {
          ufvRequests.add(svr);
        }
      }
      resultMap.put(ufvKey,ufvRequests);
      // This is the level set on this logger itself; log4j returns null when the level is only
      // inherited, in which case the stack listing below is not built.
      Level logLevel = LOGGER.getLevel();
      List<String> invalidStackNames = new ArrayList<>();
      if (Level.DEBUG.equals(logLevel) || Level.TRACE.equals(logLevel)) {
        for (StackInfo stackInfo : inStackInfos) {
          if (!isStackSuitable(stackInfo.getGKey(), ufvRequests)) {
            invalidStackNames.add(stackInfo.getName());
          }
        }
        LOGGER.debug("-----");
        LOGGER.debug("Ufv key " + ufvKey);
        LOGGER.debug("Stacks that did not pass validation");
        _dataProvider.outputFormattedArrayLog(invalidStackNames, LOGGER);
        LOGGER.debug("-----");
      }
    }
    return resultMap;
  }

  @Override
  public boolean isStackSuitable(Serializable inStackGKey, @NotNull List<StowValidationRequest> inPlacementValidationResults) {
    for (StowValidationRequest request : inPlacementValidationResults) {
      // Returns on the first passing request for the stack's gkey. An empty list gives false. The
      // list should come from one container's entry in the map built above.
      if (request.getSvrBinGkey().equals(inStackGKey)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public List<StowValidationRequest> createStowValidationRequestList(@NotNull StackInfo[] inStackInfos, @NotNull List<Serializable> inDeckingUfvKeys) {
    CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
    List<StowValidationRequest> requestList = new ArrayList<>();
    for (StackInfo stackInfo : inStackInfos) {
      // An excluded stack produces no requests for any container.
      if (!isStackExcluded(stackInfo.getGKey())) {
        for (Serializable ufvKey : inDeckingUfvKeys) {
          // The ufv keys must be Longs; any other key type fails this cast.
          if (!_dataProvider.isStackInRange(stackInfo.getRowIndex(), stackInfo.getColumnIndex(), (Long) ufvKey)) {
            LOGGER.trace("excluding stow validation request, because the stack is not in the decking range "
                + "[row=" + stackInfo.getRowIndex()
                + ", col=" + stackInfo.getColumnIndex()
                + ", ufvGkey=" + ufvKey + "]");
            continue;
          }
          // The candidate is the tier just above the top stowed tier. For example, top 2 with max
          // 4 requests tier 3, while top 2 with max 2 gives 3 > 2 and is skipped.
          long candidateTier = stackInfo.getTopTier() + 1l;
          long maxStowableTier = stackInfo.getMaxStowableTier();
          if (candidateTier > maxStowableTier) {
            LOGGER.trace("excluding stow validation request, because the candidate tier (" + candidateTier
                + ") is above the max stowable tier (" + maxStowableTier
                + ") for stack " + stackInfo.getName());
            continue;
          }
          StowValidationRequest stowValidationRequest = new StowValidationRequest(ufvKey, stackInfo.getGKey(), candidateTier);
          stowValidationRequest.setSvrSkipReeferValidation(skipReeferValidation());
          // Asks the validator to stop checking a request at its first failed rule.
          stowValidationRequest.setSvrFailOnFirstError(true);
          requestList.add(stowValidationRequest);
        }
      }
    }
    LOGGER.debug("Number of stow validation requests is " + requestList.size());
    ct.report("CT: createStowValidationRequestList end");
    return requestList;
  }

  private boolean isStackExcluded(Serializable inStackGkey) {
    // A null excluded-stack list means no stack is excluded.
    return _dataProvider.getExcludedStacks() != null && _dataProvider.getExcludedStacks().contains(inStackGkey);
  }

  @Override
  public boolean skipReeferValidation() {
    return _skipReeferValidation;
  }

  @Override
  public void setSkipReeferValidation(boolean inSkipReeferValidation) {
    _skipReeferValidation = inSkipReeferValidation;
  }

  private IIntraBlockDeckerDataProvider _dataProvider;
  private boolean _skipReeferValidation;

}
