/*
 * Callbacks for API results. Every method is a no-op by default, so implementers override only the
 * outcomes they handle.
 */
package com.telbevel.isoddesign.interfaces;

import com.telbevel.isoddesign.models.response.ResponseBasic;

public interface I_MyAPI {

    default void onError(String error) {

    }

    default void onLogoutError() {

    }

    default <T> void onResult(T result) {

    }

    default void OnResponseBasic(ResponseBasic object) {

    }
}
