/*
 * Receives web messages from a WebView, wraps them as WebMessageCompat with their ports, and reads
 * a JSON body of method plus data.adSessionId. That body starts a session through zzfkg.zze, or
 * finishes and removes a tracked one. The untyped handler field holds a main-looper Handler, a
 * Context or nothing, depending on the constructor, or whatever is assigned to it from outside.
 * post needs the Handler, zza needs the Context, and onPostMessage needs a zzgyy in the field. A
 * field of the wrong type fails with ClassCastException.
 */
package io.sentry.android.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.privacysandbox.ads.adservices.java.topics.TopicsManagerFutures;
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.internal.JavaScriptReplyProxyImpl;
import androidx.webkit.internal.WebMessagePortImpl;
import androidx.webkit.internal.WebViewFeatureInternal;

import com.google.android.gms.internal.ads.zzfjz;
import com.google.android.gms.internal.ads.zzfkg;
import com.google.android.gms.internal.ads.zzgyy;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainLooperHandler implements WebMessageListenerBoundaryInterface {
    /**
     * Public and untyped, so each method casts it to the type it needs.
     */
    public Object handler;

    public MainLooperHandler() {
        // Tying the Handler to the main looper makes posted runnables run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public MainLooperHandler(Context context) {
        this.handler = context;
    }

    @Override // org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
    public String[] getSupportedFeatures() {
        // These are the features advertised to the WebView; the array-buffer one allows binary
        // payloads.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override // org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
    public void onPostMessage(WebView webView, InvocationHandler messageHandler, Uri uri, boolean isMainFrame, InvocationHandler replyProxyHandler) {
        WebMessageBoundaryInterface webMessageBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface.class, messageHandler);
        InvocationHandler[] ports = webMessageBoundaryInterface.getPorts();
        WebMessagePortImpl[] webMessagePortImplArr = new WebMessagePortImpl[ports.length];
        // Each raw port handler is wrapped in a WebMessagePortImpl, keeping its order.
        for (int index = 0; index < ports.length; index++) {
            WebMessagePortImpl webMessagePortImpl = new WebMessagePortImpl();
            webMessagePortImpl.mBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePortBoundaryInterface.class, ports[index]);
            webMessagePortImplArr[index] = webMessagePortImpl;
        }
        WebMessageCompat webMessageCompat = null;
        // With typed payloads, type 0 is read as a string and type 1 as an array buffer. Any other
        // type leaves webMessageCompat null, so the message is dropped.
        if (WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER.isSupportedByWebView()) {
            WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePayloadBoundaryInterface.class, webMessageBoundaryInterface.getMessagePayload());
            int type = webMessagePayloadBoundaryInterface.getType();
            if (type != 0) {
                if (type == 1) {
                    webMessageCompat = new WebMessageCompat(webMessagePayloadBoundaryInterface.getAsArrayBuffer(), webMessagePortImplArr);
                }
            } else {
                webMessageCompat = new WebMessageCompat(webMessagePayloadBoundaryInterface.getAsString(), webMessagePortImplArr);
            }
        } else {
            // Without typed payloads, only string data is available.
            webMessageCompat = new WebMessageCompat(webMessageBoundaryInterface.getData(), webMessagePortImplArr);
        }
        if (webMessageCompat != null) {
            JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface.class, replyProxyHandler);
            JavaScriptReplyProxyImpl javaScriptReplyProxyImpl = (JavaScriptReplyProxyImpl) jsReplyProxyBoundaryInterface.getOrCreatePeer(() -> new JavaScriptReplyProxyImpl(jsReplyProxyBoundaryInterface));
            // This cast requires the field to hold a zzgyy here.
            zzgyy messageListener = (zzgyy) this.handler;
            try {
                // Missing method, data or adSessionId keys throw JSONException, which the catch
                // below handles.
                JSONObject jsonObject = new JSONObject(webMessageCompat.getData());
                String method = jsonObject.getString("method");
                String adSessionId = jsonObject.getJSONObject("data").getString("adSessionId");
                zzfkg sessionService = (zzfkg) messageListener.zzb;
                // Method names other than these two are ignored.
                if (method.equals("startSession")) {
                    zzfkg.zze(sessionService, adSessionId);
                } else if (method.equals("finishSession")) {
                    // Finishing acts only on a tracked id. It calls zzc, then removes the entry,
                    // so a repeated finish does nothing.
                    zzfjz session = sessionService.zzd.get(adSessionId);
                    if (session != null) {
                        session.zzc();
                        sessionService.zzd.remove(adSessionId);
                    }
                }
            } catch (JSONException e) {
                // A parse failure goes to ViewTreeLifecycleOwner.zza with its message and is not
                // rethrown.
                ViewTreeLifecycleOwner.zza("Error parsing JS message in JavaScriptSessionService.", e);
            }
        }
    }

    /**
     * Works only after the no-argument constructor, which put a Handler in the field.
     */
    public void post(Runnable runnable) {
        ((Handler) this.handler).post(runnable);
    }

    /**
     * Only valid for the Context constructor. Failures are returned as a failed future instead of
     * being thrown, and a null manager becomes an IllegalStateException.
     */
    public ListenableFuture zza(boolean shouldRecordObservation) {
        try {
            // A field that is not a Context throws ClassCastException here, and the catch turns it
            // into a failed future.
            TopicsManagerFutures topicsManager = TopicsManagerFutures.from((Context) this.handler);
            return topicsManager != null ? topicsManager.getTopicsAsync(new GetTopicsRequest(shouldRecordObservation)) : Futures.immediateFailedFuture(new IllegalStateException());
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Leaves the field null until it is assigned from outside, as onPostMessage requires.
     */
    public MainLooperHandler(int unused) {
    }
}
