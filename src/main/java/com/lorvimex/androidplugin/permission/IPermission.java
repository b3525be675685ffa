/*
 * Reports how a permission request ended, as a single boolean.
 */
package com.lorvimex.androidplugin.permission;

/**
 * Controller callback. isGranted is true only when none of the asked permissions was denied.
 */
public interface IPermission {
    public void HandlePermission(boolean isGranted);
}
