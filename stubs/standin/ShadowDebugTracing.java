/*
 * Stand-in: Robolectric's Debug throws when stopMethodTracing() is called with no trace running,
 * where the phone's runtime only logs it and goes on. The IFAA prompt screens call it first thing
 * in onCreate. This shadow keeps Robolectric's own and lets that call pass as the phone does.
 * Registered for every run in src/test/resources/robolectric.properties (shadows=).
 */
package standin;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

@Implements(Debug.class)
public class ShadowDebugTracing extends ShadowDebug {

	@Implementation
	protected static void stopMethodTracing() {
		try {
			ShadowDebug.stopMethodTracing();
		} catch (RuntimeException notStarted) {
			// no trace was running: nothing to stop
		}
	}
}
