/*
 * Declares the builder, registered as yardStoreBuilder, that turns a yard bin store request into a
 * yard store; the other two methods fill an existing store for the request.
 */
package com.talbero.yard.business.api;

import com.talbero.yard.portal.yardbinstore.request.IYardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStore;

import org.jetbrains.annotations.NotNull;

public interface IYardStoreBuilder {

    static final String BEAN_ID = "yardStoreBuilder";

    IYardStore buildYardStore(IYardBinStoreRequest request);

    void populateYardStoreForBinRequest(IYardBinStoreRequest request, YardStore store);
    void addAdditionalEntityInfo(@NotNull IYardBinStoreRequest request, @NotNull YardStore store);
}
