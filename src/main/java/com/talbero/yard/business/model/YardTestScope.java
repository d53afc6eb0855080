/*
 * A mutable holder for four Serializable keys. They are filled either all at once by the
 * four-argument constructor or one at a time by the setters. The no-argument constructor leaves
 * all four null until a setter is called.
 */
package com.talbero.yard.business.model;

import java.io.Serializable;

/**
 *
 *  Holds the operator, complex, facility and yard gkeys of a test scope.
 *
 */
public class YardTestScope {

	private Serializable _oprGkey;
	private Serializable _cpxGkey;
	private Serializable _fcyGkey;
	private Serializable _yrdGkey;


	public YardTestScope() {

	}

	/**
	 * Stores each argument reference exactly as given, with no null check, so any of the four may
	 * stay null.
	 */
	public YardTestScope(Serializable inOprGkey, Serializable inCpxGkey, Serializable inFcyGkey, Serializable inYrdGkey) {
		_oprGkey = inOprGkey;
		_cpxGkey = inCpxGkey;
		_fcyGkey = inFcyGkey;
		_yrdGkey = inYrdGkey;
	}

	public Serializable getOprGkey() {
		return _oprGkey;
	}

	public Serializable getCpxGkey() {
		return _cpxGkey;
	}

	public Serializable getFcyGkey() {
		return _fcyGkey;
	}

	public Serializable getYrdGkey() {
		return _yrdGkey;
	}

	public void setOprGkey(Serializable inOprGkey) {
		_oprGkey = inOprGkey;
	}

	public void setCpxGkey(Serializable inCpxGkey) {
		_cpxGkey = inCpxGkey;
	}

	public void setFcyGkey(Serializable inFcyGkey) {
		_fcyGkey = inFcyGkey;
	}

	public void setYrdGkey(Serializable inYrdGkey) {
		_yrdGkey = inYrdGkey;
	}
}
