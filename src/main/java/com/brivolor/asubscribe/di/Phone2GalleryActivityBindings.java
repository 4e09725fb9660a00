package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.phone2gallery.Phone2GalleryActivity;

import dagger.android.AndroidInjector;

public abstract class Phone2GalleryActivityBindings {

    /**
     * Subcomponent that injects Phone2GalleryActivity, built through its own factory.
     */
    public interface Phone2GalleryActivitySubcomponent extends AndroidInjector<Phone2GalleryActivity> {
        interface Phone2GalleryActivitySubcomponentBuilder
            extends AndroidInjector.Factory<Phone2GalleryActivity> {
        }
    }
}
