package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Round-trip tests for binary yard files.
 * <p/>
 * Each test imports the compiled yard of a reference yard into a yard model, exports that model as binary bytes
 * (with the yard code in the bytes replaced by an '@' code), creates a second yard holding those bytes, imports them
 * into a new yard model for the second yard and compares the models of the two yards. On MySQL the exported bytes are
 * also compared with a reference binary file loaded from the classpath.
 */
@SuppressWarnings({"unchecked", "unused", "EmptyCatchBlock"})
public class YardBinBinarySaBinTestSuite extends BaseYardTestCase {


	public YardBinBinarySaBinTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(YardBinBinarySaBinTestSuite.class);
	}


	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testLpcBinaryFileWriting() {
		String referenceYardCode = "lpc";
		String testYardCode = "@pc";
		String referenceFileCode = "LPC";
		String yardFileName = "testdata/lpc_yard.nyd";
		String refYardFileName = "ref_lpc_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testLogblkBinaryFileWriting() {
		String referenceYardCode = "lbk";
		String testYardCode = "@bk";
		String referenceFileCode = "MAIN";
		String yardFileName = "testdata/logblk_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, null);
	}

	public void testApmtvaBinaryFileWriting() {
		String referenceYardCode = "apmtva";
		String testYardCode = "@pmtva";
		String referenceFileCode = "NFK";
		String yardFileName = "testdata/apmtva_yard.nyd";
		String refYardFileName = "ref_apmtva_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testAgwBinaryFileWriting() {
		String referenceYardCode = "agw";
		String testYardCode = "@gw";
		String referenceFileCode = "MAIN";
		String yardFileName = "testdata/agw_yard.nyd";
		String refYardFileName = "ref_agw_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

    public void testMahBinaryFileWriting() {
        String referenceYardCode = "mah";
        String testYardCode = "@ah";
        String referenceFileCode = "MAIN";
        String yardFileName = "testdata/mah_yard.nyd";
        String refYardFileName = "ref_mah_yard.nyd";
        doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
    }

	public void testMmrBinaryFileWriting() {
		String referenceYardCode = "mmr";
		String testYardCode = "@mr";
		String referenceFileCode = "MAIN";
		String yardFileName = "testdata/mmr_yard.nyd";
		String refYardFileName = "ref_mmr_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testAlrxBinaryFileWriting() {
		String referenceYardCode = "alrx";
		String testYardCode = "@lrx";
		String referenceFileCode = "MSKE";
		String yardFileName = "testdata/alrx_yard.nyd";
		String refYardFileName = "ref_alrx_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testPtpBinaryFileWriting() {
		String referenceYardCode = "ptp";
		String testYardCode = "@tp";
		String referenceFileCode = "PTP";
		String yardFileName = "testdata/ptp_yard.nyd";
		String refYardFileName = "ref_ptp_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testDpaBinaryFileWriting() {
		String referenceYardCode = "dpa";
		String testYardCode = "@pa";
		String referenceFileCode = "JEA";
		String yardFileName = "testdata/dpa_yard.nyd";
		String refYardFileName = "ref_dpa_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testCpsmBinaryFileWriting() {
		String referenceYardCode = "cpsm";
		String testYardCode = "@psm";
		String referenceFileCode = "RAC";
		String yardFileName = "testdata/cpsm_yard.nyd";
		String refYardFileName = "ref_cpsm_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testCrspBinaryFileWriting() {
		String referenceYardCode = "crsp";
		String testYardCode = "@rsp";
		String referenceFileCode = "CRSP";
		String yardFileName = "testdata/crsp_yard.nyd";
		String refYardFileName = "ref_crsp_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testFtmBinaryFileWriting() {
		String referenceYardCode = "ftm";
		String testYardCode = "@tm";
		String referenceFileCode = "FTM";
		String yardFileName = "testdata/ftm_yard.nyd";
		String refYardFileName = "ref_ftm_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testLsctBinaryFileWriting() {
		String referenceYardCode = "lsct";
		String testYardCode = "@sct";
		String referenceFileCode = "LSCT";
		String yardFileName = "testdata/lsct_yard.nyd";
		String refYardFileName = "ref_lsct_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testSapoBinaryFileWriting() {
		String referenceYardCode = "sapo";
		String testYardCode = "@apo";
		String referenceFileCode = "HON";
		String yardFileName = "testdata/sapo_yard.nyd";
		String refYardFileName = "ref_sapo_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void doNotTestZeeBinaryFileWriting() {
		String referenceYardCode = "zee";
		String testYardCode = "@ee";
		String referenceFileCode = "ZEE";
		String yardFileName = "testdata/zee_yard.nyd";
		String refYardFileName = "ref_zee_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}


	public void testTrackPlanBinaryFileWriting() {
		String referenceYardCode = "trpl";
		String testYardCode = "@rpl";
		String referenceFileCode = "TRPL";
		String yardFileName = "testdata/track_plan_yard.nyd";
		String refYardFileName = "ref_track_plan_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	public void testElevatedStackBinaryFileWriting() {
		String referenceYardCode = "belv";
		String testYardCode = "@bel";
		String referenceFileCode = "BELV";
		String yardFileName = "testdata/belevated_yard.nyd";
		String refYardFileName = "ref_belevated_yard.nyd";
		doBinaryFileWritingTest(referenceYardCode, testYardCode, referenceFileCode, yardFileName, refYardFileName);
	}

	// Shared round trip for every yard test. A null reference binary file name skips the
	// byte-for-byte check against a classpath file; the model comparison still runs.
	private void doBinaryFileWritingTest(String inReferenceYardCode, String inTestYardCode, String inRefenceFileCode,
	                                     String inYardFileName, String inRefBinaryFileName) {

		YardTestScope yts = initializeYardTestScope(inReferenceYardCode, inYardFileName, null);

		// The system user context for the reference facility is passed to every hibernate session
		// below, so all loads and imports run in that facility's scope.
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yts.getFcyGkey(),
				Roastery.getBeanFactory());
		// note that this next method ends all hibernate calls
		readYardFile(inReferenceYardCode, yts, userContext);

		// note that this next method also ends all hibernate calls and returns
		// the exported binary bytes of the reference yard model
		byte[] writtenBytes = createTestYardFile(inRefenceFileCode, yts, userContext);

		// we compare this copy to read binary classpath:testdata binary test file containing exepcted data
		byte[] writtenBytesCopy = Arrays.copyOf(writtenBytes, writtenBytes.length);

		// get fresh yard for our reloaded test yard
		// next two methods start and end hibernate
		startHibernateWithUser(userContext);
		// Loads the facility again in this new session, because entities from the earlier sessions
		// are no longer attached.
		Facility referenceFcy = (Facility) _hibernateApi.load(Facility.class, yts.getFcyGkey());
		// The test yard uses its code as both id and name and sits in the same facility as the
		// reference yard.
		Yard testYard = Yard.findOrCreateYard(inTestYardCode, inTestYardCode, referenceFcy);

		// set up blob contents on yard in database from first yard in database
		testYard.setFieldValue(ArgoField.YRD_COMPILED_YARD, writtenBytes);
		// Reads the id and the gkey while the session is still open; only the gkey is kept for the
		// later sessions.
		testYard.getYrdId();
		Serializable testYardGkey = testYard.getYrdGkey();
		endHibernate();

		YardModelReader ymr = new YardModelReader();
		Serializable testModelGkey = null;
		try {

			// create a YardModel in the database from the binary yard file bytes array and add it to yard
			testModelGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, writtenBytes, (Long) testYardGkey);

		} catch(BizViolation inBizViolation) {
			// A BizViolation while importing the exported bytes fails the test, because the binary
			// could not be read back.
			fail();
		}

		// get fresh yard for our reloaded test yard
		startHibernateWithUser(userContext);

		// get the version of the yard that was reimported to carina
		Yard yard = (Yard) _hibernateApi.load(Yard.class, testYardGkey);

		// get the second yards imported model
		YardBinModel ybm = (YardBinModel) _hibernateApi.load(YardBinModel.class, testModelGkey);

		// set the loaded exported YardModel object to be the model of the carina yard under test
		yard.setBinModel(ybm);
		// The model must be attached to the test yard and the session ended before the comparison,
		// which loads both yards again by gkey.
		endHibernate();

		// Finally has to compare two YardModels that we can get from the two different yards
		// Note that it find the yards in the db again using yard gkeys
		compareYardModels(yts.getYrdGkey(), testYardGkey, userContext);


		DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
		// The byte-level check runs only on MySQL and only when a reference file name is given.
		// The copy is compared, so any later change to writtenBytes does not affect the result.
		if (dbHelper.databaseType() == DatabaseType.MYSQL && inRefBinaryFileName != null) {
			// Load binary from classpath file
			byte[] refBinaryFile = loadBinaryFileFromClasspath(inRefBinaryFileName);
			// and compare with written yard file - they should be the same
			boolean result = Arrays.equals(writtenBytesCopy, refBinaryFile);
			// Writes the exported bytes under the reference file name before the assertion, so the
			// file exists even when the bytes do not match.
			YardBinTestUtils.writeFile(writtenBytes, inRefBinaryFileName);
			assertTrue("exported yard file and reference yard file binary bytes do not match : ref file was " +
					refBinaryFile.length + " len , written file was " + writtenBytes.length + " len", result);
		}
	}

	// Runs the export in its own transaction and returns the blob bytes of the reference yard's
	// model, with the yard code already rewritten. A one-element array carries the bytes out of
	// the anonymous callback, because the callback can only assign to a final local through an
	// array slot.
	private byte[] createTestYardFile(final String inReferenceFileCode, final YardTestScope inYts, UserContext inUserContext) {
		final byte[][] bytesHolder = new byte[1][0];
		PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Yard referenceYard = (Yard) YardBinBinarySaBinTestSuite.this._hibernateApi.load(Yard.class, inYts.getYrdGkey());
				YardModelWriter writer = new YardModelWriter();
				bytesHolder[0] = writer.getYardModelBlobBytes(referenceYard.getYrdBinModel().getAbnGkey());
				// Null bytes fail here, inside the transaction, before the code rewrite would
				// throw a NullPointerException.
				TestCase.assertNotNull(bytesHolder[0]);
				tweakBinaryYardCode(inReferenceFileCode, bytesHolder[0]);
			}

		});
		return bytesHolder[0];
	}

	// Imports the reference yard's compiled bytes as a yard model and attaches it to the reference
	// yard. Each hibernate session is closed before the next step starts.
	private void readYardFile(String inReferenceYardCode, YardTestScope inYts, UserContext inUserContext) {
		// get the reference yard
		// next two methods start and end hibernate
		startHibernateWithUser(inUserContext);
		Facility referenceFcy = (Facility) _hibernateApi.load(Facility.class, inYts.getFcyGkey());
		// findOrCreateYard is expected to return the yard that initializeYardTestScope already set
		// up for this code, so its compiled bytes are the reference input.
		Yard yard = Yard.findOrCreateYard(inReferenceYardCode, inReferenceYardCode, referenceFcy);
		byte[] compiledYard = yard.getYrdCompiledYard();
		endHibernate();
		YardModelReader ymr = new YardModelReader();
		Serializable ybmGkey = null;
		try {

			// create a YardModel in the database from the binary yard file bytes array and add it to yard
			ybmGkey = ymr.updateOrCreateYardModelFromBinaryFile(inUserContext, compiledYard, (Long) inYts.getYrdGkey());
		} catch(BizViolation inBizViolation) {
			// A BizViolation here means the reference compiled yard could not be imported, and the
			// test fails.
			fail();
		}

		startHibernateWithUser(inUserContext);
		Yard loadedYard = (Yard) _hibernateApi.load(Yard.class, inYts.getYrdGkey());
		YardBinModel ybm = (YardBinModel) _hibernateApi.load(YardBinModel.class, ybmGkey);
		loadedYard.setBinModel(ybm);
		endHibernate();
	}


	// Rewrites the first character of every length-prefixed, upper-cased yard code in the bytes to
	// '@'. For "LPC" the search array is [3, 'L', 'P', 'C'], and each match at position i sets
	// byte i+1 to 64 ('@'). The byte array is changed in place.
	private static void tweakBinaryYardCode(String inReferenceFileCode, byte[] inWrittenBytes) {

		String upperFileYardCode = inReferenceFileCode.toUpperCase();
		int yardCodeLen = upperFileYardCode.length();

		// set up the search array as the byte representation of the yard code string in the yard file preceded by the str len byte
		byte[] searchBytes = new byte[1];
		try {
			byte[] codeBytes = upperFileYardCode.getBytes("UTF-8");
			// The length prefix is a single byte, so codes longer than 127 bytes would wrap to a
			// negative value.
			searchBytes[0] = new Integer(upperFileYardCode.length()).byteValue(); // array len is 1 byte
			searchBytes = ArrayUtils.addAll(searchBytes, codeBytes);

		} catch(UnsupportedEncodingException e) {
			// If the encoding fails, searchBytes holds only the length byte. The inner loop then
			// reads past its end, which throws unless the code is at most one character long.
			LOGGER.error("tweakBinaryYardCode: " + e.getMessage());
		}

		// set up for loop that searchs each position of inWrittenBytes unitl we found the yard code searchByte array
		for(int i = 0; i + yardCodeLen <= inWrittenBytes.length; i++) {
			boolean foundOne = false;
			for(int j = 0; j < yardCodeLen; j++) {
				if(inWrittenBytes[i + j] != searchBytes[j]) {
					foundOne = false;
					break;
				} else {
					foundOne = true;
				}
			}
			if(foundOne) {
				// we want to change the found value of written byte cpntents after the length byte to Char(64 or "@"),
				// i.e. set current position plus one byte which is the yard code string first char
				inWrittenBytes[i + 1] = 64;
			}
		}
	}

	protected static final Logger LOGGER = Logger.getLogger(YardBinBinarySaBinTestSuite.class);
}
