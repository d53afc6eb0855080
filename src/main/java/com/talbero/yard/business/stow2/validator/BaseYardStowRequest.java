/*
 * Carries one proposed placement of a unit into a stack at a given tier, together with its
 * overhang data and the stacks it covers, and gathers the violation messages that checks add to
 * it. The request counts as a success exactly while no violation has been added, and its string
 * form reports only the first violation.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.base.Preconditions;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Basic implementation of a placement request.
 */
public class BaseYardStowRequest implements IYardStowRequest {

    /**
     * Every reference argument is rejected when null with a NullPointerException, while the tier
     * is stored without any range check.
     */
    public BaseYardStowRequest( IStowUnit inStowUnit, IStowStack inStowStack, IOverhangData inOverhangData, Collection<IStowStack> inCoveredStacks, int inTier ) {
        _stowUnit      = Preconditions.checkNotNull( inStowUnit );
        _stowStack     = Preconditions.checkNotNull( inStowStack );
        _overhangData  = Preconditions.checkNotNull( inOverhangData );
        _coveredStacks = Preconditions.checkNotNull( inCoveredStacks );
        _tier          = inTier;
    }

    @Override
    public IStowUnit getStowUnit() {
        return _stowUnit;
    }

    @Override
    public IStowStack getStowStack() {
        return _stowStack;
    }

    @Override
    public int getTier() {
        return _tier;
    }

    @Override
    public void addViolation( UserMessage inMessage ) {
        _errors.add( inMessage );
    }

    @Override
    public List<UserMessage> getAllViolations() {
        // The result is a read-only view over the live list, so violations added later still show
        // up through it.
        return Collections.unmodifiableList( _errors );
    }

    @Override
    public boolean isSuccess() {
        return _errors.isEmpty();
    }

    @Override
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public Collection<IStowStack> getCoveredStacks() {
        return _coveredStacks;
    }

    @Override
    public IOverhangData getOverhangData() {
        return _overhangData;
    }

    @Override
    public boolean hasError( PropertyKey inKey ) {
        // Matching uses only the message keys, comparing each with equals on the given key; an
        // empty violation list gives false.
        return _errors.stream()
                .map( UserMessage::getMessageKey )
                .anyMatch( inKey::equals );
    }

    @Override
    public String getSlotDescription() {
        // The char is appended to a String, so it joins as text: bin name A01 and tier 3 give
        // A01.3.
        return _stowStack.getBinName() + '.' + _tier;
    }

    @Override
    public String toString() {
        String passFailMessage;
        if ( _errors.isEmpty() ) {
            passFailMessage = ", success=true";
        }
        else {
            // Violations keep insertion order, so this is the first one added, and any others are
            // left out.
            passFailMessage = ", failure=" + _errors.get( 0 ).getMessageKey().getKey();
        }
        return "StowRequest[" +
                _stowUnit.getIdentifierKey() + " in " + _stowStack +
                ", tier=" + _tier +
                passFailMessage +
                ']';
    }

    //-- Instance Data ----------------------------------
    private final IStowUnit           _stowUnit;
    private final IStowStack          _stowStack;
    private final IOverhangData       _overhangData;
    private final Collection<IStowStack> _coveredStacks;
    private final int                 _tier;
    /**
     * The list is package-private and not wrapped, so code in this package can also change it
     * directly.
     */
    final   List<UserMessage>         _errors       = new LinkedList<>();
}
