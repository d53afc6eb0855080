/*
 * Supplies a MeasuredFieldFormatter for each metafield id, for one fixed locale and metafield
 * dictionary, building each formatter on first request and caching it. The cache loader resolves
 * the id through the dictionary. When that metafield has a Measured description, the loader builds
 * a locale-aware formatter. Otherwise it returns the shared DEFAULT formatter. Callers either take
 * the formatter or format a value in one step.
 */
package com.talbero.ngpc.presentation.view;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.ngpc.zk.controller.MeasuredFieldFormatter;

import java.util.Locale;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider of MeasuredFieldFormatter* based on {@link Locale} and {@link IMetafieldDictionary}
 */
@ThreadSafe
public class FormattingProvider {

  private final Locale _locale;
  private final IMetafieldDictionary _metafieldDictionary;

  /**
   * A Guava LoadingCache with no size limit or expiry, so each distinct id keeps its formatter for
   * the life of the provider; concurrent first requests for one key share a single load.
   */
  private final LoadingCache<MetafieldId, MeasuredFieldFormatter> _cache = CacheBuilder.newBuilder().build(
          new CacheLoader<MetafieldId, MeasuredFieldFormatter>() {
            @Override
            public MeasuredFieldFormatter load(@NotNull MetafieldId inMetafieldId) throws Exception {
              // Only the rightmost node of the id is looked up, so ids ending in the same node
              // resolve to the same metafield.
              Metafield metafield = _metafieldDictionary.findMetafield(inMetafieldId.getMfidRightMostNode());
              Measured measured = metafield != null ? metafield.getMeasured() : null;
              if (measured != null) {
                return MeasuredFieldFormatter.create(_locale, measured);
              } else {
                // Returning DEFAULT rather than null matters, since a Guava loader that returns
                // null makes the cache throw.
                return MeasuredFieldFormatter.DEFAULT;
              }
            }
          }
  );

  /**
   * The loader reads these two fields only when it first runs, which is after construction, so
   * initialising the cache before they are set is harmless.
   */
  public FormattingProvider(@NotNull Locale inLocale, @NotNull IMetafieldDictionary inMetafieldDictionary) {
    _locale = inLocale;
    _metafieldDictionary = inMetafieldDictionary;
  }

  public MeasuredFieldFormatter getFormatterFor(@NotNull MetafieldId inMetafieldId) {
    // getUnchecked wraps any checked exception thrown by load in an unchecked one.
    return _cache.getUnchecked(inMetafieldId);
  }

  public String getAndFormat(@NotNull MetafieldId inMetafieldId, @Nullable Object inValue) {
    return getFormatterFor(inMetafieldId).format(inValue);
  }
}
