package com.iab.omid.library.ironsrc.walking.task;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Base for tasks that run on a given executor and tell one listener when they end, in
 * onPostExecute on the main thread.
 */
@SuppressWarnings("rawtypes")
public abstract class b extends AsyncTask {

    private a listener;
    protected final b_2 d;

    /**
     * @param d keeps the JSON data that the tasks read and update.
     */
    public b(b_2 d) {
        this.d = d;
    }

    /**
     * Keeps the last JSON data handed on by a task.
     */
    public interface b_2 {

        /**
         * Returns the stored JSON data.
         * @return JSONObject
         */
        JSONObject a();

        /**
         * Stores the JSON data.
         * @param jsonData of type JSONObject to store
         */
        void a(JSONObject jsonData);

    }

    /**
     * Sets the listener to be notified when the task has ended.
     * @param listener to be notified when the task has ended
     */
    public void a(a listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener that the task has ended.
     * @param message of type String, the result of the task.
     */
    protected void a(String message) {
        // With no listener set, the end of the task goes unnoticed. The listener gets the task,
        // not the message.
        if (listener != null) {
            listener.a(this);
        }
    }

    /**
     * Runs the task on the given executor.
     */
    public void a(ThreadPoolExecutor executorService) {
        // doInBackground runs on the given pool instead of AsyncTask's default executor.
        executeOnExecutor(executorService);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The background result must be a String or null, or this cast fails.
        a((String) o);
    }

    /**
     * A listener to be notified when the task has ended.
     */
    public interface a {
        /**
         * Called when the task has ended.
         * @param task the task this listener was set on.
         */
        void a(b task);
    }

}
