/*
 * Click and long-click callbacks for items. Every default does nothing, so implementers override
 * only the ones they need.
 */
package com.telbevel.isoddesign.interfaces;

import android.view.View;

public interface IOnItemClick<T> {

    default void OnItemClick(int position, T object){}
    default void OnItemClick(T object){

    }

    default boolean OnLongClick(T object, View view){
        return false;
    }
}
