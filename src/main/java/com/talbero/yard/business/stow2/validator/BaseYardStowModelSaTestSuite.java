/*
 * Checks BaseYardStowModel against EasyMock mocks of stacks, units and a coordinate provider, and
 * sits in the same package so it can reach the package-private registerStack and the protected
 * setters. Mocks come from EasyMockSupport, so replayAll and verifyAll cover every mock a test
 * created. Failure cases arm the ExpectedException rule before the offending call, and the test
 * then passes only if that call throws the given type with a message containing the given text.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;

import java.util.Collections;

import org.easymock.EasyMock;
import org.easymock.EasyMockSupport;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * Stand-alone automated tests for BaseYardStowModel.
 */
public class BaseYardStowModelSaTestSuite extends EasyMockSupport {

    /**
     * The rule must be public and start as none so that tests expecting no exception are
     * unaffected. In a test that arms it, nothing after the throwing call runs.
     */
    @Rule
    public final ExpectedException _exceptionRule = ExpectedException.none();

    @Test
    public void testRegisterStack() throws Exception {
        IStowStack stack = createMock( IStowStack.class );
        // once() pins the call count: a first registration reads the gkey a single time for the
        // map key, and the verify call below confirms it.
        EasyMock.expect( stack.getStackGkey() ).andReturn( 1L ).once();

        EasyMock.replay( stack );

        BaseYardStowModel model = new BaseYardStowModel();
        model.registerStack( stack );
        Assert.assertTrue( model.containsStack( 1L ) );

        EasyMock.verify( stack );
    }

    @Test
    public void testRegisterStackThrows() {
        _exceptionRule.expect( IllegalStateException.class );
        _exceptionRule.expectMessage( "stack has already been registered" );

        IStowStack stack = createMock( IStowStack.class );
        // anyTimes is needed because the duplicate path reads the gkey three times: once for each
        // put and once more to build the exception message.
        EasyMock.expect( stack.getStackGkey() ).andReturn( 1L ).anyTimes();
        EasyMock.replay( stack );

        BaseYardStowModel model = new BaseYardStowModel();
        model.registerStack( stack );
        model.registerStack( stack );
    }

    @Test
    public void testGetStacks() throws Exception {
        _exceptionRule.expect( UnsupportedOperationException.class );

        IStowStack stack = createMock( IStowStack.class );
        EasyMock.replay( stack );

        BaseYardStowModel model = new BaseYardStowModel();
        // getStacks wraps the values in an unmodifiable view, so any add throws
        // UnsupportedOperationException, even an add of null on an empty model.
        model.getStacks().add( null ); // should fail
    }

    @Test
    public void testSetTimeFrame() {
        BaseYardStowModel model = new BaseYardStowModel();
        Assert.assertEquals( TimeFrame.CURRENT, model.getTimeFrame() );
        // This is allowed because no stack has been registered yet.
        model.setTimeFrame( TimeFrame.FUTURE );
        Assert.assertEquals( TimeFrame.FUTURE, model.getTimeFrame() );
    }

    @Test
    public void testSetTimeFrameThrows() {
        _exceptionRule.expect( IllegalStateException.class );
        _exceptionRule.expectMessage( "cannot change time frame after positionable queries" );

        IStowStack stack = createMock( IStowStack.class );
        EasyMock.expect( stack.getStackGkey() ).andReturn( 1L );

        EasyMock.replay( stack );

        BaseYardStowModel model = new BaseYardStowModel();
        // Registering one stack makes the stack map non-empty, which is the condition setTimeFrame
        // rejects.
        model.registerStack( stack );
        model.setTimeFrame( TimeFrame.FUTURE ); // should fail because we have already registered a stack
    }

    @Test
    public void testGetOccupants() throws Exception {
        IStowUnit stowUnit = createMock( IStowUnit.class );

        IStowStack mStack = createMock( IStowStack.class );
        EasyMock.expect( mStack.getStackGkey() ).andReturn( 1L );
        // Both stacks report the same unit instance, so an identity-based collection should hold
        // it once, not twice.
        EasyMock.expect( mStack.getOccupants() ).andReturn( Collections.singleton( stowUnit ) );

        IStowStack mStack2 = createMock( IStowStack.class );
        EasyMock.expect( mStack2.getStackGkey() ).andReturn( 2L );
        EasyMock.expect( mStack2.getOccupants() ).andReturn( Collections.singleton( stowUnit ) );

        replayAll();

        BaseYardStowModel model = new BaseYardStowModel();
        // With no stacks registered, the mocks' getOccupants expectations are not used here; the
        // size check below uses each of them exactly once.
        Assert.assertTrue( model.getOccupants().isEmpty() );
        model.registerStack( mStack );
        model.registerStack( mStack2 );
        Assert.assertEquals( 1L, model.getOccupants().size() );

        verifyAll();
    }

    @Test
    public void testSetCoordinateProvider() throws Exception {
        IBinCoordinateProvider cp = createMock( IBinCoordinateProvider.class );
        // No expectations are recorded, so verifyAll also confirms that the model never calls into
        // the provider while storing or returning it.
        replayAll();

        BaseYardStowModel model = new BaseYardStowModel();
        model.setCoordinateProvider( cp );
        Assert.assertSame( cp, model.getCoordinateProvider() );

        verifyAll();
    }

    @Test
    public void testSetCoordinateProviderThrows() throws Exception {
        _exceptionRule.expect( IllegalStateException.class );
        _exceptionRule.expectMessage( "coordinate provider has already been set" );

        IBinCoordinateProvider cp = createMock( IBinCoordinateProvider.class );
        replayAll();

        BaseYardStowModel model = new BaseYardStowModel();
        model.setCoordinateProvider( cp );
        // The field is already non-null, so checkState throws IllegalStateException with the
        // message the rule expects.
        model.setCoordinateProvider( cp ); // should fail
    }
}
