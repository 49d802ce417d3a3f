/*
 * Runs callbacks on the main thread and background work on one shared worker thread. Messages sent
 * through postMessage carry a HandlerMessage whose listener is called on the main thread.
 * asyncExecute drives an AsyncExecutor in three steps: executePrepare on the main thread, execute
 * on the worker thread, then executeComplete back on the main thread with the result. The executor
 * is registered so that cancelAsyncExecute can stop it before its work starts.
 */
package com.mividex.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

public class ThreadUtil
{
    public static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);

            // Messages whose obj is not a HandlerMessage, or that have no listener, are ignored.
            if(message.obj instanceof HandlerMessage)
            {
                HandlerMessage handlerMessage = (HandlerMessage) message.obj;

                if(handlerMessage.listener != null)
                {
                    handlerMessage.listener.handleMessage(message.what, handlerMessage.messageData);
                }
            }
        }
    };

    public static final Handler ASYNC_THREAD_HANDLER;
    static
    {
        // A single HandlerThread backs this handler, so background tasks run one at a time in
        // posting order.
        HandlerThread asyncThread = new HandlerThread(ThreadUtil.class.getName());
        asyncThread.start();

        ASYNC_THREAD_HANDLER = new Handler(asyncThread.getLooper());
    }

    // Pending executors keyed by their hash code, kept for cancellation
    private static final SparseArray<AsyncExecutorWrapper<?>> ASYNC_EXECUTOR_ARRAY = new SparseArray<>();

    private static final int MSG_HANDLE_ASYNC_PREPARE = -22413135;
    private static final int MSG_HANDLE_ASYNC_COMPLETE = -22413134;

    public static class HandlerMessage
    {
        public MessageListener listener;
        public Object messageData;
    }

    public interface MessageListener
    {
        void handleMessage(int what, Object messageData);
    }

    public interface AsyncExecutor<T>
    {
        void executePrepare();

        boolean isValid();

        T execute();

        void executeComplete(T result);
    }

    private static class AsyncExecutorWrapper<T> implements MessageListener, Runnable
    {
        private AsyncExecutor<T> executor;
        private volatile boolean cancelled;

        public AsyncExecutorWrapper(AsyncExecutor<T> executor)
        {
            this.executor = executor;
        }

        @Override
        public void handleMessage(int what, Object messageData)
        {
            // An executor that reports itself invalid gets neither prepare nor completion
            // callbacks.
            if(!executor.isValid())
            {
                return;
            }

            // A cancelled wrapper skips preparation and is never posted to the worker, so execute
            // does not run.
            if(what == MSG_HANDLE_ASYNC_PREPARE && !cancelled)
            {
                executor.executePrepare();
                ASYNC_THREAD_HANDLER.post(this);
            }
            else if (what == MSG_HANDLE_ASYNC_COMPLETE)
            {
                // Completion is not checked against cancelled, so a task cancelled after execute
                // started still reports its result.
                executor.executeComplete((T) messageData);
            }
        }

        @Override
        public void run()
        {
            try
            {
                T result = executor.execute();

                postMessage(MSG_HANDLE_ASYNC_COMPLETE, result, this);
            }
            catch (Exception exception)
            {
                // A failing execute still completes, with a null result, so executeComplete must
                // accept null.
                postMessage(MSG_HANDLE_ASYNC_COMPLETE, null, this);
            }
            catch (Throwable throwable)
            {
                postMessage(MSG_HANDLE_ASYNC_COMPLETE, null, this);
                // Errors are reported as a null completion and then rethrown on the worker thread.
                throw throwable;
            }
            finally
            {
                synchronized (ASYNC_EXECUTOR_ARRAY)
                {
                    // The registry entry is dropped once execute finishes by any path.
                    ASYNC_EXECUTOR_ARRAY.remove(executor.hashCode());
                }
            }
        }
    }

    public static <T> void asyncExecute(AsyncExecutor<T> executor)
    {
        AsyncExecutorWrapper<T> asyncExecutorWrapper = new AsyncExecutorWrapper<>(executor);
        synchronized (ASYNC_EXECUTOR_ARRAY)
        {
            // Registered under the executor's hash code; another executor with an equal hash code
            // replaces this entry.
            ASYNC_EXECUTOR_ARRAY.put(executor.hashCode(), asyncExecutorWrapper);
        }
        postMessage(MSG_HANDLE_ASYNC_PREPARE, null, asyncExecutorWrapper);
    }

    public static <T> void asyncExecute(AsyncExecutor<T> executor, long delayMillis)
    {
        AsyncExecutorWrapper<T> asyncExecutorWrapper = new AsyncExecutorWrapper<T>(executor);
        synchronized (ASYNC_EXECUTOR_ARRAY)
        {
            ASYNC_EXECUTOR_ARRAY.put(executor.hashCode(), asyncExecutorWrapper);
        }
        // A delay of zero or less posts the prepare message at once.
        postMessage(MSG_HANDLE_ASYNC_PREPARE, null, delayMillis, asyncExecutorWrapper);
    }

    public static void cancelAsyncExecute(AsyncExecutor<?> executor)
    {
        // Marks only this executor's wrapper so its pending prepare message is skipped.
        AsyncExecutorWrapper<?> asyncExecutorWrapper;
        synchronized (ASYNC_EXECUTOR_ARRAY)
        {
            asyncExecutorWrapper = ASYNC_EXECUTOR_ARRAY.get(executor.hashCode());
            ASYNC_EXECUTOR_ARRAY.remove(executor.hashCode());
        }

        if(asyncExecutorWrapper != null)
        {
            asyncExecutorWrapper.cancelled = true;
            // Removes the wrapper if it is queued on the worker but not yet running; an execute
            // already running is not interrupted.
            ASYNC_THREAD_HANDLER.removeCallbacks(asyncExecutorWrapper);
        }
    }

    public static Message obtainHandlerMessage(int what, Object messageData, MessageListener listener)
    {
        // A fresh Message whose obj wraps the listener and data; the main-thread handler unpacks
        // it in handleMessage.
        Message message = new Message();

        HandlerMessage handlerMessage = new HandlerMessage();
        handlerMessage.listener = listener;
        handlerMessage.messageData = messageData;

        message.what = what;
        message.obj = handlerMessage;

        return message;
    }

    public static void postMessage(int what, Object messageData, long delayMillis, MessageListener listener)
    {
        Message message = obtainHandlerMessage(what, messageData, listener);

        if(delayMillis > 0)
        {
            UI_THREAD_HANDLER.sendMessageDelayed(message, delayMillis);
        }
        else
        {
            UI_THREAD_HANDLER.sendMessage(message);
        }
    }

    public static void postMessage(int what, Object messageData, MessageListener listener)
    {
        postMessage(what, messageData, 0, listener);
    }

    public static void removeMessages(int what)
    {
        // Removes every pending main-thread message with this what, whatever its listener.
        UI_THREAD_HANDLER.removeMessages(what);
    }
}
