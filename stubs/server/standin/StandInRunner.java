/*
 * Robolectric runner for the tests and the start: before Robolectric creates the manifest's
 * Application (which starts the monitoring SDK and its IP lookup), points the SDK's hosts at the
 * stand-in back end and starts it.
 */
package standin;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// The sandbox's own copy of the server class: its statics are the ones the app's code sees.
		sandbox.bootstrappedClass(StandInServer.class).getMethod("hostSdk").invoke(null);
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
