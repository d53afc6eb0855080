/*
 * Chooses the block impact minimizer data accessor for a yard: a cache-backed accessor when the
 * live positionable cache, yard store, CHE zone cache and CHE cache can all be obtained, otherwise
 * a database-backed one. The no-argument entry point fills in the current thread's user context
 * and yard key from the helper, but only inside a bound transaction. The sources are checked in a
 * fixed order, and the first one missing ends the search with a warning and a DB accessor. All
 * lookups except the CHE cache go through the helper, which is the only state kept.
 */
package com.talbero.yard.business;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.yard.cache.ICheCache;
import com.talbero.yard.cache.ICheZoneCache;
import com.talbero.yard.data.access.BlockImpactMinimizerCacheDataAccessor;
import com.talbero.yard.data.access.BlockImpactMinimizerDbDataAccessor;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.Optional;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockImpactMinimizerDataAccessorProvider implements IBlockImpactMinimizerDataAccessorProvider {

    /**
     * Supplies the thread's user context and yard key and looks up the per-yard caches; set once
     * in the constructor.
     */
    private YardDataAccessorProviderHelper _yardDataAccessorProviderHelper;

    /**
     * Constructor for BlockImpactMinimizerDataAccessorProvider
     *
     * @param inYardDataAccessorProviderHelper - yard data accessor provider helper
     */
    public BlockImpactMinimizerDataAccessorProvider( YardDataAccessorProviderHelper inYardDataAccessorProviderHelper ) {
        _yardDataAccessorProviderHelper = inYardDataAccessorProviderHelper;
    }


    /**
     * @inheritDoc
     */
    @Override
    @NotNull
    public IBlockImpactMinimizerDataAccessor getBlockImpactMinimizerDataAccessor() {
        // Without a bound transaction no thread defaults are looked up; the method logs an error
        // and returns null instead of an accessor.
        if (!TransactionParms.isBound()) {
            LOGGER.error("Atempt to retrieve data accessor without transaction. Could happen in unit tests. returning null");
            return null;
        }
                return getBlockImpactMinimizerDataAccessor( getDefaultUserContext(), getDefaultThreadYardKey() );
    }

    /**
     * @inheritDoc
     */
    @Override
    @NotNull
    public IBlockImpactMinimizerDataAccessor getBlockImpactMinimizerDataAccessor(
        @Nullable final UserContext inUserContext,
        @Nullable final Long inYardKey
    ) {

        // First of four availability checks; each missing source falls back to a new DB accessor,
        // so the cache accessor is built only when every source is present.
        final ILivePositionableCache livePositionableCache = getLivePositionableCache( inUserContext, inYardKey );

        if( livePositionableCache == null ) {
            LOGGER.warn( "Live Positionable Cache not available for yard key " + inYardKey );
            LOGGER.info( "Block Impact Minimizer uses DB access" );
            return new BlockImpactMinimizerDbDataAccessor();
        }

        final IYardStore yardStore = getYardStore( inUserContext, inYardKey );
        if( yardStore == null ) {
            LOGGER.warn( "YardStore not available for yard key " + inYardKey );
            LOGGER.info( "Block Impact Minimizer uses DB access" );
            return new BlockImpactMinimizerDbDataAccessor();
        }

        final ICheZoneCache cheZoneCache = getCheZoneCache( inUserContext, inYardKey );
        if( cheZoneCache == null ) {
            LOGGER.warn( "CHE Zone Cache not available for yard key " + inYardKey );
            LOGGER.info( "Block Impact Minimizer uses DB access" );
            return new BlockImpactMinimizerDbDataAccessor();
        }

        // The CHE cache comes from the yard cache provider bean rather than the helper, and the
        // bean is looked up by name on every call.
        final IYardCacheProvider cacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean( "yardCacheProvider" );

        ICheCache cheCache = null;

        // An empty Optional means no CHE cache for this yard key, which leads to the DB fallback
        // in the else branch.
        Optional<ICheCache> cheCacheOpt = cacheProvider.getCheCache( inYardKey, false );

        if( cheCacheOpt.isPresent() ) {
            cheCache = cheCacheOpt.get();
            LOGGER.info( "Block Impact Minimizer uses Live Data Cache" );
            // Reached only after all four sources were found; they are passed in the order live
            // positionable cache, CHE zone cache, CHE cache, yard store.
            return new BlockImpactMinimizerCacheDataAccessor(
                livePositionableCache,
                cheZoneCache,
                cheCache,
                yardStore
            );
        }
        else {
            LOGGER.warn( "CHE Cache not available for yard key " + inYardKey );
            LOGGER.info( "Block Impact Minimizer uses DB access" );
            return new BlockImpactMinimizerDbDataAccessor();
        }
    }

    /**
     * @return - UserContext of the current thread
     */
    private UserContext getDefaultUserContext() {
        return _yardDataAccessorProviderHelper.getThreadUserContext();
    }

    /**
     * @return - Yard Key for current thread
     */
    private Long getDefaultThreadYardKey() {
        return _yardDataAccessorProviderHelper.getThreadYardKey();
    }

    /**
     * May return null, in which case the caller falls back to DB access.
     */
    @Nullable
    private ILivePositionableCache getLivePositionableCache(
        final UserContext inUserContext,
        final Long inYardKey
    ) {
        return _yardDataAccessorProviderHelper.getLivePositionableCache( inUserContext, inYardKey );
    }

    @Nullable
    private IYardStore getYardStore(
        final UserContext inUserContext,
        final Long inYardKey
    ) {
        return _yardDataAccessorProviderHelper.getYardStore( inUserContext, inYardKey );
    }

    private ICheZoneCache getCheZoneCache(
        final UserContext inUserContext,
        final Long inYardKey
    ) {
        return _yardDataAccessorProviderHelper.getCheZoneCache( inUserContext, inYardKey );
    }

    private static final Logger LOGGER = Logger.getLogger( BlockImpactMinimizerDataAccessorProvider.class );

}
