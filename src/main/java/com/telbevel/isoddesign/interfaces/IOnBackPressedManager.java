/*
 * A component uses this to register the client that receives back-press calls.
 */
package com.telbevel.isoddesign.interfaces;

public interface IOnBackPressedManager {

    void setBackPressedClient(IOnBackPressedClient backPressedClient);

}
