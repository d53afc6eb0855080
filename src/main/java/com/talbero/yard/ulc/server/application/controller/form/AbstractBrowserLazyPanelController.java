/*
 * Embeds a web page in a ULC panel. When the panel is prepared, it collects query parameters: the
 * target page and a session token, plus anything subclasses add. It points a cross-platform
 * browser at the application URL's redirect.zul with those parameters. After each navigation it
 * runs a script that reports the page's scroll size, so an enclosing dialog can be resized to fit.
 * Parameters build up in one shared builder through the two appendQueryParameter overloads and are
 * cleared by internalDispose. The parent window set through setParentWindow or
 * createDialogForBrowser is passed on to the browser command listener, and closing that dialog
 * disposes the controller.
 */
package com.talbero.yard.ulc.server.application.controller.form;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.ulc.server.application.controller.IParentWindowAware;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaBrowser;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.ulc.server.extension.browser.ULCBrowserCommandListener;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.security.authentication.IUserAuthenticationPersistentLoginBizFacade;
import com.talbero.yard.YardPropertyKeys;
import com.ulcjava.base.application.ClientContext;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCWindow;
import com.ulcjava.base.application.event.WindowEvent;
import com.ulcjava.base.application.util.Dimension;
import com.ulcjava.ext.webintegration.server.BrowserType;
import com.ulcjava.ext.webintegration.server.INavigationListener;
import com.ulcjava.ext.webintegration.server.IScriptEventListener;
import com.ulcjava.ext.webintegration.server.NavigationEvent;
import com.ulcjava.ext.webintegration.server.NavigationFinishedEvent;
import com.ulcjava.ext.webintegration.server.ScriptEvent;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;

public class AbstractBrowserLazyPanelController extends AbstractLazyPanelController implements IParentWindowAware {
    /**
     * Subclass constructors run after this one and assign their own page, so the page parameter
     * names the subclass's page.
     */
    public AbstractBrowserLazyPanelController() {
        _redirectToPage = REDIRECT;
    }

    protected void preparePanel() {

        // The browser is built lazily, and _browser stays null when no application URL exists,
        // which dispose checks for.
        _panel = new AbstractLazyPanel() {
            ULCCarinaBrowser _browser;

            @Override
            protected void prepareComponent() {
                // Parameters are collected before the URL check, so they are added to
                // _queryParameters even when the label is shown instead.
                populateQueryParameters();
                URL currentUrl = PresentationContextUtils.getRequestContext().getApplicationUrl();
                if (currentUrl == null) {
                    // without an application URL the view cannot be shown, so show a message instead
                    _component = new ULCLabel(getUlcRequestContext().getMessageTranslator().getMessage(
                            YardPropertyKeys.LABEL_VIEW_CANNOT_BE_DISPLAYED_APPLICATION_URL));
                    return;
                }

                _browser = getBrowserComponent();
                // constructUrl reads the application URL again and relies on the null check above.
                // For the base class the result looks like
                // APP/redirect.zul?page=index.zul&etoken=T.
                String url = constructUrl();
                String postData = getQueryParameters();
                _browser.navigate(url + START + postData);

                // The listener starts with the parent window known now; setParentWindow later
                // re-points it, which is how createDialogForBrowser moves it to the new dialog.
                _commandListener = new ULCBrowserCommandListener(_browser);
                _commandListener.setParentWindow(AbstractBrowserLazyPanelController.this.getParentWindow());
                _browser.addStatusListener(_commandListener);

                _navigationListener = new INavigationListener() {
                    public void navigationStarted(NavigationEvent inNavigationEvent) {
                    }

                    public void navigationFinished(NavigationFinishedEvent inNavigationFinishedEvent) {
                        // After each finished navigation the page is asked for its html scroll
                        // width and height as JSON, and the reply drives the resizing below.
                        _browser.executeScript(GET_CLIENT_WIDTH_HEIGHT, new IScriptEventListener() {
                            public void scriptEvent(ScriptEvent inScriptEvent) {
                                try {
                                    JSONObject result = (JSONObject) JSONValue.parse(inScriptEvent.getResult());
                                    // A null parse result returns early; a result that is not a
                                    // JSON object fails the cast and lands in the catch below.
                                    if (result == null) {
                                        return;
                                    }
                                    ULCContainer container = _browser.getParent();
                                    // Walk up to the nearest enclosing ULCDialog; if the browser
                                    // is not inside one, nothing is resized.
                                    while (container != null && !(container instanceof ULCDialog)) {
                                        container = container.getParent();
                                    }
                                    if (container != null) {
                                        ULCDialog dialog = (ULCDialog) container;

                                        int screenWidth = ClientContext.getScreenWidth();
                                        int screenHeight = ClientContext.getScreenHeight();
                                        Number height = (Number) result.get("height");
                                        Number width = (Number) result.get("width");

                                        // Each dimension is capped so the dialog stops 10% of the
                                        // screen short of the far edge, measured from the dialog's
                                        // position. Example: screen height 1000, dialog y 100 and
                                        // content 1200 give min(1200, 1000 - (100 + 100)) = 800.0,
                                        // which intValue truncates. A missing entry throws here
                                        // and ends in the catch.
                                        height = Math.min(height.intValue(), screenHeight - (dialog.getY() + screenHeight * 0.1));
                                        width = Math.min(width.intValue(), screenWidth - (dialog.getX() + screenWidth * 0.1));

                                        _browser.setPreferredSize(new Dimension(width.intValue(), height.intValue()));
                                        // The dialog gets 50 more width and 60 more height than
                                        // the browser, so a 900 by 800 browser sits in a 950 by
                                        // 860 dialog.
                                        dialog.setSize(new Dimension(width.intValue() + 50, height.intValue() + 60));
                                    }
                                } catch (RuntimeException e) {
                                    // On any runtime failure the browser's preferred size is set
                                    // to its current value, so no new size is applied.
                                    _browser.setPreferredSize(_browser.getPreferredSize());
                                }
                            }
                        });
                    }
                };
                _browser.addNavigationListener(_navigationListener);

                _component = _browser;
            }

            @Override
            public void dispose() {
                // Listeners are removed and the browser is stopped and disposed before the panel's
                // own disposal; this is skipped when no browser was made.
                if (_browser != null) {
                    _browser.removeStatusListener(_commandListener);
                    _browser.removeNavigationListener(_navigationListener);
                    _browser.stop();
                    _browser.dispose();
                }

                super.dispose();
            }
        };
    }

