/* Stand-in for the platform's com.talbero.services.ServicesField, which is not in this tree. */
package com.talbero.services;

public class ServicesField {
}
