/*
 * Runnable that hands a loaded list of providers to the loader's owner through updateProviders,
 * unless the loader was cancelled first.
 */
package app.core;

import java.util.List;

final class ItemsLoader implements Runnable {
    private List items;
    private DomainProviderLoader owner;

    ItemsLoader(DomainProviderLoader owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        // Cancellation is checked when run starts, so a cancel made between scheduling and running
        // drops the update.
        if (this.owner.isCancelled()) return;

        owner.owner.updateProviders(items);
    }
}
