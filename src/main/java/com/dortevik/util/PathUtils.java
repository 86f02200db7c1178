/*
 * Checks that a path string holds some non-space text.
 */
package com.dortevik.util;

public class PathUtils
{
    /**
     * A path is invalid when it is null or blank.
     */
    public static boolean isInvalid(String path)
    {
        return path == null || path.trim().isEmpty();
    }
}
