/*
 * Returns the JVM temp directory and joins a base path with a relative path.
 */
package ZaldaRia;

import java.io.File;

class TempPaths {
    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String joinPaths(String base, String relative) {
        if (base == null || base.length() == 0) {
            return relative;
        }
        if (relative == null || relative.length() == 0) {
            return base;
        }
        // A relative part starting with a slash or backslash is returned on its own, and base is
        // dropped.
        if (relative.startsWith("\\") || relative.startsWith("/")) {
            return relative;
        }
        String basePath = base.replaceAll("\\\\", "/");
        String relativePath = relative.replaceAll("\\\\", "/");
        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }
        // Both parts are first normalized to '/', then each '/' becomes the platform separator.
        // The backslash is doubled because replaceAll treats it as an escape in the replacement
        // text. On Windows, base C:\tmp and relative data/x give C:\tmp\data\x.
        return (basePath + relativePath).replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
    }
}
