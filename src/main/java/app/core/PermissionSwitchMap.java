/*
 * Builds two lookup tables from enum ordinals to case numbers, filled once when the class is
 * initialised. The nine POSIX permissions map to 1 through 9 in owner, group, others order, with
 * read, write, execute within each group. The four attribute types map DIRECTORY to 1, FILE to 2,
 * SYMBOLIC_LINK to 3 and OTHER to 4. Each assignment sits in its own try, so a constant that
 * cannot be resolved at run time raises NoSuchFieldError and leaves only its slot at 0.
 */
package app.core;

import arc.file.posix.POSIXFileAttributes;

import java.nio.file.attribute.PosixFilePermission;

/**
 * Maps PosixFilePermission and POSIXFileAttributes.Type ordinals to switch case indices.
 */
public final class PermissionSwitchMap {
    public static final int[] $SwitchMap$arc$file$posix$POSIXFileAttributes$Type;
    /**
     * Private, so only this class reads it, unlike the public type table.
     */
    private static int[] posixPermissionSwitchMap = new int[PosixFilePermission.values().length];

    static {
        try {
            posixPermissionSwitchMap[PosixFilePermission.OWNER_READ.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.OWNER_WRITE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.OWNER_EXECUTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.GROUP_READ.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.GROUP_WRITE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.GROUP_EXECUTE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.OTHERS_READ.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.OTHERS_WRITE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            posixPermissionSwitchMap[PosixFilePermission.OTHERS_EXECUTE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // The final field has no initialiser, so it must be assigned exactly once here, after the
        // permission table is filled.
        $SwitchMap$arc$file$posix$POSIXFileAttributes$Type = new int[POSIXFileAttributes.Type.values().length];
        try {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.DIRECTORY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.FILE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.SYMBOLIC_LINK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.OTHER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
