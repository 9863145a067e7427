/*
 * Keeps one HTTPQueue per name in a static map, and each queue owns a single-thread scheduled
 * executor. Because of that, the sends started by addItem, checkResend and checkResendDelay run
 * one after another on that thread, in the order they were queued. send catches every exception: a
 * failure or a non-2xx answer moves the item into the failed list. takeFailed later pulls items
 * out of that list, either all of them or only those whose transParam equals a tag, so they can be
 * sent again.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Named queues of HTTP requests, each sent in order on the queue's own thread. A request that
 * fails is kept and sent again by checkResend, or by checkResendDelay to a new URL for the
 * requests of one tag.
 */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * How long checkResendDelay waits before resending: 2 seconds.
     */
    private static final long RESEND_DELAY_MS = 2000;
    /**
     * Guarded by getInstance being static synchronized; entries are never removed, so a queue
     * lasts for the process.
     */
    private static final HashMap<String, HTTPQueue> queues = new HashMap<String, HTTPQueue>();

    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();
    /**
     * Locked on itself in takeFailed and send; items keep the order in which they failed.
     */
    private final List<QueueItem> failed = new ArrayList<QueueItem>();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        /** Whether the request waits its turn behind the ones before it; here every request does. */
        public boolean bSync;
        /** The request's tag. */
        public String transParam;
        private byte[] body;

        /**
         * Stored as UTF-8 bytes. When a body is set, send writes it as application/json; without
         * one, no output stream is opened.
         */
        public void setBody(String body) {
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /**
     * The same name always gives the same queue object; the first call for a name creates it.
     */
    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            queues.put(name, queue);
        }
        return queue;
    }

    /**
     * Returns at once; the item is sent later on this queue's thread, after everything queued
     * before it.
     */
    public void addItem(final QueueItem item) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(item);
            }
        });
    }

    public void checkResend() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // takeFailed(null) empties the whole failed list first, so an item that fails
                // again is added back only once.
                for (QueueItem item : takeFailed(null)) {
                    send(item);
                }
            }
        });
    }

    /**
     * A while later, sends the kept requests of the tag again, to the URL given.
     */
    public void checkResendDelay(final String url, final String tag) {
        // Items that fail during the 2-second wait are also picked up, as long as they carry the
        // tag, because takeFailed runs only when the delay ends.
        sender.schedule(new Runnable() {
            @Override
            public void run() {
                for (QueueItem item : takeFailed(tag)) {
                    // The change to the url is permanent: if the item fails again, a later
                    // checkResend also sends it to this new URL.
                    item.url = url;
                    send(item);
                }
            }
        }, RESEND_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private List<QueueItem> takeFailed(String tag) {
        List<QueueItem> taken = new ArrayList<QueueItem>();
        synchronized (failed) {
            for (Iterator<QueueItem> it = failed.iterator(); it.hasNext(); ) {
                QueueItem item = it.next();
                // A null tag matches every item. Otherwise transParam must equal the tag, so an
                // item whose transParam is null is taken only by a null tag; for example, tag
                // "pay" takes the "pay" items and leaves "log" items kept.
                if (tag == null || tag.equals(item.transParam)) {
                    taken.add(item);
                    // Removing through the iterator lets the loop drop items without a
                    // ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        return taken;
    }

    private void send(QueueItem item) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(item.method);
            if (item.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(item.body);
                }
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Integer division keeps only the hundreds digit: 204/100 is 2 and counts as sent,
            // while 302 or 500 give 3 or 5 and the item is kept.
            if (code / 100 != 2) {
                throw new IOException("answered " + code);
            }
            UniSdkUtils.d(TAG, item.transParam + " sent to " + item.url);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, item.transParam + " to " + item.url + " kept: " + e);
            // The item goes back unchanged, url included, for the next checkResend or
            // checkResendDelay.
            synchronized (failed) {
                failed.add(item);
            }
        }
    }
}
