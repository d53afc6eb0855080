/* Stand-in for the platform's com.talbero.services.business.IServicesFinder, which is not in this tree. */
package com.talbero.services.business;

public interface IServicesFinder {
}
