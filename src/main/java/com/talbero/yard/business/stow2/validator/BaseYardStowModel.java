package com.talbero.yard.business.stow2.validator;

import com.google.common.base.Preconditions;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Basic implementation of the yard stow model.
 */
public class BaseYardStowModel implements IYardStowModel {
    //-- Instance Data ----------------------------------
    private final Map<Long, IStowStack>  _stacks           = new HashMap<Long, IStowStack>();

    //-- Define defaults
    private       TimeFrame              _timeFrame        = TimeFrame.CURRENT;
    /**
     * Stays null until setCoordinateProvider is called; callers of getCoordinateProvider must
     * allow for null before then.
     */
    private       IBinCoordinateProvider _coordinateProvider;


    @Override
    public boolean containsStack( Long inStackGkey ) {
        // Keys are stack gkeys as returned by getStackGkey at registration time.
        return _stacks.containsKey( inStackGkey );
    }

    @Override
    public IStowStack getStack( Long inStackGkey ) {
        return _stacks.get( inStackGkey );
    }

    /** {@inheritDoc} */
    @Override
    public Collection<IStowStack> getStacks() {
        // Read-only view backed by the map, so stacks registered later show up in an already
        // returned collection.
        return Collections.unmodifiableCollection( _stacks.values() );
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Units are collected by identity, so a unit occupying several stacks is returned only once.
     */
    @Override
    public Collection<IStowUnit> getOccupants() {
        // Identity rather than equals, so two distinct units that compare equal are both kept
        // while one unit seen in two stacks counts once; empty when no stacks are registered.
        Set<IStowUnit> units = Collections.newSetFromMap( new IdentityHashMap<IStowUnit, Boolean>() );
        for ( IStowStack stack : _stacks.values() ) {
            units.addAll( stack.getOccupants() );
        }
        return units;
    }

    /**
     * Returns the time frame that should be used for this yard stow model.
     *
     * @return timeframe
     */
    @Override
    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    /**
     * Sets the time frame that should be used for this yard stow model. CURRENT by default. Cannot be changed once
     * stacks have been registered.
     *
     * @param inTimeFrame the new time frame
     */
    protected void setTimeFrame( TimeFrame inTimeFrame ) {
        // Registered stacks were resolved under the current time frame, so switching afterwards
        // would mix frames.
        if ( !_stacks.isEmpty() ) {
            throw new IllegalStateException( "cannot change time frame after positionable queries have taken place" );
        }
        _timeFrame = Preconditions.checkNotNull( inTimeFrame );
    }

    /**
     * Returns the bin coordinate provider for this yard stow model.
     *
     * @return bin coordinate provider
     */
    @Override
    public IBinCoordinateProvider getCoordinateProvider() {
        return _coordinateProvider;
    }

    /**
     * Sets the bin coordinate provider for this yard stow model. Initially set to null. Once set, cannot be set again.
     *
     * @param inCoordinateProvider NEW value
     */
    protected void setCoordinateProvider( IBinCoordinateProvider inCoordinateProvider ) {
        // Checked before the null check, so a second call fails on state even when passed null.
        Preconditions.checkState( _coordinateProvider == null, "coordinate provider has already been set" );
        _coordinateProvider = Preconditions.checkNotNull( inCoordinateProvider );
    }

    /**
     * Register a stack with the model. Intended to be used only by descendants of this class.
     *
     * @param inStack to register
     */
    void registerStack( IStowStack inStack ) {
        // The map is updated before the duplicate check, so on failure the new stack has already
        // replaced the earlier one under that gkey.
        Object previous = _stacks.put( inStack.getStackGkey(), inStack );
        if ( previous != null ) {
            throw new IllegalStateException( "stack has already been registered with gkey: " + inStack.getStackGkey() );
        }
    }
}
