// Host part, for Robolectric: loopj 1.4.4's ResponderHandler holds its response handler only
// through a WeakReference. On a device the main looper dispatches a reply at once; under
// Robolectric it runs only when a test idles it, so a garbage collection in between clears the
// reference and the reply is dropped (a search that never ends). This shadow keeps the response
// handler as long as its ResponderHandler. robolectric.properties registers it and instruments
// com.loopj.android.http for it.
package stubs;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {

	@RealObject
	private Handler responderHandler;

	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		Shadow.invokeConstructor((Class<Handler>) responderHandler.getClass(), responderHandler,
				ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
