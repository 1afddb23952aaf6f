/*
 * Adds a typed response payload to the inherited status and message.
 */
package com.telbevel.isoddesign.models.response;

public class ResponseModel<T> extends ResponseBasic{

    public T response;
}
