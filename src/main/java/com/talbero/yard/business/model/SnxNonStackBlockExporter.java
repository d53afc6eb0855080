/*
 * Adds non-stack-block columns to the shared yard-block export. Each hook calls the parent version
 * first, then adds the CHE kinds and TEU capacity to the query and writes those same three fields
 * as attributes of a non-stack-block element.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Class will export all non stack block object.
 */
public class SnxNonStackBlockExporter extends AbstractYardBlockExporter implements SnxNonStackBlockBase {

	@Override
	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		super.addBinSubClassFieldsToDq(inDq);
		inDq.addDqField(YardField.NSBLK_CHE_KIND1)
		.addDqField(YardField.NSBLK_CHE_KIND2)
		.addDqField(YardField.NSBLK_TEU_CAPACITY);
	}

	@Override
	protected void appendBinSubClassAttributes(Element inBinElement) {
		super.appendBinSubClassAttributes(inBinElement);
		setAttributeFromField(inBinElement, A_NSTKBLK_CHE_KIND1, YardField.NSBLK_CHE_KIND1);
		setAttributeFromField(inBinElement, A_NSTKBLK_CHE_KIND2, YardField.NSBLK_CHE_KIND2);
		setAttributeFromField(inBinElement, A_NSTKBLK_TEU_CAPACITY, YardField.NSBLK_TEU_CAPACITY);
	}

	/**
	 * Entity queried for export; the element name below is the XML side of the same mapping.
	 */
	@Override
	protected String getBinEntityName() {
		return "NonStackBlock";
	}

	@Override
	protected String getBinElementName() {
		return E_NSTACK_BLOCK;
	}

}
