/*
 * Connects a WebView that renders a message to a RenderStatusListener. The scripts it supplies
 * call back into this object under the JavaScript name MessageRenderJsBridge, so it must be
 * registered with the WebView under JS_CLASS_NAME. Each callback is then posted to the main thread
 * before it reaches the listener. Callers also get the names of the script assets to load.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MessageRenderJsBridge")
public class MessageRenderJsBridge {
    private final static Log LOG = Log.getLog(MessageRenderJsBridge.class);

    private static final String JS_RENDERER_FILE_NAME = "renderer_compressed.js";
    private static final String JS_PURIFY = "purify.min.js";
    /**
     * Reports the height when the document's DOMContentLoaded fires, in physical pixels: an
     * offsetHeight of 500 on a screen with devicePixelRatio 2 gives 1000.
     */
    private static final String ADD_LISTENERS_SCRIPT =
            "window.addEventListener('DOMContentLoaded', (function() { "
                    + "return MessageRenderJsBridge.messageHeightComputed(document.documentElement.offsetHeight"
                    + "* window.devicePixelRatio);})); ";
    /**
     * The same height report as a bare function expression, attached to no event.
     */
    private static final String ON_HEIGHT_COMPUTED_CALLBACK =
            "(function() {"
                    + " return MessageRenderJsBridge.messageHeightComputed(document.documentElement.offsetHeight"
                    + "* window.devicePixelRatio);})";
    /**
     * Defines a global contentLoaded function that reports the height through messageLoaded
     * whenever it is called.
     */
    private static final String ON_LOADED_CALLBACK =
            "function contentLoaded() {" +
                    "MessageRenderJsBridge.messageLoaded(document.documentElement.offsetHeight*window.devicePixelRatio);" +
                    "}";

    public static final String JS_CLASS_NAME = "MessageRenderJsBridge";
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final RenderStatusListener mRenderStatusListener;

    public MessageRenderJsBridge(RenderStatusListener contentLoadedListener) {
        mRenderStatusListener = contentLoadedListener;
    }

    @JavascriptInterface
    public void messageHeightComputed(final int height) {
        LOG.d("onMessageHeightComputed. height=" + height);
        // WebView calls JavascriptInterface methods on a background thread, so the listener is
        // reached through the main-looper handler.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onHeightComputed(height);
            }
        });
    }

    @JavascriptInterface
    public void onDOMContentLoaded() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onDomContentLoaded();
            }
        });
    }

    @JavascriptInterface
    public void messageLoaded(final int height) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onLoaded(height);
            }
        });
    }


    @NonNull
    public static List<String> getAssetsNamesWithScripts() {
        List<String> scripts = new ArrayList<>();
        scripts.add(JS_RENDERER_FILE_NAME);
        scripts.add(JS_PURIFY);
        return scripts;
    }

    @NonNull
    public static List<String> getPreparedScripts() {
        List<String> scripts = new ArrayList<>();
        // One script string: the DOMContentLoaded listener followed by the contentLoaded
        // definition.
        scripts.add(ADD_LISTENERS_SCRIPT + ON_LOADED_CALLBACK);
        return scripts;
    }

}
