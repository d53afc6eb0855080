/* Stand-in for the platform's com.talbero.framework.portal.query.PredicateFactory, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Ordering;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.IntPredicate;
import java.util.regex.Pattern;

/** Builds query predicates on fields. */
public class PredicateFactory extends PredicateFactoryBase {

    private PredicateFactory() {
    }

    public static PredicateIntf eq(MetafieldId inFieldId, Object inValue) {
        return row -> valuesEqual(row.apply(inFieldId), inValue);
    }

    /** Field unequal to the value; as in SQL, a field without value is unequal to nothing (ne to null: has a value). */
    public static PredicateIntf ne(MetafieldId inFieldId, Object inValue) {
        return row -> {
            Object value = row.apply(inFieldId);
            return (value != null || inValue == null) && !valuesEqual(value, inValue);
        };
    }

    public static PredicateIntf pkEq(Serializable inKey) {
        return eq(MetafieldId.PRIMARY_KEY, inKey);
    }

    public static PredicateIntf in(MetafieldId inFieldId, Collection<?> inValues) {
        return row -> {
            Object value = row.apply(inFieldId);
            for (Object candidate : inValues) {
                if (valuesEqual(value, candidate)) {
                    return true;
                }
            }
            return false;
        };
    }

    public static PredicateIntf in(MetafieldId inFieldId, Object[] inValues) {
        return in(inFieldId, Arrays.asList(inValues));
    }

    public static PredicateIntf isNull(MetafieldId inFieldId) {
        return row -> row.apply(inFieldId) == null;
    }

    public static PredicateIntf isNotNull(MetafieldId inFieldId) {
        return row -> row.apply(inFieldId) != null;
    }

    public static PredicateIntf gt(MetafieldId inFieldId, Object inValue) {
        return row -> compares(row.apply(inFieldId), inValue, c -> c > 0);
    }

    public static PredicateIntf ge(MetafieldId inFieldId, Object inValue) {
        return row -> compares(row.apply(inFieldId), inValue, c -> c >= 0);
    }

    public static PredicateIntf lt(MetafieldId inFieldId, Object inValue) {
        return row -> compares(row.apply(inFieldId), inValue, c -> c < 0);
    }

    public static PredicateIntf le(MetafieldId inFieldId, Object inValue) {
        return row -> compares(row.apply(inFieldId), inValue, c -> c <= 0);
    }

    public static PredicateIntf between(MetafieldId inFieldId, Object inLow, Object inHigh) {
        return row -> compares(row.apply(inFieldId), inLow, c -> c >= 0) && compares(row.apply(inFieldId), inHigh, c -> c <= 0);
    }

    /** SQL "like": % matches any text, _ one character. */
    public static PredicateIntf like(MetafieldId inFieldId, String inPattern) {
        StringBuilder regex = new StringBuilder();
        for (String part : inPattern.split("(?=[%_])|(?<=[%_])")) {
            regex.append("%".equals(part) ? ".*" : "_".equals(part) ? "." : Pattern.quote(part));
        }
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return row -> {
            Object value = row.apply(inFieldId);
            return value != null && pattern.matcher(value.toString()).matches();
        };
    }

    public static PredicateIntf eqProperty(MetafieldId inFieldId, MetafieldId inOtherFieldId) {
        return row -> valuesEqual(row.apply(inFieldId), row.apply(inOtherFieldId));
    }

    public static PredicateIntf ltProperty(MetafieldId inFieldId, MetafieldId inOtherFieldId) {
        return row -> compares(row.apply(inFieldId), row.apply(inOtherFieldId), c -> c < 0);
    }

    public static PredicateIntf geoIntersects(MetafieldId inFieldId, Geometry inGeometry) {
        return row -> {
            Object value = row.apply(inFieldId);
            return value instanceof Geometry && ((Geometry) value).intersects(inGeometry);
        };
    }

    public static PredicateIntf geoWithin(MetafieldId inFieldId, Geometry inGeometry) {
        return row -> {
            Object value = row.apply(inFieldId);
            return value instanceof Geometry && ((Geometry) value).within(inGeometry);
        };
    }

    public static PredicateIntf geoContains(MetafieldId inFieldId, Geometry inGeometry) {
        return row -> {
            Object value = row.apply(inFieldId);
            return value instanceof Geometry && ((Geometry) value).contains(inGeometry);
        };
    }

    public static Join createJoin(JoinType inJoinType, MetafieldId inFieldId, String inAlias) {
        return new Join(inJoinType, inFieldId, inAlias);
    }

    /** Comparison as in SQL: nothing compares true against a null. */
    private static boolean compares(Object inValue, Object inOther, IntPredicate inTest) {
        return inValue != null && inOther != null && inTest.test(Ordering.compareValues(inValue, inOther));
    }
}
