/*
 * A generic callback, with or without a value. Both overloads do nothing by default.
 */
package com.telbevel.isoddesign.interfaces;

public interface IOnCallBack<T> {
    default void OnCallBack(T object){

    }

    default void OnCallBack(){

    }
}
