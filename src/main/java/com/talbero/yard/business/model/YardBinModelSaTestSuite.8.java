package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;

/**
 * Tests that build yards, blocks, sections and stacks, then check how invalid and duplicate
 * stack names and alternate names are reported.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

	/**
	 * These keys carry entities from one session lambda to the next; lambdas cannot assign local
	 * variables, so they are held in fields.
	 */
	private Serializable _ybmGkey;
	private Serializable _blockGkey;
	private Serializable _rowTableGkey;
	private Serializable _colTableGkey;
	private Serializable _tierTableGkey;
	private Serializable _colTable2Gkey;

	/**
	 * Creates a stack block with 1 row, 6 columns and 1 tier whose column name table has no names defined.
	 * The generated stacks get names and alternate names containing "?", and reviewDuplicateBins
	 * reports an invalid name and an invalid alternate name for every column.
	 */
	public void testColumnNameTableWithNoUserNameDefined() {
		// Each test uses its own ids, so the find-or-create calls below do not pick up a facility,
		// yard or block left by another test.
		final String fcyId = "FC353691";
		final String yardId = "YD353691";
		final String yardModelId =  "M353691";
		final String blkCode = "353691";
		final String rowTableNm = "ROW";
		final String colTableNm = "COL";
		final String tierTableNm = "TIER";

		// The model and its name tables are set up in one session. The block is set up in a later
		// session that reloads the model by the key saved here.
		sessionForCpx11().invokeRunnable(() -> {

			final Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			final Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);

			final YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);

			yrdModel.generateBinAncestors();

			_ybmGkey = yrdModel.getAbnGkey();
			// This links the new model to the yard, so the facade calls later can reach it by the
			// model key.
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

			final BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
			BinName.findOrCreateBinName(rowTable, 1L, "01");

			//Set-up column table defined yet no user name columns defined
			final BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
			_colTableGkey = colTable.getPrimaryKey();

			final BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(3L, tierTableNm, yrdModel);
			_tierTableGkey = tierTable.getPrimaryKey();
			BinName.findOrCreateBinName(tierTable, 1L, "1");
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {

			final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);

			final StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
			_blockGkey = stackBlock.getPrimaryKey();

			stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
			stackBlock.setAyblkLabelSchemeHost("B2R2C1");
			// The same row table is used for standard and alternate rows. Only the column tables
			// can make names differ or clash.
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
			stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
		}).throwIfError();

		MessageCollector mc= MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		// The ranges are inclusive. Rows 1..1 and columns 1..6 give one section with six stacks,
		// which matches the count of 12 asserted below.
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 6);

		// ASN_CONV_ID_COL feeds the stack names and YRDSCTN_CONV_ID_COL40 feeds the alternate
		// names. Here both point to the empty table, so both come out invalid.
		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _colTableGkey);
		// This runs outside any session lambda, and the facade works by keys. That is why the
		// block key had to be saved in a field.
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);
			// The test needs > 0, not >= 0. So "?" must appear after some prefix in the name,
			// never as its first character.
			assertTrue("Yard stack has proper name though bin Name table is NOT setup right" , firstColumn.getAbnName().indexOf("?") > 0);
			assertTrue("Yard stack has proper Alternate Name though bin name table is NOT setup right" , firstColumn.getAbnNameAlt().indexOf("?") > 0);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 6L);
			assertNotNull("No column exist with index 6", lastColumn);
			assertTrue("Yard stack has proper name though bin Name table is NOT setup right" , lastColumn.getAbnName().indexOf("?") > 0);
			assertTrue("Yard stack has proper Alternate Name though bin name table is NOT setup right" , lastColumn.getAbnNameAlt().indexOf("?") > 0);
		}).throwIfError();

		// A fresh collector keeps messages from section creation out of the counts below.
		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		assertTrue("No error reported about yard stacks having invalid names or alternate names", mc.hasError());
		assertTrue("No error reported about invalid alternate names", mc.containsMessage(YardPropertyKeys.YARD_STACK_HAS_INVALID_ALTERNATE_NAME));
		assertTrue("No error reported about invalid names", mc.containsMessage(YardPropertyKeys.YARD_STACK_HAS_INVALID_NAME));
		//It should report 6 errors (6 columns with invalid names) + 6 errors (6 columns with invalid alt name)
		assertEquals("System does not report all occurrences of invalid yard stack names" , 12, mc.getMessageCount());
	}

	/**
	 * Creates a stack block with 1 row, 4 columns and 1 tier where one column name table maps every column to the
	 * same name. reviewDuplicateBins reports duplicate stack names while that table is the standard column conversion,
	 * and duplicate alternate names once the two column conversions are swapped.
	 */
	public void testYardModelWithDuplicateStackNames() {
		final String fcyId = "F353692";
		final String yardId = "Y353692";
		final String yardModelId =  "M353692";
		final String blkCode = "353692";
		final String rowTableNm = "ROW";
		final String colTableNm = "COL";
		final String colTable2Nm = "COL40";
		final String tierTableNm = "TIER";

		sessionForCpx11().invokeRunnable(() -> {
			final Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			final Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);

			final YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);

			yrdModel.generateBinAncestors();

			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

			final BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
			BinName.findOrCreateBinName(rowTable, 1L, "01");

			final BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
			_colTableGkey = colTable.getPrimaryKey();

			// All four columns map to "A", so the four stacks share one name. Table 2 below gives
			// distinct alternate names J..M, so only the standard names collide.
			BinName.findOrCreateBinName(colTable, 1L, "A");
			BinName.findOrCreateBinName(colTable, 2L, "A");
			BinName.findOrCreateBinName(colTable, 3L, "A");
			BinName.findOrCreateBinName(colTable, 4L, "A");

			final BinNameTable colTable2 = BinNameTable.findOrCreateBinNameTable(3L, colTable2Nm, yrdModel);
			_colTable2Gkey = colTable2.getPrimaryKey();

			BinName.findOrCreateBinName(colTable2, 1L, "J");
			BinName.findOrCreateBinName(colTable2, 2L, "K");
			BinName.findOrCreateBinName(colTable2, 3L, "L");
			BinName.findOrCreateBinName(colTable2, 4L, "M");

			final BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(4L, tierTableNm, yrdModel);
			_tierTableGkey = tierTable.getPrimaryKey();
			BinName.findOrCreateBinName(tierTable, 1L, "1");
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {
			final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);

			final StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
			_blockGkey = stackBlock.getPrimaryKey();

			stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
			stackBlock.setAyblkLabelSchemeHost("B2R2C1");
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
			stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
		}).throwIfError();
		MessageCollector mc= MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		// Columns 1..4 match the four entries in each column table. A wider range would hit
		// unmapped indexes and add invalid-name results.
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);

		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _colTable2Gkey);

		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 4L);
			assertNotNull("No column exist with index 4", lastColumn);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		// Four stacks share one name, and 3 messages are expected. One stack of the group is not
		// reported, and each of the other three is reported as a duplicate of it.
		assertEquals("System does not report all occurrences of duplicate yard stack names" , 3, getMessageCount(mc, YardPropertyKeys.DUPLICATE_YARD_STACK_WITH_NAME));

		// Swap the column conversions so the duplicated names move to the alternate names
		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTable2Gkey);
		// The same FieldChanges is reused, with only the column tables swapped. Re-running
		// creation on the existing block then renames the stacks: names become J..M and alternate
		// names all become "A".
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40,_colTableGkey);

		mc= MessageCollectorFactory.createMessageCollector();
		// A new collector is made here too, so messages from the first review do not add to the
		// second count.
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 4L);
			assertNotNull("No column exist with index 4", lastColumn);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		// The alternate-name check follows the same rule as the name check: four equal alternate
		// names give 3 messages.
		assertEquals("System does not report all occurrences of duplicate yard stack alternate names",
				3, getMessageCount(mc, YardPropertyKeys.DUPLICATE_YARD_STACK_WITH_ALTERNATE_NAME));


	}

	/**
	 * Creates a stack block whose standard and alternate column name tables use the same names in a different order,
	 * and checks that reviewDuplicateBins reports the stacks whose alternate name conflicts with another stack's name.
	 */
	public void testDuplicateStackNameVsAlternateName() {
		final String fcyId = "F353693";
		final String yardId = "Y353693";
		final String yardModelId =  "M353693";
		final String blkCode = "353693";
		final String rowTableNm = "ROW";
		final String colTableNm = "COL";
		final String colTable2Nm = "COL40";
		final String tierTableNm = "TIER";
		// The standard names are A, D, C, B and the alternate names are A, B, C, D. Columns 1 and
		// 3 get the same letter for both, so they clash only with themselves. Column 2 (name D,
		// alternate B) and column 4 (name B, alternate D) each have an alternate name equal to
		// another stack's name, which gives 2 conflicts.
		final int numOfDuplicateStacks = 2;

		sessionForCpx11().invokeRunnable(() -> {
			final Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			final Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);

			final YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);

			yrdModel.generateBinAncestors();

			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

			final BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
			BinName.findOrCreateBinName(rowTable, 1L, "01");

			final BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
			_colTableGkey = colTable.getPrimaryKey();

			// Both column tables hold the same four letters, so no stack name or alternate name is
			// duplicated within its own kind. The only clash is across name and alternate name.
			BinName.findOrCreateBinName(colTable, 1L, "A");
			BinName.findOrCreateBinName(colTable, 2L, "D");
			BinName.findOrCreateBinName(colTable, 3L, "C");
			BinName.findOrCreateBinName(colTable, 4L, "B");

			final BinNameTable colTable2 = BinNameTable.findOrCreateBinNameTable(3L, colTable2Nm, yrdModel);
			_colTable2Gkey = colTable2.getPrimaryKey();

			BinName.findOrCreateBinName(colTable2, 1L, "A");
			BinName.findOrCreateBinName(colTable2, 2L, "B");
			BinName.findOrCreateBinName(colTable2, 3L, "C");
			BinName.findOrCreateBinName(colTable2, 4L, "D");

			final BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(4L, tierTableNm, yrdModel);
			_tierTableGkey = tierTable.getPrimaryKey();
			BinName.findOrCreateBinName(tierTable, 1L, "1");
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {
			final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);

			final StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
			_blockGkey = stackBlock.getPrimaryKey();

			stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
			stackBlock.setAyblkLabelSchemeHost("B2R2C1");
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
			stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
		}).throwIfError();
		MessageCollector mc= MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);

		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _colTable2Gkey);

		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 4L);
			assertNotNull("No column exist with index 4", lastColumn);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		// Only the name-versus-alternate-name message is counted. Other messages the review may
		// add do not affect this assertion.
		assertEquals("System does not report about duplicate stacks" , numOfDuplicateStacks, getMessageCount(mc, YardPropertyKeys.YARD_STACK_ALTERNATE_NAME_CONFLICTS_NAME));

	}

}
