package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.cache.NavisCacheEntryEvent;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.zk.event.IZkRoundTripListener;
import com.talbero.framework.zk.server.ZDHtmlLayoutServlet;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.cache.IYardInventoryCacheEntryListener;
import com.talbero.yard.cache.IYardMapCacheEntryListener;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.IYardInventoryMapProvider;

import java.util.Collection;
import java.util.Set;

import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryListener;
import javax.cache.event.CacheEntryListenerException;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.sys.SessionsCtrl;

/**
 * <p>YardViewPushUpdateProxy creates a desktop-specific event queue and subscribes to it with an event listener.
 * Cache-entry events published to the queue are passed on to the observers registered for the entry's key.
 * </p>
 */
public class YardViewPushUpdateProxy implements IYardInventoryCacheEntryListener<String, Set<IPositionable>> {

	/**
	 * The session is captured at construction so that queue events delivered outside a request can
	 * restore it.
	 */
	private Session _session = Sessions.getCurrent();

	/**
	 * The inventory map is also captured at construction: dispose runs at desktop cleanup, where no
	 * request gives the user context it is looked up by.
	 */
	private IYardInventoryMap _yardInventoryMap = getYardInventoryMap();

	private EventQueue _updateQueue;
	private String _updateQueueName;
	private MultiValueMap _stackObserverMap = new MultiValueMap();

	public YardViewPushUpdateProxy() {
		Desktop desktop = Executions.getCurrent().getDesktop();
		// The queue is scoped to the application but named per desktop, so each desktop gets its
		// own queue. The true flag creates the queue if it does not exist yet.
		_updateQueueName = UPDATE_QUEUE + "_" + desktop.getId();
		_updateQueue = EventQueues.lookup(_updateQueueName, EventQueues.APPLICATION, true);
		_updateQueue.subscribe(_listener);
	}

	/**
	 * The listener must be unsubscribed before the observer map is cleared. Otherwise events could
	 * still reach observers that are being dropped. The proxy is then unregistered from the inventory
	 * map for every name (a name it is not registered under is ignored there), and the desktop's
	 * queue is removed.
	 */
	public void dispose() {
		_updateQueue.unsubscribe(_listener);

		Set keys = _stackObserverMap.keySet();
		for (Object o : keys) {
			String s = (String) o;
			_yardInventoryMap.removeBlockSlotObserver(s, this);
			_yardInventoryMap.removeSectionSlotObserver(s, this);
		}
		_stackObserverMap.clear();
		EventQueues.remove(_updateQueueName, EventQueues.APPLICATION);
	}


	public void entryCreated(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
		update(inEvent);
	}

	public void entryUpdated(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
		update(inEvent);
	}

	public void entryRemoved(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
		update(inEvent);
	}

	/**
	 * Expiry events are ignored and are never published to the queue.
	 */
	public void entryExpired(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
	}

	/**
	 * Posts cache-entry onUpdateEvent to this desktop's update event queue.
	 *
	 * @param inEvent Nullable
	 */
	public void update(@Nullable CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) {
		if (inEvent == null) {
			return;
		}
		// The cache event is published to the queue rather than handled directly, so observers run
		// in the queue's listener.
		Event updateEvent = new Event(ON_UPDATE_EVENT, null, inEvent);
		_updateQueue.publish(updateEvent);
	}

	/**
	 * Adds a section slot observer.
	 * @param inStackName
	 * @param inObserver
	 */
	public void addSectionSlotObserver(String inStackName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
		// This shares one map with stack observers, keyed by name. An observer added twice under
		// the same name is notified twice.
		_stackObserverMap.put(inStackName, inObserver);
		_yardInventoryMap.addSectionSlotObserver(inStackName, this);
	}


	/**
	 * Adds a stack observer.
	 *
	 * @param inStackName
	 * @param inObserver
	 */
	public void addStackObserver(String inStackName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
		_stackObserverMap.put(inStackName, inObserver);
		_yardInventoryMap.addBlockSlotObserver(inStackName, this);
	}

	/** The inventory map of the user's yard, whose slot changes this proxy passes on. */
	private static IYardInventoryMap getYardInventoryMap() {
		IYardInventoryMapProvider provider = (IYardInventoryMapProvider) PortalApplicationContext.getBean(IYardInventoryMapProvider.BEAN_ID);
		return provider.getMap(ContextHelper.getYardKey(FrameworkPresentationUtils.getUserContext()));
	}

	public void removeStackObserver(String inStackName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
		// Only this observer is removed from the name, and other observers under the same name are
		// kept.
		_stackObserverMap.remove(inStackName, inObserver);
	}

	private int countStackObservers(String inStackName) {
		Collection collection = _stackObserverMap.getCollection(inStackName);
		return collection != null ? collection.size() : 0;
	}

	/**
	 * Observers are looked up by the cache entry key. Keys with no observers are ignored.
	 */
	private void notifyStackObservers(NavisCacheEntryEvent inCacheEntryEvent) {
		Collection collection = _stackObserverMap.getCollection(inCacheEntryEvent.getKey());
		if (collection == null) {
			return;
		}


		for (Object obj : collection) {
			IYardMapCacheEntryListener view = (IYardMapCacheEntryListener) obj;
			view.update((CacheEntryEvent) inCacheEntryEvent);
		}
	}

	private EventListener _listener = new EventListener() {
		public void onEvent(Event inEvent) throws Exception {
			IZkRoundTripListener roundTripListener = null;

			// With no request context the event is running outside a ZK request. In that case the
			// saved session is made current, and the round trip is bracketed so observers can push
			// UI changes.
			if (PresentationContextUtils.getRequestContext() == null) {
				// Potential for Session to be expired!
				SessionsCtrl.setCurrent(_session);

				roundTripListener = ZDHtmlLayoutServlet.getRoundTripListener(_session);
				roundTripListener.roundTripDidStart();
			}

			final CodeTimer timer = new CodeTimer(LOGGER, Level.DEBUG);
			NavisCacheEntryEvent cacheEntryEvent = (NavisCacheEntryEvent) inEvent.getData();

			notifyStackObservers(cacheEntryEvent);

			// The round trip is ended only if it was started here. An exception from an observer
			// skips this end call.
			if (roundTripListener != null) {
				roundTripListener.roundTripWillEnd();
			}
		}
	};

	private static final Logger LOGGER = Logger.getLogger(YardViewPushUpdateProxy.class);

	public static final String ON_UPDATE_EVENT = "onUpdateEvent";
	public static final String YARD_VIEW_PUSH_PROXY = "pushUpdateProxy";
	private static final String UPDATE_QUEUE = "UpdateQueue";
}
