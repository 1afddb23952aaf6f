/*
 * Holds one notification's title and time, both as strings.
 */
package com.telbevel.isoddesign.models;

public class NotificationModel {

    public String title,time;

    public NotificationModel(String title, String time) {
        this.title = title;
        this.time = time;
    }
}
