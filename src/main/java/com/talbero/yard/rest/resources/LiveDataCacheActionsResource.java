/*
 * Exposes POST endpoints that stop, clear, reset and rebuild the live data caches on the cluster
 * node serving the request, and that report what those caches hold and what state they are in.
 * Most endpoints look up the delegate supplier bean on every call and pass the work to the
 * delegate it returns. The two reset endpoints first take a snapshot of the cache metadata, then
 * clear the caches, then reload them, and return a plain-text report with the elapsed time and the
 * caller's x-user-id header. The query endpoints parse yard keys from a JSON array parameter and
 * return either JSON or a UI label key. The class holds no state besides constants and its logger.
 */
package com.talbero.yard.rest.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.portal.cache.IClusteredCacheEntityMetaDataSupplier;
import com.talbero.argo.util.GsonInterfaceAdapter;
import com.talbero.argo.zk.view.models.LiveDataCacheNode;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.BooleanTriStateEnum;
import com.talbero.framework.esb.server.ESBServerHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.ILiveDataCacheIntegrityChecker;
import com.talbero.framework.portal.cache.LiveDataCacheStatus;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.server.IResetCacheDelegate;
import com.talbero.framework.portal.context.server.IResetCacheDelegateSupplier;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Path("diagnostics/datacacheactions")
public class LiveDataCacheActionsResource {
    /**
     * Sub-paths under the class path, so for example the reset action is served at
     * diagnostics/datacacheactions/reset.
     */
    private static final String CLEAR = "clear";
    private static final String CLEAR_AND_STOP_CONSUMER = "clearAndStopConsumer";
    private static final String GET_NODE_LIVE_DATA_CACHES = "getNodeLiveDataCaches";
    private static final String GET_NODE_CACHE_STATUS = "getNodeCacheStatus";
    private static final String GET_NODE_CACHE_INTEGRITY_CHECK_LOGS = "getNodeCacheIntegrityCheckLogs";
    private static final String RESET = "reset";
    private static final String RESET_CUSTOM = "resetCustom";
    private static final String CLEAR_CUSTOM = "clearCustom";
    private static final String REBUILD_DATA_CACHE_BASED_ON_GROUPS = "rebuildDataCacheBasedOnGroups";

    /**
     * Query parameter names; they also appear in the error messages logged when validation fails.
     */
    private static final String NODE_NAME = "nodeName";
    private static final String NODE_IP_ADDRESS = "nodeIpAddress";
    private static final String NODE_YARD_GKEYS = "nodeYardGkeys";
    /**
     * Header that carries the caller's user id; it is only echoed into the text reports.
     */
    private static final String X_USER_ID = "x-user-id";

    /**
     * Printed with %s in the reset report header, so the report shows BUILT_IN or CUSTOM.
     */
    private enum CacheTypes {BUILT_IN, CUSTOM}

