/*
 * Turns content-provider change notices into deferred listener callbacks. Each onChange queues a
 * check message on an internal Handler after delayMillis. When that message runs, canNotify()
 * decides whether every registered listener gets onChanged with the subclass's getType() value.
 * The onContentChanged hook runs at once on every change that is not suppressed.
 */
package com.fenrelia.platform.ui.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;

public abstract class DelayedContentObserver extends ContentObserver {

    private static String TAG = DelayedContentObserver.class.getSimpleName();

    private long delayMillis = 500;
    protected Context context;
    protected boolean suppressed = false;
    protected final boolean disabled = false;

    protected final int MSG_CHECK = 1;
    protected final int MSG_NOTIFY = 2;

    public DelayedContentObserver(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so construction needs a
        // thread that has one; the handler field below binds the same way.
        super(new Handler());
        this.context = context;
    }

    public interface Listener {
        void onChanged(int whoChanged);
    }

    protected final HashSet<Listener> listeners = new HashSet<Listener>();

    public void setDelay(long delayed) {
        delayMillis = delayed;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener))
                return;

            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        if (suppressed)
            return;

        // Earlier pending checks are not removed, so three changes inside one delay window lead to
        // three notifications. A delay of 0 still goes through the message queue rather than
        // calling listeners inline.
        pendingMessage = handler.obtainMessage(MSG_CHECK);
        handler.sendMessageDelayed(pendingMessage, delayMillis);

        onContentChanged();
    }

    protected void onContentChanged() {

    }

    protected Message pendingMessage;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CHECK:/**=> 这里只用到了这个case**/
                    if (canNotify()) {
                        notifyListeners();
                    }
                    break;
                case MSG_NOTIFY:
                    notifyListeners();
                    break;
            }
        }
    };

    private void notifyListeners() {
        HashSet<Listener> snapshot;

        synchronized (listeners) {
            // Callbacks run over a copy taken under the lock, so a listener may remove itself
            // inside onChanged without disturbing the loop.
            snapshot = (HashSet<Listener>) listeners.clone();
        }

        for (Listener listener : snapshot) {
            listener.onChanged(getType());
        }
    }

    protected abstract int getType();

    protected boolean canNotify() {
        return true;
    }
}
