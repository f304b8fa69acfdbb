/*
 * Stand-in for XXPermissions' result callback (com.hjq.permissions.c_2), which no registry serves:
 * b() gets the permissions granted and whether that is all of them, a() the ones denied and whether
 * one of them was denied for good (the system will not ask again).
 */
package com.hjq.permissions;

import java.util.List;

public interface c_2 {
    void a(List<String> permissions, boolean quick);

    void b(List<String> permissions, boolean allGranted);
}
