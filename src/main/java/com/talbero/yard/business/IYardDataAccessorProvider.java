/*
 * Empty marker interface extended by yard data accessor providers such as the decking provider.
 */
package com.talbero.yard.business;

public interface IYardDataAccessorProvider {
}
