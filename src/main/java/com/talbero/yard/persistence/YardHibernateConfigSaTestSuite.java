/*
 * Runs the shared Hibernate mapping checks limited to yard code: a class whose name lacks ".yard."
 * or a table not starting with "yard_" is skipped, e.g. "yard_block" is checked.
 */
package com.talbero.yard.persistence;

import com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite;

import junit.framework.Test;
import junit.framework.TestSuite;

public class YardHibernateConfigSaTestSuite extends HibernateMappingSaCommonTestSuite
{
	public YardHibernateConfigSaTestSuite(final String inName)
	{
		super(inName);
	}

	public static Test suite()
	{
		return new TestSuite(YardHibernateConfigSaTestSuite.class);
	}

	protected boolean isClassHasToBeSkipped(final String inClassName)
	{
		return !inClassName.contains(".yard.");
	}

	protected boolean isTableHasToBeSkipped(final String inTableName)
	{
		return !inTableName.startsWith("yard_");
	}

}
