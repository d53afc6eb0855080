/*
 * Keeps one IYardInventoryMap per yard gkey, created on first request as a YardInventoryCache for
 * that gkey and reused afterwards. initMap only initializes a map that getMap has already created.
 * Calls to initMap run one at a time because the method is synchronized on the provider, while
 * getMap takes no lock.
 */
package com.talbero.yard.business;

import com.talbero.yard.cache.YardInventoryCache;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.IYardInventoryMapProvider;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class YardInventoryMapProviderImpl implements IYardInventoryMapProvider {

  private static final int DEFAULT_CAPACITY = 1;

  private static final Logger LOGGER = Logger.getLogger(YardInventoryMapProviderImpl.class);

  private final Map<Serializable, IYardInventoryMap> _instances = new ConcurrentHashMap<Serializable, IYardInventoryMap>(DEFAULT_CAPACITY);

  //~--- get methods ----------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public IYardInventoryMap getMap(@NotNull Serializable inYardGkey) {
    // computeIfAbsent is atomic per gkey, so two concurrent first calls build and store only one
    // YardInventoryCache, and neither waits for a running initMap.
    return _instances.computeIfAbsent(inYardGkey, YardInventoryCache::new);
  }

  //~--- methods --------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void initMap(@NotNull Serializable inYardGkey) {
    IYardInventoryMap map = _instances.get(inYardGkey);
    // A gkey never passed to getMap has no entry here; it is logged as an error and nothing is
    // created.
    if (map == null) {
      LOGGER.error("Invalid method call. Map[gkey=" + inYardGkey + "] has to have been initialized.");
    }
    else {
      map.init();
    }
  }

}
