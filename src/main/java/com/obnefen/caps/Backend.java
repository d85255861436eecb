package com.obnefen.caps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnefen.caps.requests.Request;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RemoteSettingsWidget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Backend makes it possible to perform background requests without blocking the
 * GUI Thread. The success, error and cancelled callbacks of the StatusHandler are invoked
 * on the GUI Thread once the request has completed, failed or been cancelled.
 */
public class Backend {

	/**
	 * The single instance is created eagerly, and the constructor is private.
	 */
	private static Backend instance = new Backend();
	private Context ctx;

	/**
	 * Callbacks are posted through this main-looper handler, so StatusHandler methods run on the
	 * GUI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Tracks active tasks per widget, keyed by the caller's key. Only requests given both a widget
	 * and a key are stored here.
	 */
	private Map<GuiWidget, Map<Object, Task>> taskMap = new HashMap<GuiWidget, Map<Object, Task>>();

	private static final String TAG = "Backend";

	/**
	 *	internal id passed along with each request to the backend
	 */
	private int requestId = 0;


	private Backend() {
	}

	public static synchronized void setUseTestServer(boolean on) {
	}

	public synchronized void cancel(GuiWidget widget, Task task) {
		Log.d(TAG, "Cancelling task for widget: " + widget);
		if (widget != null && task != null) { // null is allowed
			removeTask(widget, task.key);
			cancelled(task.handler);
		}
	}

	public static synchronized Backend getInstance() {
		return instance;
	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Starts the request.
	 * 
	 * @param req
	 *            the data request
	 * @param handler
	 *            Receives the status callbacks for success and errors
	 * @param widget
	 *            Null can be entered for the widget, but then cancelTasksForWidget won't be able to cancel it
	 * @param key
	 *            If an active request is running with the same key and widget, it will be cancelled and the new
	 *            one will be started. Null can be entered for the key, but then the task can't be cancelled
	 */
	public synchronized Task startRequest(final Request req,
			final StatusHandler handler, final GuiWidget widget, final Object key) {

		// Incremented for every request, including chained ones.
		requestId++;
		final int id = requestId;
		
		// A new request with the same widget and key cancels the previous one first, and the old
		// handler receives cancelled().
		if (key != null && widget != null) {
			Map<Object, Task> map = taskMap.get(widget);
			if (map != null) {
				Task task = map.get(key);
				cancel(widget, task);
			}
		}

		// Runs on a new thread for each request. getData returns null when the request failed,
		// which is reported as an error.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				if (R10KApplication.globalDeveloperFeatureEnable()) {
					Log.d(TAG, "starting background request: " + req.toString());
				}
				//start server call giving version string and id tag
				Object res = req.getData(getVersion(), id);
				if (res != null) {
					try {
						handle_parsed_response(req, handler, res, widget, key);
					} catch (Exception ex) {
						error(handler, ex, widget, key);
					}
				} else {
					error(handler, new Exception("request failed: " + req), widget, key);
				}
			}
		};

		// The task is registered before the thread starts, so a completion can always find it.
		Task task = new Task(handler, key);
		addTask(widget, key, task);
		new Thread(run).start();

		return task;
	}

	private synchronized void cancelled(final StatusHandler sh) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				sh.cancelled();
			}
		});
	}

	private boolean isCurrentTask(GuiWidget widget, Object key, StatusHandler sh) {
		if (widget == null || key == null) {
			return true;
		}
		Map<Object, Task> map = taskMap.get(widget);
		return map != null && map.get(key) != null && map.get(key).handler == sh;
	}

	/**
	 * Removes every task of the widget and posts cancelled() for each, returning how many there
	 * were. A request that is already running still finishes, but its result is dropped because
	 * its task is gone.
	 */
	public synchronized int cancelTasksForWidget(GuiWidget widget) {
		int count = 0;
		Log.d(TAG, "Cancelling all tasks for widget: " + widget);
		Map<Object, Task> widgetTasks = taskMap.get(widget);
		if (widgetTasks != null) {
			for (Iterator<Task> it = widgetTasks.values().iterator(); it.hasNext();) {
				Task task = it.next();
				it.remove();
				cancelled(task.handler);
				count++;
			}
		}
		return count;
	}

	/**
	 * Delivers only while the task is still registered or was never tracked, so a cancelled or
	 * replaced request reports nothing.
	 */
	private synchronized void error(final StatusHandler sh,
			final Exception ex, GuiWidget widget, Object key) {
		if (isCurrentTask(widget, key, sh)) {
			Log.d(TAG, "request error, removing task", ex);
			removeTask(widget, key);
			handler.post(new Runnable() {

				@Override
				public void run() {
					sh.error(ex);
				}
			});
		}
	}

	private synchronized void handle_parsed_response(Request req,
			final StatusHandler sh, final Object res, GuiWidget widget, Object key) {
		// With a generator, the response feeds the next request in the chain. The current task is
		// removed, and startRequest registers a new Task under the same widget and key.
		if (req.getGenerator() != null) {
			Request newReq = req.getGenerator().generateRequest(res);
			if (newReq == null) {
				error(sh, new Exception(
						"ChainRequestGenerator generated a null response"),
						widget, key);
				return;
			} else {
                if (!isCurrentTask(widget, key, sh)) {
                    return;
                }
                Log.d(TAG, "request success, removing task");
                removeTask(widget, key);
				startRequest(newReq, sh, widget, key);
			}
		} else {
			success(sh, res, widget, key);
		}
	}

	/**
	 * Posts success only while the task is still registered. A request started without a widget or
	 * key is never tracked, so it always receives success or error.
	 */
	private synchronized void success(final StatusHandler sh, final Object res, GuiWidget widget, Object key) {
		if (isCurrentTask(widget, key, sh)) {
			Log.d(TAG, "request success, removing task");
			removeTask(widget, key);
			handler.post(new Runnable() {

				@Override
				public void run() {
					sh.success(res);
				}
			});
		}
	}

	private void addTask(GuiWidget widget, Object key, Task task) {
		if (widget != null && key != null && task != null) { // null is allowed
			Map<Object, Task> map = taskMap.get(widget);
			if (map == null) {
				map = new HashMap<Object, Task>();
				taskMap.put(widget, map);
			}
			map.put(key, task);
			Log.d(TAG, "added new task to backend. Mappings count: " + map.size());
		}
	}

	private void removeTask(GuiWidget widget, Object key) {
		if (widget != null && key != null) { // null is allowed
			Map<Object, Task> map = taskMap.get(widget);
			if (map != null) {
				map.remove(key);
				Log.d(TAG, "removed task from widget: " + widget);
			}
		}
	}

	/**
	 * Returns "unknown" when no context was set or the package version is unavailable.
	 */
	private String getVersion() {
		if (ctx != null) {
			String capsVersion = RemoteSettingsWidget.getPackageVersion(ctx);
			if (capsVersion != null) {
				return capsVersion;
			}
		}
		return "unknown";
	}
	
	/**
	 * Wrapper class for a given status handler and a given task-key
	 */
	public class Task {
		public final StatusHandler handler;
		public final Object key;

		public Task(final StatusHandler handler, final Object key) {
			this.handler = handler;
			this.key = key;
		}
	}

}
