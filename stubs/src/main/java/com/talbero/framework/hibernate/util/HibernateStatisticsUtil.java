/* Stand-in for the platform's com.talbero.framework.hibernate.util.HibernateStatisticsUtil, which is not in this tree. */
package com.talbero.framework.hibernate.util;

public class HibernateStatisticsUtil {
}
