package com.talbero.yard.cache;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.util.Map;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Stack of positionables: an immutable map from each yard slot of the stack
 * to its {@link SynchronizedBinInventory}.
 */
@ThreadSafe
public final class StackInventory extends ForwardingMap<YardSlot, SynchronizedBinInventory> {
	/**
	 * The immutable map backing this StackInventory.
	 */
	private final ImmutableMap<YardSlot, SynchronizedBinInventory> _delegate;

	/**
	 * The given immutable map is stored as is; the inner bin inventories remain mutable.
	 */
	public StackInventory(@NotNull ImmutableMap<YardSlot, SynchronizedBinInventory> inMap) {
		_delegate = inMap;
	}

	@Override
	protected Map<YardSlot, SynchronizedBinInventory> delegate() {
		return _delegate;
	}
}
