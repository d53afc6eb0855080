/*
 * Exposes a decking-engine container as a stow unit by forwarding each property query to the
 * wrapped container. Some properties are renamed where the two models differ, such as reefer to
 * requires-power and open-top to open.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeckingContainerAdapter extends AbstractStowUnit {

	private final IDeckingContainer _deckingContainer;

	public DeckingContainerAdapter(@NotNull IDeckingContainer inDeckingContainer) {
		// Passing null fails on the next line, when the UFV gkey is read.
		_deckingContainer = inDeckingContainer;
		// Gives the unit its identity key UFV:<gkey> at construction. The container must return a
		// non-null UFV gkey or checkNotNull throws, and setTbduGkey can no longer be called on
		// this unit.
		setUfvGkey(inDeckingContainer.getUfvGkey());
	}

	@Override
	public DoorDirectionEnum getDoorDirection() {
		return _deckingContainer.getDoorDirection();
	}

	@Override
	public boolean isRequirePower() {
		// A reefer container is treated as needing power; no other flag feeds this answer.
		return _deckingContainer.isReefer();
	}

	@Override
	@Nullable
	public TankRailTypeEnum getTankRailType() {
		return _deckingContainer.getTankRails();
	}

	@Override
	@Nullable
	public EquipIsoGroupEnum getEquipIsoGroup() {
		return _deckingContainer.getEquipIsoGroup();
	}

	@Override
	public boolean isUnitOOG() {
		return _deckingContainer.isOog();
	}

	@Override
	public boolean isUnitOpen() {
		return _deckingContainer.isOpenTop();
	}

	@Override
	public EquipBasicLengthEnum getBasicLength() {
		return _deckingContainer.getBasicLen();
	}

	@Override
	public EquipNominalLengthEnum getNominalLength() {
		return _deckingContainer.getNomLength();
	}

	@Override
	public EquipNominalHeightEnum getNominalHeight() {
		return _deckingContainer.getNomHeight();
	}

	@Override
	public EquipRfrTypeEnum getReeferType() {
		return _deckingContainer.getReeferType();
	}

	@Override
	@Nullable
	public String getUfvStackingFactor() {
		// May be null, and is passed through exactly as the container returns it.
		return _deckingContainer.getStackingFactor();
	}
}
