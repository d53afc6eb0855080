/*
 * Imports CSV lines into one bin name table. Each line holds a logical position, a user name and
 * an optional width. beginParse creates the row list, processRecord adds one record per line, and
 * endParse writes all the rows in transactions of BATCH_SIZE rows and then drops the list. Records
 * must therefore arrive between those two calls. Messages from each transaction are appended to
 * the importer's message collector.
 */
package com.talbero.yard.business;

import com.talbero.argo.business.AbstractCsvStreamImporter;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BinNameCsvStreamImporter extends AbstractCsvStreamImporter {

	private static class BinNameRecord {
		private Long _logicalPosition;
		private String _userName;
		
		public BinNameRecord(Long inLogicalPosition, String inUserName) {
			_logicalPosition = inLogicalPosition;
			_userName = inUserName;
		}

		public Long getLogicalPosition() {
			return _logicalPosition;
		}

		public String getUserName() {
			return _userName;
		}
	}

	private List<BinNameRecord> _rows;
	private Serializable _binNameTableGkey;

	public BinNameCsvStreamImporter(MessageCollector inMessageCollector,
			Serializable inBinNameTableGkey) {
		super(inMessageCollector);

		_binNameTableGkey = inBinNameTableGkey;
	}

	@Override
	protected void beginParse() {
		super.beginParse();

		_rows = new ArrayList<BinNameRecord>();
	}

	@Override
	protected void endParse(Exception inException) {
		super.endParse(inException);

		if (inException == null && _binNameTableGkey != null) {
			// Nothing is written if parsing failed or no table key was given. With 600 rows, the
			// transactions cover rows 0-249, 250-499 and 500-599. The inner check j < _rows.size()
			// ends the last, shorter batch.
			for (int i = 0; i < _rows.size(); i += BATCH_SIZE) {
				final int startIndex = i;
				final int endIndex = i + BATCH_SIZE;
				PersistenceTemplate pt = new PersistenceTemplate(FrameworkPresentationUtils.getUserContext());
				MessageCollector mc = (MessageCollector)pt.invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						HibernateApi ha = HibernateApi.getInstance();
						
						BinNameTable bnt = (BinNameTable)ha.load(BinNameTable.class, _binNameTableGkey);
		
						for (int j = startIndex; j < endIndex && j < _rows.size(); ++j) {
							BinNameRecord record = _rows.get(j); 
							
							// A position already in the table is looked up, not added a second
							// time, so re-importing a file should not create duplicates.
							BinName bn = BinName.findOrCreateBinName(bnt, record.getLogicalPosition(), record.getUserName());		
							
							ha.saveOrUpdate(bn);
						}
					}
				});
		
				MessageCollectorUtils.appendMessages(_messageCollector, mc);
			}
		}

		// Once the list is released, processRecord fails with a NullPointerException until
		// beginParse runs again.
		_rows = null;
	}

	public void processRecord(String inLine) {
		Iterator iterator = createFieldIterator(inLine);

		try {
			// A non-numeric or missing position, or a non-numeric width, throws
			// NumberFormatException, and the whole line is skipped.
			Long logicalPosition = Long.parseLong(getNextField(iterator));
			String userName = getNextField(iterator);

			String optionalForceNChars = getNextField(iterator);

			// If a width was explicitly given, add preceding 0s as necessary
			if (optionalForceNChars != null) {
				int numChars = Integer.parseInt(optionalForceNChars);

				// Pads with leading zeros, so name "7" with width "3" becomes "007". A zero or
				// negative width, or a name already that long, is left as it is.
				if (numChars > 0 && userName.length() < numChars) {
					StringBuilder formattedUserName = new StringBuilder(userName);
					while (formattedUserName.length() < numChars)
						formattedUserName.insert(0, "0");

					userName = formattedUserName.toString();
				}
			}

			_rows.add(new BinNameRecord(logicalPosition, userName));
		} catch (NumberFormatException e) {
			// Records with unparsable numbers are skipped.
		}
	}

	@Override
	@Nullable
	protected String getNextField(Iterator inFieldIterator) {
		String field = super.getNextField(inFieldIterator);

		// Because fields are trimmed here, padding counts the name's characters without
		// surrounding spaces.
		return (field != null ? field.trim() : field);
	}

	private static final int BATCH_SIZE = 250;
}
