/*
 * Adds no members; only extends AbstractCntrStack and is Serializable.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.model.AbstractCntrStack;

import java.io.Serializable;

public abstract class YardStackHbr extends AbstractCntrStack implements Serializable {
}
