/*
 * Exercises the bin copier's deep-copy and merge operations on yard bin models, blocks, sections
 * and stacks, then checks the results by reloading entities in fresh sessions. Each test
 * alternates short Hibernate sessions, which set up or inspect data, with BinCopier calls that
 * take only gkeys and a user context. Gkeys are therefore captured into locals before a session
 * ends, and entities are reloaded afterwards. binAndChildrenAreEquivalent judges whether two bin
 * trees match by walking the owned objects of one tree in copy order and looking up an active,
 * field-matching counterpart in the other, in batches of separate transactions.
 * doTestBinModelMerging runs the same merge, tweak and merge-back cycle for three preset yards,
 * and two private query helpers find or delete the BinAncestor rows beneath a model.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCopier;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Test cases built on the base yard test case, which supplies the session helpers and preset yards
 * used here; the logger is static because the static comparison helper writes to it.
 */
public class YardBinMergeSaBinTestSuite extends BaseYardTestCase {

  public YardBinMergeSaBinTestSuite(String inS) {
    super(inS);
  }

  /**
   * JUnit 3 picks up every public method whose name starts with test, so doTestBinModelMerging
   * runs only through its three callers.
   */
  public static Test suite() {
    return new TestSuite(YardBinMergeSaBinTestSuite.class);
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Merging a stack block into a non stack block that has been made into a stack block
   */
  public void testStackBlockMergeIntoNonStackBlock() {
    // The same fixed id serves as facility id, yard id, yard name and model id, so the test works
    // on its own small model rather than a preset yard.
    String fcyId = "SBMNSB";
    String yardId = "SBMNSB";
    String yardName = "SBMNSB";
    String yardModelId = "SBMNSB";
    String blkCode = "BL1";

    Serializable nonStackBlockGkey = null;
    Serializable ybmGkey = null;

    // Each start/end pair is a separate session; only the model gkey is carried out so the next
    // session can reload the model.
    startHibernateAtCpx11();
    Facility fcy = Facility.findOrCreateFacility(fcyId, yardName, getCpx11(), getRoutingPoint1());
    Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);

    YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
    assertNotNull(yrdModel);
    yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

    // Builds the model's ancestor entries; the block added beneath it later needs its own call.
    yrdModel.generateBinAncestors();

    ybmGkey = yrdModel.getAbnGkey();
    endHibernate();

    startHibernateAtCpx11();
    YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, ybmGkey);

    // BL1 starts as a non-stack block and is replaced by a stack block with the same code after
    // the copy is taken.
    NonStackBlock nonStackBlock = NonStackBlock.findOrCreateNonStackBlock(yardBinModel, blkCode);
    assertNotNull(nonStackBlock);
    nonStackBlock.generateBinAncestors();

    nonStackBlockGkey = nonStackBlock.getAbnGkey();
    endHibernate();

    String cloneLongName = "SBMNSBLong";
    // The copy keeps the original's short name and gets a distinct long name only.
    String cloneShortName = yardModelId;

    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    FieldChanges fc = new FieldChanges();
    fc.setFieldChange(BinField.ABN_NAME, cloneShortName);
    fc.setFieldChange(BinField.ABN_LONG_NAME, cloneLongName);
    // The deep copy is taken while BL1 is still non-stack, so the copy holds a non-stack BL1 that
    // the later merge must turn into a stack block.
    Serializable ybmCopyGkey = new BinCopier().createDeepBinCopy(UserContextUtils.getSystemUserContext(), ybmGkey, fc,
                                                                 YardBinOwnedEntitiesFilterFactory.createYardModelFilter(),
                                                                 mc);

    assertFalse(mc.containsMessage());

    startHibernateAtCpx11();

    NonStackBlock nonStackBlock1 = (NonStackBlock) HibernateApi.getInstance().load(NonStackBlock.class,
                                                                                   nonStackBlockGkey);
    // Removes the original non-stack block and its owned objects so a stack block with the same
    // code can take its place in the same session.
    AbstractBin.deleteBinAndOwnedObjects(nonStackBlock1.getAbnGkey(), true);

