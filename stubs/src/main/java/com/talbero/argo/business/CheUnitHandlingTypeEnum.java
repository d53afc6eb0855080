/* Stand-in for the platform's com.talbero.argo.business.CheUnitHandlingTypeEnum, which is not in this tree. */
package com.talbero.argo.business;

public class CheUnitHandlingTypeEnum {
}
