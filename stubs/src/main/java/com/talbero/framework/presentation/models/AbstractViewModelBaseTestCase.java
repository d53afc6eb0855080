/* Stand-in for the platform's com.talbero.framework.presentation.models.AbstractViewModelBaseTestCase, which is not in this tree. */
package com.talbero.framework.presentation.models;

public class AbstractViewModelBaseTestCase<T> {
}
