/*
 * Turns decking conditions into long penalty costs, where a higher value is a worse placement.
 * Stack categories map to costs in getEDCategoryCost. Gap, wasted reefer slot, exit-distance and
 * dump-close costs are multiples of unit costs that come from the private getEDCost lookup keyed
 * by EDParameter. Every method is static and only reads the shared static penalty fields, so the
 * result depends on the arguments alone.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.xps.util.StackStatusUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class to get the penalties for EDCategories
 */
public class DeckingPenalizer {

    /**
     * Checks each category in turn with constant-first equals, so a null or unlisted category
     * falls through to 0, the same cost as PERFECT_MATCH; BURIED_IMMINENT_FETCH costs the most at
     * 900.
     */
    public static long getEDCategoryCost(StackInfo.StackCategoryType inStackCategoryType)
    {
        if (StackInfo.StackCategoryType.PERFECT_MATCH.equals(inStackCategoryType))
        {
            return 0;
        }
        else if (StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY.equals(inStackCategoryType))
        {
            return pnlt_STKPFH;
        }
        else if (StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT.equals(inStackCategoryType))
        {
            return pnlt_STKPFL;
        }
        else if (StackInfo.StackCategoryType.MIXED_STACK.equals(inStackCategoryType))
        {
            return pnlt_STKMIX;
        }
        else if (StackInfo.StackCategoryType.EMPTY_STACK.equals(inStackCategoryType))
        {
            return pnlt_STKMTY;
        }
        else if (StackInfo.StackCategoryType.PROBABLE_REHANDLE.equals(inStackCategoryType))
        {
            return pnlt_STKREH;
        }
        else if (StackInfo.StackCategoryType.BURIED_PLANNED_FETCH.equals(inStackCategoryType))
        {
            return pnlt_STKFET;
        }
        else if (StackInfo.StackCategoryType.BURIED_IMMINENT_FETCH.equals(inStackCategoryType))
        {
            return pnlt_STKFCH;
        }
        else
        {
            return 0;
        }
    }

    /**
     * The cost grows linearly with the number of blockages, for example 3 blockages cost 3 * 10 =
     * 30.
     */
    public static long getPenaltyForGapsBeforeOrAfterStack(long inNumBlockages)
    {
        return inNumBlockages * getEDCost(EDParameter.SLTW4X);
    }

    private enum EDParameter {
        PLACEHOLDER, SLTWSR, SLTW4X, TIMDBE, TIMDFS
    }

    /**
     * SLTWSR reads its field, while the other three parameters use fixed literals; PLACEHOLDER or
     * null gives 0.
     */
    private static long getEDCost(EDParameter inParam)
    {
        if (EDParameter.SLTWSR.equals(inParam)) return pnlt_SLTWSR;
        if (EDParameter.SLTW4X.equals(inParam)) return 10;
        if (EDParameter.TIMDBE.equals(inParam)) return 50;
        if (EDParameter.TIMDFS.equals(inParam)) return 60;

        return 0;
    }

    public static long getPenaltyWastedReeferSlot(@NotNull boolean isReefer, String inStackStatus, long inProposedTier)
    {
        // Only a non-reefer unit placed on a reefer slot wastes that slot
        if (isReefer)
        {
            return 0;
        }
        // The tier matters because the reefer check is made for the proposed tier within the stack
        // status.
        boolean isReeferSlot = StackStatusUtils.isReeferSlot(inStackStatus, inProposedTier);
        if (isReeferSlot)
        {
            return getEDCost(EDParameter.SLTWSR);
        }

        return 0;
    }

    /**
     * Boundaries are inclusive and a full stack uses finer bands, for example proximity 0.6 gives
     * 2 * 50 = 100 when full but 1 * 50 = 50 otherwise.
     */
    public static long getDistanceToBlockExitPenalty(double inProximityToExit, boolean inConsiderFullStack)
    {
        long timDBEPenalty = getEDCost(EDParameter.TIMDBE);
        if (inConsiderFullStack)
        {
            if(inProximityToExit <= 0.25)
                return 0;
            else if(inProximityToExit <= 0.5)
                return  1 * timDBEPenalty;
            else if(inProximityToExit <= 0.75)
                return  2 * timDBEPenalty;
            else
                return  3 * timDBEPenalty;
        }

        // Without a full stack, anything up to 0.5 is free.
        if(inProximityToExit <= 0.5)
            return 0;
        else if(inProximityToExit <= 0.75)
            return  1 * timDBEPenalty;
        else
            return  2 * timDBEPenalty;
    }

    public static long getDumpItClosePenalty(double inProximity, long inCheJobsCount)
    {
        long timDFSPenalty = getEDCost(EDParameter.TIMDFS);

        // Smaller proximity values get a higher weight, scaled by the number of CHE jobs
        long proxValue = 0;
        if(inProximity <= 0.25)
            proxValue = 3;
        else if(inProximity <= 0.5)
            proxValue = 2;
        else if(inProximity <= 0.75)
            proxValue = 1;

        // Any proximity above 0.75 leaves proxValue at 0, so the job count then has no effect; for
        // example 0.3 with 2 jobs gives 2 * 3 * 60 = 360.
        proxValue *= (1 + inCheJobsCount);

        return proxValue * timDFSPenalty;
    }


    /**
     * Unit penalties that getEDCategoryCost and getEDCost return directly.
     */
    private static int pnlt_SLTWSR = 350;
    private static int pnlt_STKFCH = 900;
    private static int pnlt_STKFET = 600;
    private static int pnlt_STKMIX = 200;
    private static int pnlt_STKPFH = 5;
    private static int pnlt_STKPFL = 90;
    private static int pnlt_STKMTY = 70;
    private static int pnlt_STKREH = 10;
    private static int parm_DEKMAX = 9999;
}
