package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Reports problems into a MessageCollector and never throws for bad names; every call only adds
 * messages.
 */
public class YardModelBinNameValidator {
	/**
	 * Iterates through a yard model's sections and stacks and reports non-unique names
	 *
	 * @param inYardModelGkey         The model to review
	 * @param inMessageCollector The message collector to use
	 */
	public static void reviewDuplicateBins(Serializable inYardModelGkey,
	                                       MessageCollector inMessageCollector) {
		// When the config permits duplicate section names, section checks (including the
		// empty-name check) are skipped; stacks are always checked.
		if (!isDuplicateSectionAllowed()) {
			reviewYardSections(inYardModelGkey, inMessageCollector);
		}
		reviewYardStacks(inYardModelGkey, inMessageCollector);
	}

	/**
	 * This method checks a config that specify if duplicate bin name for section should be allowed.
	 *
	 * @return boolean, <code>true</code> duplicate bin name for section is allowed, <code>false</code> otherwise.
	 */
	private static boolean isDuplicateSectionAllowed() {
		return YardConfig.ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS.isOn(ContextHelper.getThreadUserContext());
	}

	/**
	 * Goes through all sections of the yard model and reports duplicate section names and sections
	 * without a name.
	 *
	 * @param  inYardModelGkey   Used to pull out all sections at once
	 * @param inMessageCollector message collector into which any non-unique names are recorded
	 */
	public static void reviewYardSections(Serializable inYardModelGkey, MessageCollector inMessageCollector) {
		QueryResult sections = YardBinModel.fetchAllSectionsByOwningYardModel(inYardModelGkey);
		PrevSectionInfo prevSectionInfo = new PrevSectionInfo();
		for (int index = 0; index < sections.getTotalResultCount(); index++) {
			reportDuplicateSection(sections.getValueHolder(index), prevSectionInfo, inMessageCollector);
		}
	}

	/**
	 * Duplicates are found only against the previous section, so equal names count as duplicates
	 * only when the query returns them next to each other; a section with the same name does not
	 * replace the stored previous one.
	 */
	private static void reportDuplicateSection(ValueHolder inSectionValues,
	                                           PrevSectionInfo inPrevSectionInfo,
	                                           MessageCollector inOutMsgCollector) {
		String currentBinName = (String) inSectionValues.getFieldValue(BinField.ABN_NAME);
		String owningBlockName = (String) inSectionValues.getFieldValue(BinCompoundField.ABN_PARENT_BIN_NAME);
		Long rowIndex = (Long) inSectionValues.getFieldValue(BlockField.ASN_ROW_INDEX);

		// Blank or whitespace-only names are reported as missing and do not update the previous
		// section.
		if (currentBinName != null && !StringUtils.isEmpty(currentBinName.trim())) {
			if (inPrevSectionInfo._name != null && inPrevSectionInfo._name.equals(currentBinName)) {
				BizViolation bv = new BizViolation(
						YardPropertyKeys.DUPLICATE_YARD_SECTION_WITH_NAME,
						null,
						null,
						null,
						new Object[]{currentBinName, rowIndex, owningBlockName, inPrevSectionInfo._rowIndex, inPrevSectionInfo._owningBlockName});
				inOutMsgCollector.appendMessage(bv);
			} else {
				inPrevSectionInfo._name = currentBinName;
				inPrevSectionInfo._rowIndex = rowIndex;
				inPrevSectionInfo._owningBlockName = owningBlockName;
			}
		} else {
			BizViolation bv = BizViolation.create(YardPropertyKeys.YARD_SECTION_NAME_NULL, null, rowIndex, owningBlockName);
			inOutMsgCollector.appendMessage(bv);
		}
	}

	/**
	 * Helper method reviews yard stacks for non-unique names.
	 *
	 * @param inYardModelGkey       Yard Model to pull stacks from
	 * @param inMessageCollector  Messages for missing, invalid or duplicate stack names are added to this message collector
	 */
	public static void reviewYardStacks(Serializable inYardModelGkey, MessageCollector inMessageCollector) {
		// Each value is a single gkey until a second stack uses the name, then a Set of gkeys;
		// names and alternate names share this map, so a stack's name may clash with another
		// stack's alternate name.
		HashMap<String, Object> binNameMap = new HashMap<String, Object>();

		QueryResult stacks = YardBinModel.fetchAllYardStacks(inYardModelGkey);
		for (int index = 0; index < stacks.getTotalResultCount(); index++) {
			String name = (String) stacks.getValue(index, BinField.ABN_NAME);
			String alternateName = (String) stacks.getValue(index, BinField.ABN_NAME_ALT);
			Serializable binGkey = (Serializable) stacks.getValue(index, BinField.ABN_GKEY);

			// Empty or default names are reported here and kept out of the duplicate map.
			boolean goodName = checkName(binGkey, name, BinNameTypeEnum.STANDARD, inMessageCollector);
			if (goodName) {
				addToMap(binNameMap, binGkey, name);
			}

			boolean goodAlternateName = checkName(binGkey, alternateName, BinNameTypeEnum.ALTERNATE, inMessageCollector);
			if (goodAlternateName) {
				addToMap(binNameMap, binGkey, alternateName);
			}
		}

		reportDuplicateStacks(binNameMap, inMessageCollector);
	}

