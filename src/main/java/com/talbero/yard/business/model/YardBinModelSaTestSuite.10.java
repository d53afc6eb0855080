package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YardBinModelSaTestSuite extends BaseYardTestCase
{
	private long _yardGkey;
	private Serializable _blockGkey;
	private Serializable _sectionGkey;
	private Serializable _yrdGkey;
	private Serializable _ybmGkey;
	private Serializable _rowTableGkey;

	public void testLengthsAllowedForStraddleBlock()
	{
		String fcyId = "F375532";
		String yardId = "Y375532";
		String yardModelId = "M375532";
		String blkCode = "375532";
		String binNameTableNm = "DUMMY";

		sessionForCpx11().invokeRunnable(() ->
		{
			Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);
			_yardGkey = yrd.getYrdGkey();
			YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);
			// Bin ancestors are generated right after the model is created so the blocks and
			// sections built under it can be placed in the hierarchy.
			yrdModel.generateBinAncestors();
			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
			// The one name table serves as the tier, row and column conversion table for the block
			// and its sections.
			BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, binNameTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
		}).throwIfError();

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// Block and section work needs a user context at yard scope; the keys saved in the first
		// session let a new session reload the model.
		UserContext userAtYardScope = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, _yardGkey, Roastery.getBeanFactory());
		PersistenceTemplate pt = new PersistenceTemplate(userAtYardScope);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
				StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
				_blockGkey = stackBlock.getPrimaryKey();
				stackBlock.setAyblkBlockType(YardBlockTypeEnum.STRADDLE);
				stackBlock.setAyblkLabelSchemeHost("B2R2C1");
				// The block gets its block type, label scheme, conversion tables and polygon
				// before sections are made from it.
				stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _rowTableGkey);
				stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
				stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
				stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		// Row 1, columns 1 to 4, with all lengths allowed; these field changes are reused and
		// partly overwritten by the later calls.
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ALL);
		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _rowTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _rowTableGkey);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
				// Each check runs in a new transaction and reloads the block, so it reads the
				// stored values rather than objects cached earlier.
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				_sectionGkey = section.getPrimaryKey();
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ALL, section.getAcnsnLengthsAllowed());
				// For a straddle block the stack length flags are checked with the same
				// expectation whatever the section's lengths setting is.
				assertStackLengthFlags(section, true);

				// The section setting is changed through the entity here, not through the facade,
				// and the next transaction checks it was stored.
				section.updateLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ONLY_20, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		// Same row and column range as before; only the lengths setting changes, so the facade
		// must update the existing section rather than add one.
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ONLY_40_45);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ONLY_40_45, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		// The range grows to rows 1 to 3, so sections 2 and 3 are created and section 1 is
		// updated, all with EVEN.
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.EVEN);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);

				/*
				 * Rows 1 to 3 should all carry EVEN, and the stack flags are checked as for a straddle block.
				 */
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 2L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 3L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		// Same range of rows with ODD, checking that an update replaces the setting on every
		// section in the range.
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ODD);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);

				/*
				 * Rows 1 to 3 should all carry ODD, and the stack flags are checked as for a straddle block.
				 */
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 2L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 3L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());
	}

	public void testExportedCompiledYardFileElevatedInfo()
	{
		String fcyId = "NYDELE";
		String yardId = "NYDELE";
		String yardName = "NYDELE";
		String yardModelId = "NYDELE";
		String refFileName = "ref_elevated_stack_yard.nyd";

		sessionForCpx11().invokeRunnable(() -> {
			RoutingPoint routingPoint = RoutingPoint.findOrCreateRoutingPoint("NYDTST", "NYDTS");
			Facility fcy = Facility.findOrCreateFacility("NYDELE", "NYDELE", getCpx11(), routingPoint);
			Yard yrd = Yard.findOrCreateYard("NYDELE", "NYDELE", fcy);
			_yrdGkey = yrd.getYrdGkey();
		}).throwIfError();

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// Later work runs with a system user scoped to this yard, so ContextHelper.getThreadYard()
		// returns the yard made above.
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, _yrdGkey, Roastery.getBeanFactory());
		PersistenceTemplate pt = new PersistenceTemplate(userContext);

		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, ContextHelper.getThreadYard());
				assertNotNull("Yard Model used in" +
								" the testExportedCompiledYardFilePortCode is Null",
						yrdModel);
				ContextHelper.getThreadYard().setBinModel(yrdModel);
				// Flushed so the later transactions, which look the model up again by id, find the
				// same bin model attached to the thread yard.
				_hibernateApi.flush();
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());
		// Create the stack block M17 in the yard's bin model
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				String sblCode = "M17";
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, ContextHelper.getThreadYard());
				StackBlock sb = StackBlock.findOrCreateStackBlock(yrdModel, "M17");
				_blockGkey = sb.getAbnGkey();

				assertNotNull(sb);

				_hibernateApi.save(sb);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				//Bin Model part of Yard
				AbstractBin binModelBin = ContextHelper.getThreadYard().getYrdBinModel();
				assertNotNull(binModelBin);
				FieldChanges fc = YardTestUtils.getDefaultAscSectionFieldChanges();
				fc.setFieldChange(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, SectionDoorDirectionEnum.OPPOSITE);
				StackBlock sb = StackBlock.hydrate(_blockGkey);
				// Builds rows 1 to 30 and columns 1 to 8 with doors set to OPPOSITE; the next
				// transaction then rebuilds the stacks of rows 1 to 20 by hand.
				YardTestUtils.createOrUpdateSectionsAndStacks(sb, 1, 30, 1, 8, fc, true);
				HibernateApi.getInstance().flush();
			}
		});

		int inNumRows = 20;
		int inNumColumns = 1;
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock sb = StackBlock.hydrate(_blockGkey);
				Long minZindex = sb.getAbnZIndexMin();
				Long maxZindex = sb.getAbnZIndexMax();

				sb.getStkblk40sExtendAscending();

				boolean beforeFirstRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(sb.getAbnGkey(),0L) != null;
				boolean afterLastRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(sb.getAbnGkey(),inNumRows + 1L) != null;
				// Both branches give 1, so the lower bound is always 1 whatever the row-0 lookup
				// finds.
				int rowIndexLowerBound = beforeFirstRowSectionExist ? 1 : 1;
				int rowIndexUpperBound = afterLastRowSectionExist ? (inNumRows + 1) : inNumRows;
				Serializable[] sectionGkeys = new Serializable[inNumRows];

				List<Serializable> existingStackGkeys = new ArrayList<Serializable>();
				// Rows 1 to 20 each get a section whose z range is copied from the block; section
				// keys are kept by position so stacks can be added after the old ones are deleted.
				for (int i = 0; i < inNumRows; i++)
				{
					int rowIndex = 1 + i;
					YardSection section = YardSection.findOrCreateYardSection(sb, rowIndex, true);
					section.updateZIndexMin(minZindex);
					section.updateZIndexMax(maxZindex);
					_hibernateApi.saveOrUpdate(section);
					Serializable stackGkeys[] = YardStack.findAllYardStacksOwnedBySection(section.getPrimaryKey());
					if (stackGkeys != null && stackGkeys.length > 0)
					{
						existingStackGkeys.addAll(Arrays.asList(stackGkeys));
					}
					sectionGkeys[i] = section.getPrimaryKey();
				}
				// Stacks found under the sections are removed before new ones are made: their
				// ancestor rows go first, then the YardStack rows, so no ancestor rows remain
				// pointing at deleted stacks.
				if (!existingStackGkeys.isEmpty())
				{
					BinAncestor.batchDeleteAncestorsForBins(existingStackGkeys);
					Roastery.getHibernateApi().batchDelete("YardStack", existingStackGkeys.toArray());
				}


				//create eight stacks in each section
				BinType yardStackType = YardStack.findOrCreateYardStackBinType();
				for (Serializable sectionGkey : sectionGkeys)
				{
					YardSection section = (YardSection)_hibernateApi.load(YardSection.class, sectionGkey);
					for (int j = 0; j < 8; j++)
					{
						YardStack stack = YardStack.createYardStack(section, 1 + j, yardStackType, true);
						// Every stack is set to allow no 45s, so only the 20 and 40 flags vary
						// across the stacks.
						stack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, false);
						// The second stack of each section (stack index 2) allows no 20s and
						// starts at z index 2 instead of the block minimum; on even rows it also
						// allows no 40s. The exported file is expected to carry this elevated
						// layout.
						if (j == 1)
						{
							stack.setFieldValue(OverridesField.ACNSK_ALLOWS20S, false);
							//even rows allow no 40s here
							if (section.getAsnRowIndex() % 2 == 0)
							{
								stack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, false);
							}
							//the second stack starts at z index 2
							stack.setFieldValue(BinField.ABN_VERTICAL_MIN, 0.0D);
							stack.updateZIndexMin(2L);
						}
						else
						{
							stack.setFieldValue(BinField.ABN_VERTICAL_MIN, 0.0D);
							stack.updateZIndexMin(minZindex);
						}
						stack.updateZIndexMax(maxZindex);
						_hibernateApi.saveOrUpdate(stack);
					}
				}
				_hibernateApi.flush();
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, ContextHelper.getThreadYard());
				_ybmGkey = yrdModel.getAbnGkey();

			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());



		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		assertNotNull(_ybmGkey);
		byte[] bytesToWrite = yardBizFacade.generateCompiledYardFileForYardModel(getTestUserContextAtYrd1111(), mc, _ybmGkey);
		assertNotNull(bytesToWrite);
		DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
		// The byte-for-byte comparison runs only on MySQL; on other databases the test checks just
		// that some bytes were produced.
		if (dbHelper.databaseType() == DatabaseType.MYSQL) {
			byte[] refBinaryFile = YardBinModelSaTestSuite.this.loadBinaryFileFromClasspath(refFileName);
			assertNotNull(refBinaryFile);
			boolean isBytesSame = Arrays.equals(bytesToWrite, refBinaryFile);
			if (!isBytesSame) {
				// On a mismatch the generated bytes are written out under the reference file name
				// before the assertion fails, so the new output can be inspected or adopted as the
				// reference.
				YardBinTestUtils.writeFile(bytesToWrite, refFileName);
			}
			assertTrue("Exported Yard File bytes don't match with the ref " + refFileName + " file.", isBytesSame);
		}
	}
}
