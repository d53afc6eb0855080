/*
 * Imports a rail yard model from an XML file on the classpath and regenerates the XPS display
 * geometry of the rail tracks and prestage locations of each track plan. In a second session it
 * writes the model's rail prestage data to an in-memory stream. The MD5 digest of those bytes, as
 * a hex string, must equal a fixed expected value. The fields carry the model's key and the
 * written bytes from one session to the next and then into the digest check.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.xpscache.util.HexString;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"ALL"})
public class YardModelWriterFragmentSaTestSuite extends BaseYardTestCase {

	// Set in the first session and used to hydrate the model in the second.
	private Serializable _ybmGkey;
	// Filled by the writer in the second session and read afterwards for the digest.
	private ByteArrayOutputStream _stream;

	public YardModelWriterFragmentSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(YardModelWriterFragmentSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/*
	 * Imports a rail yard model, regenerates its XPS display geometry and
	 * checks the MD5 digest of the written prestage data
	 */
	public void testWritingPrestageInfoToBinaryStream() {

		Document doc = loadDocumentFromClasspath("railYardWoPrestageRects.xml");

		// The import runs before either session, so the model exists when it is looked up by the
		// name on the yard-model element.
		importSnx(doc, getTestUserContextAtFcy111());

		sessionForFacility111().invokeRunnable(() -> {

			Element ybmEl = doc.getRootElement().getChild("yard-model");
			assertNotNull(ybmEl);

			String yardBinModelCode = ybmEl.getAttributeValue("name");
			YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
			_ybmGkey = yardBinModel.getPrimaryKey();
			assertNotNull("testWritingPrestageInfoToBinaryStream(): yardBinModel was null", yardBinModel);

			// Flushing makes the imported model visible to the descendant-bin query that follows.
			HibernateApi.getInstance().flush();

			// Regenerate the XPS display geometry of the rail tracks and prestage locations of each track plan
			Collection<AbstractBin> plans = yardBinModel.findDescendantsOfBinType(BinType.findBinType("TRACK_PLAN"));
			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			for (AbstractBin trackPlan : plans) {
				yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
				yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
			}

		}).throwIfError();


		sessionForFacility111().invokeRunnable(() -> {
			// The model is hydrated again by gkey, because the instance from the first session is
			// not reused.
			YardBinModel yardBinModel = YardBinModel.hydrate(_ybmGkey);

			/*
				Get the track plans
			 */
			Collection<AbstractBin> plans = yardBinModel.findDescendantsOfBinType(BinType.findBinType("TRACK_PLAN"));

			// write the prestage data to an in-memory stream
			_stream = new ByteArrayOutputStream();
			try {
				// An IOException is only logged, and the digest is then taken over whatever bytes
				// were written.
				YardModelWriter.writeRailPrestageData(_stream, yardBinModel, plans);
			} catch (IOException inE) {
				LOGGER.error("testWritingPrestageInfoToBinaryStream(): Writing data failed - " + inE);
			}
		}).throwIfError();

		// If MD5 is unavailable, md5 stays null and the assertion below fails the test.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("No MD5 algorithm found");
		}
		assertNotNull(md5);

		md5.update(_stream.toByteArray());

		byte[] textFileDigestBytes = md5.digest();
		String actualMd5DigestAsString = HexString.bufferToHex(textFileDigestBytes);

		// Check the md5 digest
		DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");

		String expectedDigestString = "86CAAC62507D1CA9A00CBB0AB5706931";

		// The digest covers every written byte, so any change in the content or order of the
		// prestage data makes this comparison fail.
		assertEquals("testWritingPrestageInfoToBinaryStream(): md5 digest match failed", expectedDigestString, actualMd5DigestAsString);
	}

	// First collects the gkeys of every descendant bin of type ABM_BLOCK under the model. It then
	// returns the active PrestageLocation entities whose block is one of those gkeys.
	private static List<PrestageLocation> findAllPrestageLocationReferencingYbm(YardBinModel inYardBinModel) {
		BinType blockBinType = BinType.findBinType("ABM_BLOCK");
		DomainQuery blockDq = inYardBinModel.getAllDescendantBinsDq(null, false);
		blockDq.addDqPredicate(PredicateFactory.eq(BinField.ABN_BIN_TYPE, blockBinType.getBtpGkey()));
		blockDq = blockDq.addDqField(BinField.ABN_GKEY);

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(blockDq);
		List<Serializable> blockGkeys = new ArrayList<Serializable>();
		// Each row of the query result carries one block gkey, read by row index.
		for (int j = 0; j < qr.getTotalResultCount(); j++) {
			blockGkeys.add((Serializable) qr.getValue(j, BinField.ABN_GKEY));
		}

		DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
				.addDqPredicate(PredicateFactory.in(YardField.PSL_BLOCK, blockGkeys));
		// The active filter leaves obsolete prestage locations out of the result.
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	// A BizViolation from the importer lookup goes to failOnException. Otherwise the lookup result
	// is returned unchanged, which may be null.
	@Nullable
	private YardBinModel getSnxYardModel(String inYardModelCode) {
		YardBinModel yardBinModel = null;
		try {
			yardBinModel = SnxYardBinModelImporter.getYardBinModel(inYardModelCode);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		return yardBinModel;
	}

	public static final String LIFE_CYCLE_STATE = "life-cycle-state";
	public static final Logger LOGGER = Logger.getLogger(YardModelWriterFragmentSaTestSuite.class);
}
