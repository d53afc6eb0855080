/*
 * Base for commands that open a unit list variform in a resizable overlapped window. execute
 * checks the live positionable cache, then asks the subclass for a store bin and a predicate, and
 * reads the timeframe attribute. Each of these that is non-null goes into the argument map under
 * "iStoreBin", "predicate" or "timeframe" before the framework runs the variform. getStoreBin is
 * called before setTitle, so a subclass can assign _title during that call and have it shown.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class OpenUnitListInWindowCommand extends VariformUiCommand {

    public OpenUnitListInWindowCommand( String inVariformId ) {
        super( inVariformId );
    }

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        if( !YardPresentationUtils.checkIfLivePositionableCacheIsReady( true )) {
            LogUtils.forceLogAtDebug( LOGGER, this.getClass().getName() + " failed to initialize as the cache is not ready" );
            return null;
        }
        // A null map is replaced so the puts below can proceed; a map passed in by the caller is
        // filled in place.
        if( inArguments == null ) {
            inArguments = new HashMap<>();
        }
        // This must run before setTitle, because subclasses may change _title here.
        IStoreBin storeBin = getStoreBin();
        if( storeBin != null ) inArguments.put( "iStoreBin", storeBin );
        PredicateIntf predicate = getPredicate();
        if( predicate != null ) inArguments.put( "predicate", predicate );
        TimeFrame timeFrame = getTimeFrame();
        if( timeFrame != null ) inArguments.put( "timeframe", timeFrame );
        // These flags go on the command as attributes, not into the argument map.
        setAttribute( "allowDialogResize", Boolean.TRUE );
        setAttribute( "overrideDefaultTableTitle", Boolean.TRUE );
        setDestination( DestinationEnum.OVERLAPPED );
        setTitle( _title );
        return super.execute( inArguments );
    }

    /**
     * Returns the "timeframe" attribute set by the caller, or null if it was not set.
     */
    protected TimeFrame getTimeFrame() {
        return (TimeFrame) getAttribute( "timeframe" );
    }

    @Nullable
    protected abstract PredicateIntf getPredicate();

    @Nullable
    protected abstract IStoreBin getStoreBin();

    /**
     * Returns the field, which subclasses may reassign while resolving their store bin.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Default title, used when the subclass never sets one.
     */
    protected String _title = "Units";
    private static final Logger LOGGER = Logger.getLogger(OpenUnitListInWindowCommand.class);
}
