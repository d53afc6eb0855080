/*
 * Persists a CheModel into the database when the model arrives as an event, inside one harness
 * session. Pools are saved first and their generated keys are stored back into the pool builders;
 * ches are then saved and linked to those pools by key, and finally each che's ranges become zone
 * rows loaded through the che key written back by the che step. Quay cranes also get a point of
 * work. The yard fixture is a declared dependency, and cleanup uses the CHE purge group.
 */
package com.talbero.yard.testharness.che;

import com.google.common.eventbus.Subscribe;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BatteryStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.PurgeGroup;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.UniquePkeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.constants.HasTrailer;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.testharness.YardFixture;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CheFixture extends BaseTestFixture implements N4Resolver {

	public static final CheFixture INSTANCE = new CheFixture();
	private static final Logger LOGGER = Logger.getLogger(CheFixture.class);

	private CheFixture() {
	}

	@Override
	public List<TestFixture> getDependencies() {
		// The yard must exist first, because every entity here is attached to the thread yard and
		// positions resolve to yard bins.
		return Collections.<TestFixture>singletonList(YardFixture.INSTANCE);
	}

	@Subscribe
	void writeCheModel(final CheModel inModel) {
		// The order matters: writeChes reads pool keys set by writeChePools, and writeCheZones
		// reads che keys set by writeChes.
		harness().session().openAndRun(() -> {
			writeChePools(inModel);
			writeChes(inModel);
			inModel._ches.forEach(CheFixture.this::writeCheZones);
		});
	}

	private void writeChes(CheModel inModel) {
		final HibernateApi hapi = getHibernateApi();
		Yard yard = ContextHelper.getThreadYard();

		for (final CheBuilder b : inModel._ches) {
			Che che = new Che();
			che.setCheYard(yard);
			che.setCheShortName(b.getCheName());
			che.setCheKindEnum(b.getCheKind());
			// The che id is set to the same value as the freshly drawn pkey.
			che.setChePkey(UniquePkeys.next());
			che.setCheId(che.getChePkey());
			// When no battery state was set on the builder, GREEN is used.
			che.setCheEnergyStateEnum(b.findResource(CheBuilder.BATTERY_STATE_ENUM, BatteryStateEnum.GREEN));
			// Each optional property is copied only when the builder has it; otherwise the entity
			// keeps its own default.
			b.findResourceOptional(CheBuilder.CHE_IS_AUTOMATED).ifPresent(che::setCheIsAutomated);
			b.findResourceOptional(CheBuilder.CHE_JOB_STEP_STATE).ifPresent(che::setCheJobStepStateEnum);
			b.findResourceOptional(CheBuilder.CHE_STATUS).ifPresent(che::setCheStatusEnum);
			b.findResourceOptional(CheBuilder.CHE_OPERATING_MODE).ifPresent(che::setCheOperatingModeEnum);
			b.findResourceOptional(CheBuilder.CHE_SUSPEND_AUTO_DISPATCH).ifPresent(che::setCheSuspendAutoDispatch);
			b.findResourceOptional(CheBuilder.CHE_LIFT_OPERATIONAL_STATUS).ifPresent(che::setCheLiftOperationalStatus);

			b.findResourceOptional(CheBuilder.CHE_IS_TWIN_LIFT_CAPABLE).ifPresent(che::setCheTwinLiftCapable);

			b.findResourceOptional(CheBuilder.CHE_MAXIMUM_WEIGHT_CAPABILITY_IN_KG).ifPresent(che::setCheMaximumWeightInKg);
			b.findResourceOptional(CheBuilder.CHE_TWIN_DIFF_WGT_TOLERANCE_IN_KG).ifPresent(che::setCheTwinDiffWgtAllowanceInKg);

			// getPoolGkey depends on the key stored by writeChePools earlier in this same session.
			b.findResourceOptional(CheBuilder.CHE_POOL).ifPresent((pool) -> {
				ChePool poolEntity = hapi.get(ChePool.class, pool.getPoolGkey());
				che.setChePool(poolEntity);
			});

			if (che.isAutoTruck()) {
				che.setHasTrailer((long) HasTrailer.HAS_A_TRAILER.toSerialValue());
			}

			hapi.save(che);
			updateCheLastKnownPosition(che, b, inModel);
			if (CheKindEnum.QC.equals(che.getCheKindEnum())) {
				Long powGkey = setupPow(che);
				// Each quay crane's point of work key is kept on the builder for tests to read.
				b.withPropertyUnmodifiable(CheBuilder.POW_GKEY, powGkey);
			}
			// CHE_ID and POW_GKEY are stored before CHE_GKEY because, once CHE_GKEY is present,
			// the builder's onModify rejects every other key.
			b.withPropertyUnmodifiable(CheBuilder.CHE_ID, che.getCheId());
			b.withPropertyUnmodifiable(CheBuilder.CHE_GKEY, che.getCheGkey());
		}
	}

	private void updateCheLastKnownPosition(Che inChe, CheBuilder inCheBuilder, CheModel inModel) {
		inCheBuilder.findResourceOptional(CheBuilder.CHE_LAST_KNOWN_POSITION).ifPresent(posCoordinate -> {
			// The coordinate is mapped to a bin key through the yard model, and the position is
			// built with an empty slot text and a fixed BASIC40 length.
			Long binGkey = inModel.yard().getCoordinateGkey(posCoordinate);
			AbstractBin bin = getEntity(AbstractBin.class, binGkey);
			LocPosition locPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), bin, "", EquipBasicLengthEnum.BASIC40, 1L);
			inChe.setCheLastKnownLocPos(locPosition);
		});
	}

	private Long setupPow(Che inQc) {
		// An existing point of work with the crane's short name in the same yard is reused; only
		// when none exists is a new one created with dispatch mode A4 and push rate 30.
		PointOfWork pointOfWork = PointOfWork.findPointOfWorkByName(inQc.getCheShortName(), inQc.getCheYard());
		if (pointOfWork == null) {
			pointOfWork = new PointOfWork();
			pointOfWork.setPointofworkYard(inQc.getCheYard());
			pointOfWork.setPointofworkPkey(UniquePkeys.next());
			pointOfWork.setPointofworkName(inQc.getCheShortName());
			pointOfWork.setPointofworkCheId(inQc.getCheId());
			pointOfWork.setPointofworkDispatchModeEnum(PowDispatchModeEnum.A4);
			pointOfWork.setPointofworkPushRate(30L);
			pointOfWork.setPointofworkBasePushrateOffset(0L);

			HibernateApi.getInstance().save(pointOfWork);
		}

		return pointOfWork.getPointofworkGkey();
	}

	/**
	 * Builders with no ranges produce no zones; for the rest the che is loaded by the key written
	 * back in writeChes, so this must run after it.
	 */
	private void writeCheZones(final CheBuilder inCheBuilder) {
		final Collection<IBlockRange> ranges = inCheBuilder.getRanges();
		if (ranges.isEmpty()) {
			return;
		}

		final HibernateApi hapi = getHibernateApi();

		Yard yard = ContextHelper.getThreadYard();
		Che che = getEntity(Che.class, inCheBuilder.getCheGkey());

		for (IBlockRange r : ranges) {
			final CheZone zone = new CheZone();
			zone.setChezoneCheId(che.getCheId());
			zone.setChezoneSelBlock(r.getBlockName());
			// Bay indices map to the zone's row bounds and cell indices to its column bounds,
			// widened to long.
			zone.setChezoneOrdFirstRow((long) r.getFirstBayIndex());
			zone.setChezoneOrdLastRow((long) r.getLastBayIndex());
			zone.setChezoneOrdFirstColumn((long) r.getFirstCellIndex());
			zone.setChezoneOrdLastColumn((long) r.getLastCellIndex());
			zone.setChezoneYard(yard);
			zone.setChezonePkey(UniquePkeys.next());
			hapi.save(zone);
		}
	}

	private void writeChePools(CheModel inModel) {
		final List<ChePoolBuilder> pools = inModel._pools;
		if (pools.isEmpty()) {
			return;
		}

		HibernateApi hapi = getHibernateApi();
		Yard yard = ContextHelper.getThreadYard();

		for (final ChePoolBuilder b : pools) {
			final ChePool pool = new ChePool();
			pool.setPoolYard(yard);
			pool.setPoolPkey(UniquePkeys.next());
			pool.setPoolName(b.getPoolName());
			hapi.save(pool);
			// The generated key is stored back so writeChes can look up this pool entity for every
			// che that references it.
			b.withPropertyUnmodifiable(ChePoolBuilder.POOL_GKEY, pool.getPoolGkey());
		}
	}

	@Override
	public Set<PurgeGroup> getPurgeGroups() {
		// Tells the harness to purge CHE data when this fixture's data is cleared.
		return EnumSet.of(PurgeGroup.CHE);
	}
}
