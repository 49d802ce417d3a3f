package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: runs the app under Robolectric and plays the platform's part. It launches
 * LaunchActivity, then reads commands (from the file in -Dscript, else standard input), one a
 * line, and prints after each what the screen shows. Robolectric only records startActivity and
 * setResult; this creates each started activity from its intent, keeps the back stack, delivers
 * results to onActivityResult, and idles the main looper while other threads work.
 * Run by ./start (README); kept out of the plain test run.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Driver {

	private static final String LAUNCHER = "com.alderel.gsyct.LaunchActivity";
	private static final long SETTLE_LIMIT_MS = 60000;

	/** One activity on the back stack, with who started it and how. */
	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Entry caller;
		int requestCode = -1;
		Intent intent;

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, String> aliases = new HashMap<>();
	private final Map<String, String> actions = new HashMap<>();
	private final List<String> permissions = new ArrayList<>();
	private String lastToast;
	private Set<Thread> quiet = new HashSet<>();
	private long clock = System.currentTimeMillis();

	@Test
	public void run() throws Exception {
		readManifest();
		// the platform's trust store is read by the platform's own provider, not by a provider the
		// app puts first (the SDK inserts SpongyCastle at 1, whose PKCS12 store wants a password)
		System.setProperty("javax.net.ssl.trustStoreProvider", "SUN");
		// the user grants what the app asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions.toArray(new String[0]));
		// the phone supports Bluetooth LE
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// media files play as if they lasted half a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Servers.start();
		AppSigning.sign();
		String script = System.getProperty("script", "");
		BufferedReader in = script.isEmpty() || script.startsWith("$")
				? new BufferedReader(new InputStreamReader(System.in))
				: new BufferedReader(new FileReader(script));
		markQuiet();
		if (classExists(LAUNCHER)) {
			launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), LAUNCHER), null, -1);
		} else {
			say("(no " + LAUNCHER + " in the build: use start CLASS)");
		}
		settle(null);
		show();
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			say("\n> " + line);
			try {
				command(line);
			} catch (Throwable e) {
				say("error: " + e);
				e.printStackTrace(System.out);
			}
			show();
		}
		for (Pending call : pending) {
			say("(" + call.label + " still waiting for the screen at the end)");
		}
	}

	// ---------------------------------------------------------------- commands

	private void command(String line) throws Exception {
		String[] parts = line.split("\\s+", 2);
		String rest = parts.length > 1 ? parts[1].trim() : "";
		markQuiet();
		switch (parts[0]) {
		case "show":
			break;
		case "type": {
			String[] a = rest.split("\\s+", 2);
			View view = find(a[0]);
			if (!(view instanceof TextView)) {
				throw new IllegalArgumentException("no text field " + a[0]);
			}
			((TextView) view).setText(a.length > 1 ? unquote(a[1]) : "");
			settle(null);
			break;
		}
		case "click":
			click(rest);
			settle(null);
			break;
		case "back":
			back();
			settle(null);
			break;
		case "wait":
			waitFor(Long.parseLong(rest));
			break;
		case "start":
			startFromOutside(rest);
			settle(null);
			break;
		case "call":
			call(rest);
			break;
		case "example":
			example(rest);
			break;
		case "shot":
			shot(rest);
			break;
		default:
			throw new IllegalArgumentException("unknown command " + parts[0]);
		}
	}

	private void click(String what) throws Exception {
		Dialog dialog = openDialog();
		if (dialog instanceof AlertDialog && what.startsWith("\"")) {
			AlertDialog alert = (AlertDialog) dialog;
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL}) {
				View button = alert.getButton(which);
				if (button instanceof TextView && button.isShown()
						&& unquote(what).equals(((TextView) button).getText().toString())) {
					button.performClick();
					return;
				}
			}
		}
		View view = find(what);
		if (view.getHandler() != null && view.getHandler().getLooper() != Looper.getMainLooper()) {
			// a window an SDK shows from a thread of its own (its Looper): the tap happens on that
			// thread, and focuses a field as a tap does
			FutureTask<Void> tap = new FutureTask<>(() -> {
				if (view.isFocusableInTouchMode()) {
					view.requestFocus();
				}
				view.performClick();
			}, null);
			view.getHandler().post(tap);
			tap.get(10, TimeUnit.SECONDS);
			return;
		}
		View child = view;
		for (View parent = parentOf(view); parent != null; child = parent, parent = parentOf(parent)) {
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
			if (view.isClickable() || view.hasOnClickListeners()) {
				break;
			}
		}
		if (!view.performClick() && parentOf(view) != null && !view.hasOnClickListeners()) {
			// a text inside a clickable row: the row takes the click
			for (View parent = parentOf(view); parent != null; parent = parentOf(parent)) {
				if (parent.hasOnClickListeners()) {
					parent.performClick();
					return;
				}
			}
		}
	}

	private void back() {
		Dialog dialog = openDialog();
		if (dialog != null) {
			dialog.onBackPressed();
			return;
		}
		if (stack.isEmpty()) {
			throw new IllegalStateException("no activity");
		}
		top().activity().onBackPressed();
	}

	private void waitFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			step();
		}
		settle(null);
	}

	private void startFromOutside(String rest) {
		String[] a = rest.split("\\s+");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(),
				resolve(a[0])));
		for (int i = 1; i < a.length; i++) {
			int eq = a[i].indexOf('=');
			intent.putExtra(a[i].substring(0, eq), unquote(a[i].substring(eq + 1)));
		}
		// another app starts it for result: the result is printed when it finishes
		launch(intent, null, 0);
	}

	/** call CLASS.METHOD "ARG": a public SDK method called on a worker thread, as a host app would. */
	private void call(String rest) throws Exception {
		int space = rest.indexOf(' ');
		String target = space < 0 ? rest : rest.substring(0, space);
		List<String> args = new ArrayList<>();
		if (space >= 0) {
			String[] parts = rest.substring(space + 1).trim().split("\"\\s+\"");
			for (int i = 0; i < parts.length; i++) {
				// the split takes the quotes between two arguments
				args.add(unquote((i > 0 ? "\"" : "") + parts[i] + (i < parts.length - 1 ? "\"" : "")));
			}
		}
		int dot = target.lastIndexOf('.');
		Class<?> cls = Class.forName(target.substring(0, dot));
		String name = target.substring(dot + 1);
		Method method = null;
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
				method = m;
			}
		}
		if (method == null) {
			throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
		}
		Object instance = java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null
				: instance(cls);
		Method m = method;
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = convert(args.get(i), m.getParameterTypes()[i]);
		}
		onWorker("call", () -> m.invoke(instance, values));
	}

	private void example(String name) throws Exception {
		StringBuilder camel = new StringBuilder();
		for (String part : name.split("-")) {
			camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		Method run = Class.forName("examples." + camel).getMethod("run", Activity.class);
		Activity host = host();
		onWorker("example", () -> run.invoke(null, host));
	}

	private void shot(String file) throws Exception {
		View root = stack.isEmpty() ? null : top().activity().getWindow().getDecorView();
		if (root == null || root.getWidth() == 0) {
			throw new IllegalStateException("no window to draw");
		}
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			say("(this machine draws no pixels: the picture is blank)");
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("wrote " + file);
	}

	// ---------------------------------------------------------------- the platform's part

	private interface Job {
		Object run() throws Exception;
	}

	/** A call still at work: it waits for what the screen asks for, and reports when it returns. */
	private static final class Pending {
		final String label;
		final Thread worker;
		final AtomicReference<Object> result = new AtomicReference<>();
		final AtomicReference<Throwable> failure = new AtomicReference<>();

		Pending(String label, Job job) {
			this.label = label;
			worker = new Thread(() -> {
				try {
					result.set(job.run());
				} catch (java.lang.reflect.InvocationTargetException e) {
					failure.set(e.getCause());
				} catch (Throwable e) {
					failure.set(e);
				}
			}, "driver-" + label);
		}

		void report() {
			if (failure.get() != null) {
				say(label + " failed: " + failure.get());
				failure.get().printStackTrace(System.out);
			} else if (!"example".equals(label)) {
				say(label + " returned: " + describe(result.get()));
			}
		}
	}

	private final List<Pending> pending = new ArrayList<>();

	/**
	 * Runs a job on a worker thread while the main looper runs and started activities come up.
	 * When it waits for input on a screen, control comes back and its result is printed later.
	 */
	private void onWorker(String label, Job job) {
		Pending call = new Pending(label, job);
		pending.add(call);
		call.worker.start();
		settle(call.worker);
		if (call.worker.isAlive()) {
			say("(" + label + " waits for the screen: it reports when it returns)");
		}
	}

	/**
	 * Idles the main looper and plays the platform until nothing more happens: no started
	 * activity, no finishing one, no thread the command started still at work, and the worker
	 * (if any) returned or waiting for the screen.
	 */
	private void settle(Thread worker) {
		long end = System.currentTimeMillis() + SETTLE_LIMIT_MS;
		int calm = 0;
		while (System.currentTimeMillis() < end) {
			boolean moved = step();
			if (worker != null && !worker.isAlive() && !moved) {
				return;
			}
			// a worker in an open-ended wait (as on UniTrust.sLock) with nothing else at work waits
			// for the screen; an example runs to its end
			boolean busy = busyThreads(worker) || worker != null && (worker.getState() != Thread.State.WAITING
					&& worker.getState() != Thread.State.BLOCKED || "driver-example".equals(worker.getName()));
			if (!moved && !busy) {
				if (++calm >= (worker == null ? 3 : 50)) {
					return;
				}
			} else {
				calm = 0;
			}
			try {
				Thread.sleep(moved ? 1 : 20);
			} catch (InterruptedException e) {
				return;
			}
		}
		say("(threads still at work after " + SETTLE_LIMIT_MS / 1000 + " s)");
	}

	/**
	 * One round: run the main looper up to now (its clock follows real time, so delayed tasks run
	 * when they are due), bring up started activities, take down finished ones.
	 */
	private boolean step() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		boolean moved = false;
		IntentForResult started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			moved = true;
			// the same start stands in the plain list, which the fingerprint sensor reads for the prompt
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// the caller: the top activity that is not finishing (one that finishes starts nothing
			// more, as the licence screen of a call the starter waited on)
			Entry caller = null;
			for (Entry entry : stack) {
				if (!entry.activity().isFinishing()) {
					caller = entry;
				}
			}
			launch(started.intent, caller, started.requestCode);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			moved = true;
			startService(service);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (entry.activity().isFinishing() || entry.activity().isDestroyed()) {
				moved = true;
				finish(entry);
			}
		}
		for (Pending call : new ArrayList<>(pending)) {
			if (!call.worker.isAlive()) {
				pending.remove(call);
				call.report();
				moved = true;
			}
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			lastToast = toast;
			say("toast: " + toast);
		}
		return moved;
	}

	private void launch(Intent intent, Entry caller, int requestCode) {
		String name = target(intent);
		if (name == null) {
			say("(started outside the app: " + intent + ")");
			if (caller != null && requestCode >= 0) {
				shadowOf(caller.activity()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			say("(no activity " + name + " in the build)");
			if (caller != null && requestCode >= 0) {
				shadowOf(caller.activity()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
			return;
		}
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), name));
		if (!stack.isEmpty() && !top().activity().isFinishing()) {
			top().controller.pause();
		}
		Entry entry = new Entry();
		entry.caller = caller;
		entry.requestCode = requestCode;
		entry.intent = intent;
		sdkCallersWait();
		entry.controller = Robolectric.buildActivity(cls, intent);
		stack.add(entry);
		runningTask(intent.getComponent());
		entry.controller.setup();
		say("(started " + cls.getName() + ")");
		for (int i = stack.size() - 2; i >= 0; i--) {
			Activity below = stack.get(i).activity();
			if (!below.isFinishing()) {
				quietly(stack.get(i).controller::stop);
				break;
			}
		}
	}

	private void finish(Entry entry) {
		boolean wasTop = entry == top();
		Activity activity = entry.activity();
		int code = shadowOf(activity).getResultCode();
		Intent data = shadowOf(activity).getResultIntent();
		stack.remove(entry);
		if (!activity.isDestroyed()) {
			quietly(entry.controller::pause);
			quietly(entry.controller::stop);
			quietly(entry.controller::destroy);
		}
		if (entry.requestCode >= 0) {
			say("(finished " + activity.getClass().getName() + ": result " + code + extras(data) + ")");
			if (entry.caller != null && stack.contains(entry.caller)) {
				shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode, code, data);
			}
		} else {
			say("(finished " + activity.getClass().getName() + ")");
		}
		if (wasTop && !stack.isEmpty() && !top().activity().isFinishing()) {
			runningTask(top().activity().getComponentName());
			quietly(top().controller::restart);
			quietly(top().controller::resume);
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		try {
			Class<? extends android.app.Service> cls = Class.forName(name).asSubclass(android.app.Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			say("(started service " + name + ")");
		} catch (Exception e) {
			say("(no service for " + intent + ")");
		}
	}

	private boolean busyThreads(Thread worker) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread == worker || quiet.contains(thread) || !thread.isAlive() || thread.isDaemon()
					&& (thread.getName().startsWith("OkHttp") || thread.getName().startsWith("Okio"))) {
				continue;
			}
			StackTraceElement[] trace = thread.getStackTrace();
			// a native thread (drawing), or one in an open-ended wait (as on UniTrust.sLock): it waits
			// for the screen
			boolean idlePool = trace.length == 0 || thread.getState() == Thread.State.WAITING
					&& "java.lang.Object.wait".equals(trace[0].getClassName() + "." + trace[0].getMethodName());
			for (StackTraceElement element : trace) {
				String where = element.getClassName() + "." + element.getMethodName();
				// the fingerprint sensor, and the SDK awaiting it, wait for the user's finger; a timer
				// waits for its next tick (a countdown goes on while the screen is shown); kept-alive
				// HTTP connections wait to be closed
				if (where.endsWith("ThreadPoolExecutor.getTask") || where.startsWith("sun.net.httpserver")
						|| where.equals("java.util.TimerThread.mainLoop")
						|| where.startsWith("java.lang.ref.") || where.contains("Looper.loop")
						|| where.equals("com.zenletra.sdk.api.FingerprintSensor.read")
						|| where.equals("sun.net.www.http.KeepAliveCache.run")
						|| where.equals("com.alderel.umplus.func.UniTrustFunc.ifaaAwait")) {
					idlePool = true;
					break;
				}
			}
			if (!idlePool) {
				return true;
			}
		}
		return false;
	}

	/** The threads alive before a command are not its work. */
	private void markQuiet() {
		quiet = new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	// ---------------------------------------------------------------- what the screen shows

	private void show() {
		if (stack.isEmpty()) {
			say("[no activity]");
			return;
		}
		Activity activity = top().activity();
		say("[" + activity.getClass().getName() + "]" + (activity.getTitle() != null
				&& activity.getTitle().length() > 0 ? " title: " + activity.getTitle() : ""));
		View root = activity.getWindow().getDecorView();
		layout(root);
		print(root, 1);
		Dialog dialog = openDialog();
		if (dialog != null) {
			say("  dialog" + (dialog instanceof AlertDialog ? "" : " " + dialog.getClass().getSimpleName()) + ":");
			CharSequence title = shadowOf(dialog).getTitle();
			if (title != null && title.length() > 0) {
				say("    title: " + title);
			}
			View decor = dialog.getWindow().getDecorView();
			layout(decor);
			print(decor, 2);
		}
		if (lastToast != null) {
			say("  last toast: " + lastToast);
		}
	}

	private void print(View view, int depth) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
		boolean named = id != null && !id.startsWith("android:");
		if (named || text != null && !text.isEmpty()) {
			StringBuilder line = new StringBuilder("  ".repeat(depth));
			line.append(named ? id : "-").append(" ").append(view.getClass().getSimpleName());
			if (text != null) {
				String shown = text.length() > 300 ? text.substring(0, 300) + "… (" + text.length() + " chars)" : text;
				line.append(" \"").append(shown.replace("\n", "\\n")).append("\"");
				if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
					line.append(" hint \"").append(((EditText) view).getHint()).append("\"");
				}
				if (((TextView) view).getError() != null) {
					line.append(" error \"").append(((TextView) view).getError()).append("\"");
				}
			}
			if (!view.isEnabled()) {
				line.append(" disabled");
			}
			if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
				line.append(" checked");
			}
			say(line.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), depth + (named ? 1 : 0));
			}
		}
	}

	private static void layout(View root) {
		if (root.getWidth() == 0) {
			return;
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			String pkg = view.getResources().getResourcePackageName(view.getId());
			String name = view.getResources().getResourceEntryName(view.getId());
			return "android".equals(pkg) ? "android:" + name : name;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private View find(String what) {
		List<View> roots = new ArrayList<>();
		Dialog dialog = openDialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (!stack.isEmpty()) {
			roots.add(top().activity().getWindow().getDecorView());
		}
		boolean byText = what.startsWith("\"");
		String key = unquote(what);
		for (View root : roots) {
			View found = find(root, key, byText);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("no view " + what + " on the screen");
	}

	private static View find(View view, String key, boolean byText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// a text is matched as show prints it: a line break as \n
		if (byText ? view instanceof TextView && key.equals(((TextView) view).getText().toString().replace("\n", "\\n"))
				: key.equals(idName(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), key, byText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View parentOf(View view) {
		return view.getParent() instanceof View ? (View) view.getParent() : null;
	}

	private static Dialog openDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** ActivityManager's running task, as a phone keeps it: the activity on top. */
	public static void runningTask(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Lets each thread in a call of the SDK reach its wait on UniTrust.sLock (at most 5 s) before a
	 * screen comes up: the screen answers by notifying that lock, and on a phone it starts well after
	 * the call waits.
	 */
	public static void sdkCallersWait() {
		for (int i = 0; i < 5000 && sdkCallRuns(); i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean sdkCallRuns() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] trace = e.getValue();
			int top = 0;
			while (top < trace.length && trace[top].getClassName().equals("java.lang.Object")) {
				top++;
			}
			for (int i = 0; i < trace.length; i++) {
				if (trace[i].getClassName().endsWith(".dao.UniTrust")) {
					if (i != top || top == 0 || e.getKey().getState() != Thread.State.WAITING) {
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/** The activity a host app would pass in: the top one, else a plain one made for the call. */
	private Activity host() {
		if (!stack.isEmpty()) {
			return top().activity();
		}
		Entry entry = new Entry();
		entry.controller = Robolectric.buildActivity(Activity.class).setup();
		stack.add(entry);
		return entry.activity();
	}

	private Object instance(Class<?> cls) throws Exception {
		for (Constructor<?> c : cls.getConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length == 1 && types[0].isAssignableFrom(Activity.class)) {
				return c.newInstance(host());
			}
		}
		return cls.getConstructor().newInstance();
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		}
		return value;
	}

	/** The activity class an intent names: its component (an alias resolves), else its action. */
	private String target(Intent intent) {
		String name = null;
		if (intent.getComponent() != null) {
			if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
					&& !classExists(intent.getComponent().getClassName())
					&& !aliases.containsKey(intent.getComponent().getClassName())) {
				return null;
			}
			name = intent.getComponent().getClassName();
		} else if (intent.getAction() != null) {
			name = actions.get(intent.getAction());
		}
		return name == null ? null : resolve(name);
	}

	private String resolve(String name) {
		return aliases.getOrDefault(name, name);
	}

	private void readManifest() throws Exception {
		org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.File("src/main/AndroidManifest.xml"));
		String ns = "android:";
		NodeList list = doc.getElementsByTagName("uses-permission");
		for (int i = 0; i < list.getLength(); i++) {
			permissions.add(((Element) list.item(i)).getAttribute(ns + "name"));
		}
		list = doc.getElementsByTagName("activity-alias");
		for (int i = 0; i < list.getLength(); i++) {
			Element alias = (Element) list.item(i);
			aliases.put(alias.getAttribute(ns + "name"), alias.getAttribute(ns + "targetActivity"));
		}
		for (String tag : new String[] {"activity", "activity-alias"}) {
			list = doc.getElementsByTagName(tag);
			for (int i = 0; i < list.getLength(); i++) {
				Element activity = (Element) list.item(i);
				NodeList filters = activity.getElementsByTagName("action");
				for (int j = 0; j < filters.getLength(); j++) {
					String action = ((Element) filters.item(j)).getAttribute(ns + "name");
					if (!action.startsWith("android.intent.action.MAIN")) {
						actions.putIfAbsent(action, activity.getAttribute(ns + "name"));
					}
				}
			}
		}
	}

	/** One step of an activity's life cycle; a step that already ran is left. */
	private static void quietly(Runnable step) {
		try {
			step.run();
		} catch (RuntimeException e) {
			// already in that state
		}
	}

	private static boolean classExists(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** A returned value as text: a list item by item, an object without its own toString by its getters. */
	private static String describe(Object value) {
		if (value instanceof List) {
			StringBuilder text = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				text.append(text.length() > 1 ? ", " : "").append(describe(item));
			}
			return text.append("]").toString();
		}
		try {
			if (value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
				return String.valueOf(value);
			}
		} catch (NoSuchMethodException e) {
			return String.valueOf(value);
		}
		StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append("{");
		for (Method getter : value.getClass().getMethods()) {
			if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class) {
				try {
					String shown = String.valueOf(getter.invoke(value));
					shown = shown.length() > 40 ? shown.substring(0, 40) + "…" : shown;
					text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ")
							.append(getter.getName().substring(3)).append("=").append(shown);
				} catch (ReflectiveOperationException e) {
					// not a plain getter
				}
			}
		}
		return text.append("}").toString();
	}

	private static String extras(Intent data) {
		if (data == null || data.getExtras() == null) {
			return "";
		}
		Bundle extras = data.getExtras();
		StringBuilder text = new StringBuilder();
		for (String key : new java.util.TreeSet<>(extras.keySet())) {
			text.append(" ").append(key).append("=").append(extras.get(key));
		}
		return text.toString();
	}

	private static String unquote(String text) {
		text = text.trim();
		return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
				? text.substring(1, text.length() - 1) : text;
	}

	static void say(String text) {
		System.out.println(text);
		System.out.flush();
	}
}
