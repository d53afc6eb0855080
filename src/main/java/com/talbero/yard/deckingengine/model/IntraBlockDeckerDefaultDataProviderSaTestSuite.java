/*
 * Tests methods of a Groovy script by loading it through GroovyHelper and stubbing the script's
 * own collaborator methods: the yard store, the live positionable cache, the time frame and the
 * yard key. Each stub is backed by an EasyMock mock. Every test records its expectations, calls
 * replay, runs one script method with invokeMethod and then checks the outcome. The outcome is
 * either the returned value or script properties read back through the GroovyObject view. Each of
 * the four tests builds its own helper, so the only state they share is the constant script path
 * and the two stack keys at the bottom.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.GroovyHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreTzAssociation;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.junit.Test;
import org.powermock.core.classloader.annotations.PrepareForTest;

/**
 * Unit tests for the IntraBlockDeckerDefaultDataProvider Groovy script.
 *
 */
@PrepareForTest( {ContextHelper.class, Positionable.class})
public class IntraBlockDeckerDefaultDataProviderSaTestSuite
        extends TestCase {


    // Script location handed to every GroovyHelper.create call, so all tests load the same script.
    private static final String PATH = "extension/system/IntraBlockDeckerDefaultDataProvider.groovy";


    /**
     * Tests the populatePositionablesForStacks() method.
     */
    @Test
    void notestPopulatePositionablesForStacks() {

        // The names serve as keys in stacksMap and are also the bin names that the positionable
        // mocks report; the assertions depend on the two matching.
        String stackName1 = "Stack1";
        String stackName2 = "Stack2";

        // Plain StackInfo objects rather than mocks, so the test can inspect what the script adds
        // to their positionables afterwards.
        StackInfo stackInfo1 = new StackInfo();
        stackInfo1.setName(stackName1);
        StackInfo stackInfo2 = new StackInfo();
        stackInfo2.setName(stackName2);

        Map<String, StackInfo> stacksMap = new HashMap<>();
        stacksMap.put(stackName1, stackInfo1);
        stacksMap.put(stackName2, stackInfo2);

        // This empty key list is passed into the script, and it must equal the first entry of
        // mockArgs or the stub on the stack query will not match.
        List<Serializable> stackKeys = Collections.emptyList();

        // andStubReturn allows getPosBinName to be called any number of times; replay switches the
        // mock from recording to playback before the script can call it.
        IPositionable posMock1 = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(posMock1.getPosBinName()).andStubReturn(stackName1);
        EasyMock.replay(posMock1);

        IPositionable posMock2 = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(posMock2.getPosBinName()).andStubReturn(stackName2);
        EasyMock.replay(posMock2);

        // A HashSet has no order, so the assertions check membership in each stack instead of
        // relying on the script's iteration order.
        Set<IPositionable> allPos = new HashSet<>();
        allPos.add(posMock1);
        allPos.add(posMock2);

        // The names given to create are exactly the ones stubbed below with expect;
        // populatePositionablesForStacks itself is reached through invokeMethod.
        GroovyHelper groovyHelper = GroovyHelper.create(PATH,
                "getPositionablesInStacksFromYardCache",
                "getTimeFrame"
        );

        // The stub matches only a call with an empty list and COMPOSITE, that is, the key list
        // passed in at invoke time plus the value the getTimeFrame stub returns.
        Object[] mockArgs = new Object[] {
                Collections.emptyList(),
                TimeFrame.COMPOSITE
        };

        // The stubbed stack query hands back both positionables regardless of how many times it is
        // called.
        groovyHelper.expect("getPositionablesInStacksFromYardCache", mockArgs).andStubReturn(allPos);
        groovyHelper.expect("getTimeFrame").andStubReturn(TimeFrame.COMPOSITE);
        groovyHelper.replay();

        Object[] invokeArgs = new Object[] {
                stacksMap,
                stackKeys
        };

        // Nothing returned is checked; the effect shows up as changes to the StackInfo objects
        // held in stacksMap.
        groovyHelper.invokeMethod("populatePositionablesForStacks", invokeArgs);

        // This passes only if each positionable lands in the StackInfo whose name equals its bin
        // name: posMock1 reports "Stack1", so it must appear in stackInfo1 and not in stackInfo2.
        assertTrue("Stack 1 not found", stackInfo1.getPositionables().contains(posMock1));
        assertTrue("Stack 2 not found", stackInfo2.getPositionables().contains(posMock2));

    }


    // Runs determineSideTZAndWatersideDirection fourteen times against one set of mocks and checks
    // one flag after each call. Each call consumes the next recorded association location and, on
    // a row location, the next move-kind string.
    @Test
    void notestDetermineSideTZAndWatersideDirection() {

        // The three keys are distinct, so each stub answers only its intended lookup. The stow
        // block key drives the association lookup, the TZ block key drives the stack lookup, and
        // the bin key drives the move-kind lookup.
        long stowBlockGKey = 1;
        long tzBlockGKey = 2;
        long binGKey = 3;

        IYardStoreTzAssociation tzAssociationMock = EasyMock.createMock(IYardStoreTzAssociation.class);
        // The returns are used in the order recorded, one per read: one COLHIGH, one COLLOW, six
        // ROWHIGH, then six ROWLOW. That makes fourteen values, one for each invocation below.
        EasyMock.expect(tzAssociationMock.getTzLocation())
                .andReturn(TZBlockAssociationEnum.COLHIGH).times(1)
                .andReturn(TZBlockAssociationEnum.COLLOW).times(1)
                .andReturn(TZBlockAssociationEnum.ROWHIGH).times(6)
                .andReturn(TZBlockAssociationEnum.ROWLOW).times(6);
        // The TZ block key is stubbed, so any number of reads give tzBlockGKey, which links each
        // association to the findAllStacksForBlock stub.
        EasyMock.expect(tzAssociationMock.getTzBlockGKey())
                .andStubReturn(tzBlockGKey);
        EasyMock.replay(tzAssociationMock);
        List<IYardStoreTzAssociation> tzAssociationList = Collections.singletonList(tzAssociationMock);

        // There is a single stack, and its bin key is the one findMoveKindAllowed is stubbed for.
        IYardStoreStack tpMock = EasyMock.createMock(IYardStoreStack.class);
        EasyMock.expect(tpMock.getBinGKey()).andStubReturn(binGKey);
        EasyMock.replay(tpMock);
        List<IYardStoreStack> tpList = Collections.singletonList(tpMock);

        IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);
        // The association list is looked up by the stow block key, which the script obtains from
        // the _deckingBlock property set further down.
        EasyMock.expect(yardStoreMock.findTzAssociationsForStowBlock(stowBlockGKey))
                .andStubReturn(tzAssociationList);
        EasyMock.expect(yardStoreMock.findAllStacksForBlock(tzBlockGKey))
                .andStubReturn(tpList);
        // Twelve strings are handed out in order, one per read. The last six repeat the first six
        // exactly, so each string is seen once with ROWHIGH and once with ROWLOW.
        EasyMock.expect(yardStoreMock.findMoveKindAllowed(binGKey))
                .andReturn("FFFFFTFFF").times(1)
                .andReturn("FFFFTFFFF").times(1)
                .andReturn("FFFFFFFFT").times(1)
                .andReturn("FFFFFFFTF").times(1)
                .andReturn("TFFFFFFFF").times(1)
                .andReturn("FTFFFFFFF").times(1)
                .andReturn("FFFFFTFFF").times(1)
                .andReturn("FFFFTFFFF").times(1)
                .andReturn("FFFFFFFFT").times(1)
                .andReturn("FFFFFFFTF").times(1)
                .andReturn("TFFFFFFFF").times(1)
                .andReturn("FTFFFFFFF").times(1);
        EasyMock.replay(yardStoreMock);

        // Only getLiveYardStore is stubbed on the script; every store lookup made by the method
        // under test goes through it.
        GroovyHelper groovyHelper = GroovyHelper.create(PATH,
                "getLiveYardStore"
        );

        groovyHelper.expect("getLiveYardStore").andStubReturn(yardStoreMock);
        groovyHelper.replay();

        // The decking block's getAbnGkey returns stowBlockGKey, which ties _deckingBlock to the
        // association stub. The property must be set before the first invoke.
        AbstractBlock deckingBlockMock = EasyMock.createMock(AbstractBlock.class);
        EasyMock.expect(deckingBlockMock.getAbnGkey()).andStubReturn(stowBlockGKey);
        EasyMock.replay(deckingBlockMock);
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_deckingBlock", deckingBlockMock);

        // First call: it reads COLHIGH.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        // Casting the property to boolean unboxes it, so a null left by the reset that follows
        // would throw rather than pass. Each assertion therefore demands that the call just made
        // assigned the flag. Resetting afterwards keeps a stale value from satisfying the next
        // check.
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_hasSideTZ")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_hasSideTZ", null);

        // Second call: it reads COLLOW. Both column locations are expected to set _hasSideTZ to
        // true.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_hasSideTZ")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_hasSideTZ", null);

        // Calls three to eight pair ROWHIGH with strings one to six. The expected _lowRowsAtWS
        // values are false, false, true, true, true, true.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertFalse(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        // Fourth call: ROWHIGH with the second string, still expected false.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertFalse(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        // Fifth call: ROWHIGH with the third string, the first one expected to give true.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        // Calls nine to fourteen pair ROWLOW with the same six strings in the same order. The
        // expected values are true, true, false, false, false, false, exactly the inverse of the
        // ROWHIGH results for each string.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertTrue(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        // Eleventh call: ROWLOW with the third string flips to false, the reverse of the fifth
        // call.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertFalse(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertFalse(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertFalse(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));
        ((GroovyObject) groovyHelper.as(GroovyObject.class)).setProperty("_lowRowsAtWS", null);

        // This is the last call, so there is no reset after its assertion.
        groovyHelper.invokeMethod("determineSideTZAndWatersideDirection");
        assertFalse(((boolean) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_lowRowsAtWS")));

        // verify fails if any times(1) return was never consumed, so all fourteen locations and
        // all twelve move-kind strings must have been read by this point.
        EasyMock.verify(tzAssociationMock);
        EasyMock.verify(yardStoreMock);
        // Checks the script-method stubs recorded on the helper as well.
        groovyHelper.verify();
    }


    // Six positionables each get a next work instruction from the cache. The script sorts them
    // into three result properties read back at the end. Every work-instruction value object
    // differs from a baseline in at most one field.
    @Test
    void notestGetPositionableFetchWIsData() {

        long yardKey = 1;
        // A single date, one millisecond after the epoch, is shared by all six value objects, so
        // every work instruction reports the same move time.
        Date moveTime = new Date(1);

        IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);
        IYardStoreStack yssMock1 = EasyMock.createMock(IYardStoreStack.class);
        EasyMock.expect(yardStoreMock.findStackFromStore(1L)).andStubReturn(yssMock1);
        IYardStoreStack yssMock2 = EasyMock.createMock(IYardStoreStack.class);
        EasyMock.expect(yardStoreMock.findStackFromStore(2L)).andStubReturn(yssMock2);
        EasyMock.replay(yardStoreMock);

        // This is the baseline value object: a Delivery move with the dispatch, imminent,
        // almost-imminent and executable flags all false. The next five each change one field from
        // this.
        ValueObject valueObject1 = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
        EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);
        EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
        EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
        EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
        EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);
        EasyMock.replay(valueObject1);

        // The script reaches the value object only through getValueObject. The mock is wrapped in
        // Optional because getNextWiPositionable is stubbed to return one.
        LivePositionable wiMock1 = EasyMock.createMock(LivePositionable.class);
        EasyMock.expect(wiMock1.getValueObject()).andStubReturn(valueObject1);
        EasyMock.replay(wiMock1);
        Optional<LivePositionable> wiMockOpt1 = Optional.of(wiMock1);

        // Differs from the baseline only by move kind: VeslLoad instead of Delivery.
        ValueObject valueObject2 = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
        EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.VeslLoad);
        EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
        EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
        EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
        EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);
        EasyMock.replay(valueObject2);

        LivePositionable wiMock2 = EasyMock.createMock(LivePositionable.class);
        EasyMock.expect(wiMock2.getValueObject()).andStubReturn(valueObject2);
        EasyMock.replay(wiMock2);
        Optional<LivePositionable> wiMockOpt2 = Optional.of(wiMock2);

        // Differs from the baseline only by WI_EC_STATE_DISPATCH being true.
        ValueObject valueObject3 = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
        EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);
        EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(true);
        EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
        EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
        EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);
        EasyMock.replay(valueObject3);

        LivePositionable wiMock3 = EasyMock.createMock(LivePositionable.class);
        EasyMock.expect(wiMock3.getValueObject()).andStubReturn(valueObject3);
        EasyMock.replay(wiMock3);
        Optional<LivePositionable> wiMockOpt3 = Optional.of(wiMock3);

        // Differs from the baseline only by WI_IS_IMMINENT_MOVE being true.
        ValueObject valueObject4 = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
        EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);
        EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
        EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(true);
        EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
        EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);
        EasyMock.replay(valueObject4);

        LivePositionable wiMock4 = EasyMock.createMock(LivePositionable.class);
        EasyMock.expect(wiMock4.getValueObject()).andStubReturn(valueObject4);
        EasyMock.replay(wiMock4);
        Optional<LivePositionable> wiMockOpt4 = Optional.of(wiMock4);

        // Differs from the baseline only by WI_IS_ALMOST_IMMINENT being true.
        ValueObject valueObject5 = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
        EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);
        EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
        EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
        EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(true);
        EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);
        EasyMock.replay(valueObject5);

        LivePositionable wiMock5 = EasyMock.createMock(LivePositionable.class);
        EasyMock.expect(wiMock5.getValueObject()).andStubReturn(valueObject5);
        EasyMock.replay(wiMock5);
        Optional<LivePositionable> wiMockOpt5 = Optional.of(wiMock5);

        // Differs from the baseline only by WI_IS_EXECUTABLE being true.
        ValueObject valueObject6 = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
        EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);
        EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
        EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
        EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
        EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(true);
        EasyMock.replay(valueObject6);

        LivePositionable wiMock6 = EasyMock.createMock(LivePositionable.class);
        EasyMock.expect(wiMock6.getValueObject()).andStubReturn(valueObject6);
        EasyMock.replay(wiMock6);
        Optional<LivePositionable> wiMockOpt6 = Optional.of(wiMock6);

        LivePositionable posMock1 = EasyMock.createMock(LivePositionable.class);
        // This value object backs posFake2, a real LivePositionable rather than a mock. Its own
        // flags are set directly, and its next work instruction is wiMock2.
        ValueObject vo = new ValueObject("posFake2");
        vo.setFieldValue(MovesField.WI_IS_DEFINITE_MOVE, true);
        vo.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
        vo.setFieldValue(MovesField.WI_IS_ALMOST_CURRENT, true);
        vo.setFieldValue(MovesField.WI_IS_ALMOST_IMMINENT, true);
        vo.setFieldValue(MovesField.WI_IS_IMMINENT_MOVE, true);



        // The value object is passed both as the main value and as the single element of the list
        // argument.
        LivePositionable posFake2 = new LivePositionable(
                IPositionable.PositionType.WORK_INSTRUCTION, 1L, "", vo, Collections.singletonList(vo));


        LivePositionable posMock3 = EasyMock.createMock(LivePositionable.class);
        LivePositionable posMock4 = EasyMock.createMock(LivePositionable.class);
        LivePositionable posMock5 = EasyMock.createMock(LivePositionable.class);
        LivePositionable posMock6 = EasyMock.createMock(LivePositionable.class);

        ILivePositionableCache livePositionableCacheMock = EasyMock.createMock(ILivePositionableCache.class);
        // Each positionable maps to one work instruction. Lookups match on argument equality, so
        // the script must query the same objects it received from the stack query.
        EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock1)).andStubReturn(wiMockOpt1);
        EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posFake2)).andStubReturn(wiMockOpt2);
        EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock3)).andStubReturn(wiMockOpt3);
        EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock4)).andStubReturn(wiMockOpt4);
        EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock5)).andStubReturn(wiMockOpt5);
        EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock6)).andStubReturn(wiMockOpt6);
        EasyMock.replay(livePositionableCacheMock);

        // These six are what the stubbed stack query returns; the first assertion expects all six
        // in _positionablesForFetchWIs.
        Set<IPositionable> allPos = new HashSet<>();
        allPos.add(posMock1);
        allPos.add(posFake2);
        allPos.add(posMock3);
        allPos.add(posMock4);
        allPos.add(posMock5);
        allPos.add(posMock6);

        // Four script methods are stubbed here, covering stack contents, time frame, cache access
        // and yard key.
        GroovyHelper groovyHelper = GroovyHelper.create(
                PATH,
                "getPositionablesInStacksFromYardCache",
                "getTimeFrame",
                "getLivePositionableCache",
                "getYardKey");

        // The empty list is both the invoke argument and the first entry of mockArgs, so the stack
        // query stub matches the call the script makes with it.
        List<Serializable> argList = Collections.emptyList();

        Object[] mockArgs = new Object[] {
                argList,
                TimeFrame.COMPOSITE
        };

        groovyHelper.expect("getPositionablesInStacksFromYardCache", mockArgs).andStubReturn(allPos);
        groovyHelper.expect("getTimeFrame").andStubReturn(TimeFrame.COMPOSITE);
        // This stub matches only when the argument equals yardKey, which the script is expected to
        // obtain from the getYardKey stub.
        groovyHelper.expect("getLivePositionableCache", yardKey).andStubReturn(livePositionableCacheMock);
        groovyHelper.expect("getYardKey").andStubReturn(yardKey);
        groovyHelper.replay();

        // The method's results land in script fields instead of a return value, so they are read
        // back as properties below.
        groovyHelper.invokeMethod("getPositionableFetchWIsData", argList);

        // Each property is cast to the collection type the assertions need; a property of another
        // type would fail here with a ClassCastException.
        Set<IPositionable> forFetch =
                (Set<IPositionable>) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_positionablesForFetchWIs");
        Map<Tuple, Date> moveTimes =
                (Map<Tuple, Date>) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_positionablesFetchWiMoveTimes");
        Set<IPositionable> yardTraffic =
                (Set<IPositionable>) ((GroovyObject) groovyHelper.as(GroovyObject.class)).getProperty("_positionablesForFetchYardTrafficWIs");


        // All six positionables are expected in the fetch set.
        assertTrue("Size of _positionablesForFetchWIs should be 6, found: " + forFetch.size(), forFetch.size() == 6);
        // Only one entry is expected among the Tuple-keyed move times, even though six work
        // instructions are present.
        assertTrue("Size of _positionablesFetchWiMoveTimes should be 1, found: " + moveTimes.size(), moveTimes.size() == 1);
        // Four of the six positionables are expected in the yard-traffic set.
        assertTrue("Size of _positionablesForFetchYardTrafficWIs should be 4, found: " + yardTraffic.size(), yardTraffic.size() == 4);


        groovyHelper.verify();
    }


    // Checks that getPositionablesInStacksFromYardCache gathers slot contents from every requested
    // stack into one set.
    @Test
    void notestGetPositionablesInStacksFromYardCache() {

        // The getLivePositionableCache stub below is recorded with this key and matches only that
        // argument.
        long yardKey = 1;

        // Keys 1L and 2L resolve to two different stack mocks, so each key leads to its own cache
        // entry.
        IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);
        IYardStoreStack yssMock1 = EasyMock.createMock(IYardStoreStack.class);
        EasyMock.expect(yardStoreMock.findStackFromStore(1L)).andStubReturn(yssMock1);
        IYardStoreStack yssMock2 = EasyMock.createMock(IYardStoreStack.class);
        EasyMock.expect(yardStoreMock.findStackFromStore(2L)).andStubReturn(yssMock2);
        EasyMock.replay(yardStoreMock);

        ILivePositionableCache livePositionableCacheMock = EasyMock.createMock(ILivePositionableCache.class);

        // Each stack's cache entry maps one slot to a one-element collection. The result is
        // therefore correct only if contents from both stacks are merged.
        YardSlot yardSlot1 = EasyMock.createMock(YardSlot.class);
        IPositionable positionable1 = EasyMock.createMock(IPositionable.class);
        Collection<IPositionable> slotContents1 = Collections.singleton(positionable1);
        Map<YardSlot, Collection<IPositionable>> yssMap1 = new HashMap<YardSlot, Collection<IPositionable>>();
        yssMap1.put(yardSlot1, slotContents1);
        // The cache is stubbed per stack and only for COMPOSITE, the time frame passed in args.
        EasyMock.expect(livePositionableCacheMock.get(yssMock1, TimeFrame.COMPOSITE)).andStubReturn(yssMap1);

        YardSlot yardSlot2 = EasyMock.createMock(YardSlot.class);
        IPositionable positionable2 = EasyMock.createMock(IPositionable.class);
        Collection<IPositionable> slotContents2 = Collections.singleton(positionable2);
        Map<YardSlot, Collection<IPositionable>> yssMap2 = new HashMap<YardSlot, Collection<IPositionable>>();
        yssMap2.put(yardSlot2, slotContents2);
        EasyMock.expect(livePositionableCacheMock.get(yssMock2, TimeFrame.COMPOSITE)).andStubReturn(yssMap2);
        EasyMock.replay(livePositionableCacheMock);

        // The stubbed methods supply the cache, the store and the yard key; the method under test
        // is invoked directly.
        GroovyHelper groovyHelper = GroovyHelper.create(PATH,
                "getLivePositionableCache",
                "getLiveYardStore",
                "getYardKey"
        );

        groovyHelper.expect("getLivePositionableCache", yardKey).andStubReturn(livePositionableCacheMock);
        groovyHelper.expect("getLiveYardStore").andStubReturn(yardStoreMock);
        groovyHelper.expect("getYardKey").andStubReturn(yardKey);
        groovyHelper.replay();

        // stackKey1 and stackKey2 equal the keys stubbed on findStackFromStore. They are static
        // fields, initialised before any test method runs.
        List<Serializable> stackKeys = Arrays.asList(stackKey1, stackKey2);

        Object[] args = new Object[] {
                stackKeys,
                TimeFrame.COMPOSITE
        };

        // The returned value is cast to a Set; it must be non-null and hold the positionable from
        // each stack's single slot.
        Set<IPositionable> resultSet = (Set<IPositionable>) groovyHelper.invokeMethod("getPositionablesInStacksFromYardCache", args);

        assertNotNull("Null result returned", resultSet);
        assertTrue("Positionable 1 not found", resultSet.contains(positionable1));
        assertTrue("Positionable 2 not found", resultSet.contains(positionable2));

    }


    // These keys are shared by the last test; their values 1L and 2L must stay equal to the
    // arguments stubbed on findStackFromStore.
    private static final Serializable stackKey1 = 1L;
    private static final Serializable stackKey2 = 2L;


}
