package com.galtenor.lbsdk.component;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the components; registered components are found by name, e.g. "GlobalSettings".
 */
public class BaseComponent {

    private static final Map<String, BaseComponent> components = new HashMap<>();

    private Context context;

    public static BaseComponent getComponent(String name) {
        return components.get(name);
    }

    /**
     * Gives this component its context and registers it under name, replacing any earlier one.
     */
    public void register(String name, Context context) {
        this.context = context;
        components.put(name, this);
    }

    public Context getContext() {
        return context;
    }

    public void init() {
    }
}
