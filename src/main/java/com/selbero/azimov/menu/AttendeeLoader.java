/*
 * Loads messages from a MessageStore on a background thread and publishes them on the main thread,
 * calling the CompletionListener each time the list is replaced. refresh and searchAsync ask
 * MessageService for a filtered fetch, and its callback schedules reload on the main thread.
 * reload starts a load only when the store's version differs from the last one it loaded. setQuery
 * sets the store's filter and is also passed as the first filter to every fetch.
 */
package com.selbero.azimov.menu;

import com.selbero.azimov.data.Message;
import com.selbero.azimov.favorite.CompletionListener;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.storage.MessageStore;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AttendeeLoader {

    /**
     * This class replaces the list with each load result rather than adding to it, so getItems
     * returns whichever list was current at the call.
     */
    List<Message> items = new ArrayList<>();
    private MessageService dataService;
    private MessageStore store;
    /**
     * Starts at -1 so the first reload loads unless the store itself reports version -1.
     */
    private int lastVersion = -1;
    private String query = null;
    private final CompletionListener callback;
    private Thread loaderThread;

    public AttendeeLoader(CompletionListener callback) {
        this.callback = callback;
        dataService = MessageService.getInstance();
        store = new MessageStore();
    }

    public List<Message> getItems() {
        return items;
    }

    public void setQuery(String query) {
        this.query = query;
        store.setFilter(this.query);
    }

    private MessageService.MessagesCallback dataListener = new MessageService.MessagesCallback() {
        @Override
        public void onMessagesLoaded(List<Message> messages) {
            Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    };


    public void reload() {

        // With an unchanged version nothing is loaded and the callback is not called; lastVersion
        // is set before the load finishes, so a second reload during a load is skipped.
        if (store.getVersion() != lastVersion) {
            lastVersion = store.getVersion();
            loaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Message> list = store.loadMessages();
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the main thread so the list swap and onDone happen
                            // together on the UI thread.
                            items = list;
                            callback.onDone();
                        }
                    });
                }
            });
            loaderThread.start();
        }
    }

    public void searchAsync(String query) {
        // The stored query and the new search text go as two separate filters; refresh passes null
        // in place of the search text.
        dataService.fetchMessagesFiltered(dataListener, this.query, query);
    }

    public void refresh() {
        dataService.fetchMessagesFiltered(dataListener, this.query, null);

    }

    public boolean hasItems() {
        return !items.isEmpty();
    }
}
