/*
 * Implementers supply these two calls to add or remove live chat.
 */
package com.telbevel.isoddesign.interfaces;

public interface IMenuDrawer {
    void addLiveChat();
    void removeLiveChat();
}