    YardBinModel yardBinModel1 = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, ybmGkey);
    StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel1, blkCode);
    stackBlock.generateBinAncestors();
    endHibernate();

    // Merges the original (source) into the copy (target); the collector is reused from the copy
    // step, so a message from either step fails the next assertion.
    new BinCopier().mergeBinIntoOtherBin(UserContextUtils.getSystemUserContext(), ybmGkey, ybmCopyGkey,
                                         YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), mc);

    assertFalse(mc.containsMessage());
      
    startHibernateAtCpx11();
    YardBinModel cloneModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, ybmCopyGkey);
    // Only the first block descendant of the copy is checked; the test created just one block,
    // BL1, so it must now be a StackBlock.
    BinType blockType = BinType.findBinType("ABM_BLOCK");
    List<AbstractBin> cloneBlocks = cloneModel.findDescendantsOfBinType(blockType);
    assertTrue(AbstractBin.isBinInstanceOf(cloneBlocks.get(0), StackBlock.class));
    endHibernate();
  }

  public void testLpcBinModelMergeAgwIntoLpcCopy() {
    // Merges the agw model into a deep copy of the lpc model and expects the merged copy to match
    // the agw model.
    UserContext uc = getTestUserContextAtOpr1();
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    startHibernateWithUser(uc);

    Yard lpc = this.getYrd1111();
    Yard agw = this.getYrd1131();
    assertNotNull(lpc);
    assertNotNull(agw);

    AbstractBin lpcBinModel = lpc.getYrdBinModel();
    AbstractBin agwBinModel = agw.getYrdBinModel();
    assertNotNull(lpcBinModel);
    assertNotNull(agwBinModel);

    // Only gkeys leave this session; the copier calls below run outside it.
    Serializable lpcBinModelGkey = lpcBinModel.getAbnGkey();
    Serializable agwBinModelGkey = agwBinModel.getAbnGkey();
    endHibernate();

    // Create a copy of the lpc bin model
    Serializable lpcBinModelCopyGkey = new BinCopier().createDeepBinCopy(UserContextUtils.getSystemUserContext(),
                                                                         lpcBinModelGkey, new FieldChanges(),
                                                                         YardBinOwnedEntitiesFilterFactory.createYardModelFilter(),
                                                                         mc);
    assertNotNull(lpcBinModelCopyGkey);
    assertFalse("Model copy had errors", mc.hasError());

    // Merge Agw model into lpc copy
    new BinCopier().mergeBinIntoOtherBin(UserContextUtils.getSystemUserContext(), agwBinModelGkey,
                                         lpcBinModelCopyGkey, YardBinOwnedEntitiesFilterFactory.createYardModelFilter(),
                                         mc);
    // The same collector carries both copy and merge messages, so this check covers both steps.
    assertFalse("Model merge had errors", mc.hasError());

    startHibernateWithUser(uc);
    AbstractBin lpcBinModelCopy = (AbstractBin) HibernateApi.getInstance()
                                                .load(YardBinModel.class, lpcBinModelCopyGkey);
    // Reloaded only to read its name for the rename of the copy.
    AbstractBin agwBinModel1 = (AbstractBin) HibernateApi.getInstance().load(YardBinModel.class, agwBinModelGkey);

    // Make the name of the lpc copy model equal to agw model. Makes it easier to match the two models
    lpcBinModelCopy.updateName(agwBinModel1.getAbnName());
    endHibernate();

    // Checked in one direction only: each object owned by the merged copy needs an active match in
    // the agw model, but objects present only in the agw model are not looked for.
    assertTrue("Models are not equivalent - ref vs. clone",
               binAndChildrenAreEquivalent(lpcBinModelCopyGkey, agwBinModelGkey));

    // Writes the merged copy out as yard model blob bytes in a new session; only a non-null result
    // is asserted.
    startHibernateWithUser(uc);
    // Serialize the merged model into a byte array
    final byte[][] bytesHolder = new byte[1][0];
    YardModelWriter writer = new YardModelWriter();
    bytesHolder[0] = writer.getYardModelBlobBytes(lpcBinModelCopyGkey);
    assertNotNull(bytesHolder[0]);
    endHibernate();
  }

  public void testLpcBinModelMerging() {
    UserContext uc = getTestUserContextAtYrd1111();
    // Arguments map in order to stack block code, row index, column index, stack name, extra
    // non-stack block code and the section whose extend flag is toggled.
    doTestBinModelMerging(uc, "H", 2, 29, "H29B", "QQ", "WSH09");
  }

  public void testAgwBinModelMerging() {
    UserContext uc = getTestUserContextAtYrd1131();
    // Same merge cycle for yard 1131, with block CE, row 263, column 12 and section 295C.
    doTestBinModelMerging(uc, "CE", 263, 12, "263C12", "QQ", "295C");
  }

  public void testMahBinModelMerging() {
    UserContext uc = getTestUserContextAtYrd1121();
    // Same merge cycle for yard 1121, with block C12, row 14, column 10 and section C1226.
    doTestBinModelMerging(uc, "C12", 14, 10, "C121419", "QQ", "C1226");
  }

  /**
   * This unit test at first copies the LPC model and adds a yard map reference point to the copy. It then copies the
   * newly created copy model to a copy of that copy. It then tests for YARD_MAP_REFERENCE_POINT, which should have been
   * copied into the second copy.
   */
  public void testLpcBinModelCloning() {
    UserContext uc = getTestUserContextAtYrd1111();

    MessageCollector copyMsgs = MessageCollectorFactory.createMessageCollector();

    startHibernateWithUser(uc);
    Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(uc));
    AbstractBin refModel = yard.getYrdBinModel();
    assertNotNull(refModel);
    Serializable notFinalRefModelGkey = refModel.getAbnGkey();
    endHibernate();

    // Final copy of the gkey kept for use after the session that read it has ended.
    final Serializable refModelGkey = notFinalRefModelGkey;
    final String lpcCopy = "LPC_COPY";
    final String lpcCopyLongName = "LPC_COPY_LONG_NAME";

    FieldChanges fc = new FieldChanges();
    fc.setFieldChange(BinField.ABN_NAME, lpcCopy);
    fc.setFieldChange(BinField.ABN_LONG_NAME, lpcCopyLongName);

    // Copies run under the system user context, while the checks load under the test user.
    Serializable copyGkey = new BinCopier().createDeepBinCopy(UserContextUtils.getSystemUserContext(), refModelGkey,
                                                              fc,
                                                              YardBinOwnedEntitiesFilterFactory.createYardModelFilter(),
                                                              copyMsgs);

    startHibernateWithUser(uc);
    AbstractBin ybmCopy = (AbstractBin) HibernateApi.getInstance()
                                                    .load(AbstractBin.class, copyGkey);
    assertNotNull(ybmCopy);
    assertTrue(lpcCopy.equals(ybmCopy.getAbnName()));
    assertTrue(lpcCopyLongName.equals(ybmCopy.getAbnLongName()));

    // The reference point is given only its model link, pointing at the first copy, before it is
    // saved.
    YardMapReferencePoint ymrp = new YardMapReferencePoint();
    ymrp.setYmrpBinModel(ybmCopy);
    HibernateApi.getInstance().save(ymrp);
    endHibernate();

    final String lpcCopyCopy = "LPC_CP_CP";
    final String lpcCopyCopyLongName = "LPC_COPY_COPY_LONG";
    fc = new FieldChanges();
    fc.setFieldChange(BinField.ABN_NAME, lpcCopyCopy);
    fc.setFieldChange(BinField.ABN_LONG_NAME, lpcCopyCopyLongName);

    // The second copy is taken from the first copy, not from the reference model, so the point can
    // only reach it through copying.
    Serializable copyCopyGkey = new BinCopier().createDeepBinCopy(UserContextUtils.getSystemUserContext(), copyGkey, fc,
                                                                  YardBinOwnedEntitiesFilterFactory.createYardModelFilter(),
                                                                  copyMsgs);
    startHibernateWithUser(uc);
    AbstractBin ybmCopyCopy = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, copyCopyGkey);
    assertNotNull(ybmCopyCopy);
    assertTrue(lpcCopyCopy.equals(ybmCopyCopy.getAbnName()));
    assertTrue(lpcCopyCopyLongName.equals(ybmCopyCopy.getAbnLongName()));

    // The gkey was loaded as AbstractBin, and the reference point finder takes a YardBinModel,
    // hence the downcast.
    YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().downcast(ybmCopyCopy, YardBinModel.class);
    List<YardMapReferencePoint> ymrps = YardMapReferencePoint.findYardMapReferencePointsForYardModel(ybm);
    assertFalse(ymrps.isEmpty());
    endHibernate();
  }

  public void testLpcStackBlockCloning() {
    UserContext uc = getTestUserContextAtYrd1111();

    MessageCollector copyMsgs = MessageCollectorFactory.createMessageCollector();

    startHibernateWithUser(uc);
    Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(uc));
    AbstractBin refModel = yard.getYrdBinModel();
    assertNotNull("refModel is null", refModel);
    // Block E is found by internal slot string in the container stowage context; this block, not
    // the whole model, is what gets copied.
    final AbstractBin refBlock = refModel.findDescendantBinFromInternalSlotString("E",
                                                                                 BinContext.findBinContext("STOWAGE_CONTAINERS"));
    assertNotNull("refBlock is null", refBlock);
    Serializable notFinalRefBlockGkey = refBlock.getAbnGkey();
    endHibernate();
    final Serializable refBlockGkey = notFinalRefBlockGkey;
    final String lpcBlockCopy = "L";
    final Long lpcCopyPixelsBetween = 99L;

    // The copy is renamed L and its pixels-between value set to 99, so both values can be checked
    // on the copy to show the changes were applied.
    FieldChanges fc = new FieldChanges();
    fc.setFieldChange(BinField.ABN_NAME, lpcBlockCopy);
    fc.setFieldChange(YardField.STKBLK_PIXELS_BETWEEN, lpcCopyPixelsBetween);

    // Uses the test user context and the default filter, unlike the model copies, which use the
    // system context and the yard model filter.
    Serializable copyGkey = new BinCopier().createDeepBinCopy(uc, refBlockGkey, fc,
                                                              YardBinOwnedEntitiesFilterFactory.createDefaultFilter(),
                                                              copyMsgs);

    Serializable yardSectionAbnGkey = null;
    startHibernateWithUser(uc);
    AbstractBin blockCopy = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, copyGkey);
    assertNotNull(blockCopy);
    assertTrue(lpcBlockCopy.equals(blockCopy.getAbnName()));
    assertTrue(lpcCopyPixelsBetween.equals(blockCopy.getField(YardField.STKBLK_PIXELS_BETWEEN)));

    // Stack L14C must be reachable by slot string under the copy, and the copy must have a yard
    // bin path with index 1.
    AbstractBin yardStackAbn = blockCopy.findDescendantBinFromInternalSlotString("L14C", BinContext.findBinContext("STOWAGE_CONTAINERS"));
    assertNotNull(yardStackAbn);
    YardBinPath ybp = YardBinPath.findYardBinPath(blockCopy, 1);
    assertNotNull(ybp);
    // The stack's parent section is kept by gkey for the name cache update and for adding stacks
    // in later sessions.
    AbstractBin yardSectionAbn = yardStackAbn.getAbnParentBin();
    yardSectionAbnGkey = yardSectionAbn.getAbnGkey();
    endHibernate();

    MessageCollector msg = MessageCollectorFactory.createMessageCollector();
    // Runs outside any session and takes only the section gkey; it must leave no messages.
    AbstractBin.updateCachedBinNamesForDescendants(uc, yardSectionAbnGkey, msg);
    assertFalse(msg.containsMessage());

    // create two new stacks in the section of the copied block
    startHibernateWithUser(uc);
    AbstractBin yardSectionAbn1 = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, yardSectionAbnGkey);
    YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(yardSectionAbn1, YardSection.class);

    // Adds stacks at column indexes 998 and 999 to the copied section, and each gets its own
    // ancestor entries before the session ends.
    YardStack yardStack = YardStack.updateOrCreateYardStack(yardSection, 998L);
    yardStack.generateBinAncestors();

    yardStack = YardStack.updateOrCreateYardStack(yardSection, 999L);
    yardStack.generateBinAncestors();
    endHibernate();

    // msg is reused, so a message left by the earlier update would also fail this check.
    AbstractBin.updateCachedBinNamesForDescendants(uc, yardSectionAbnGkey, msg);
    assertFalse(msg.containsMessage());

    // now we're going to take down the existing block copy and make a new copy, to test that bin ancestors are getting updated properly
    startHibernateWithUser(uc);
    AbstractBin blockCopy1 = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, copyGkey);
    // Deletes the first copy so the second copy, made with the same field changes, is built after
    // it is gone.
    ArgoUtils.carefulDelete(blockCopy1);
    endHibernate();

    // create a second copy
    Serializable secondCopyGkey = new BinCopier().createDeepBinCopy(uc, refBlockGkey, fc,
                                                                    YardBinOwnedEntitiesFilterFactory.createDefaultFilter(),
                                                                    copyMsgs);
    // The second copy must get a new gkey rather than reuse the deleted copy's.
    assertTrue(!copyGkey.equals(secondCopyGkey));

    // and test the newly created block copy
    startHibernateWithUser(uc);
    AbstractBin blockCopy2 = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, secondCopyGkey);
    assertNotNull(blockCopy2);
    assertTrue(lpcBlockCopy.equals(blockCopy2.getAbnName()));
    assertTrue(lpcCopyPixelsBetween.equals(blockCopy2.getField(YardField.STKBLK_PIXELS_BETWEEN)));

    // Repeats the name, pixels and stack lookups on the second copy; the yard bin path check is
    // not repeated.
    AbstractBin yardStackAbn1 = blockCopy2.findDescendantBinFromInternalSlotString("L14C",
                                                                                   BinContext.findBinContext("STOWAGE_CONTAINERS"));
    assertNotNull(yardStackAbn1);
  }

  /**
   * Runs a merge round trip on the model of the yard in the given user context. The reference is
   * merged into a new empty clone, the two trees must match both ways, and a flag change in the
   * clone must make them differ. The clone is then changed further and merged back into the
   * reference, after which they must match again. The last transaction repeats the opening setup
   * on the reference model.
   */
  public void doTestBinModelMerging(final UserContext inUserContext,
                                    final String inDeleteStackBlockCode,
                                    final int inDeletedStackRowIndex,
                                    final int inDeletedStackColumnIndex,
                                    final String inDeletedStackName,
                                    final String inExtraBlockCode,
                                    final String inExtendSectionName) {

    // The suffix makes the clone's name differ from the reference until it is renamed after the
    // first merge.
    String cloneNameSuffix = "v2";

    startHibernateWithUser(inUserContext);
    Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inUserContext));
    AbstractBin refModel = yard.getYrdBinModel();
    assertNotNull(refModel);
    Serializable notFinalRefModelGkey = refModel.getAbnGkey();
    // The clone starts as an empty model that has only a name; the first merge fills it from the
    // reference.
    YardBinModel cloneModel = new YardBinModel();
    cloneModel.updateName(refModel.getAbnName() + cloneNameSuffix);
    HibernateApi.getInstance().save(cloneModel);
    Serializable notFinalCloneModelGkey = cloneModel.getAbnGkey();
    endHibernate();

    // Final copies of the gkeys so the anonymous callbacks below can capture them.
    final Serializable refModelGkey = notFinalRefModelGkey;
    final Serializable cloneModelGkey = notFinalCloneModelGkey;

    // Set up the ref model
    // Make sure the given stack is active and delete the extra non-stack block if it is active
    PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
    // The template runs the callback in a transaction and returns a collector of any messages
    // raised; the first one fails the test.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inUserContext));
        YardBinModel refModelX = (YardBinModel) HibernateApi.getInstance()
                                                           .downcast(yard.getYrdBinModel(), YardBinModel.class);
        StackBlock stackBlock = StackBlock.findStackBlock(refModelX, inDeleteStackBlockCode);
        YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inDeletedStackRowIndex);
        // Forces the stack at the given row and column to ACTIVE in the reference, so it exists
        // there before the first merge; the clone later deletes the same stack.
        YardStack yardStack = YardStack.updateOrCreateYardStack(section, inDeletedStackColumnIndex);
        yardStack.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

        // The extra non-stack block is deleted only when it exists and is ACTIVE, so the reference
        // starts without it; the clone later adds it back as ACTIVE.
        AbstractBin qqBlock = NonStackBlock.findNonStackBlockFromModelAndCode(refModelX, inExtraBlockCode);
        if ((qqBlock != null) && LifeCycleStateEnum.ACTIVE.equals(qqBlock.getLifeCycleState())) {
          AbstractBin.deleteBinAndOwnedObjects(qqBlock.getAbnGkey(), false);
        }
      }
    });

    // Fail if any errors were encountered
    if (msg.containsMessage()) {
      fail(msg.getMessages().get(0).toString());
    }

    MessageCollector copyMsgs = MessageCollectorFactory.createMessageCollector();
    // Merges the reference into the empty clone, working only from the two gkeys.
    new BinCopier().mergeBinIntoOtherBin(inUserContext, refModelGkey, cloneModelGkey,
                                         YardBinOwnedEntitiesFilterFactory.createDefaultFilter(), copyMsgs);
    pt = new PersistenceTemplate(inUserContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        AbstractBin refModelX = (AbstractBin) HibernateApi.getInstance()
                                                         .load(AbstractBin.class, refModelGkey);
        AbstractBin cloneModelX = (AbstractBin) HibernateApi.getInstance()
                                                           .load(AbstractBin.class, cloneModelGkey);
        // The merge must keep the clone's own name, the reference name plus v2, rather than copy
        // the reference name over it.
        assertTrue((refModelX.getAbnName() + cloneNameSuffix).equals(cloneModelX.getAbnName()));

        // Make sure we're comparing apples to apples
        cloneModelX.updateName(refModelX.getAbnName());
      }
    });

    // Models should now be equivalent
    // Loop through both models and match on the owned objects in copy order

    assertTrue("Models are not equivalent - ref vs. clone", binAndChildrenAreEquivalent(refModelGkey, cloneModelGkey));
    // Both directions are needed because each call walks only the first tree's owned objects, so a
    // single call misses objects present only in the second tree.
    assertTrue("Models are not equivalent - clone vs. ref", binAndChildrenAreEquivalent(cloneModelGkey, refModelGkey));

    // change the clone model
    pt = new PersistenceTemplate(inUserContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        AbstractBin cloneModelX = (AbstractBin) HibernateApi.getInstance()
                                                           .load(AbstractBin.class, cloneModelGkey);
        // The section is found by name with a null bin context, then downcast to reach its extend
        // flag.
        AbstractBin yardSectionAbn = cloneModelX.findDescendantBinFromInternalSlotString(inExtendSectionName, null);
        YardSection yardSection = (YardSection) HibernateApi.getInstance()
                                                            .downcast(yardSectionAbn, YardSection.class);
        // Flipping the boolean creates a difference whatever its current value, so the field
        // comparison must now fail.
        yardSection.setYrdsctnExtendOpposesBlock20s(!yardSection.getYrdsctnExtendOpposesBlock20s());
      }
    });

    // Fail if any errors were encountered
    if (msg.containsMessage()) {
      fail(msg.getMessages().get(0).toString());
    }

    // Models should now NOT be equivalent
    assertFalse("Models did not differ - ref vs. clone", binAndChildrenAreEquivalent(refModelGkey, cloneModelGkey));
    // Each direction must fail, because the changed section exists in both trees but its fields no
    // longer match.
    assertFalse("Models did not differ - clone vs. ref", binAndChildrenAreEquivalent(cloneModelGkey, refModelGkey));

    // change the clone model again
    pt = new PersistenceTemplate(inUserContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        YardBinModel cloneModelX = (YardBinModel) HibernateApi.getInstance()
                                                            .load(YardBinModel.class, cloneModelGkey);
        // Removes from the clone the stack that was forced ACTIVE in the reference and adds or
        // activates the extra block the reference lacks, so the clone now differs in structure as
        // well as in the flag.
        StackBlock stackBlock = StackBlock.findStackBlock(cloneModelX, inDeleteStackBlockCode);
        YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inDeletedStackRowIndex);
        YardStack yardStack = YardStack.updateOrCreateYardStack(section, inDeletedStackColumnIndex);
        AbstractBin.deleteBinAndOwnedObjects(yardStack.getAbnGkey(), false);

        NonStackBlock nsb = NonStackBlock.findOrCreateNonStackBlock(cloneModelX, inExtraBlockCode);
        nsb.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
      }
    });

    // Fail if any errors were encountered
    if (msg.containsMessage()) {
      fail(msg.getMessages().get(0).toString());
    }

    // Make the two models equivalent again, this time by copying the tweaked clone into the tweaked ref

    MessageCollector tweakMsgs = MessageCollectorFactory.createMessageCollector();
    // The merge now runs clone into reference, so the reference must take on the flag, the stack
    // removal and the extra block for the checks below to pass.
    new BinCopier().mergeBinIntoOtherBin(inUserContext, cloneModelGkey, refModelGkey,
                                         YardBinOwnedEntitiesFilterFactory.createDefaultFilter(), tweakMsgs);

    // Models should once again match

    assertTrue("Models are not equivalent - tweaked ref vs. tweaked clone",
               binAndChildrenAreEquivalent(refModelGkey, cloneModelGkey));
    assertTrue("Models are not equivalent - tweaked clone vs. tweaked ref",
               binAndChildrenAreEquivalent(cloneModelGkey, refModelGkey));

    // change the ref model
    pt = new PersistenceTemplate(inUserContext);
    // Repeats the opening setup on the reference model, undoing the stack removal and the block
    // addition the merge brought in; the toggled section flag is not reset here.
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inUserContext));
        YardBinModel refModelX = (YardBinModel) HibernateApi.getInstance()
                                                           .downcast(yard.getYrdBinModel(), YardBinModel.class);
        StackBlock stackBlock = StackBlock.findStackBlock(refModelX, inDeleteStackBlockCode);
        YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inDeletedStackRowIndex);
        YardStack yardStack = YardStack.updateOrCreateYardStack(section, inDeletedStackColumnIndex);
        yardStack.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

        AbstractBin qqBlock = NonStackBlock.findNonStackBlockFromModelAndCode(refModelX, inExtraBlockCode);
        if ((qqBlock != null) && LifeCycleStateEnum.ACTIVE.equals(qqBlock.getLifeCycleState())) {
          AbstractBin.deleteBinAndOwnedObjects(qqBlock.getAbnGkey(), false);
        }
      }
    });

    // Fail if any errors were encountered
    if (msg.containsMessage()) {
      fail(msg.getMessages().get(0).toString());
    }
  }

  public void testBinAncestorDeleteReview() {
    // Removes all ancestor rows beneath a preset model and regenerates them. It then checks that a
    // merge gives the clone the same count of ancestor rows, and that a block deleted in the
    // source loses its ancestor rows in the clone.
    String cloneNameSuffix = "v2";

    startHibernateAtYard1121();
    Yard yard = this.getYrd1121();
    AbstractBin refModel = yard.getYrdBinModel();
    assertNotNull(refModel);
    Serializable notFinalRefModelGkey = refModel.getAbnGkey();
    // The clone is an empty named model saved here, and the first merge fills it.
    YardBinModel cloneModel = new YardBinModel();
    cloneModel.updateName(refModel.getAbnName() + cloneNameSuffix);
    HibernateApi.getInstance().save(cloneModel);
    Serializable notFinalCloneModelGkey = cloneModel.getAbnGkey();
    endHibernate();

    final Serializable refModelGkey = notFinalRefModelGkey;

    // REMOVE BIN_ANCESTOR ENTRIES FOR REF_MODEL's DESCENDANT BINS.
    PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    // Runs under the system context; the collector this returns is not examined.
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        YardBinModel refModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, refModelGkey);
        // The model must start with ancestor rows beneath it, otherwise the delete below would
        // prove nothing.
        long refBanCount = findBinAncestorsForBinDescendants(refModel).size();
        assertTrue(refBanCount > 0);
        deleteExistingBans(refModelGkey);
        // Flushing writes the deletes to the database, so the repeated query in the same
        // transaction sees zero rows.
        HibernateApi.getInstance().flush();
        refBanCount = findBinAncestorsForBinDescendants(refModel).size();
        assertTrue(refBanCount == 0);
      }
    });

    // CREATE BIN_ANCESTOR ENTRIES MISSING FOR DESCENDANT BINS OF REF MODEL
    MessageCollector copyMsgs = MessageCollectorFactory.createMessageCollector();
    // Regenerates ancestor rows for every descendant of the model, outside any session.
    AbstractBin.generateBinAncestorsForAllDescendants(notFinalRefModelGkey, copyMsgs);

    // CHECK THAT MISSING BIN_ANCESTORS ARE CREATED PROPERLY FOR SPECIFIC BIN (subset of complete list of bin ancestors)
    startHibernateAtYard1121();
    YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, notFinalRefModelGkey);
    // B11 is the block used for the rest of the test; finding ancestor rows for it shows the
    // regeneration reached it.
    StackBlock stackBlock = StackBlock.findStackBlock(ybm, "B11");
    List<BinAncestor> bans = BinAncestor.findBinAncestorsForBin(stackBlock);
    assertTrue(!bans.isEmpty());
    endHibernate();

    // COPY REF TO CLONE
    new BinCopier().mergeBinIntoOtherBin(UserContextUtils.getSystemUserContext(),
                                         notFinalRefModelGkey,
                                         notFinalCloneModelGkey,
                                         YardBinOwnedEntitiesFilterFactory.createDefaultFilter(),
                                         copyMsgs);
    final Serializable cloneModelGkey = notFinalCloneModelGkey;

    startHibernateAtYard1121();
    YardBinModel refModel1 = (YardBinModel) HibernateApi.getInstance()
                                                        .load(YardBinModel.class, refModelGkey);
    YardBinModel cloneModel1 = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, cloneModelGkey);
    long refBanCount = findBinAncestorsForBinDescendants(refModel1).size();
    long cloneBanCount = findBinAncestorsForBinDescendants(cloneModel1).size();
    // After the first merge, the clone must have as many active ancestor rows beneath it as the
    // reference.
    assertEquals(refBanCount, cloneBanCount);

    // DELETE STACK BLOCK B11 AND ITS BIN_ANCESTORS FROM THE REF MODEL
    StackBlock refStackBlock = StackBlock.findStackBlock(refModel1, "B11");
    // The gkeys of both B11 blocks are kept: the reference one to restore it later, the clone one
    // to check it after the next merge.
    Serializable refStackBlockGkey = refStackBlock.getPrimaryKey();
    HibernateApi.getInstance().delete(refStackBlock);

    // Ancestor rows are looked up through the block object deleted just above, in the same
    // session, and each row is deleted.
    List<BinAncestor> bans1 = BinAncestor.findBinAncestorsForBin(refStackBlock);
    for (BinAncestor ban : bans1) {
      HibernateApi.getInstance().delete(ban);
    }
    StackBlock cloneStackBlock = StackBlock.findStackBlock(cloneModel1, "B11");
    Serializable cloneStackBlockGkey = cloneStackBlock.getPrimaryKey();
    endHibernate();

    // DO INCREMENTAL COPY OF REF TO CLONE (MERGE)
    new BinCopier().mergeBinIntoOtherBin(UserContextUtils.getSystemUserContext(),
                                         refModelGkey,
                                         cloneModelGkey,
                                         YardBinOwnedEntitiesFilterFactory.createDefaultFilter(),
                                         copyMsgs);

    // AT THIS POINT THE CLONE'S "B11" IS STILL THERE, WITH ITS LIFE CYCLE STATE SET TO OBSOLETE.

    startHibernateAtYard1121();
    // Loads the clone's B11 by the gkey saved before the merge; besides being OBSOLETE, it must
    // have no ancestor rows left.
    StackBlock stackBlock1 = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, cloneStackBlockGkey);
    assertTrue("", LifeCycleStateEnum.OBSOLETE.equals(stackBlock1.getAbnLifeCycleState()));

    List<BinAncestor> bans2 = BinAncestor.findBinAncestorsForBin(stackBlock1);
    assertTrue(bans2.isEmpty());

    endHibernate();

    // SET THE REF B11 BACK TO ACTIVE LIFECYCLE STATE AND RE-CREATE ITS BIN_ANCESTORS

    startHibernateAtYard1121();
    // Reloads the reference B11 by its saved gkey and puts it back to ACTIVE.
    StackBlock stackBlock2 = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, refStackBlockGkey);
    stackBlock2.setAbnLifeCycleState(LifeCycleStateEnum.ACTIVE);
    HibernateApi.getInstance().update(stackBlock2);
    endHibernate();

    // Regenerates ancestor rows for all descendants of the reference model after B11 is active
    // again.
    AbstractBin.generateBinAncestorsForAllDescendants(notFinalRefModelGkey, copyMsgs);

  }

  public void testBinOwnedObjectsFilter() {

    // Builds a model holding one berth with one bollard marker. Owned objects are then listed
    // twice: from the model with the yard model filter, where the marker must appear, and from the
    // berth with the berth filter, where it must not.
    String ydmName = "YM3944";
    String berthName = "BR3944";
    String markerName = "MR3944";

    startHibernateAtYard1111();

    YardBinModel ydm = YardBinModel.findOrCreateYardBinModel(ydmName, getYrd1111());
    Serializable ydmGkey = ydm.getAbnGkey();

    Berth berth = Berth.findOrCreateBerth(ydm, berthName);
    Serializable berthGkey = berth.getAbnGkey();

    BerthMarker.findOrCreateBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
    endHibernate();

    startHibernateAtYard1111();
    ydm = (YardBinModel) _hibernateApi.load(YardBinModel.class, ydmGkey);
    List<HibernatingObjRef> ownedObjects = new ArrayList<>();
    // Fills the list in copy order with class and gkey references; the session can end before the
    // list is read because hasEntity only looks at class names.
    ydm.addOwnedObjectKeysToListInCopyOrder(ownedObjects, YardBinOwnedEntitiesFilterFactory.createYardModelFilter());
    endHibernate();

    assertTrue("Berth Marker entity is NOT found in Yard Model owned objects list",
               hasEntity("BerthMarker", ownedObjects));

    // Now fetch the Berth and its owned entities. Berth Marker should not be added to the owned objects list
    startHibernateAtYard1111();
    berth = (Berth) _hibernateApi.load(Berth.class, berthGkey);
    ownedObjects = new ArrayList<>();
    berth.addOwnedObjectKeysToListInCopyOrder(ownedObjects, YardBinOwnedEntitiesFilterFactory.createBerthFilter());
    endHibernate();

    assertFalse("Berth Marker entity is FOUND in Berth owned objects list", hasEntity("BerthMarker", ownedObjects));
  }

  /**
   * Compares the given id with the simple name of each reference's entity class and stops at the
   * first match; an empty list gives false.
   */
  private static boolean hasEntity(String inEntityId, List<HibernatingObjRef> inObjRefs) {
    boolean hasEntity = false;
    for (HibernatingObjRef objRef : inObjRefs) {
      if (inEntityId.equals(objRef.getEntityClass().getSimpleName())) {
        hasEntity = true;
        break;
      }
    }
    return hasEntity;
  }

  /**
   * Deletes a section and its row name in a sandbox copy of the active yard model, merges the sandbox back and checks
   * that the section is gone from the active model.
   */
  public void testYardModelMergeWithSectionAndBinNamesRemoved() {
    String fcyId = "FCY36252";
    String yardId = "YRD36252";
    String yardModelId = "MD36252";
    String cloneModelId = "CL36252";
    String blkCode = "S36252";
    String yardFile = "testdata/36252_yard.nyd";

    Serializable activeModelGkey;
    Serializable activeStkBlkGkey = null;

    startHibernateAtCpx11();
    Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
    Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);


    // Creates the empty model and its ancestor rows first, so that its gkey can be handed to the
    // reader that fills it.
    YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
    assertNotNull(yrdModel);

    yrdModel.generateBinAncestors();
    activeModelGkey = yrdModel.getAbnGkey();

    //          Create yard model from nyd file and set to the yard
    YardModelReader yardModelReader = new YardModelReader();
    // Reads the compiled yard file from disk; the same bytes are also stored on the yard as its
    // compiled yard.
    byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFile);
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // Fills the model, given by gkey, from the file bytes under the thread's user context.
    yardModelReader
          .updateOrCreateYardEntitiesFromBinaryFile(ContextHelper.getThreadUserContext(),
                                                    mc,
                                                    compiledYardFile, activeModelGkey);
    yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
    yrd.setFieldValue(ArgoField.YRD_COMPILED_YARD, compiledYardFile);

    endHibernate();

    startHibernateAtCpx11();
    YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, activeModelGkey);

    // Block S36252 must come from the file, and its row index 7 section is the one the sandbox
    // later removes.
    AbstractBin activeStkBlk = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blkCode);
    assertNotNull("Active yard model does not have a stack block", activeStkBlk);
    activeStkBlkGkey = (Serializable) activeStkBlk.getPrimaryKey();

    YardSection lastSection = YardSection.findYardSectionFromBlockAndRowIndex(activeStkBlk, 7L);
    assertNotNull("Stack block in active yard model does not have a row with index 7", lastSection);

    endHibernate();

    //Create copy of this model

    mc = MessageCollectorFactory.createMessageCollector();
    // The sandbox copy keeps the active model's short name and uses the clone id as its long name.
    FieldChanges fc = new FieldChanges();
    fc.setFieldChange(BinField.ABN_NAME, yardModelId);
    fc.setFieldChange(BinField.ABN_LONG_NAME, cloneModelId);
    Serializable sandboxModelGkey = new BinCopier()
          .createDeepBinCopy(UserContextUtils.getSystemUserContext(), activeModelGkey, fc,
                             YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), mc);
    failOnSevereError(mc, "Cloning of active yard model failed");

    //Delete a section in the sandbox. Also remove its name. The object pointed by User name should be deleted on merging.
    startHibernateAtCpx11();
    YardBinModel sandboxMdl = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, sandboxModelGkey);
    AbstractBin sandboxStkBlk = AbstractYardBlock.findAbstractYardBlock(sandboxMdl, blkCode);
    assertNotNull("Cloned yard model does not have a stack block", sandboxStkBlk);
    YardSection lastSection1 = YardSection.findYardSectionFromBlockAndRowIndex(sandboxStkBlk, 7L);
    assertNotNull("Stack block in cloned model does not have a row with index 7", lastSection1);
    // Deletes the row 7 section with its owned objects, then the user name at position 7 of row
    // name table 1, so the merge has both removals to carry into the active model.
    AbstractBin.deleteBinAndOwnedObjects(lastSection1.getPrimaryKey(), true);
    BinNameTable rowTable = BinNameTable.findBinNameTableFromTableIndex(1L, sandboxMdl);
    assertNotNull("Cloned yard model does not the row bin name table", rowTable);
    BinName binName = BinName.findBinNameFromTableAndPosition(rowTable, 7L);
    assertNotNull("Cloned model does not have a user name defined for position 7 in row bin table", binName);
    _hibernateApi.delete(binName, true);
    endHibernate();

    //Merge changes into active model
    mc = MessageCollectorFactory.createMessageCollector();
    // Merges sandbox (source) into active model (target) with the yard model filter, the same
    // filter used for the copy.
    new BinCopier().mergeBinIntoOtherBin(UserContextUtils.getSystemUserContext(),
                                         sandboxModelGkey,
                                         activeModelGkey,
                                         YardBinOwnedEntitiesFilterFactory.createYardModelFilter(),
                                         mc);

    failOnSevereError(mc, "Merging of sandbox to active yard model failed");

    //Now section should be deleted from merged active yard model
    startHibernateAtCpx11();
    // Reloads the active block by the gkey saved before the copy; the block must survive the merge
    // while its row 7 section must be gone.
    StackBlock activeStkBlk1 = (StackBlock) _hibernateApi.load(StackBlock.class, activeStkBlkGkey);
    assertNotNull("Active yard model does not the stack block any more", activeStkBlk1);
    YardSection lastSection2 = YardSection.findYardSectionFromBlockAndRowIndex(activeStkBlk1, 7L);
    assertNull(
          "Stack block in active model still has the section with row index 7 even after its deleted from sandbox",
          lastSection2);
    endHibernate();
  }

  /**
   * Finds active BinAncestor rows whose bin is the given bin or lies below it, by OR-ing one
   * equality per level: the bin equals the gkey, or its parent does, or its grandparent, and so
   * on. For a bin at level 1 with maximum ancestor level 4, i runs 1 to 4 and adds four terms,
   * reaching up to three parent steps. A null maximum, or one not above the bin's level such as 4
   * with 4, gives an empty list.
   */
  private static List<Object> findBinAncestorsForBinDescendants(AbstractBin inBin) {
    Long maxLevel = BinAncestor.getMaxBinAncestorLevelInDb();
    if (maxLevel != null && maxLevel - inBin.getBinLevel() > 0) {
      Junction disjunction = PredicateFactory.disjunction();
      MetafieldId currentMFI = BinField.BAN_BIN;
      for (long i = inBin.getBinLevel(); i <= maxLevel; i++) {
        disjunction.add(PredicateFactory.eq(currentMFI, inBin.getAbnGkey()));
        currentMFI = MetafieldIdFactory.getCompoundMetafieldId(currentMFI, BinField.ABN_PARENT_BIN);
      }
      DomainQuery banDq = QueryUtils.createDomainQuery("BinAncestor").addDqPredicate(disjunction);
      // The show-active filter leaves obsolete ancestor rows out of the result, so the callers'
      // counts are of active rows only.
      banDq.setFullLeftOuterJoin(true);
      banDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
      return Roastery.getHibernateApi().findEntitiesByDomainQuery(banDq);
    }
    return new ArrayList<Object>();
  }

  /**
   * Builds the same ancestor query as findBinAncestorsForBinDescendants for the model with the
   * given gkey, then deletes every row returned. A null or low maximum level leaves the list
   * empty, so nothing is deleted. Callers must flush before querying again in the same
   * transaction.
   */
  private void deleteExistingBans(Serializable inYardBinModelGkey) {
    YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, inYardBinModelGkey);

    List banObjs = new ArrayList<Object>();
    Long maxLevel = BinAncestor.getMaxBinAncestorLevelInDb();

    if (maxLevel != null && maxLevel - yardBinModel.getBinLevel() > 0) {
      Junction disjunction = PredicateFactory.disjunction();
      MetafieldId currentMFI = BinField.BAN_BIN;
      for (long i = yardBinModel.getBinLevel(); i <= maxLevel; i++) {
        disjunction.add(PredicateFactory.eq(currentMFI, yardBinModel.getAbnGkey()));
        currentMFI = MetafieldIdFactory.getCompoundMetafieldId(currentMFI, BinField.ABN_PARENT_BIN);
      }
      DomainQuery banDq = QueryUtils.createDomainQuery("BinAncestor").addDqPredicate(disjunction);
      banDq.setFullLeftOuterJoin(true);
      banDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
      banObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(banDq);
    }

    for (Object resultObj : banObjs) {
      // Each result is treated as an array whose first element is the BinAncestor row to delete.
      HibernateApi.getInstance().delete(((Object[]) resultObj)[0], true);
    }
  }

  /**
   * Uses BinCopyableUtils.findBinCopyable() to test if each object owned by the ref bin has an active, matching
   * equivalent in the other bin tree.
   */
  private static boolean binAndChildrenAreEquivalent(Serializable inRefBinGkey, Serializable inOtherBinGkey) {

    // Filled in the first transaction and read in later ones, so it holds class and gkey
    // references, not loaded entities.
    final List<HibernatingObjRef> keysForObjectsToCompare = new ArrayList<HibernatingObjRef>();

    // Collect a list of the class & keys of all the bins & boxes under the "ref".

    PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    // The ref tree's owned objects are listed with the default filter, the filter the merges in
    // doTestBinModelMerging use.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        AbstractBin binToCompare = (AbstractBin) HibernateApi.getInstance()
                                                            .load(AbstractBin.class, inRefBinGkey);
        binToCompare.addOwnedObjectKeysToListInCopyOrder(keysForObjectsToCompare,
                                                         YardBinOwnedEntitiesFilterFactory.createDefaultFilter());
      }
    });
    if (msg.containsMessage()) {
      fail(msg.getMessages().get(0).toString());
    }

    // Loop through "ref" objects.   Compare to "other" objects.

    final int batchSize = 100;
    // Mutable holders, because the anonymous callback can only capture final locals yet must
    // advance the index and record the outcome across transactions.
    final Counter prevI = new Counter();
    final BoolResult boolResult = new BoolResult();
    boolResult.result = true;
    prevI.index = 0;
    // stop when a batch fails, as the counter is not advanced then
    while (prevI.index < keysForObjectsToCompare.size() && boolResult.result && !msg.containsMessage()) {

      // Divide the items to compare into nice round batch sizes for optimal Hibernate fetch.
      pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
      // Each batch runs in its own transaction and reloads the ref bin. With 250 references the
      // batches cover 0 to 99, 100 to 199 and 200 to 249, and prevI.index goes 0, 100, 200, 300,
      // ending the loop. The index also advances after a failed batch; the loop then stops on
      // boolResult.result being false.
      msg = pt.invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          AbstractBin binToCompare = (AbstractBin) HibernateApi.getInstance()
                                                              .load(AbstractBin.class, inRefBinGkey);
          // The ref bin's level is passed to both the lookup and the field match, together with
          // the other tree's gkey.
          long topBinLevel = binToCompare.getBinLevel();
          for (int i = prevI.index; i < Math.min(prevI.index + batchSize, keysForObjectsToCompare.size()); i++) {
            Class objClass = keysForObjectsToCompare.get(i).getEntityClass();
            Serializable refObjGkey = keysForObjectsToCompare.get(i).getObjGkey();
            IBinCopyable refObj = (IBinCopyable) HibernateApi.getInstance().load(objClass, refObjGkey);

            // Skip objects whose name is just their gkey.
            if (((HibernatingEntity)refObj).getPrimaryKey().toString().equals(((HibernatingEntity)refObj).getFieldValue
                  (BinField.ABN_NAME)))
              continue;

            // The other tree's counterpart may be null; the && chain then stops before the
            // lifecycle cast, and once the result is false it stays false.
            IBinCopyable otherObj = BinCopyableUtils.findBinCopyable(inOtherBinGkey, topBinLevel, refObj);
            boolResult.result = boolResult.result &&
                otherObj != null &&
                LifeCycleStateEnum.ACTIVE.equals(((IObsoleteable)otherObj).getLifeCycleState()) &&
                BinCopyableUtils.binCopyableFieldsMatch(objClass, refObj, inOtherBinGkey, topBinLevel, otherObj);
            // On the first mismatch both gkeys are logged, the other one as null when no
            // counterpart was found, and the rest of the batch is skipped.
            if (!boolResult.result) {
              Serializable otherObjGkey = otherObj != null ? ((HibernatingEntity) otherObj).getPrimaryKey() : null;
              YardBinMergeSaBinTestSuite.LOGGER.error("boolResult.result = false : refObjGkey, otherObjGkey - " + refObjGkey.toString() + ", " + (otherObjGkey != null ? otherObjGkey.toString() : "null"));
              break;
            }
          }
          prevI.index += batchSize;
        }
      });
    }
    // Only a transaction message is logged here, not a mismatch; either one makes the method
    // return false.
    if (msg.containsMessage()) {
      LOGGER.error(
            "binAndChildrenAreEquivalent failed for inRefYardBinBinGkey::" + inRefBinGkey + " vs inOtherYardBinModelGkey::"
            + inOtherBinGkey + " Error::" + msg.getMessages().get(0).toString());
    }
    return !msg.containsMessage() && boolResult.result;
  }

  /**
   * Next start index into the key list, carried between batch transactions.
   */
  private static class Counter {

    public int index;
  }

  /**
   * Running match outcome, set true before the first batch and only ever turned false.
   */
  private static class BoolResult {
    public boolean result;
  }

  /**
   * Static, as the static comparison helper logs mismatches and transaction errors through it.
   */
  protected final static Logger LOGGER = Logger.getLogger(YardBinMergeSaBinTestSuite.class);
}
