/* Stand-in for the platform's com.talbero.extension.handler.business.AbstractExtensionHandler, which is not in this tree. */
package com.talbero.extension.handler.business;

import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.extension.handler.ICodeExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.framework.portal.context.PortalApplicationContext;
import org.apache.log4j.Logger;

import java.util.List;

/**
 * Runs a code extension: finds it for the context, has the extension class provider instantiate it and lets the
 * subclass invoke it. With no extension found the response is given back as created, nothing being run.
 */
public abstract class AbstractExtensionHandler<C extends AbstractExtensionContext, I, R extends AbstractExtensionResponse>
        implements ICodeExtensionHandler<C, I, R> {

    private static final Logger LOGGER = Logger.getLogger(AbstractExtensionHandler.class);

    @Override
    @SuppressWarnings("unchecked")
    public R execute(C inContext) {
        R response = createExtensionResponse();
        IExtension extension = getCodeExtension(inContext, response);
        if (extension == null) {
            return response;
        }
        try {
            IExtensionClassProvider provider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
            I interceptor = (I) provider.getExtensionClassInstance(extension);
            safeInvoke(inContext, interceptor, response);
            response.setExtensionInvoked(true);
        } catch (Exception e) {
            LOGGER.error("Code extension " + extension.getExtName() + " failed", e);
            response.setFailure(e);
        }
        return response;
    }

    /** The extension of that name, or null when there is none. */
    protected IExtension findExtensionByName(C inContext, String inName, R inResponse) {
        List<Extension> found = Extension.findExtensions(inName);
        return found.isEmpty() ? null : found.get(0);
    }

    protected abstract void safeInvoke(C inContext, I inInterceptor, R inResponse);

    protected abstract IExtension getCodeExtension(C inContext, R inResponse);

    protected abstract R createExtensionResponse();
}
