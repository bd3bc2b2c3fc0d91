/*
 * A single reflection lookup that turns a resource name into its int id.
 */
package com.zaltevio.face.utilities.utils;

import android.content.res.Resources;

/**
 * Looks resources up by name in the host app's R class, so the SDKs need no R of their own.
 */
public class ResourceGetter {
    /**
     * Reads the static field name of packageName.R$type.
     *
     * @throws Resources.NotFoundException when that class or field does not exist
     */
    public static int getResourceIdByName(String packageName, String type, String name) {
        try {
            // Example: type drawable loads packageName.R$drawable, and getInt(null) reads the
            // value of its static field.
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A missing class and a missing field both end here, reported as
            // packageName:type/name.
            throw new Resources.NotFoundException(packageName + ":" + type + "/" + name);
        }
    }
}
