package com.ashish.swipecontrollerdemo;

/**
 * Stand-in for the swipe controller of a library no registry serves. The app only declares a
 * field of this type, so the class has no members.
 */
public class SwipeController {
}
