/*
 * Implementers handle an alert that is given as a single string.
 */
package com.telbevel.isoddesign.interfaces;

public interface IAlert{

    void alert(String object);
}
