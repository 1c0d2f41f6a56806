/*
 * Holds the read-only title and body text of one push notification.
 */
package com.alvato.maxbet.pushInfo

class PushDataEntity (val title: String, val body:String)
