/*
 * Creates TZ decking locks for the transfer zones of each yard returned by
 * Yard.findActiveImportReadyYards once the session factory is initialized. A first transaction
 * runs as the system user. It records each yard's primary key and builds a system user context
 * scoped to that yard's operator, complex, facility and yard. Then, for each scoped context, a
 * second transaction looks up the active TZ_DECKING lock type. For each recorded yard with a bin
 * model, it calls ArgoLockProvider.setLock with each transfer zone's name. The two fields carry
 * state from the first phase to the second, so the first must finish before the loop runs.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.model.ArgoLockType;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer;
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
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * This class creates Argo Lock for all TZ's for all active yards.
 *
 */

public class ArgoLockPostInitializer extends AbstractSessionFactoryPostInitializer{

	/**
	 * Bean id under which this initializer is registered; the test suite fetches the bean through
	 * Roastery.getBean with it.
	 */
	public static String BEAN_ID = "argoLockPostInitializer";
	/**
	 * Primary keys of the yards found in the first transaction, in query order; each later
	 * transaction reloads its yards by key from these.
	 */
	protected Serializable[] _yardKeys;
	/**
	 * One yard-scoped system context per found yard, in the same order as _yardKeys; each one
	 * drives its own lock-creating transaction.
	 */
	protected Collection<UserContext> _userContextCollection;

	@Override
	public void postInitialize(ListableBeanFactory inBeanFactory) {
		final UserContext uc = UserContextUtils.getSystemUserContext();
		PersistenceTemplate ptArgoLockType = new PersistenceTemplate(uc);
		MessageCollector yardMsgCollector = ptArgoLockType.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					List<Yard> yards = Yard.findActiveImportReadyYards();
					_userContextCollection = new ArrayList<>();
					_yardKeys = new Serializable[yards.size()];
					int i = 0;
					for (Yard yard : yards) {
						_yardKeys[i] = yard.getPrimaryKey();
						i++;
						Facility fcy = yard.getYrdFacility();
						Complex cpx = fcy.getFcyComplex();
						Operator opr = cpx.getCpxOperator();
						// Scope keys and business ids are given in the same operator, complex,
						// facility, yard order.
						ScopeCoordinates coordinates = new ScopeCoordinates(
								new Long[]{opr.getOprGkey(), cpx.getCpxGkey(), fcy.getFcyGkey(), yard.getYrdGkey()});
						coordinates.setBusinessCoords(new String[]{opr.getOprId(), cpx.getCpxId(), fcy.getFcyId(), yard.getYrdId()});
						_userContextCollection.add(UserContextUtils.getSystemUserContext(coordinates));
					}
				} catch (Exception ex) {
					setResult(ex);
				}
			}
		});
		// On error the fields may be unset or only partly filled, so no lock transaction is
		// attempted.
		if (yardMsgCollector.hasError()) {
			LOGGER.warn("problem in finding Active yard'" + yardMsgCollector);
			return;
		}

		for (UserContext ucYard : _userContextCollection) {
			PersistenceTemplate pt = new PersistenceTemplate(ucYard);
			final MessageCollector collector = pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					try {
						final DomainQuery dq = QueryUtils.createDomainQuery("ArgoLockType")
								.addDqPredicate(PredicateFactory.eq(ArgoField.LOCKTYPE_ID, LockTypeEnum.TZ_DECKING.getId()));
						dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
						final List<ArgoLockType> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
						// Only the first active match is used; when none exists this is null and
						// is still passed to setLock.
						ArgoLockType argoLockType = !list.isEmpty() ? list.get(0) : null;

						// Covers every collected yard, not only the one in this context's scope,
						// so each yard is visited once per context.
						for (Serializable yardKey : _yardKeys) {

							Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yardKey);
							YardBinModel yardBinModel = yard.getYrdBinModel() != null ?
									YardBinModel.downcast(yard.getYrdBinModel()) :
									null;
							// Yards without a bin model have no transfer zones to lock and are
							// skipped.
							if (yardBinModel != null) {
								//Get all transfer zone associations of a YardModel(i.e. all transfer zones of a yard)
								List<TransferZoneAssociation> tzas =
										TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(yardBinModel);
								List<StackBlock> allTZs = TransferZoneDeckerUtils.getListOfTransferZones(tzas);
								for (AbstractBin tzBin : allTZs) {
									String binName = tzBin.getAbnName();
									ArgoLockProvider.setLock(argoLockType, binName);
									setResult(null);
								}
							}
						}
					} catch (BizViolation inBizViolation) {
						setResult(inBizViolation);
					}
				}
			});
			// A failure in one context is only logged, and the remaining contexts still run.
			if (collector.hasError()) {
				LOGGER.warn("problem in creating ArgoLock'" + collector);
			}
		}
	}

	private final static Logger LOGGER = Logger.getLogger(ArgoLockPostInitializer.class);

}