	private static void reportDuplicateStacks(HashMap<String, Object> inBinMap,
	                                          MessageCollector inMessageCollector) {
		for (Map.Entry entry : inBinMap.entrySet()) {
			Object obj = entry.getValue();
			// Only Set values mean the name is shared by two or more stacks.
			if (obj instanceof Set) {
				final Set<Serializable> dupBinGkeys = (Set<Serializable>) obj;

				PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
				// Stack details are read in a separate transaction; its messages are gathered in
				// the bound collector and copied to the caller's.
				MessageCollector msg = (MessageCollector) pt.invoke( new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						MessageCollector mc = (MessageCollector) TransactionParms.getBoundParms().getMessageCollector();

						Iterator<Serializable> itr = dupBinGkeys.iterator();
						// The first gkey in the set is the one the others are compared against;
						// HashSet order is not fixed, so which stack is named first can vary.
						ValueHolder firstStack = fetchStackFields(itr.next());

						//report each remaining stack against the first one.
						while (itr.hasNext()) {
							ValueHolder duplicateStack = fetchStackFields(itr.next());
							composeDupStackError(duplicateStack, firstStack, mc);
						}

					}
				});
				MessageCollectorUtils.appendMessages(inMessageCollector, msg);
			}
		}
	}

	private static void composeDupStackError(ValueHolder inDuplicateStack,
	                                         ValueHolder inFirstStack,
	                                         MessageCollector inOutMsgCollector) {
		String dupStackName = (String) inDuplicateStack.getFieldValue(BinField.ABN_NAME);
		String dupStackAlternateName = (String) inDuplicateStack.getFieldValue(BinField.ABN_NAME_ALT);

		String firstStackName = (String) inFirstStack.getFieldValue(BinField.ABN_NAME);
		String firstStackAlternateName = (String) inFirstStack.getFieldValue(BinField.ABN_NAME_ALT);

		PropertyKey messageKey = null;

		// Slot 0 holds the conflicting name, slots 1 to 3 the duplicate's row, column and block,
		// and slots 4 to 6 the first stack's.
		Object[] messageParms = new Object[7];

		messageParms[1] = inDuplicateStack.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
		messageParms[2] = inDuplicateStack.getFieldValue(BlockField.AST_COL_INDEX);
		messageParms[3] = inDuplicateStack.getFieldValue(BinCompoundField.ABN_GRANDPARENT_BIN_NAME);
		messageParms[4] = inFirstStack.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
		messageParms[5] = inFirstStack.getFieldValue(BlockField.AST_COL_INDEX);
		messageParms[6] = inFirstStack.getFieldValue(BinCompoundField.ABN_GRANDPARENT_BIN_NAME);

		// The four checks are separate, so one pair of stacks can produce several messages; slot 0
		// is overwritten before each one.
		if (firstStackName != null && firstStackName.equals(dupStackName)) {
			messageParms[0] = dupStackName;
			inOutMsgCollector.appendMessage(
					MessageLevel.SEVERE,
					YardPropertyKeys.DUPLICATE_YARD_STACK_WITH_NAME,
					null,
					messageParms);
		}

		if (firstStackAlternateName != null && firstStackAlternateName.equals(dupStackAlternateName)) {
			messageParms[0] = dupStackAlternateName;
			inOutMsgCollector.appendMessage(
					MessageLevel.SEVERE,
					YardPropertyKeys.DUPLICATE_YARD_STACK_WITH_ALTERNATE_NAME,
					null,
					messageParms);
		}

		if (firstStackName != null && firstStackName.equals(dupStackAlternateName)) {
			messageParms[0] = dupStackAlternateName;
			inOutMsgCollector.appendMessage(
					MessageLevel.SEVERE,
					YardPropertyKeys.YARD_STACK_ALTERNATE_NAME_CONFLICTS_NAME,
					null,
					messageParms);
		}

		if (firstStackAlternateName != null && firstStackAlternateName.equals(dupStackName)) {
			messageParms[0] = dupStackName;
			inOutMsgCollector.appendMessage(
					MessageLevel.SEVERE,
					YardPropertyKeys.YARD_STACK_NAME_CONFLICTS_ALTERNATE_NAME,
					null,
					messageParms);
		}
	}

	private static boolean checkName(final Serializable inBinGkey,
	                                 final String inName,
	                                 final BinNameTypeEnum inNameTypeEnum,
	                                 MessageCollector inOutMsgCollector) {
		boolean isNameValid = true;
		boolean isEmptyString = StringUtils.isEmpty(inName);
		// Empty and default names are both rejected; an empty name gets the no-name message, a
		// default name the invalid-name message along with the name itself.
		boolean isDefaultName = YardStack.isDefaultName(inName);
		if (isEmptyString || isDefaultName) {
			isNameValid = false;

			// the stack details for the message are fetched in a separate transaction
			PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
			MessageCollector mc = (MessageCollector) pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					MessageCollector mc = (MessageCollector) TransactionParms.getBoundParms().getMessageCollector();

					ValueHolder yardStackValues = fetchStackFields(inBinGkey);

					// If the stack row cannot be fetched, no message is added, but the name is
					// still treated as invalid.
					if (yardStackValues != null) {
						String owningBlockName = (String) yardStackValues.getFieldValue(BinCompoundField.ABN_GRANDPARENT_BIN_NAME);
						Long owningSectionRowIndex = (Long) yardStackValues.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
						Long columnIndex = (Long) yardStackValues.getFieldValue(BlockField.AST_COL_INDEX);

						PropertyKey messageKey;
						if (isEmptyString) {
							messageKey = BinNameTypeEnum.STANDARD.equals(inNameTypeEnum)
									 ? YardPropertyKeys.YARD_STACK_HAS_NO_NAME : YardPropertyKeys.YARD_STACK_HAS_NO_ALTERNATE_NAME;

							mc.appendMessage(
									MessageLevel.SEVERE,
									messageKey,
									null,
									new Object[]{owningBlockName, owningSectionRowIndex, columnIndex});

						} else {
							messageKey = BinNameTypeEnum.STANDARD.equals(inNameTypeEnum)
									 ? YardPropertyKeys.YARD_STACK_HAS_INVALID_NAME : YardPropertyKeys.YARD_STACK_HAS_INVALID_ALTERNATE_NAME;

							mc.appendMessage(
									MessageLevel.SEVERE,
									messageKey,
									null,
									new Object[]{owningBlockName, owningSectionRowIndex, columnIndex, inName});
						}
					}
				}
			});

			MessageCollectorUtils.appendMessages(inOutMsgCollector, mc);
		}
		return isNameValid;
	}

	private static ValueHolder fetchStackFields(Serializable inYardStackGkey) {
		MetafieldIdList yardStackFields = new MetafieldIdList();
		yardStackFields.add(BinField.ABN_NAME);
		yardStackFields.add(BinField.ABN_NAME_ALT);
		yardStackFields.add(BlockField.AST_COL_INDEX);
		yardStackFields.add(BlockCompoundField.AST_ROW_INDEX);
		yardStackFields.add(BinCompoundField.ABN_GRANDPARENT_BIN_NAME);

		return YardStack.fetchFields(inYardStackGkey, yardStackFields);
	}

	/**
	 * Helper which adds the stackGkey to the keySet associated with inName.  This also inserts
	 * entries into the inMap if the object is not already in.
	 *
	 * @param inMap       map of names to a stack gkey or a set of stack gkeys
	 * @param inStackGkey the stack gkey to record
	 * @param inName      the name used by the stack
	 */
	private static void addToMap(HashMap<String, Object> inMap, Serializable inStackGkey, String inName) {
		// see if we have an entry already
		Object existingObj = inMap.get(inName);
		// Map values are Long or Set; a gkey of any other Serializable type is skipped once an
		// entry for the name exists.
		if (existingObj == null) {
			// no entry found, so put and move on.
			inMap.put(inName, inStackGkey);
		} else if (existingObj instanceof Long) {
			// The same stack giving the same name twice, such as name equal to alternate name,
			// does not count as a duplicate.
			if (!inStackGkey.equals(existingObj)) {
				// we found the first dup. We need to replace the Long with a Set.
				Set<Serializable> keySet = new HashSet<Serializable>(5);
				keySet.add((Serializable) existingObj);
				keySet.add(inStackGkey);
				inMap.put(inName, keySet);
			}
		} else if (existingObj instanceof Set) {
			// we found a Set!
			Set keySet = (Set) existingObj;
			keySet.add(inStackGkey);
		}
	}

	private static class PrevSectionInfo {
		public Long _rowIndex;
		public String _name;
		public String _owningBlockName;
	}
}
