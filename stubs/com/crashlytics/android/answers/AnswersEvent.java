package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Answers' event base: keeps the custom attributes put on an event and, for the
 * predefined events, their own attributes, so that a run can read them back.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final Map<String, Object> customAttributes = new LinkedHashMap<>();
    private final Map<String, Object> predefinedAttributes = new LinkedHashMap<>();

    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return self();
    }

    public T putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return self();
    }

    T putPredefinedAttribute(String key, Object value) {
        predefinedAttributes.put(key, value);
        return self();
    }

    public Map<String, Object> getCustomAttributes() {
        return new LinkedHashMap<>(customAttributes);
    }

    public Map<String, Object> getPredefinedAttributes() {
        return new LinkedHashMap<>(predefinedAttributes);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
