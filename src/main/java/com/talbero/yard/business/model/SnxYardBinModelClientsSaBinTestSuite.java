package com.talbero.yard.business.model;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.EntityXmlStream;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Tests the reading of the yard binary files from various sa-bin's.
 */
public class SnxYardBinModelClientsSaBinTestSuite extends BaseYardTestCase {

	public SnxYardBinModelClientsSaBinTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(SnxYardBinModelClientsSaBinTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		LOGGER.setLevel(Level.INFO);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testLpcYardModel() {
		// Each pair maps an image pixel position (x, y) to a longitude and latitude. Two points
		// are given per model.
		importAndCompareClientYardModel("lpc", "snx", "ref_lpc_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 768.0, 5676.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 5952.0, 1856.0, 4.25996, 51.2874);
			}
		});
	}

	/**
	 * The name lacks the "test" prefix, so TestSuite does not run this case.
	 */
	public void donottestApmtvaYardModel() {
		importAndCompareClientYardModel("apmtva", "apmsnx", "ref_apmtva_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.369578, 51.391339);
			}});
	}

	public void testAgwYardModel() {
		importAndCompareClientYardModel("agw", "agwsnx", "ref_agw_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 864.0, 5334.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 5904.0, 2320.0, 4.269578, 51.291339);
			}});
	}

	public void testMahYardModel() {
		importAndCompareClientYardModel("mah", "mahsnx", "ref_mah_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.369578, 51.391339);
			}});
	}


	public void testDpaYardModel() {
		importAndCompareClientYardModel("dpa", "dpasnx", "ref_dpa_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269806, 51.288114);
			}});
	}

	public void testAlrxYardModel() {
		importAndCompareClientYardModel("alrx", "alrsnx", "ref_alrx_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269578, 51.296339);
			}});
	}

	public void testPtpYardModel() {
		importAndCompareClientYardModel("ptp", "ptpsnx", "ref_ptp_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269806, 51.296114);
			}});
	}

	public void testCpsmYardModel() {
		importAndCompareClientYardModel("cpsm", "cpssnx", "ref_cpsm_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269806, 51.296114);
			}});
	}

	public void testCrspYardModel() {
		importAndCompareClientYardModel("crsp", "crpsnx", "ref_crsp_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269806, 51.296114);
			}});
	}

	public void testFtmYardModel() {
		importAndCompareClientYardModel("ftm", "ftmsnx", "ref_ftm_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.369578, 51.391339);
			}});
	}

	public void testLsctYardModel() {
		importAndCompareClientYardModel("lsct", "lscsnx", "ref_lsct_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269806, 51.296114);
			}});
	}

	public void testPonxBinaryFileWriting() {
		importAndCompareClientYardModel("ponx", "ponsnx", "ref_ponx_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.369578, 51.391339);
		}});
	}

	public void testSapoBinaryFileWriting() {
		importAndCompareClientYardModel("sapo", "sapsnx", "ref_sapo_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269578, 51.299411);
			}});
	}

	public void testVitBinaryFileWriting() {
		importAndCompareClientYardModel("vit", "vitsnx", "ref_vit_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.259806, 51.296114);
			}});
	}

	public void testZeeBinaryFileWriting() {
		importAndCompareClientYardModel("zee", "zeesnx", "ref_zee_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.269806, 51.296114);
			}});
	}

	public void testGridBinaryFileWriting() {
		importAndCompareClientYardModel("grid", "grdsnx", "ref_grid_yard.nyd", new IUpdateRefPoint() {
			public void update(YardBinModel inYbm) {
				addRefPoint(inYbm, 640.0, 5636.0, 4.259806, 51.286114);
				addRefPoint(inYbm, 4960.0, 2052.0, 4.369578, 51.391339);
			}});
	}

	//Helpers

	/**
	 * Helper method to import the reference yard model as well as create the yard model for a
	 * destination yard. Once imported, the models are compared.
	 * @param inReferenceYardCode - code of the reference yard. This function ensures that a yard with this code exists,
	 * importing a yard model from the binary file.
	 * @param inTestYardCode - the destination yard code. A copy will be created from the reference yard for this yard.
	 * @param inRefYardFileName - the reference yard model binary file to be loaded.
	 * @param inUpdateRefPoint - adds reference points to the test yard's bin model.
	 */
	private void importAndCompareClientYardModel(String inReferenceYardCode, String inTestYardCode,
			String inRefYardFileName, IUpdateRefPoint inUpdateRefPoint) {
		// The reference file names are given relative to the testdata folder, so callers pass only
		// the bare file name.
		inRefYardFileName = "testdata/" + inRefYardFileName;
		YardTestScope yts = initializeYardTestScope(inReferenceYardCode, inRefYardFileName,null);
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext =
				contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yts.getFcyGkey(), Roastery.getBeanFactory());
		// Filled only by the binary import below; the later hydrate and export steps rely on it
		// being set.
		Serializable ybmGkey = null;

		// Get GKey and compiled yard variable from yard
		startHibernateWithUser(userContext);
		Facility referenceFcy = (Facility) _hibernateApi.load(Facility.class, yts.getFcyGkey());
		// Creates the reference yard if it is missing, using its code as both id and name, under
		// the facility set up by initializeYardTestScope.
		Yard yard = Yard.findOrCreateYard(inReferenceYardCode, inReferenceYardCode, referenceFcy);
		Serializable refYardGkey = yard.getYrdGkey();
		// The test yard is made under the same facility as the reference yard so that both models
		// can be compared within one scope.
		Yard testYard = Yard.findOrCreateYard(inTestYardCode, inTestYardCode, referenceFcy);
		Serializable testYardGkey = testYard.getYrdGkey();

		// The compiled bytes are read before the session closes; the reader below opens its own
		// transaction with the user context.
		byte[] compiledYard = yard.getYrdCompiledYard();

		endHibernate();

		// Create Yard Model from compiled yard received
		YardModelReader ymr = new YardModelReader();
		try {
			// Builds or refreshes the bin model for the yard from the test scope, which is not
			// necessarily the reference yard found above.
			ybmGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, compiledYard, yts.getYrdGkey());
		} catch (BizViolation inBizViolation) {
			// Any business violation aborts the test here, so ybmGkey is never null past this
			// point.
			fail(); // Terminate the test
		}

		// Set Yard's bin model to the newly created one
		startHibernateWithUser(userContext);
		// Links the newly built bin model to the yard in its own session, so the export in
		// importYardModel sees the link.
		Yard yard1 = Yard.hydrate(yts.getYrdGkey());
		yard1.setBinModel(YardBinModel.hydrate(ybmGkey));
		endHibernate();

		// Import the yard model
		importYardModel(userContext, ybmGkey, inTestYardCode);

		// Compares the two yards' models; this must follow the import, because the test yard has
		// no bin model before it.
		compareYardModels(refYardGkey, testYardGkey, userContext);

		// Once all the comparisons were done, assign a dummy image to the YardBinModel of the test yard and
		// assign _some_ reference points to the image so it can be rendered in yard model editor. Also, set
		// the test yard's bin model as null.
		startHibernateWithUser(userContext);
		Yard testYard1 = Yard.hydrate(testYardGkey);
		// Relies on importYardModel having set the test yard's bin model; without it,
		// getYrdBinModel() would return null.
		YardBinModel ybm = YardBinModel.hydrate(testYard1.getYrdBinModel().getAbnGkey());
		// The same image is used for every client, since its only purpose is to let the model be
		// opened in the editor.
		ybm.setYrdmdlMapImage(loadBinaryFileFromClasspath("csi_tangiers_200906_mod.png"));
		// Reference points are added to the model's image while the session is still open, because
		// addRefPoint saves through HibernateApi.
		inUpdateRefPoint.update(ybm);
		// Clears the link only after the comparison and reference points are done; the model
		// itself is kept.
		testYard1.setBinModel(null);
		endHibernate();
	}

	/**
	 * Helper methed to export a yard model to snx file, and import it again as a new yard model, owned by
	 * the yard given through the owning-yard-code attribute.
	 */
	private void importYardModel(UserContext inUserContext, Serializable inYbmGkey, String inTestYardCode) {
		startHibernateWithUser(inUserContext);

		Document doc = buildYardModelDocument(inYbmGkey);

		Element root = doc.getRootElement();
		Element yardModelElement = root.getChild("yard-model");
		// Redirects ownership so the import creates the model under the test yard rather than
		// overwriting the reference yard's model.
		yardModelElement.setAttribute("owning-yard-code", inTestYardCode);
		// The export reads entities, so the session stays open until the document is fully built.
		endHibernate();

		// The import runs outside this helper's session because importSnx manages its own.
		importSnx(doc, inUserContext);

		startHibernateWithUser(inUserContext);
		// The model is found by the name attribute in the exported element, which the import keeps
		// unchanged.
		YardBinModel ybm = getSnxYardModel(yardModelElement.getAttributeValue("name", yardModelElement.getNamespace()));
		assertNotNull(ybm);

		// Re-set bin model of yard.
		ybm.getYrdmdlOwningYard().setBinModel(ybm);
		endHibernate();
	}

	/**
	 * Creates and saves a map reference point for the given yard model.
	 */
	private static void addRefPoint(YardBinModel inYrdModel,
			double inXCoord,
			double inYCoord,
			double inLon,
			double inLat) {
		YardMapReferencePoint refPoint = new YardMapReferencePoint();
		// The point belongs to the given model and is persisted straight away, so the caller must
		// have an open session.
		refPoint.setYmrpBinModel(inYrdModel);
		refPoint.setYmrpMapXCoord(inXCoord);
		refPoint.setYmrpMapYCoord(inYCoord);
		refPoint.setYmrpSpatialXCoord(inLon);
		refPoint.setYmrpSpatialYCoord(inLat);
		HibernateApi.getInstance().save(refPoint);
	}

	private Document buildYardModelDocument(Serializable inYbmGkey) {
		// The entity name must match the mapped name "YardBinModel" for the exporter lookup to
		// work.
		byte[] ybmSnx = exportSnxToByteArray(new Serializable[]{inYbmGkey}, "YardBinModel");
		return buildDocumentFromByteArray(ybmSnx);
	}

	/**
	 * Simple wrapper which uses the generic entity XML streaming API to pipe a set of SNX records with a set
	 * of primary keys into a byte stream and then returns the stream contents as bytes.
	 *
	 * @param inPrimaryKeys the PKs of the entities to be exported
	 * @param inEntityName  entity name as per hbm.xml
	 * @return a complete SNX file (as a byte array)
	 */
	private static byte[] exportSnxToByteArray(Serializable[] inPrimaryKeys, String inEntityName) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			EntityXmlStream entityXmlStream = new EntityXmlStream(inEntityName, inPrimaryKeys, "snx", "http://www.talbero.com/argo snx.xsd");

			try {
				byte[] buff = new byte[1024];
				int len;
				// read returns -1 at the end of the stream; a return of 0 also ends the loop.
				while ((len = entityXmlStream.read(buff)) > 0) {
					bos.write(buff, 0, len);
				}
			} catch (Exception e) {
				LOGGER.error(e);
			} finally {
				try {
					entityXmlStream.close();
				} catch (IOException e) {
					LOGGER.error(e);
				}
			}

			// Taken before bos is closed in the finally block; closing a ByteArrayOutputStream
			// does not discard its buffer.
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				LOGGER.error(e);
			}
		}
	}


	/**
	 * Retrieves the Yard Model imported into the database.
	 *
	 * @param inYardModelCode code of the yard model within the snx data; for retrieving the entity from the database later
	 */
	private YardBinModel getSnxYardModel(String inYardModelCode) {
		try {
			return SnxYardBinModelImporter.getYardBinModel(inYardModelCode);
		} catch (BizViolation inBizViolation) {
			// failOnException ends the test, so the null return is never used.
			failOnException("", inBizViolation);
			return null; // fake return
		}
	}

	public static final Logger LOGGER = Logger.getLogger(SnxYardBinModelClientsSaBinTestSuite.class);

	/**
	 * Interface for reference point creation
	 */
	private interface IUpdateRefPoint {
		void update(YardBinModel inYbm);
	}
}
