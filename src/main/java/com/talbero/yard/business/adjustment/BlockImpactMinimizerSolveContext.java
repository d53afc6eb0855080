package com.talbero.yard.business.adjustment;

import com.talbero.optimization.portal.BaseSolveContext;

import java.io.Serializable;

/**
 * Presentation layer - provide the solve context for the framework
 *
 */
public class BlockImpactMinimizerSolveContext extends BaseSolveContext implements IBlockImpactMinimizerSolveContext {

        /**
         * File Version - required for serializable classes.
         */
        private static final long serialVersionUID = -6889356575161252568L;

        /**
         * The block gkey is read from the "EntityGkey" property, and the cast fails if the stored
         * value is not Serializable.
         */
        @Override
        public Serializable getBlockGkey() {
            // Returns null when no "EntityGkey" property has been set.
            return (Serializable) getProperty("EntityGkey");
        }
}
