/*
 * Lists two ThinkStuff interface kinds: gadget and admin.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

enum ThinkStuffInterfaceType {
    GADGET, ADMIN
}
