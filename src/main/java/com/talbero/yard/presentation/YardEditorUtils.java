/*
 * Helpers for the yard editor that turn JSON feature data from the client into gkeys and
 * ValueObjects, run small domain queries for yard bin paths and prestage groups, and call the
 * yardBizFacade bean for vertex IDs and track-spot checks. The static methods share no state, and
 * each one that needs a user context or the facade fetches it again on every call.
 * isPrestageGroupsTrackPlanRelative looks up a group's track plan and passes it to
 * isTrackSpotRelative, while stripMessages flattens collected messages into newline-separated
 * text.
 */
package com.talbero.yard.presentation;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;

public final class YardEditorUtils {

  /**
   * Separator that stripMessages appends after every translated message, including the last one.
   */
  public static final String NEW_LINE = "\n";

  private YardEditorUtils() {
  }


  /**
   * Builds one GraphPath ValueObject per JSON element, and a null array yields an empty list
   * rather than null. Each element must be a JSON object with a numeric gkey, because that value
   * is unboxed into a Long; isTwoWayPath is copied unconverted, and otherPathGkey is set only when
   * present.
   */
  public static List<ValueObject> getIntersectedEdgeVo(JSONArray inEdgeDetails) {
    List<ValueObject> edges = new ArrayList<ValueObject>();
    if (inEdgeDetails != null) {
      for (Object obj : inEdgeDetails) {
        JSONObject json = (JSONObject) obj;
        ValueObject vo = new ValueObject("GraphPath");
        // Going through Number accepts whatever numeric type the JSON parser produced, so an
        // Integer 17 becomes Long 17.
        vo.setFieldValue(GraphField.GRE_GKEY, Long.valueOf(((Number) json.get("gkey")).longValue()));
        vo.setFieldValue(YardBizMetafield.GRE_IS_TWO_WAY_PATH, json.get("isTwoWayPath"));
        if (json.get("otherPathGkey") != null) {
          vo.setFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY,
                  Long.valueOf(((Number) json.get("otherPathGkey")).longValue()));
        }
        edges.add(vo);
      }
    }
    return edges;
  }

  /**
   * Returns null, not an empty array, when nodesIntersected is absent or empty, so callers must
   * check for null. For [12, 7] the result is {12L, 7L}, each boxed as a Long.
   */
  @Nullable
  public static Serializable[] getIntersectedNodeGkeys(JSONObject inFeatureAttributs) {
    JSONArray gkeys = (JSONArray) inFeatureAttributs.get("nodesIntersected");
    Serializable[] nodeGkeys = null;
    if (gkeys != null && !gkeys.isEmpty()) {
      nodeGkeys = new Serializable[gkeys.size()];
      for (int index = 0; index < gkeys.size(); index++) {
        nodeGkeys[index] = ((Number) gkeys.get(index)).longValue();
      }
    }
    return nodeGkeys;
  }

  /**
   * Finds the active YardBinPath owned by the given bin at the given path index and returns its
   * primary key, or null when the response holds no such value object.
   */
  @Nullable
  public static Serializable getYardBinPathGkeyForBinAndPath(UserContext inUserContext,
                                                             Serializable inBinGkey,
                                                             Number inPathIndex) {
    DomainQuery query = QueryUtils.createDomainQuery("YardBinPath")
            .addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inBinGkey))
            .addDqPredicate(PredicateFactory.eq(YardField.BPH_PATH_INDEX, inPathIndex));
    query.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    BizResponse response = CrudDelegate.doDomainQuery(inUserContext, query);


    ValueObject vao = response.getValueObject("YardBinPath");
    if (vao != null) {
      return vao.getEntityPrimaryKey();
    } else {
      return null;
    }
  }

  /**
   * Returns 3 only for RailTrack; the four named entity types and every other id, null included,
   * get 4.
   */
  public static int getSelectionPrecedence(String inEntityId) {
    if ("TrackPlan".equals(inEntityId) || "StackBlock".equals(inEntityId) ||
            "Berth".equals(inEntityId) || "NonStackBlock".equals(inEntityId)) {
      return 4;
    } else if ("RailTrack".equals(inEntityId)) {
      return 3;
    }
    return 4;
  }

  public static String getFeatureId(JSONObject inFeature) {
    return (String) inFeature.get("id");
  }

  public static String getFeatureClass(JSONObject inFeature) {
    return (String) inFeature.get("CLASS_NAME");
  }

  /**
   * Looks the name up in the feature's nested attributes object, and returns null both when that
   * object is missing and when the attribute itself is absent.
   */
  @Nullable
  public static Object getFeatureAttribute(JSONObject inFeature, String inAttribute) {
    JSONObject attributes = (JSONObject) inFeature.get("attributes");
    if (attributes != null) {
      return attributes.get(inAttribute);
    }
    return null;
  }

  public static String[] generateIdForNewVertex(Serializable inYardModelGkey,
                                                int inNumOfIds) throws BizViolation {
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    String[] vertexIds = yardBizFacade.generateVertexId(userContext, mc, inYardModelGkey, inNumOfIds, GraphVertexIdProcessor.AUTO_GEN_VERTEX_ID_PREFIX);
    if (mc.hasError()) {
      BizViolation bv = ArgoUtils.unWrapAsSingleBizViolation(mc, MessageLevel.SEVERE);
      bv.setSeverity(MessageLevel.INFO);
      throw bv;
    }
    return vertexIds;
  }

  /**
   * Joins class name and gkey with an underscore, so StackBlock and 42 give StackBlock_42; string
   * concatenation renders a null gkey as the text null.
   */
  public static String createFeatureId(String inEntityClassName, Serializable inEntityGkey) {
    return inEntityClassName + "_" + inEntityGkey;
  }


  /**
   * Translates at most inMessageCount messages in the order ArgoUtils.sortMessages returns, ending
   * each with a newline. With 5 messages and a limit of 3, the first three sorted ones are kept; a
   * limit of zero or below gives an empty string.
   */
  public static String stripMessages(MessageCollector inMessageCollector, int inMessageCount) {
    StringBuilder allMessages = new StringBuilder();
    List<UserMessage> sortedMessages = ArgoUtils.sortMessages(inMessageCollector);
    int count = sortedMessages.size() <= inMessageCount ? sortedMessages.size() : inMessageCount;
    for (int index = 0; index < count; index++) {
      UserMessage message = sortedMessages.get(index);
      allMessages.append(FrameworkPresentationUtils.getTranslation(message.getMessageKey(),
              message.getParms()));
      allMessages.append(NEW_LINE);
    }
    return allMessages.toString();
  }


  /**
   * A null track plan gives false without calling the facade, though the context, collector and
   * bean are still fetched first; messages the facade puts in the collector are not read here.
   */
  public static boolean isTrackSpotRelative(Serializable inTrackPlan) {
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    return inTrackPlan != null && yardBizFacade.isTrackSpotRelative(userContext, mc, inTrackPlan);
  }

  /**
   * Queries the active PrestageGroup by gkey, fetching only its track plan, and defers to
   * isTrackSpotRelative. A missing or inactive group gives false, and so does a group with no
   * track plan, through the null check in isTrackSpotRelative.
   */
  public static boolean isPrestageGroupsTrackPlanRelative(Serializable inPrestageGroup) {
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    DomainQuery query = QueryUtils.createDomainQuery("PrestageGroup")
            .addDqField(YardField.PSG_TRACK_PLAN)
            .addDqPredicate(PredicateFactory.eq(YardField.PSG_GKEY, inPrestageGroup));
    query.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

    BizResponse response = CrudDelegate.doDomainQuery(userContext, query);
    ValueObject vao = response.getValueObject("PrestageGroup");

    if (vao != null) {
      return isTrackSpotRelative((Serializable) vao.getFieldValue(YardField.PSG_TRACK_PLAN));
    } else {
      return false;
    }
  }

}
