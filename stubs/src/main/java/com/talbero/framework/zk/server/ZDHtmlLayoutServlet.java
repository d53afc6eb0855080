/* Stand-in for the platform's com.talbero.framework.zk.server.ZDHtmlLayoutServlet, which is not in this tree. */
package com.talbero.framework.zk.server;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.zk.event.IZkRoundTripListener;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.http.DHtmlLayoutServlet;

/** The ZK layout servlet; also gives each session a round trip listener that sets up the session's user for the thread. */
public class ZDHtmlLayoutServlet extends DHtmlLayoutServlet {

    private static final String ROUND_TRIP_LISTENER_ATTR = ZDHtmlLayoutServlet.class.getName() + ".roundTripListener";

    /** The session's round trip listener (made on first use). */
    public static IZkRoundTripListener getRoundTripListener(final Session inSession) {
        synchronized (inSession) {
            IZkRoundTripListener listener = (IZkRoundTripListener) inSession.getAttribute(ROUND_TRIP_LISTENER_ATTR);
            if (listener == null) {
                listener = new SessionRoundTripListener(inSession);
                inSession.setAttribute(ROUND_TRIP_LISTENER_ATTR, listener);
            }
            return listener;
        }
    }

    /** Makes the session's user the thread's user for the round trip, and restores the previous one after. */
    private static final class SessionRoundTripListener implements IZkRoundTripListener {
        private final Session _session;
        private final ThreadLocal<UserContext> _previous = new ThreadLocal<>();

        SessionRoundTripListener(Session inSession) {
            _session = inSession;
        }

        @Override
        public void roundTripDidStart() {
            _previous.set(ContextHelper.getThreadUserContext());
            Object uc = _session.getAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR);
            if (uc instanceof UserContext) {
                ContextHelper.setThreadUserContext((UserContext) uc);
            }
        }

        @Override
        public void roundTripWillEnd() {
            ContextHelper.setThreadUserContext(_previous.get());
            _previous.remove();
        }
    }
}
