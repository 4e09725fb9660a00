/*
 * Error container fixed to VoyagerError. Its override returns an anonymous TypeToken subclass that
 * keeps VoyagerErrorContainer's full type at runtime, which generic erasure would otherwise lose.
 */
package com.brivolor.voyager.api.entity;

import com.brivolor.common.network.model.ApiErrorContainer;
import com.google.gson.reflect.TypeToken;

public class VoyagerErrorContainer extends ApiErrorContainer<VoyagerError> {

    public VoyagerErrorContainer() {
        super();
    }

    public VoyagerErrorContainer(VoyagerError error) {
        super(error);
    }

    @Override
    protected TypeToken<VoyagerErrorContainer> getErrorContainerTypeToken() {
        return new TypeToken<VoyagerErrorContainer>(){};
    }
}
