/*
 * Checks a yard bin model, found by its key, and reports problems as SEVERE messages in the
 * caller's MessageCollector while publishing progress text through updateStatus. validate() first
 * requires the model, its polygon and its owning yard, and stops at once if any of these is
 * missing. It then runs the remaining checks, creates missing logical blocks and track plan
 * transfer zone associations, and regenerates cached bin names. The naming scheme and obsolete bin
 * name table checks run only if no error has been collected by then. The model is loaded lazily
 * and cached, and is shared by every check. validateRtgYardBinPaths separately checks the bin
 * paths of the graph named "RTG", grouped by owner bin.
 */
package com.talbero.yard.business;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.StatusAwareObservable;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardBinPathHbr;
import com.talbero.yard.business.model.YardBlockLabelScheme;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.YardModelConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class YardValidator extends StatusAwareObservable {

	/**
	 * Constructor
	 *
	 * @param inUserContext UserContext
	 * @param inMc          MessageCollector
	 */
	public YardValidator(UserContext inUserContext, MessageCollector inMc, IYardBizFacade inYardBizFacade, Serializable inYbmGkey) {
		// The title goes to StatusAwareObservable; each later updateStatus call reports the
		// current step under it.
		super("Validate Yard");
		_uc = inUserContext;
		_mc = inMc;
		_yardBizFacade = inYardBizFacade;
		_ybmGkey = inYbmGkey;
	}

	/**
	 * Validates yard model.
	 */
	public boolean validate() {
		boolean result = false;
		// The order of these guards matters: the polygon and owning yard checks dereference the
		// model, and verifyYbmAndYardCodeSame dereferences the owning yard. Short-circuiting keeps
		// any of them from running on a null.
		if (verifyIfYbmExists() && verifyIfPolygonExists() && verifyYbmOwnsYard()) {
			result = verifyYbmAndYardCodeSame();

			// The check is on the left of &&, so it always runs and adds its message even when
			// result is already false.
			result = !verifyIfYbmHasEmptyStackBlocks() && result;

			// create missing required logical blocks and track plan tz associations.
			findAndCreateMissingRequiredLogicalBlocks();
			// These steps create data whether or not the checks above passed, and they may add
			// their own messages to _mc.
			findAndCreateMissingTrackPlanTzAssc();

			// check if any graph vertex is defined or not.
			result = !hasEmptyVertexList() && result;

			// update cached bin names and verify duplicate bins.
			regenerateAndReviewBinNames();

			// check if any corrupted geometry exists in any yard model child.
			validateCorruptedGeometries();

			// Any error in _mc fails validation, including errors added before validate() was
			// called or by the facade and manager calls above.
			result = !_mc.hasError() && result;

			if (result) {
				// validate stack block labeling schemes.
				result = !verifyStackBlockNamingSchemesMismatch();

				// Verify if any Yard Model child refers obsolete bin name tables.
				result = !verifyYardModelHasObsoleteBinNameTableReference() && result;
			}
		} else {
			// This return skips the final "Done" status update.
			return false;
		}
		updateStatus("Done");
		return result;
	}

	private void validateCorruptedGeometries() {
		updateStatus("Validate geometries");
		getYardManager().validateCorruptedGeometries(_uc, _mc, _ybmGkey);
	}

	/**
	 * Verifies if any child of Yard Model entity refers obsolete bin name table.
	 *
	 * @return boolean
	 */
	private boolean verifyYardModelHasObsoleteBinNameTableReference() {
		updateStatus("Verify if ybm refers to obsolete bin name tables");
		boolean result = false;
		MetafieldIdList fetchFields = new MetafieldIdList();
		fetchFields.add(BinField.ABN_GKEY);
		// Blocks are queried first. Sections are queried only when no block matches, so one hit is
		// enough to return true.
		DomainQuery blocksWithObsReference = _yardBizFacade.getBlocksWithObsBinNameTableDq(_uc, _mc, _ybmGkey, fetchFields);
		result = Roastery.getHibernateApi().existsByDomainQuery(blocksWithObsReference);

		if (!result) {
			DomainQuery sectionsWithObsReference = _yardBizFacade.getSectionsWithObsBinNameTableDq(_uc, _mc, _ybmGkey, fetchFields);
			result = Roastery.getHibernateApi().existsByDomainQuery(sectionsWithObsReference);
		}

		return result;
	}

	/**
	 * Compare host and UI naming schemes.
	 *
	 * @param inHostNameScheme
	 * @param inUiNameScheme
	 * @return true if both are same.
	 */
	public static boolean compareHostAndUiNamingSchemes(String inHostNameScheme, String inUiNameScheme) {
		// There are three tiers: an exact match, or a match with the last two UI characters
		// dropped; the same test after removing delimiters from the UI scheme; and finally a
		// containment test. A null on either side gets only the first tier.
		boolean result = false;
		result = compareNamingSchemes(inHostNameScheme, inUiNameScheme);
		if (!result && inHostNameScheme != null && inUiNameScheme != null) {
			inUiNameScheme = removeDelimiters(inUiNameScheme);
			result = compareNamingSchemes(inHostNameScheme, inUiNameScheme);
			if (!result) {
				String finalInUiNameScheme = inUiNameScheme;
				// The host scheme, without delimiters, is split after each digit, and every piece
				// must occur somewhere in the UI scheme. For example, host "A1B2" gives "A1" and
				// "B2", and UI "B2A1" contains both, so the result is true even though the order
				// differs.
				result = (Arrays.asList(removeDelimiters(inHostNameScheme).split("(?<=\\d)"))).stream()
						.filter(inS -> !finalInUiNameScheme.contains(inS)).collect(Collectors.toList()).size() == 0;
			}
		}
		return result;
	}

	/**
	 * Removes all block naming delimiters from the given scheme.
	 */
	private static String removeDelimiters(String inUiNameScheme) {
		// Only delimiters that actually occur in the scheme are collected, and then each one is
		// removed in turn.
		List<String> delimitersList = new ArrayList<>();
		for (String delimiter : YardModelConstants.BLOCK_NAMING_DELIMITERS) {
			if (inUiNameScheme.contains(delimiter)) {
				delimitersList.add(delimiter);
			}
		}
		Iterator iterator = delimitersList.iterator();

		while (iterator.hasNext()) {
			String delimiter = (String) iterator.next();
			// Spring's deleteAny removes every occurrence of each character in the delimiter
			// string, not the string as a sequence.
			inUiNameScheme = StringUtils.deleteAny(inUiNameScheme, delimiter);
		}
		return inUiNameScheme;
	}

	/**
	 * Verify stack blocks naming schemes mismatch.
	 *
	 * @return true if mismatch exist.
	 */
	private boolean verifyStackBlockNamingSchemesMismatch() {
		updateStatus("Verify stack blocks naming scheme");
		// The method returns true at the first scheme that fails compareHostAndUiNamingSchemes. An
		// empty list means no mismatch.
		List<YardBlockLabelScheme> schemes = StackBlock.findStackBlockLabelSchemesInYardModel(_ybmGkey);
		for (YardBlockLabelScheme scheme : schemes) {
			if (!compareHostAndUiNamingSchemes(scheme.getSchemeHost(), scheme.getUiFullPosition())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the schemes are equal, or equal once the last two characters of the UI scheme are dropped.
	 */
	private static boolean compareNamingSchemes(String inHostNameScheme, String inUiNameScheme) {
		// A UI scheme shorter than two characters is only compared as a whole. A null scheme
		// matches only another null scheme.
		if (inHostNameScheme == null || inUiNameScheme == null) {
			return inHostNameScheme == inUiNameScheme;
		}
		// For example, host "A1" and UI "A1B2" match because "A1B2".substring(0, 2) is "A1". A UI
		// scheme of length 2 matches only an empty host scheme.
		return inHostNameScheme.equals(inUiNameScheme) ? true :
				(inUiNameScheme.length() >= 2
						&& inHostNameScheme.equals(inUiNameScheme.substring(0, (inUiNameScheme.length() - 2))));
	}

	/**
	 * Regenerate cached bin names and verify duplicate bins.
	 */
	private void regenerateAndReviewBinNames() {
		updateStatus("Regenerate and review bin names");
		// Each step gets a fresh local collector, so hasError reflects only that step. Its
		// messages are copied into _mc only when it has an error; otherwise they are dropped.
		MessageCollector localMc = MessageCollectorFactory.createMessageCollector();
		AbstractBin.updateCachedBinNamesForDescendants(_uc, _ybmGkey, localMc);
		if (localMc.hasError()) {
			MessageCollectorUtils.appendMessages(_mc, localMc);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
		}

		localMc = MessageCollectorFactory.createMessageCollector();
		updateStatus("Review duplicate bins");
		_yardBizFacade.reviewDuplicateBins(_uc, localMc, _ybmGkey);
		if (localMc.hasError()) {
			MessageCollectorUtils.appendMessages(_mc, localMc);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
		}
	}

	/**
	 * Check if any graph vertex is defined or not.
	 *
	 * @return true if not even one vertex is defined.
	 */
	private boolean hasEmptyVertexList() {
		// If the model's graph has no vertex, the method adds a SEVERE message and returns true.
		if (!GraphVertex.existsGraphVerticeGkeysForGraph(_ybmGkey, true)) {
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.NO_VERTEX_DEFINED, null, null);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
			return true;
		}
		return false;
	}

	/**
	 * Find and create missing track plan tz associations.
	 */
	public void findAndCreateMissingTrackPlanTzAssc() {
		updateStatus("Create missing track plan transfer zones");
		_yardBizFacade.findAndCreateMissingTrackPlanTzAssc(_uc, _mc, _ybmGkey);
	}

	/**
	 * Find and create missing required logical blocks.
	 */
	public void findAndCreateMissingRequiredLogicalBlocks() {
		updateStatus("Create missing logical blocks");
		_yardBizFacade.findAndCreateMissingRequiredLogicalBlocks(_uc, _mc, _ybmGkey);
	}

	/**
	 * Verifies yard model has empty stack blocks under it.
	 */
	private boolean verifyIfYbmHasEmptyStackBlocks() {
		updateStatus("Verify if empty stack blocks");
		if (hasEmptyStackBlocks()) {
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__MODEL_HAS_EMPTY_STACK_BLOCK, null, null);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
			return true;
		}
		return false;
	}

	/**
	 * @return true if ybm has empty stack blocks.
	 */
	private boolean hasEmptyStackBlocks() {
		// The subquery selects the parent bin of every active section whose grandparent is this
		// model, which gives the set of stack blocks that have at least one active section.
		DomainQuery subquery = QueryUtils.createDomainQuery("YardSection")
				.addDqField(BinField.ABN_PARENT_BIN)
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, _ybmGkey));
		subquery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		// A stack block directly under the model whose key is not in that set has no active
		// section, and this is what counts as empty.
		DomainQuery dq = QueryUtils.createDomainQuery("StackBlock").
				addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, _ybmGkey)).
				addDqPredicate(PredicateFactoryBase.subQueryNotIn(subquery, BinField.ABN_GKEY));
		Serializable[] stbGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
		return stbGkeys.length > 0;
	}

	/**
	 * Verifies yard model code and owning yard code.
	 */
	private boolean verifyYbmAndYardCodeSame() {
		Yard owningYard = this.getYardBinModel().getYrdmdlOwningYard();
		String owningYardId = owningYard.getYrdId();
		String ybmCode = this.getYardBinModel().getAbnName();
		// Commons Lang equals is null-safe. Two null values count as equal, and one null value
		// counts as a mismatch.
		if (!org.apache.commons.lang.StringUtils.equals(owningYardId, ybmCode)) {
			// The owning yard id and the model name are passed as the message arguments, in that
			// order.
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__YBM_NAME_YRD_ID_MISMATCH,
					null, new Object[]{owningYardId, ybmCode});
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
			return false;
		}
		return true;
	}

	/**
	 * Verified if yard model owns a yard.
	 */
	private boolean verifyYbmOwnsYard() {
		Yard owningYard = this.getYardBinModel().getYrdmdlOwningYard();
		if (owningYard == null) {
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__YBM_OWNING_YARD_NULL, null, null);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
			return false;
		}
		return true;
	}

	/**
	 * Verifies if polygon exists for yard model.
	 */
	private boolean verifyIfPolygonExists() {
		if (this.getYardBinModel().getAbnPolygon() == null) {
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__NO_POLYGON_FOR_MODEL, null, null);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
			return false;
		}
		return true;
	}

	/**
	 * Verifies if yard model exist for validation.
	 */
	private boolean verifyIfYbmExists() {
		// The load happens lazily here, so this is the first check that touches the model.
		if (this.getYardBinModel() == null) {
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__INVALID_YARD_MODEL, null, null);
			_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.MESSAGE_SEPARATOR, null, null);
			return false;
		}
		return true;
	}

	/**
	 * It returns true when there is no RTG graph or the graph has no bin paths. Otherwise every
	 * check below runs, because each call sits to the left of &&, so all of their messages are
	 * collected.
	 */
	protected boolean validateRtgYardBinPaths() {

		updateStatus("Validate RTG YardBinPaths");

		ListMultimap<AbstractBin, YardBinPath> blockBinPathsMap = getRtgYardBinPathsMap();
		if(blockBinPathsMap.isEmpty()) {
			LOGGER.info("NO RTG YardBinPaths were created");
			return true;
		}

		boolean result = checkYardBinPathsAreForBlocks(blockBinPathsMap);
		result = checkCenterNodeYardBinPaths(blockBinPathsMap) && result;
		result = checkLowHighNodesYardBinPaths(blockBinPathsMap) && result;
		result = checkCenterAndLowHighYardBinPathsVerticesConnected(blockBinPathsMap) && result;
		return result;
	}


	private ListMultimap<AbstractBin, YardBinPath> getRtgYardBinPathsMap() {

		//Gather RTG Graph
		Graph rtgGraph = Graph.findGraphFromOwningBinAndName(getYardBinModel(), "RTG");

		if(rtgGraph != null) {

			//Create YardBinPaths Map - Key:Bin, Value:ListOf(YardBinPaths)
			List<YardBinPath> allBinPaths = YardBinPath.findBinPathsForGraph(rtgGraph);

			// Guava's index keeps the paths in list order under each owner bin. It throws if any
			// path has a null owner bin.
			return Multimaps.index(allBinPaths, YardBinPathHbr::getBphOwnerBin);
		}
		return ArrayListMultimap.create();
	}


	private boolean checkYardBinPathsAreForBlocks(ListMultimap<AbstractBin, YardBinPath> inBlockBinPathsMap){
		// AtomicBoolean is used because the lambda cannot assign a local variable. Every path is
		// visited, and each one whose owner bin is not at level 2 adds its own message.
		AtomicBoolean result = new AtomicBoolean(true);
		inBlockBinPathsMap.values().forEach(p -> {
			if(2L != p.getBphOwnerBin().getBinLevel()) {
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_INVALID_FOR_NON_BLOCK_LEVEL, null,
						new Object[] {p.getBphOwnerBin().getAbnName(), p.getBphOwnerBin().getBinLevel()});
				result.set(false);
			}
		});
		return result.get();
	}

	private boolean checkCenterNodeYardBinPaths(ListMultimap<AbstractBin, YardBinPath> inBlockBinPathsMap){
		boolean result = true;
		for(AbstractBin block : inBlockBinPathsMap.keySet()){
			// Each block needs exactly one center path, one whose access location is NONE. Its
			// ingress vertex, or its egress vertex when it has none, must lie within
			// RTG_YARDBINPATH_MAX_DISTANCE_VERTEX_TO_CENTROID of the block polygon's centroid.
			List<YardBinPath> centerNodePaths = getBlockYardBinPaths(inBlockBinPathsMap, block, YardBinAccessEnum.NONE);
			// A block with zero or several center paths is reported, and its distance check is
			// skipped, which also keeps get(0) below from failing.
			if(centerNodePaths.size() != 1) {
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_CENTER_NODE, null,
						new Object[]{block.getAbnName()});
				result = false;
				continue;
			}
			YardBinPath binPath = centerNodePaths.get(0);
			// The ingress vertex is used when present, otherwise the egress vertex.
			// isGraphPathExist picks its vertices the same way.
			GraphVertex vertex = binPath.getBphIngressVertex() != null ?
					binPath.getBphIngressVertex() : binPath.getBphEgressVertex();
			// The limit is RTG_YARDBINPATH_MAX_DISTANCE_VERTEX_TO_CENTROID, measured from the
			// block polygon's centroid.
			if(!vertex.getGrvLocation().isWithinDistance(block.getAbnPolygon().getCentroid(), RTG_YARDBINPATH_MAX_DISTANCE_VERTEX_TO_CENTROID)){
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_VERTEX_FAR_FROM_BLOCK_CENTROID, null,
						new Object[]{block.getAbnName()});
				result = false;
			}
		}
		return result;
	}

	private boolean checkLowHighNodesYardBinPaths(ListMultimap<AbstractBin, YardBinPath> inBlockBinPathsMap) {
		boolean result = true;

		for(AbstractBin block : inBlockBinPathsMap.keySet()){

			inBlockBinPathsMap.get(block);
			List<YardBinPath> lowNodePaths = getBlockYardBinPaths(inBlockBinPathsMap, block, YardBinAccessEnum.LOW);
			List<YardBinPath> highNodePaths = getBlockYardBinPaths(inBlockBinPathsMap, block, YardBinAccessEnum.HIGH);

			// Duplicates are reported separately for LOW and HIGH, with the access key and block
			// name as arguments.
			if(lowNodePaths.size() > 1){ //more than 1 low node is defined
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_LOW_HIGH_NODE, null,
						new Object[]{YardBinAccessEnum.LOW.getKey(), block.getAbnName()});
				result = false;
			}

			if(highNodePaths.size() > 1){ //more than 1 high node is defined
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_LOW_HIGH_NODE, null,
						new Object[]{YardBinAccessEnum.HIGH.getKey(), block.getAbnName()});
				result = false;
			}

			// At least one LOW or HIGH path is required. One of each is allowed, and so is only
			// one of the two.
			if((lowNodePaths.size() + highNodePaths.size()) == 0){
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_LOW_HIGH_NODE_REQUIRED, null,
						new Object[]{block.getAbnName()});
				result = false;
			}
		}
		return result;
	}

	private boolean checkCenterAndLowHighYardBinPathsVerticesConnected(ListMultimap<AbstractBin, YardBinPath> inBlockBinPathsMap){
		boolean result = true;
		// The RTG graph is looked up again here rather than taken from the map's source.
		Graph rtgGraph = Graph.findGraphFromOwningBinAndName(getYardBinModel(), "RTG");
		for(AbstractBin block : inBlockBinPathsMap.keySet()){
			List<YardBinPath> centerNodePaths = getBlockYardBinPaths(inBlockBinPathsMap, block, YardBinAccessEnum.NONE);
			// Blocks that failed a count check above are skipped, so they are not reported twice,
			// and get(0) only runs on lists known to hold exactly one path.
			if(centerNodePaths.size() != 1)
				continue;
			List<YardBinPath> lowNodePaths = getBlockYardBinPaths(inBlockBinPathsMap, block, YardBinAccessEnum.LOW);
			if(lowNodePaths.size() > 1)
				continue;
			List<YardBinPath> highNodePaths = getBlockYardBinPaths(inBlockBinPathsMap, block, YardBinAccessEnum.HIGH);
			if(highNodePaths.size() > 1)
				continue;
			// Connectivity is checked from the center vertex to the LOW or HIGH vertex. A missing
			// side, such as a block with no LOW path, is not checked.
			if(!lowNodePaths.isEmpty() && !isGraphPathExist(rtgGraph, centerNodePaths.get(0), lowNodePaths.get(0))){
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_CENTER_AND_NODE_VERTICES_NOT_CONNECTED,
						null, new Object[]{ block.getAbnName(), YardBinAccessEnum.LOW.getKey()});
				result = false;
			}
			if(!highNodePaths.isEmpty() && !isGraphPathExist(rtgGraph, centerNodePaths.get(0), highNodePaths.get(0))){
				_mc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.RTG_BIN_PATH_CENTER_AND_NODE_VERTICES_NOT_CONNECTED,
						null, new Object[]{ block.getAbnName(), YardBinAccessEnum.HIGH.getKey()});
				result = false;
			}
		}

		return result;
	}

	private static boolean isGraphPathExist(Graph inGraph,
											YardBinPath inCenterNodeYardBinPath,
											YardBinPath inLowHighNodeYardBinPath){

		GraphVertex centerNodeVertex = inCenterNodeYardBinPath.getBphIngressVertex() != null ?
				inCenterNodeYardBinPath.getBphIngressVertex() : inCenterNodeYardBinPath.getBphEgressVertex();

		GraphVertex lowHighNodeVertex = inLowHighNodeYardBinPath.getBphIngressVertex() != null ?
				inLowHighNodeYardBinPath.getBphIngressVertex() : inLowHighNodeYardBinPath.getBphEgressVertex();

		// A null result from findGraphPath is treated as no route between the two vertices.
		GraphPath path = GraphPath.findGraphPath(inGraph, centerNodeVertex, lowHighNodeVertex);

		return (path != null);
	}

	private List<YardBinPath> getBlockYardBinPaths(ListMultimap<AbstractBin, YardBinPath> inBlockBinPathsMap,
												   AbstractBin inBlockBin, YardBinAccessEnum inAccessEnum){
		// A ListMultimap returns an empty list for a bin with no paths, so the filter then yields
		// an empty list. Access location is compared with equals on the enum constant.
		List<YardBinPath> pathsInBlock = inBlockBinPathsMap.get(inBlockBin);
		return pathsInBlock.stream().
				filter(p -> inAccessEnum.equals(p.getBphAccessLocation()))
				.collect(Collectors.toList());
	}

	private YardBinModel getYardBinModel() {
		// The model is loaded at most once per validator and is then reused by every check.
		if (_ybm == null) {
			_ybm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
		}
		return _ybm;
	}

	private static IYardManager getYardManager() {
		// The manager bean is fetched from the Roastery bean lookup by name on every call.
		return (IYardManager) Roastery.getBean("yardManager");
	}

	private UserContext _uc;
	private IYardBizFacade _yardBizFacade;
	/**
	 * This key identifies the yard bin model. It is passed to every facade, manager and query
	 * call.
	 */
	private Serializable _ybmGkey;
	private YardBinModel _ybm;
	/**
	 * This collector is owned by the caller and shared by all checks. validate() reads its error
	 * state, so errors that were already present also count.
	 */
	private MessageCollector _mc;

	private static final long RTG_YARDBINPATH_MAX_DISTANCE_VERTEX_TO_CENTROID = 1000L;

	private static final Logger LOGGER = Logger.getLogger(YardValidator.class);
}
