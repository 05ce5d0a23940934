/*
 * Screen spec for the push inbox at /richpush: start does nothing and there is no drawer
 * destination. The fragment is a new InboxFragment, and the view model factory builds an
 * MviInboxViewModel. PushComponents is looked up from the product only when a view model is
 * created, and each creation asks the notifications inbox for a fresh message source.
 */
package com.pritelor.push.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.push.PushComponents;
import com.pritelor.push.messages.view.InboxFragment;
import com.pritelor.push.messages.view.model.MviInboxViewModel;

/**
 * The push inbox screen of the push feature; its view model reads the product's push inbox.
 */
public class PushPreferencesComponent implements PushPreferencesScreen {

    private final ProductBase product;

    public PushPreferencesComponent(ProductBase product) {
        this.product = product;
    }

    @Override
    public void start() {
    }

    @Override
    public String getTitle() {
        return "/richpush";
    }

    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return new InboxFragment();
    }

    @Override
    public ViewModelProvider.Factory viewModelFactory() {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Looked up at creation time rather than in the constructor, so PushComponents
                // only has to be available by the time the screen first asks.
                PushComponents push = product.getComponent(PushComponents.class);
                // Returns an MviInboxViewModel whatever modelClass asks for, so this factory
                // serves only that model.
                return (T) new MviInboxViewModel(push.getNotifications().createInboxSource());
            }
        };
    }
}