    public ULCCarinaDialog createDialogForBrowser(PropertyKey inTitlePropertyKey) {
        // The dialog wraps the panel's component and is owned by the current parent window;
        // closing it disposes this controller, and the dialog then becomes the parent window.
        ULCCarinaDialog dialog = ViewHelper.createDialog(getParentWindow(), getPanel().getComponent(), inTitlePropertyKey, false);
        dialog.addWindowListener(new AbstractCarinaWindowListener() {
            protected void safeWindowClosing(WindowEvent inEvent) {
            }

            protected void safeWindowClosed(WindowEvent inEvent) {
                AbstractBrowserLazyPanelController.this.dispose();
            }
        });

        setParentWindow(dialog);
        return dialog;
    }

    private String constructUrl() {
        URL currentUrl = PresentationContextUtils.getRequestContext().getApplicationUrl();
        return currentUrl.toString() + "/redirect.zul";
    }

    private String getQueryParameters() {
        if (_queryParameters == null) {
            return "";
        }
        return _queryParameters.toString();
    }

    protected ULCCarinaBrowser getBrowserComponent() {
        ULCCarinaBrowser browser = new ULCCarinaBrowser(BrowserType.getCrossPlatformBrowser());
        return browser;
    }

    protected void populateQueryParameters() {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        // Page comes first, then etoken; subclasses call super first, so their parameters follow
        // these two.
        appendQueryParameter(PAGE, _redirectToPage);

        IUserAuthenticationPersistentLoginBizFacade userAuthPersistentLoginManager = (IUserAuthenticationPersistentLoginBizFacade) PortalApplicationContext.getBean("userAuthenticationPersistentLoginManager");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        appendQueryParameter(ETOKEN, userAuthPersistentLoginManager.createETokenForCurrentSession(userContext, mc));
    }

    protected void appendQueryParameter(@NotNull String inKey, @NotNull Object[] inArray) {
        // Formats the array as [a|b]: each element gets a trailing |, and the last | is replaced
        // by ]. Example: {5, 7} gives [5|7| and then [5|7]. An empty array yields an empty string,
        // so the key is still added with no value.
        StringBuilder sb = new StringBuilder(inArray.length * 20 + 2);
        if (inArray.length > 0) {
            sb.append(ARRAY_BEGIN);
            for (Object anInArray : inArray) {
                sb.append(anInArray);
                sb.append(ARRAY_DELIM);
            }
            sb.replace(sb.length() - 1, sb.length(), ARRAY_END);
        }
        appendQueryParameter(inKey, sb.toString());
    }

    public ULCWindow getParentWindow() {
        return _parentWindow;
    }

    public void setParentWindow(ULCWindow inParentWindow) {
        _parentWindow = inParentWindow;
        // The listener exists only once the component has been prepared; before that,
        // prepareComponent reads the parent window itself.
        if (_commandListener != null) {
            _commandListener.setParentWindow(_parentWindow);
        }
    }

    protected void appendQueryParameter(@NotNull String inKey, String inValue) {
        // The first parameter starts the builder with no separator and each later one is preceded
        // by &, giving key=value&key=value; prepareComponent adds the ?. A null inValue is written
        // as the text null.
        if (_queryParameters == null) {
            _queryParameters = new StringBuilder(255);
        } else {
            _queryParameters.append(AND);
        }
        _queryParameters.append(inKey + EQUALS + inValue);
    }

    /**
     * Clears the collected query parameters and disposes this controller.
     */
    @Override
    protected void internalDispose() {
        _queryParameters = null;
        super.internalDispose();
    }

    protected String _redirectToPage = REDIRECT;


    /**
     * Null until the first parameter is appended and again after internalDispose;
     * getQueryParameters then returns an empty string.
     */
    private StringBuilder _queryParameters;
    private ULCBrowserCommandListener _commandListener;
    private INavigationListener _navigationListener;

    private static final String START = "?";
    private static final String AND = "&";
    private static final String EQUALS = "=";
    private static final String ARRAY_BEGIN = "[";
    private static final String ARRAY_END = "]";
    private static final String ARRAY_DELIM = "|";
    private static final String PAGE = "page";
    private static final String ETOKEN = "etoken";
    private ULCWindow _parentWindow;
    private static final String REDIRECT = "index.zul";

    /**
     * Its JSON result carries the html element's scroll width and height under the keys the
     * navigation handler reads.
     */
    private static final String GET_CLIENT_WIDTH_HEIGHT = "jq.toJSON({width: $('html').attr('scrollWidth'), height: $('html').attr('scrollHeight')});";
}
