/*
 * Checks ArgoLockPostInitializer by replaying its yard and transfer zone traversal to learn which
 * lock qualifiers to expect. It then clears those locks and runs the initializer again. The first
 * transaction collects yard keys and yard-scoped system contexts the same way the initializer
 * does. The second, run once per context, records each transfer zone name in _qualifier and counts
 * it in _argoLockCount instead of setting a lock. The lock count for those qualifiers is checked
 * before a purge, at zero after it, and again after postInitialize, each check in its own session
 * for yard 1111.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.model.ArgoLockType;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.decking.TransferZoneDeckerUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Test case verifying that the Argo lock post initializer adds locks for the existing Transfer Zones of all
 * active yards.
 *
 */
public class ArgoLockPostInitializerSaTestSuite extends BaseArgoTestCase {

	public ArgoLockPostInitializerSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Runs as one sequence: the expected qualifiers and count must be gathered before the purge,
	 * because the result of postInitialize is judged against them.
	 */
	public void testArgoLockPostInitializer() throws BizViolation {

		final UserContext uc = UserContextUtils.getSystemUserContext();
		PersistenceTemplate ptArgoLockType = new PersistenceTemplate(uc);
		MessageCollector argoLockTypeMsgCol = ptArgoLockType.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				 List<Yard> yards = Yard.findActiveImportReadyYards();
				_userContextCollection = new ArrayList<>();
				_yardKeys = new Serializable[yards.size()];
				int i = 0;
				for (Yard yard : yards) {
					String aa = "";
					_yardKeys[i] = yard.getPrimaryKey();
					i++;
					Facility fcy = yard.getYrdFacility();
					Complex cpx = fcy.getFcyComplex();
					Operator opr = cpx.getCpxOperator();
					ScopeCoordinates coordinates = new ScopeCoordinates(new Long[]{opr.getOprGkey(), cpx.getCpxGkey(), fcy.getFcyGkey(), yard.getYrdGkey()});
					coordinates.setBusinessCoords(new String[]{opr.getOprId(), cpx.getCpxId(), fcy.getFcyId(), yard.getYrdId()});
					_userContextCollection.add(UserContextUtils.getSystemUserContext(coordinates));
				}
			}
		});

		assertFalse(argoLockTypeMsgCol.hasError());

		// Mirrors the initializer's nested loops, so the count matches its visits: with two
		// contexts and two yards of three transfer zones each, _argoLockCount ends at 2 × (3 + 3)
		// = 12 and _qualifier holds each name twice.
		for (UserContext ucYard : _userContextCollection) {
			PersistenceTemplate pt = new PersistenceTemplate(ucYard);
			final MessageCollector collector = pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {

					final DomainQuery dq = QueryUtils.createDomainQuery("ArgoLockType")
							.addDqPredicate(PredicateFactory.eq(ArgoField.LOCKTYPE_ID, LockTypeEnum.TZ_DECKING.getId()));
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
					final List<ArgoLockType> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
					ArgoLockType argoLockType = !list.isEmpty() ? list.get(0) : null;

					for (Serializable yardKeys : _yardKeys) {

						Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yardKeys);
						YardBinModel yardBinModel = yard.getYrdBinModel() != null ?
								YardBinModel.downcast(yard.getYrdBinModel()) :
								null;
						if (yardBinModel != null) {
							List<TransferZoneAssociation> tzas =
									TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(yardBinModel);
							List<StackBlock> allTZs = TransferZoneDeckerUtils.getListOfTransferZones(tzas);
							for (AbstractBin tzBin : allTZs) {
								_qualifier.add(tzBin.getAbnName());
								_argoLockCount++;
								setResult(null);
							}
						}
					}
				}
			});
			assertFalse(collector.hasError());
		}


		// Checks that the locks already present match the expected count before anything is
		// removed.
		sessionForYard1111().invokeRunnable(() -> assertArgoLockCount(_qualifier, _argoLockCount)).throwIfError();
		// Deletes every ArgoLock whose qualifier is one of the collected transfer zone names, so
		// the next check expects zero.
		sessionForYard1111().invokeRunnable(() -> purgePostInitializedArgoLocks(_qualifier)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> assertArgoLockCount(_qualifier, 0)).throwIfError();

		ArgoLockPostInitializer argoLockPostInitializer = (ArgoLockPostInitializer) Roastery.getBean(ArgoLockPostInitializer.BEAN_ID);
		// The shown postInitialize never reads its bean factory argument, so null is passed.
		argoLockPostInitializer.postInitialize(null);

		// Passes only if the initializer recreated locks for the same qualifiers in the same
		// number.
		sessionForYard1111().invokeRunnable(() -> assertArgoLockCount(_qualifier, _argoLockCount)).throwIfError();


	}

	/**
	 * Skips the delete when no transfer zones were found, so no query with an empty IN list is
	 * built.
	 */
	private void purgePostInitializedArgoLocks(List<String> inQualifier) {

		if (!inQualifier.isEmpty()) {
			final DomainQuery dq = QueryUtils.createDomainQuery("ArgoLock")
					.addDqPredicate(PredicateFactory.in(ArgoField.LOCK_QUALIFIER, inQualifier));

			HibernateApi.getInstance().deleteByDomainQuery(dq);
		}
	}

	/**
	 * Counts locks by primary key for the given qualifiers; with an empty list nothing is
	 * asserted, so the test passes without checks when no yard has transfer zones.
	 */
	private void assertArgoLockCount(List<String> inQualifier, final int inExpectedCount) {
		if (!inQualifier.isEmpty()) {
			final DomainQuery dq = QueryUtils.createDomainQuery("ArgoLock")
					.addDqPredicate(PredicateFactory.in(ArgoField.LOCK_QUALIFIER, inQualifier));
			final Serializable[] keys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
			assertEquals("ArgoLock count is not equal to zero (0)", inExpectedCount, keys.length);
		}
	}


	/**
	 * Filled by the second transaction and read by the later session checks; they start at zero
	 * and empty for each test instance.
	 */
	protected int _argoLockCount = 0;
	protected List<String> _qualifier = new ArrayList<>();
	protected Serializable[] _yardKeys;
	protected Collection<UserContext> _userContextCollection;

	private final static Logger LOGGER = Logger.getLogger(ArgoLockPostInitializerSaTestSuite.class);

}
