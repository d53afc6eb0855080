/*
 * JUnit 3 test that stores decking penalties for one yard, the EXPDCK parameter name and the
 * default strategy in two separate Hibernate sessions, then reads them back in a third session.
 * The assertions require that the second store merges into the first: a key given again takes its
 * new value, a key given only in the first store keeps its value, and a key given only in the
 * second store is added. Each session opens with startHibernateWithUser, using a system user
 * context scoped to the yard built from the test data file.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.YardTestScope;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class DeckingPenaltyUtilsSaTestSuite extends BaseYardTestCase {

	private static final String PENALTY_ROW40B = "ROW40B";
	private static final String PENALTY_ROWMIM = "ROWMIM";
	private static final String PENALTY_ROWMIX = "ROWMIX";

	private static final String DECKING_SHARED_PARAM_VESSEL = "EXPDCK";


	protected static final Logger LOGGER = Logger.getLogger(DeckingPenaltyUtilsSaTestSuite.class);

	public DeckingPenaltyUtilsSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Provide a suite of test cases.
	 * @return the suite of tests being tested
	 */
	public static Test suite() {
		return new TestSuite(DeckingPenaltyUtilsSaTestSuite.class);
	}


	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testEDPenaltiesForStrategy() {		
		String yardId = "STW1";
		String yardFile = "testdata/mhrp_yard.nyd";
		// Builds the yard from the test data file with a bin model; its yard gkey keys the user
		// context and every penalty write and read below.
		YardTestScope yts = initYardWithBinModel(yardId, yardFile, false, true, null);
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		
		Map<String, String> penaltyMap = new HashMap<String, String>();
		penaltyMap.put(PENALTY_ROW40B, "300");
		penaltyMap.put(PENALTY_ROWMIM, "40");
		
		DeckingPenaltyUtils.setDeckingPenaltyMap(yts.getYrdGkey(), DECKING_SHARED_PARAM_VESSEL, SharedParameters.getDefaultStrategyName(), penaltyMap);
		
		// Ending the session here puts each store in its own session, so the read at the end
		// checks what both stores left behind.
		endHibernate();
		
		startHibernateWithUser(userContext);
		// The same map is reused after clearing: ROW40B replaces the earlier 300 and ROWMIX is
		// new, while ROWMIM is left out, so the expected 40 can only come from the first store.
		penaltyMap.clear();
		penaltyMap.put(PENALTY_ROW40B, "250");		
		penaltyMap.put(PENALTY_ROWMIX, "75");
		
		DeckingPenaltyUtils.setDeckingPenaltyMap(yts.getYrdGkey(), DECKING_SHARED_PARAM_VESSEL, SharedParameters.getDefaultStrategyName(), penaltyMap);
		
		endHibernate();
		
		//just to ensure the transactions are done
		startHibernateWithUser(userContext);
		
		Map<String, String> resultsPenaltyMap = new HashMap<String, String>();		
		resultsPenaltyMap = DeckingPenaltyUtils.getDeckingPenaltyMap(yts.getYrdGkey(), DECKING_SHARED_PARAM_VESSEL, SharedParameters.getDefaultStrategyName());
		assertEquals("250", resultsPenaltyMap.get(PENALTY_ROW40B));
		assertEquals("40", resultsPenaltyMap.get(PENALTY_ROWMIM));
		assertEquals("75", resultsPenaltyMap.get(PENALTY_ROWMIX));

		endHibernate();
    }
	
				
	/**
	 * Tear down unit test.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}	
	
	

}
