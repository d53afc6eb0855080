/*
 * Makes UserContext's two-argument constructor publicly available, passing the user key and id
 * through unchanged.
 */
package com.talbero.yard;

import com.talbero.framework.portal.UserContext;

public class TestUserContext extends UserContext {

	public TestUserContext(Object inUserGkey, String inUserId ) {
		super( inUserGkey, inUserId );
	}
}
