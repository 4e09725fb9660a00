/*
 * Holds a value together with a load state. The state starts as READY and can be changed later,
 * while the value is fixed at construction.
 */
package com.brivolor.common.state;

public class Resource<T> {

    public enum LoadState {
        LOADING,
        ERROR,
        READY
    }

    private final T value;
    private LoadState state = LoadState.READY;

    public Resource(T data) {
        this.value = data;
    }

    public T getValue() {
        return value;
    }

    public void setState(LoadState state) {
        this.state = state;
    }

    public LoadState getState() {
        return state;
    }

}
