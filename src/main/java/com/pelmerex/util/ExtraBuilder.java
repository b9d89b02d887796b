package com.pelmerex.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.Extra;

/**
 * Builds the extra data sent with a request: name and value pairs, written as a JSON list of
 * {"name", "value"} objects.
 */
public interface ExtraBuilder {

    ExtraBuilder add(String name, String value);

    class Builder implements ExtraBuilder {

        private final List<Extra> extras = new ArrayList<>();

        @Override
        public ExtraBuilder add(String name, String value) {
            extras.add(new Extra(name, value));
            return this;
        }

        @Override
        public String toString() {
            return new Gson().toJson(extras);
        }
    }
}