    @POST
    @Path(RESET)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String resetDataCache(@HeaderParam(X_USER_ID)
                                 String inUserId) {
        // The bin coordinate cache is invalidated before the node check below, so it is cleared
        // even when the reset request is then ignored.
        IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
        coordinateCache.invalidate();
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = (IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier");
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();

        boolean nodeAllowedToProcessLiveDataCacheMessages = resetCacheDelegate.isCurrentNodeAllowedToProcessLiveDataCacheMessages();
        // A node barred from processing live data cache messages only stops its caches and does
        // not reload them; the text tells the caller why nothing was reset.
        if (!nodeAllowedToProcessLiveDataCacheMessages) {
            resetCacheDelegate.stopAllCachesInTheClusterNode();
            String nodeNameAndIpAddress = ClusterNodeUtils.getUniqueConstantNodeName() + " " + ClusterNodeUtils.getHostAddress();
            return nodeNameAndIpAddress + " disabled LDC processing.  Reset request ignored.";
        }

        // The same key list drives the metadata snapshot and the yard list shown in the report,
        // which is formatted with List.toString, for example "[10, 20]".
        List<Long> activeYardGKeys = resetCacheDelegate.getActiveYardKeys();
        // The snapshot must be taken before clearDataCache, because after that call the "Before
        // reset" section would describe emptied caches.
        List<ValueHolder> liveDataCacheBeforeResetVhs = getNodeCacheDetails(activeYardGKeys);
        String cacheDetailsBeforeReset = getNodeCacheDetailsAsString(liveDataCacheBeforeResetVhs);
        // Timing starts after the snapshot, so the reported milliseconds cover only the clear and
        // the reload; the time string returned by clearDataCache is discarded.
        CodeTimer codeTimer = new CodeTimer(LOGGER);
        clearDataCache();
        resetCacheDelegate.resetSystemCachesForAllActiveYards();
        long timeToExecute = codeTimer.getTotalMillis();
        return getResetDataCacheLogInfo(activeYardGKeys.toString(), timeToExecute, cacheDetailsBeforeReset, CacheTypes.BUILT_IN, inUserId);
    }


    /**
     * Builds the multi-line reset report; %n gives platform line breaks, and the metadata from the
     * snapshot is appended last, one line per cache.
     */
    private static String getResetDataCacheLogInfo(@NotNull String inNodeYardGkeys,
                                                   long inTimeToExecute,
                                                   @NotNull String inCacheDetailsBeforeReset,
                                                   @NotNull CacheTypes inCacheType,
                                                   @NotNull String inUserId) {
        String nodeNameAndIpAddress = ClusterNodeUtils.getUniqueConstantNodeName() + " " + ClusterNodeUtils.getHostAddress();
        return String.format(
                "%nReset Cache: [Cache-Type: %s] [USER: %s]%ninNodeYardGKey: %s%n" +
                        "Node and IP: %s%n" +
                        "Time to execute action: %d ms %n" +
                        "Before reset:%n" +
                        "%s%n",
                inCacheType,
                inUserId,
                inNodeYardGkeys,
                nodeNameAndIpAddress,
                inTimeToExecute,
                inCacheDetailsBeforeReset
        );
    }

    /**
     * Stops every cache on this node without reloading any, and returns the elapsed milliseconds
     * as a decimal string. Both reset endpoints call it.
     */
    @POST
    @Path(CLEAR)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String clearDataCache() {
        CodeTimer codeTimer = new CodeTimer(LOGGER);
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = ((IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier"));
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();
        resetCacheDelegate.stopAllCachesInTheClusterNode();
        return Long.toString(codeTimer.getTotalMillis());
    }


    /**
     * The consumer is stopped before the caches are cleared, and the result is the clear timing
     * from clearDataCache.
     */
    @POST
    @Path(CLEAR_AND_STOP_CONSUMER)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String clearDataCacheAndStopConsumer(@HeaderParam(X_USER_ID)
                                                String inUserId) {
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = (IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier");
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();
        resetCacheDelegate.stopConsumer();
        return clearDataCache();
    }


    /**
     * The custom-cache counterpart of clearDataCache: it stops only the custom caches and returns
     * the elapsed milliseconds.
     */
    @POST
    @Path(CLEAR_CUSTOM)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String clearCustomDataCache() {
        CodeTimer codeTimer = new CodeTimer(LOGGER);
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = ((IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier"));
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();
        resetCacheDelegate.stopAllCustomCachesInTheClusterNode();
        return Long.toString(codeTimer.getTotalMillis());
    }

    /**
     * Follows the same snapshot, clear, reload and report steps as resetDataCache, but for custom
     * caches only. It skips the node-permission check and the bin coordinate invalidation that
     * resetDataCache performs.
     */
    @POST
    @Path(RESET_CUSTOM)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String resetCustomDataCache(@HeaderParam(X_USER_ID)
                                       String inUserId) {
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = ((IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier"));
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();
        List<Long> activeYardKeys = resetCacheDelegate.getActiveYardKeys();
        List<ValueHolder> liveDataCacheBeforeResetVhs = getNodeCacheDetails(activeYardKeys);
        String cacheDetailsBeforeReset = getNodeCacheDetailsAsString(liveDataCacheBeforeResetVhs);
        CodeTimer codeTimer = new CodeTimer(LOGGER);
        clearCustomDataCache();
        resetCacheDelegate.resetCustomCachesForAllActiveYards();
        long timeToExecute = codeTimer.getTotalMillis();
        return getResetDataCacheLogInfo(activeYardKeys.toString(), timeToExecute, cacheDetailsBeforeReset, CacheTypes.CUSTOM, inUserId);
    }

    /**
     * Parses a JSON array such as "[10, 20]" into a list of longs. Malformed JSON is logged, and
     * both that case and a null parse result give an empty list, so callers only have to test
     * isEmpty.
     */
    @NotNull
    private List<Long> getYardGKeysFromJson(String inNodeYardGkeys) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ValueHolder.class, new GsonInterfaceAdapter())
                .registerTypeAdapter(Serializable.class, new GsonInterfaceAdapter())
                .create();
        try {
            Type listType = new TypeToken<List<Long>>() {
            }.getType();
            List<Long> retGKeys = gson.fromJson(inNodeYardGkeys, listType);
            // Gson yields null for null or empty input, which lands here as an empty list.
            return retGKeys != null ? retGKeys : Collections.emptyList();
        } catch (JsonSyntaxException exception) {
            LOGGER.error("Could not parse yard GKeys from " + inNodeYardGkeys, exception);
        }
        return Collections.emptyList();
    }

    /**
     * Returns JSON holding the node name and one metadata entry per cache for the given yards, or
     * null if a parameter is missing or no keys parse.
     */
    @POST
    @Path(GET_NODE_LIVE_DATA_CACHES)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String getLiveDataCachesForNode(@QueryParam(NODE_NAME)
                                           String inNodeName,
                                           @QueryParam(NODE_YARD_GKEYS)
                                           String inNodeYardGkeys) {
        if (StringUtils.isBlank(inNodeName)) {
            LOGGER.error(String.format("getLiveDataCachesForNode: %s cannot be null/empty", NODE_NAME));
            return null;
        }
        // Unlike the name check, this check is not isBlank, so a whitespace-only value goes on to
        // the parser and is rejected there only if it yields no keys.
        if (inNodeYardGkeys == null || inNodeYardGkeys.isEmpty()) {
            LOGGER.error(String.format("getLiveDataCachesForNode: %s cannot be null/empty", NODE_YARD_GKEYS));
            return null;
        }
        List<Long> nodeYardGkeys = getYardGKeysFromJson(inNodeYardGkeys);
        // A parse failure and a literal "[]" look the same here; both are rejected.
        if (nodeYardGkeys.isEmpty()) {
            LOGGER.error(String.format("getLiveDataCachesForNode: Error converting %s from Json String", NODE_YARD_GKEYS));
            return null;
        }
        LiveDataCacheNode liveDataCacheNode = new LiveDataCacheNode();
        liveDataCacheNode.setName(inNodeName);
        List<ValueHolder> liveDataCacheVhs = getNodeCacheDetails(nodeYardGkeys);
        liveDataCacheNode.setLiveDataCaches(liveDataCacheVhs);
        // Uses the same adapters as the parse step so the polymorphic value holders serialize; any
        // dates in them come out in the given pattern.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ValueHolder.class, new GsonInterfaceAdapter())
                .registerTypeAdapter(Serializable.class, new GsonInterfaceAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        return gson.toJson(liveDataCacheNode);
    }

    /**
     * Runs the integrity checker bean synchronously on this node and returns its text output
     * unchanged.
     */
    @POST
    @Path(GET_NODE_CACHE_INTEGRITY_CHECK_LOGS)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String getCacheIntegrityCheckLogsForNode(@HeaderParam(X_USER_ID)
                                                    String inUserId) {
        ILiveDataCacheIntegrityChecker liveDataCacheIntegrityChecker = (ILiveDataCacheIntegrityChecker) PortalApplicationContext.getBean("liveDataCacheIntegrityChecker");
        return liveDataCacheIntegrityChecker.execute();
    }

    /**
     * Per-cache metadata for the given yards, taken from the clustered metadata supplier bean;
     * both the reports and the JSON listing build on this.
     */
    @NotNull
    private List<ValueHolder> getNodeCacheDetails(List<Long> inNodeYardGkeys) {
        IClusteredCacheEntityMetaDataSupplier nodeCacheEntityMetaDataSupplier = (IClusteredCacheEntityMetaDataSupplier) PortalApplicationContext.getBean("clusteredCacheEntityMetaDataSupplier");
        return nodeCacheEntityMetaDataSupplier.getNodeLiveDataCacheEntityMetaData(inNodeYardGkeys);
    }

    /**
     * Renders one line per holder. Any missing field prints as "None", and a missing count prints
     * as "0", so a holder with only an entity name E becomes "[Cache: E] [None/None/None/None]
     * [Object Count: 0]". An empty list gives an empty string.
     */
    private static String getNodeCacheDetailsAsString(@NotNull List<ValueHolder> inLiveDataCacheVhs) {
        StringBuilder cacheLogDetails = new StringBuilder();
        for (ValueHolder vh : inLiveDataCacheVhs) {
            cacheLogDetails.append(String.format(
                    "[Cache: %s] [%s/%s/%s/%s] [Object Count: %s]%n",
                    Optional.ofNullable(vh.getFieldValue(FrameworkGuiMetafield.CACHE_ENTITY_NAME)).orElse("None"),
                    Optional.ofNullable(vh.getFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_ONE_NAME)).orElse("None"),
                    Optional.ofNullable(vh.getFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_TWO_NAME)).orElse("None"),
                    Optional.ofNullable(vh.getFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_THREE_NAME)).orElse("None"),
                    Optional.ofNullable(vh.getFieldValue(FrameworkGuiMetafield.CACHE_SCOPE_LEVEL_FOUR_NAME)).orElse("None"),
                    Optional.ofNullable(vh.getFieldValue(FrameworkGuiMetafield.CACHE_OBJECT_COUNT)).orElse("0")
            ));
        }
        return cacheLogDetails.toString();
    }

    /**
     * Returns a UI property key describing this node's cache state, or null when a parameter is
     * blank or no yard keys parse.
     */
    @POST
    @Path(GET_NODE_CACHE_STATUS)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String getNodeCacheStatus(@QueryParam(NODE_NAME)
                                     String inNodeName,
                                     @QueryParam(NODE_IP_ADDRESS)
                                     String inNodeIpAddress,
                                     @QueryParam(NODE_YARD_GKEYS)
                                     String inScopedNodeYardGkeys) {
        if (StringUtils.isBlank(inNodeName)) {
            LOGGER.error(String.format("getNodeCacheStatus: %s cannot be null/empty", NODE_NAME));
            return null;
        }
        if (StringUtils.isBlank(inNodeIpAddress)) {
            LOGGER.error(String.format("getNodeCacheStatus: %s cannot be null/empty", NODE_IP_ADDRESS));
            return null;
        }
        // The yard-key parameter is not blank-checked first; a missing value parses to an empty
        // list and is rejected by the isEmpty test.
        List<Long> nodeYardGkeys = getYardGKeysFromJson(inScopedNodeYardGkeys);
        if (nodeYardGkeys.isEmpty()) {
            LOGGER.error(String.format("getNodeCacheStatus: Error converting yard gkey Json string %s", inScopedNodeYardGkeys));
            return null;
        }
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = (IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier");
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();
        // The permission flag is read from the local delegate, while the IP address passed in is
        // used only to ask whether that address is a center node.
        boolean nodeAllowedToProcessLiveDataCacheMessages = resetCacheDelegate.isCurrentNodeAllowedToProcessLiveDataCacheMessages();
        return getNodeCacheStatus(inNodeIpAddress, nodeYardGkeys, nodeAllowedToProcessLiveDataCacheMessages);
    }

    /**
     * Applies the node inclusion and exclusion rules through the delegate and reports the active
     * yards read after that call, with the total time including the rebuild.
     */
    @POST
    @Path(REBUILD_DATA_CACHE_BASED_ON_GROUPS)
    @Consumes("application/x-www-form-urlencoded")
    @Produces("text/plain")
    public String rebuildDataCacheBasedOnGroups(@HeaderParam(X_USER_ID)
                                                String inUserId) {
        CodeTimer codeTimer = new CodeTimer(LOGGER);
        String nodeNameAndIpAddress = ClusterNodeUtils.getUniqueConstantNodeName() + " " + ClusterNodeUtils.getHostAddress();
        IResetCacheDelegateSupplier resetCacheDelegateSupplier = (IResetCacheDelegateSupplier) PortalApplicationContext.getBean("resetCacheDelegateSupplier");
        IResetCacheDelegate resetCacheDelegate = resetCacheDelegateSupplier.get();
        resetCacheDelegate.resetCacheBasedOnNodeInclusionExclusionRules();
        List<Long> activeYardGKeys = resetCacheDelegate.getActiveYardKeys();
        long timeToExecute = codeTimer.getTotalMillis();
        return getFormatForRebuild(inUserId, activeYardGKeys.toString(), nodeNameAndIpAddress, timeToExecute);
    }

    /**
     * Formats the rebuild report; the yard-key argument is the already formatted list string, not
     * JSON.
     */
    private String getFormatForRebuild(@HeaderParam(X_USER_ID) String inUserId,
                                       @QueryParam(NODE_YARD_GKEYS) String inNodeYardGkeys,
                                       String inNodeNameAndIpAddress,
                                       long inTimeToExecute) {
        return String.format(
                "%nRebuild Cache based on Message Processing Group: [USER: %s]%ninNodeYardGKey: %s%n" +
                        "Node and IP: %s%n" +
                        "Time to execute action: %d ms %n",
                inUserId,
                inNodeYardGkeys,
                inNodeNameAndIpAddress,
                inTimeToExecute
        );
    }

    /**
     * Checks run in order, and the first match wins. A node without message permission, a center
     * node, or a node where caching is off for every yard reports disabled. Only after that is the
     * cache provider's status consulted.
     */
    @Nullable
    private static String getNodeCacheStatus(@NotNull String inNodeIpAddress,
                                             @NotNull List<Long> inScopedNodeYardGkeys,
                                             boolean inNodeAllowedToProcessLiveDataCacheMessages) {
        if (!inNodeAllowedToProcessLiveDataCacheMessages) {
            return FrameworkUiPropertyKeys.LABEL_NODE_CACHE_STATUS_DISABLED.getKey();
        }
        // If the address lookup failed, this receives an array of three nulls; the call's result
        // then decides the branch as for any other address.
        BooleanTriStateEnum isNodeCenterNode = ESBServerHelper.isNodeCenterNode(getHostNameAndIP(inNodeIpAddress));
        // Only TRUE counts as a center node, so FALSE and any third state both fall through to the
        // yard setting check.
        if (BooleanTriStateEnum.TRUE.equals(isNodeCenterNode) || isLiveDataCacheSettingDisabled(inScopedNodeYardGkeys)) {
            return FrameworkUiPropertyKeys.LABEL_NODE_CACHE_STATUS_DISABLED.getKey();
        }

        IYardCacheProvider cacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
        LiveDataCacheStatus systemCachesInitializedForAllYards = cacheProvider.isCacheInitializedForAllYards();
        if (LiveDataCacheStatus.INITIALIZING.equals(systemCachesInitializedForAllYards)) {
            return FrameworkUiPropertyKeys.LABEL_NODE_CACHE_STATUS_INITIALIZING.getKey();

        } else if (LiveDataCacheStatus.NOT_INITIALIZED.equals(systemCachesInitializedForAllYards)) {
            return FrameworkUiPropertyKeys.LABEL_NODE_CACHE_STATUS_STOPPED.getKey();

        } else if (LiveDataCacheStatus.INITIALIZED.equals(systemCachesInitializedForAllYards)) {
            return FrameworkUiPropertyKeys.LABEL_NODE_CACHE_STATUS_ACTIVE.getKey();
        }
        // Reached only for a provider status other than the three handled above.
        return null;
    }

    /**
     * Caching counts as disabled only when the setting is off for every listed yard. For keys [5,
     * 7] with the setting off at 5 and on at 7, the loop returns false at 7. An empty list returns
     * true.
     */
    private static boolean isLiveDataCacheSettingDisabled(@NotNull List<Long> inScopedNodeYardGkeys) {
        for (long yardKey : inScopedNodeYardGkeys) {
            // The setting is read under a system user context scoped to each yard in turn, so each
            // yard's own configuration is what counts.
            UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardKey);
            if (FrameworkConfig.ENABLE_LIVE_DATA_CACHING.isOn(userContext)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves the address and asks ClusterNodeUtils for the host name and IP form; when
     * resolution fails the error is logged and an array of three nulls is returned instead of an
     * exception.
     */
    private static String[] getHostNameAndIP(@NotNull String inNodeIpAddress) {
        InetAddress inetAddress = null;
        String[] ret = new String[3];
        try {
            inetAddress = InetAddress.getByName(inNodeIpAddress);
        } catch (UnknownHostException inE) {
            LOGGER.error("Failed to get node address: ", inE);
        }
        return inetAddress == null ? ret : ClusterNodeUtils.getHostNameAndIP(inetAddress);
    }

    /**
     * Declared last but static, so it is set when the class initializes, before any endpoint or
     * helper can use it.
     */
    private static final Logger LOGGER = Logger.getLogger(LiveDataCacheActionsResource.class);

}
