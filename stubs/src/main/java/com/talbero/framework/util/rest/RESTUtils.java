/* Stand-in for the platform's com.talbero.framework.util.rest.RESTUtils, which is not in this tree. */
package com.talbero.framework.util.rest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.util.Map;

/** Builds REST client requests. */
public class RESTUtils {
    private RESTUtils() {
    }

    /** The resource at inPath under inBaseUrl. */
    public static WebResource prepareWebResource(String inBaseUrl, String inPath) {
        return Client.create().resource(inBaseUrl).path(inPath);
    }

    /** inResource with the given query parameters. */
    public static WebResource prepareGetData(WebResource inResource, Map<String, String> inQueryParams) {
        WebResource resource = inResource;
        if (inQueryParams != null) {
            for (Map.Entry<String, String> param : inQueryParams.entrySet()) {
                resource = resource.queryParam(param.getKey(), param.getValue());
            }
        }
        return resource;
    }
}
