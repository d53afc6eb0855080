package com.talbero.yard.deckingengine.nbhd;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.nbhd.AbstractNbhd;
import com.talbero.optimization.rise.nbhd.Move;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A collection of moves for assigning a particular decking slots to the decision variables
 */
public class DeckingSlotsNbhd extends AbstractNbhd {

    /**
     * Collection of slots to be considered by the neighborhood
     */
    final List<IDeckingSlot> _slots;
    final IDeckingSlotFilter _filter;

    /**
     * Reused across calls: isProductive clears and refills it, and generateMoves returns this same
     * list without rebuilding.
     */
    final List<DeckingAssignmentMove> _moves = new ArrayList<>();

    /**
     * Creates a new neighborhood
     *
     * @param inName  The name of the neighborhood
     * @param inSlots The set of slots to be considered
     */
    public DeckingSlotsNbhd(String inName, @NotNull Collection<IDeckingSlot> inSlots, @Nullable IDeckingSlotFilter inFilter) {
        super(inName);
        Preconditions.checkNotNull(inSlots);
        _slots = Lists.newArrayList(inSlots);
        _filter = inFilter;
    }

    /**
     * Returns whatever the last isProductive call built; before any such call the list is empty.
     */
    public Collection<? extends Move> generateMoves(Solution inSolution) {
        return _moves;
    }

    void innerGenerateMoves(Solution inSolution) {
        DecisionState decisionState = inSolution.getDecisionState();
        int numberOfDVs = decisionState.size();
        // Builds one move per decision variable per slot the filter accepts, e.g. 3 variables and
        // 4 accepted slots give 12 moves, in slot order within each variable.
        for (int index = 0; index < numberOfDVs; index++) {
            DeckingAssignmentDv dv = (DeckingAssignmentDv) decisionState.get(index);
            for (IDeckingSlot slot : _slots) {
                // A null filter accepts every slot.
                if (_filter != null && !_filter.test(slot))
                    continue;
                _moves.add(new DeckingAssignmentMove(index, slot));
            }
        }
    }

    @Override
    public boolean isProductive(Solution inSolution) {
        // Cleared first so moves from an earlier solution or filter setting are not kept.
        _moves.clear();
        innerGenerateMoves(inSolution);
        return !_moves.isEmpty();
    }

    /**
     *
     * @return true if at least one move gets created; false if not
     */
    public boolean doesFilterAllowAtLeastOneMove() {
        int movesAllowed = 0;

        for (IDeckingSlot slot : _slots) {
            if (_filter != null && !_filter.test(slot))
                continue;
            movesAllowed++;
        }
        return movesAllowed > 0;
    }
}
