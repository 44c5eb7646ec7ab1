/*
 * Holds a lookup table from ArchiveFormat ordinals to case numbers in which TAR gets 1 and every
 * other format stays 0.
 */
package app.core;

import arc.file.matching.ArchiveFormat;

/**
 * Maps ArchiveFormat ordinals to switch case indices.
 */
public final class ArchiveFormatSwitchMap {
    public static final int[] $SwitchMap$arc$file$matching$ArchiveFormat = new int[ArchiveFormat.values().length];

    static {
        try {
            $SwitchMap$arc$file$matching$ArchiveFormat[ArchiveFormat.TAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
