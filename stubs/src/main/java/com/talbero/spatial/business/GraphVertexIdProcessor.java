/* Stand-in for the platform's com.talbero.spatial.business.GraphVertexIdProcessor, which is not in this tree. */
package com.talbero.spatial.business;

import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Vertex ids: generated ones are a prefix and a number. Auto-generated ids (AUTO_GEN_VERTEX_ID_PREFIX) are stored
 * with the number zero-padded, so they sort, and shown without the padding.
 */
public class GraphVertexIdProcessor {

    public static final String AUTO_GEN_VERTEX_ID_PREFIX = "#";
    private static final int DB_DIGITS = 6;

    private GraphVertexIdProcessor() {
    }

    /** The stored form of an id as a user typed it ("#12" becomes "#000012"); other ids are only trimmed. */
    public static String formatAutoGenIdForDb(String inId) {
        Long number = autoGenNumber(inId);
        return number == null ? (inId == null ? null : inId.trim()) : AUTO_GEN_VERTEX_ID_PREFIX + pad(number);
    }

    /** The shown form of a stored id ("#000012" becomes "#12"). */
    public static String formatAutoGenIdForUi(String inId) {
        Long number = autoGenNumber(inId);
        return number == null ? inId : AUTO_GEN_VERTEX_ID_PREFIX + number;
    }

    public static String generateUniqueVertexId(Serializable inBinModelGkey, String inPrefix) {
        return generateUniqueVertexIds(inBinModelGkey, 1, inPrefix)[0];
    }

    /** Ids with the prefix and numbers above every number already used with it in the graphs of the model. */
    public static String[] generateUniqueVertexIds(Serializable inBinModelGkey, int inCount, String inPrefix) {
        String prefix = inPrefix == null ? "" : inPrefix;
        Set<String> used = new HashSet<String>();
        long max = 0L;
        for (Graph graph : Graph.findGraphsFromOwningBin(inBinModelGkey)) {
            for (GraphVertex vertex : GraphVertex.findGraphVerticesForGraph(graph)) {
                String id = vertex.getGrvId();
                used.add(id);
                Long number = id != null && id.startsWith(prefix) ? parse(id.substring(prefix.length())) : null;
                if (number != null && number > max) {
                    max = number;
                }
            }
        }
        String[] result = new String[Math.max(inCount, 0)];
        for (int i = 0; i < result.length; i++) {
            String id;
            do {
                max++;
                id = AUTO_GEN_VERTEX_ID_PREFIX.equals(prefix) ? prefix + pad(max) : prefix + max;
            } while (used.contains(id));
            result[i] = id;
        }
        return result;
    }

    private static Long autoGenNumber(String inId) {
        if (inId == null) {
            return null;
        }
        String id = inId.trim();
        return id.startsWith(AUTO_GEN_VERTEX_ID_PREFIX) ? parse(id.substring(AUTO_GEN_VERTEX_ID_PREFIX.length())) : null;
    }

    private static Long parse(String inDigits) {
        if (inDigits.isEmpty()) {
            return null;
        }
        for (int i = 0; i < inDigits.length(); i++) {
            if (!Character.isDigit(inDigits.charAt(i))) {
                return null;
            }
        }
        return inDigits.length() > 18 ? null : Long.valueOf(inDigits);
    }

    private static String pad(long inNumber) {
        String digits = String.valueOf(inNumber);
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < DB_DIGITS; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }
}
