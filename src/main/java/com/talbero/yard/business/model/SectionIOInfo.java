/*
 * Mutable holder for a section's ingress and egress vertex indexes and its minimum and maximum
 * column; every field is 0 until set.
 */
package com.talbero.yard.business.model;

/**
 * SectionIOInfo Used to hold the ingress/egress information, and the section min/max columns.
 */
public class SectionIOInfo {

	/**
	 * No setter checks an index against any vertex list or that min is at most max.
	 */
	private int _ingressVertexIndex;
	private int _egressVertexIndex;
	private int _minCol;
	private int _maxCol;

	public int getIngressVertexIndex() {
		return _ingressVertexIndex;
	}

	public void setIngressVertexIndex(int inIngressVertexIndex) {
		_ingressVertexIndex = inIngressVertexIndex;
	}

	public int getEgressVertexIndex() {
		return _egressVertexIndex;
	}

	public void setEgressVertexIndex(int inEgressVertexIndex) {
		_egressVertexIndex = inEgressVertexIndex;
	}

	public int getMinCol() {
		return _minCol;
	}

	public void setMinCol(int inMinCol) {
		_minCol = inMinCol;
	}

	public int getMaxCol() {
		return _maxCol;
	}

	public void setMaxCol(int inMaxCol) {
		_maxCol = inMaxCol;
	}
}
