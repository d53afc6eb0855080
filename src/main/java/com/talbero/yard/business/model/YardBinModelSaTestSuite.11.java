package com.talbero.yard.business.model;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopier;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardManagerPea;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardBinModelSaTestSuite extends BaseYardTestCase {

  private Serializable _sourceModelGkey;
  private Serializable _blockGkey;
  private List<Serializable> _blockGkeys;
  private Double _existingYGO;
  private Double _expectedYGO;
  private double _yardGeodeticOrientation;
  private List<YardMapReferencePoint> _existingYardMapReferencePoints;

  public void testCloneYardStackWithSpecificLengthsAllowed() {
    final String sourceBlockCode = "SOURCE";
    final String destBlockCode = "DEST";

    sessionForYard1111().invokeRunnable(
        () -> {
          // A DEST block left over from an earlier run would make findStackBlock after the copy
          // ambiguous, so it is deleted together with its owned objects before anything is built.
          StackBlock temp = StackBlock.findStackBlock(destBlockCode);

          if (temp != null) {
            AbstractBin.deleteBinAndOwnedObjects(temp.getAbnGkey(),MessageCollectorFactory.createMessageCollector(),true);
          }
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock sourceBlock = YardTestUtils.findOrCreateStackBlock(sourceBlockCode, YardTestUtils.getDefaultAscBlockFieldChanges());
          // Builds a single row with two columns, which gives one section holding stacks at column
          // indexes 1 and 2; the later lookups for column 1 and column 2 depend on this shape.
          YardTestUtils.createOrUpdateSectionsAndStacks(sourceBlock, 1, 1, 1, 2, YardTestUtils.getDefaultAscSectionFieldChanges(), true);
          // Only the primary key crosses sessions; each later runnable hydrates the block again in
          // its own session.
          _blockGkey = sourceBlock.getPrimaryKey();
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock sourceBlock = StackBlock.hydrate(_blockGkey);

          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(sourceBlock, 1L);
          assertNotNull(section);
          // Setting the lengths-allowed override to ALL on the section lets the later copy check
          // confirm the override travels with the section, not just with the stacks.
          section.setFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ALL);
          _hibernateApi.update(section);

          YardStack firstStack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
          assertNotNull(firstStack);
          // Only column 1 gets 40s and 45s turned off; column 2 keeps its defaults so the clone
          // can be checked for both an overridden stack and an untouched one.
          firstStack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, Boolean.FALSE);
          firstStack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, Boolean.FALSE);
          _hibernateApi.update(firstStack);
        }
    ).throwIfError();

    // Reads the overrides back in a fresh session so the asserts see what was persisted, not the
    // in-memory entity, before the copy is made.
    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock block = StackBlock.hydrate(_blockGkey);

          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
          YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
          assertFalse("Cloned yard stack has wrong lengths allowed settings", stack.getAcnskAllows40s());
          assertFalse("Cloned yard stack has wrong lengths allowed settings", stack.getAcnskAllows45s());
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          MessageCollector mc = MessageCollectorFactory.createMessageCollector();

          FieldChanges fieldChanges = new FieldChanges();
          fieldChanges.setFieldChange(BinField.ABN_NAME, destBlockCode);
          // The copy is keyed by the source block's gkey and given the new name DEST through the
          // field changes, which is what the destination lookup below searches by.
          new BinCopier().createDeepBinCopy(getTestUserContextAtYrd1111(), _blockGkey, fieldChanges, YardBinOwnedEntitiesFilterFactory.createDefaultFilter(), mc);
          assertTrue(!mc.hasError());
        }).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock destBlock = StackBlock.findStackBlock(destBlockCode);
          assertNotNull(destBlock);
          YardSection destSection = YardSection.findYardSectionFromBlockAndRowIndex(destBlock, 1L);
          assertNotNull(destSection);
          assertTrue(SectionLengthsAllowedEnum.ALL.equals(destSection.getFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED)));
          YardStack destStack = YardStack.findYardStackFromSectionAndColumnIndex(destSection, 1L);
          assertNotNull(destStack);
          assertFalse("Cloned yard stack has wrong lengths allowed settings", destStack.getAcnskAllows40s());
          assertFalse("Cloned yard stack has wrong lengths allowed settings", destStack.getAcnskAllows45s());

          // The second stack was never overridden, so every length field on its copy must be
          // non-null and true; a null counts as a failure here.
          YardStack anotherDestStack = YardStack.findYardStackFromSectionAndColumnIndex(destSection, 2L);
          assertNotNull(anotherDestStack);
          for (final MetafieldId lengthField : YardStack.ALL_LENGTH_FIELDS) {
            Boolean lengthAllowed = (Boolean) anotherDestStack.getFieldValue(lengthField);
            assertTrue(lengthAllowed != null && lengthAllowed);
          }
        }
    ).throwIfError();
  }

  public void testGetYardGeodeticOrientation() {
    Point refPoint1XY = new GeometryFactory().createPoint(new Coordinate(1050, 1414));
    Point refPoint2XY = new GeometryFactory().createPoint(new Coordinate(3003, 2230));
    Point refPoint1LongLat = new GeometryFactory().createPoint(new Coordinate(-118.2085024, 33.75198251));
    Point refPoint2LongLat = new GeometryFactory().createPoint(new Coordinate(-118.2138996, 33.7628013));

    sessionForYard1111().invokeRunnable(
        () -> {
          // Existing reference points and orientation are saved first so the finally block of the
          // last session can put the yard back as it was for other tests.
          AbstractBin model = getYrd1111().getYrdBinModel();
          YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);

          _existingYardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
          _existingYGO = yardBinModel.getAbnGeodeticAnchorOrientation();

          // Two projected points paired with their longitude and latitude give the yard's
          // orientation against true north.
          addRefPoints(yardBinModel,refPoint1XY,refPoint1LongLat,refPoint2XY,refPoint2LongLat);
          // The expected value is stored on the model as well, and both read-backs must come
          // within 0.001 of it.
          _expectedYGO = 270.1507524954626;
          yardBinModel.updateGeodeticAnchorOrientation(_expectedYGO);
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1111().getYrdBinModel();
          YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);

            _yardGeodeticOrientation = yardBinModel.getYardGeodeticOrientation();

           assertTrue("yardGeodeticOrientation = " + _yardGeodeticOrientation + " is not in the expected range |"
                + _yardGeodeticOrientation + " - 270.15| < 0.001",
            Math.abs(_yardGeodeticOrientation - _expectedYGO) < 0.001);
            // The reference points are purged after the first read, so the second session checks
            // that the orientation still comes back from the stored anchor value without any
            // points.
            YardTestUtils.purgeYardMapReferencePoints(yardBinModel);
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1111().getYrdBinModel();
          YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);

          try {
            _yardGeodeticOrientation = yardBinModel.getYardGeodeticOrientation();

            assertTrue("yardGeodeticOrientation = " + _yardGeodeticOrientation + " is not in the expected range |"
                + _yardGeodeticOrientation + " - 270.15| < 0.001",
                Math.abs(_yardGeodeticOrientation - _expectedYGO) < 0.001);
          } finally {
            // Restoration sits in finally so the shared yard is reset even when the assertion
            // fails.
            YardTestUtils.createYardMapReferencePoints(_existingYardMapReferencePoints);
            yardBinModel.updateGeodeticAnchorOrientation(_existingYGO);
          }
        }
    ).throwIfError();
  }


  public void testGetAdjacentBlockLocationForAscBlocks() {
    // Raises logging for the model writer so its output during the yard load can be read if the
    // test fails.
    Logger.getLogger(YardModelWriter.class.getName()).setLevel(Level.INFO);

    //Prepare the YRD
    String referenceYardCode = "adjBlk";
    String yardFileName = "testdata/apmtmvii_yard.nyd";
    // Loads the yard from the data file into a separate yard code, keeping this test's blocks
    // apart from the shared test yards.
    final YardTestScope yts = initYardWithBinModel(referenceYardCode, yardFileName, false, true, null);

    //Update Yard & Blocks
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    // A system user context scoped to the loaded yard is needed because the transactions below
    // must resolve blocks within that yard rather than in the default test yard.
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
        List<AbstractBin> yrdBlocks = binModel.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
        //Set each stack's polygon to its block's polygon
        for (AbstractBin blockBin : yrdBlocks) {
          List<AbstractBin> stacks = blockBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
          // Giving each stack its block's polygon means adjacency is found from the block
          // outlines.
          stacks.forEach(s -> s.updateBinPolygon(blockBin.getAbnPolygon()));
        }
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //Verify adjacent block location list is populated
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Map<AbstractBin, List<AdjacentBlockLocation>> adjacentBlockListMap = new HashMap<>();
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
        List<AbstractBin> yrdBlocks = binModel.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
        IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
        _blockGkeys = new ArrayList<>();
        for (AbstractBin blockBin : yrdBlocks) {
          _blockGkeys.add(blockBin.getAbnGkey());
        }
        for (AbstractBin blockBin : yrdBlocks) {
          AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(blockBin, AbstractYardBlock.class);
          List<AdjacentBlockLocation> adjBlockList = yardManager.getAdjacentBlockLocations(binModel, block);
          // Only blocks with at least one neighbour go into the map; a block with none is simply
          // absent, so containsKey is part of what is asserted.
          if (adjBlockList != null && !adjBlockList.isEmpty()) {
            adjacentBlockListMap.put(block, adjBlockList);
          }
        }
        StackBlock sb11 = YardTestUtils.findStackBlock("11");
        StackBlock sb12 = YardTestUtils.findStackBlock("12");
        StackBlock sb13 = YardTestUtils.findStackBlock("13");
        StackBlock sb14 = YardTestUtils.findStackBlock("14");
        List<AdjacentBlockLocation> adjacentBlockLocationList = null;

        // Test for Block-11
        TestCase.assertTrue("Block11 is not found in the AdjacentBlockLocation list", adjacentBlockListMap.containsKey(sb11));
        // Block 11 must have exactly one neighbour, 12, while block 12 must have two, 11 and 13,
        // so the asserts depend on the block layout in the data file.
        TestCase.assertEquals("Block11 has more/less than 1 adjacent blocks", adjacentBlockListMap.get(sb11).size(), 1);
        adjacentBlockLocationList = adjacentBlockListMap.get(sb11);
        AdjacentBlockLocation adjBlkLocForBlk11 = adjacentBlockLocationList.get(0);
        TestCase.assertEquals("AdjacentBlockLocation's Adjacent block is not Block11 ", adjBlkLocForBlk11.getAjlBlock(), sb11);
        TestCase.assertEquals("Block11 is not adjacent to Block12", adjBlkLocForBlk11.getAjlAdjacentBlock(), sb12);

        // Test for Block-12
        TestCase.assertTrue("Block12 is not found in the AdjacentBlockLocation list", adjacentBlockListMap.containsKey(sb12));
        TestCase.assertEquals("Block12 has more/less than 2 adjacent blocks", adjacentBlockListMap.get(sb12).size(), 2);
        adjacentBlockLocationList = adjacentBlockListMap.get(sb12);
        AdjacentBlockLocation adjBlkLoc1 = adjacentBlockLocationList.get(0);
        AdjacentBlockLocation adjBlkLoc2 = adjacentBlockLocationList.get(1);
        TestCase.assertEquals("AdjacentBlockLocation's Adjacent block 1 is not Block12", adjBlkLoc1.getAjlBlock(), sb12);
        TestCase.assertEquals("AdjacentBlockLocation's Adjacent block 2 is not Block12", adjBlkLoc2.getAjlBlock(), sb12);
        boolean isAdjBlock11 = false;
        boolean isAdjBlock13 = false;
        // The two entries for block 12 are matched by content rather than position because the
        // order of the returned list is not relied on.
        for (AdjacentBlockLocation adjBlkLoc : adjacentBlockLocationList) {
          if (sb11.equals(adjBlkLoc.getAjlAdjacentBlock())) {
            isAdjBlock11 = true;
          }
          if (sb13.equals(adjBlkLoc.getAjlAdjacentBlock())) {
            isAdjBlock13 = true;
          }
        }
        TestCase.assertTrue("Block12 is not adjacent to Block11", isAdjBlock11);
        TestCase.assertTrue("Block12 is not adjacent to Block13", isAdjBlock13);
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());
    
    //The adjacent blocks should be removed
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The gkeys kept from the earlier transaction are used here to confirm no adjacent-block
        // rows are stored: computing them for the lookup above does not persist them.
        TestCase.assertEquals("AdjacentBlockLocation is not empty",
                              0, findAdjacentBlockLocation(_blockGkeys));
      }

    });
    assertFalse("Failure in transaction", msg.containsMessage());
  }

  public void testYardModelWriterCreatesAdjacentBlockLocation() {
    Logger.getLogger(YardModelWriter.class.getName()).setLevel(Level.INFO);
    Logger.getLogger(YardManagerPea.class.getName()).setLevel(Level.INFO);
    //Prepare the YRD
    String referenceYardCode = "adjWrite";
    String yardFileName = "testdata/apmtmvii_yard.nyd";
    final YardTestScope yts = initYardWithBinModel(referenceYardCode, yardFileName, false, true, null);

    //Collect the yard model and block keys
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Map<AbstractBin, List<AdjacentBlockLocation>> adjacentBlockListMap = new HashMap<>();
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
        // The model gkey is kept because the compiled-file call runs outside this transaction and
        // takes only the key.
        _sourceModelGkey = binModel.getAbnGkey();
        List<AbstractBin> yrdBlocks = binModel.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
        IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
        _blockGkeys = new ArrayList<>();
        for (AbstractBin blockBin : yrdBlocks) {
          _blockGkeys.add(blockBin.getAbnGkey());
        }
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //The adjacent blocks should be removed
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        TestCase.assertEquals("AdjacentBlockLocation is not empty",
            0, findAdjacentBlockLocation(_blockGkeys));
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //Invoke YardBizFacade method to generate the compiled XPS yard file.
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    // The compiled file is produced through the facade with the context of yard 1111, while the
    // model key points at the yard loaded here.
    byte[] bytesToWrite = yardBizFacade.generateCompiledYardFileForYardModel(getTestUserContextAtYrd1111(), mc, _sourceModelGkey);
    assertNotNull(bytesToWrite);

    //Flush to database
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The flush forces any pending writes left by the file generation to the database, so the
        // next check reads what was stored.
        _hibernateApi.flush();
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //The adjacent blocks should still be absent after generating the yard file
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Adjacent-block rows must still be absent once the compiled file has been produced and
        // flushed.
        TestCase.assertEquals("AdjacentBlockLocation is not empty",
            0, findAdjacentBlockLocation(_blockGkeys));
      }

    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //Write the compiled yard file
    YardBinTestUtils.writeFile(bytesToWrite, "apmtmvii_yard.nyd");
  }

  public void testReGenarateGeometriesAndValidateYardmodelForNoYardStacksInYard() {
    // Trace logging on the manager shows its geometry work if the checks below fail.
    LogUtils.setLogLevel(YardManagerPea.class, Level.TRACE);
    final Serializable[] yrdMdlGkey = new Serializable[1];
    final Serializable[] stackBlockGkey = new Serializable[1];
    final String stackBlockName = "TSTBLK";
    sessionForYard1141().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1141().getYrdBinModel();
          YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
          yrdMdlGkey[0] = yardModel.getAbnGkey();
          FieldChanges fieldChanges = new FieldChanges();
          StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(stackBlockName, YardTestUtils.getDefaultAscBlockFieldChanges());
          assertNotNull("TSTBLK block not found", ascBlock);
          stackBlockGkey[0] = ascBlock.getPrimaryKey();
        }
    ).throwIfError();
    sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull(ascBlock);
          // Default geometries are set before any section exists, which is the case this test
          // covers: a block with no stacks.
          getYardManager().setDefaultGeometriesForStackBlock(ascBlock);
        }
    ).throwIfError();
    final MessageCollector messageCollector = sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull(ascBlock);
          // Creates section 1 without stacks; validation must reject it instead of throwing inside
          // the interceptor.
          YardSection section = YardSection.findOrCreateYardSection(ascBlock, 1L, true);

        }
    ).throwIfError().getMessageCollector();
    // An unchecked exception from the validation interceptor is reported as a message rather than
    // thrown, so its absence is checked here.
    assertFalse(messageCollector.containsMessage(AllOtherFrameworkPropertyKeys.VALIDATION__INTERCEPTION__UNCHECKED_EXCEPTION));
   
    MessageCollector messageCollectorDirectSetDefaultGeom = sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull(ascBlock);
          // Setting default geometries a second time, now with a stackless section, must also
          // finish without an interceptor exception.
          getYardManager().setDefaultGeometriesForStackBlock(ascBlock);
        }
    ).throwIfError().getMessageCollector();
    assertFalse(messageCollectorDirectSetDefaultGeom.containsMessage(AllOtherFrameworkPropertyKeys.VALIDATION__INTERCEPTION__UNCHECKED_EXCEPTION));
   
    sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull("StackBlock is null", ascBlock);
          // The block must still end up with a non-empty polygon even though it has no stacks.
          assertNotNull("StackBlock polygon is null", ascBlock.getAbnPolygon());
          assertFalse("StackBlock polygon has empty point", ascBlock.getAbnPolygon().isEmpty());
        }
    ).throwIfError();
    MessageCollector validateYardMsg = MessageCollectorFactory.createMessageCollector();
    // The boolean result is discarded; only the message saying a section has no stack is asserted.
    getYardBizFacade().yardBinModelIsReadyForXps(getTestUserContextAtYrd1141(), validateYardMsg,
                                                                                  yrdMdlGkey[0]).booleanValue();
    assertTrue(validateYardMsg.containsMessage(YardPropertyKeys.SECTION_HAS_NO_STACK));
  }
}
