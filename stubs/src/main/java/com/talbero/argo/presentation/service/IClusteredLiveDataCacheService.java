/* Stand-in for the platform's com.talbero.argo.presentation.service.IClusteredLiveDataCacheService, which is not in this tree. */
package com.talbero.argo.presentation.service;

public interface IClusteredLiveDataCacheService {
}
