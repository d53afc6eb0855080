package com.talbero.yard.business.adjustment;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to hold a block analysis details
 *
 */
public class BlockImpactMinimizerBlockResult {
  /**
   * Set by every constructor; the other fields stay null or zero when only the name is given.
   */
  private String _impactedBlockName;

  // List of initial filtered swap candidates prior to the validation constraint
  private List<WiSwapCandidates> _prelimSwapCandidates;

  // This holds that rather unique scenario in which are after processing swap candidates for a given block, only one swap
  // candidate is found to match our constraints - if so this single chosen candidate is stored here
  private WiSwapCandidates _singleChosenCandidate;
  /**
   * Keyed by a serializable identifier; the getter wraps it without a null check, so it throws
   * when only the name-only constructor was used.
   */
  private Map<Serializable, WiSwapCandidates> _candidstesFilteredByMatches;

  // count of swap history objects generated during processing this block
  private int _swapHistories;

  public BlockImpactMinimizerBlockResult( @NotNull String inImpactedBlockName ) {
    _impactedBlockName = inImpactedBlockName;
  }

  public BlockImpactMinimizerBlockResult( @NotNull String inImpactedBlockName,
                                          @NotNull List<WiSwapCandidates> inPrelimSwapCandidates,
                                          @Nullable WiSwapCandidates inChosenSwapCandidate,
                                          @NotNull Map<Serializable, WiSwapCandidates> inCandidstesFilteredByMatches,
                                          int inSwapHistories) {
    // Delegates to the four-argument constructor, then records the swap history count, which
    // otherwise stays zero.
    this( inImpactedBlockName, inPrelimSwapCandidates, inChosenSwapCandidate, inCandidstesFilteredByMatches );
    _swapHistories = inSwapHistories;
  }

  public BlockImpactMinimizerBlockResult( @NotNull String inImpactedBlockName,
                                          @NotNull List<WiSwapCandidates> inPrelimSwapCandidates,
                                          @Nullable WiSwapCandidates inChosenSwapCandidate,
                                          @NotNull Map<Serializable, WiSwapCandidates> inCandidstesFilteredByMatches ) {

    this( inImpactedBlockName );
    _prelimSwapCandidates = inPrelimSwapCandidates;
    _singleChosenCandidate = inChosenSwapCandidate;
    _candidstesFilteredByMatches = inCandidstesFilteredByMatches;
  }

  public String getImpactedBlockName() {
    return _impactedBlockName;
  }

  @SuppressWarnings( {"unused", "unchecked"} )
  public List<WiSwapCandidates> getPrelimSwapCandidates() {
    // Read-only view over the stored list: callers cannot modify it, but changes the producer
    // makes to the original list still show through. Throws if the list was never set.
    return Collections.unmodifiableList( _prelimSwapCandidates );
  }

  @SuppressWarnings( {"unused", "unchecked"} )
  public WiSwapCandidates getSingleChosenCandidate() {
    return _singleChosenCandidate;
  }

  @SuppressWarnings( {"unused", "unchecked"} )
  public Map<Serializable, WiSwapCandidates> getCandidstesFilteredByMatches() {
    return Collections.unmodifiableMap( _candidstesFilteredByMatches );
  }

  @SuppressWarnings( {"unused", "unchecked"} )
  public int getNumberOfSwapHistoriesCreated() { return _swapHistories; }
}
