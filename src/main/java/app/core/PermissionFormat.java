/*
 * Renders a numeric Unix mode as an ls-style permission string of nine slots for owner, group and
 * other. The setuid, setgid and sticky bits change the execute slots, and a leading "d" is added
 * when the 0x4000 directory bit is set.
 */
package app.core;

import java.util.regex.Pattern;

public final class PermissionFormat
{

   static
   {
      Pattern.compile("([r-])([w-])([xs-])([r-])([w-])([xs-])([r-])([w-])([xt-])");
   }

   public static String toPermissionString(long mode)
   {
      // Negative modes give null instead of a string.
      if (mode < 0)
      {
         return null;
      }

      // Slots 0 to 2 are owner, 3 to 5 group and 6 to 8 other; each starts as "-" and is
      // overwritten when its bit is set.
      String[] permSet = new String[] { "-", "-", "-", "-", "-", "-", "-", "-", "-" };

      if (Utils.hasBits(mode, 256L))
         permSet[0] = "r";
      if (Utils.hasBits(mode, 128L))
         permSet[1] = "w";
      // Setuid (2048) turns the owner execute slot into "s" when execute is set and "S" when it is
      // not. For example, mode 2048 + 256 gives owner slots r, -, S.
      if (Utils.hasBits(mode, 64L))
      {
         if (Utils.hasBits(mode, 2048L))
         {
            permSet[2] = "s";
         }
         else
         {
            permSet[2] = "x";
         }
      }
      else if (Utils.hasBits(mode, 2048L))
         permSet[2] = "S";

      if (Utils.hasBits(mode, 32L))
         permSet[3] = "r";
      if (Utils.hasBits(mode, 16L))
         permSet[4] = "w";
      // Setgid (1024) marks the group execute slot the same way, with "s" or "S".
      if (Utils.hasBits(mode, 8L))
      {
         if (Utils.hasBits(mode, 1024L))
         {
            permSet[5] = "s";
         }
         else
         {
            permSet[5] = "x";
         }
      }
      else if (Utils.hasBits(mode, 1024L))
         permSet[5] = "S";

      if (Utils.hasBits(mode, 4L))
         permSet[6] = "r";
      if (Utils.hasBits(mode, 2L))
         permSet[7] = "w";
      if (Utils.hasBits(mode, 1L))
         permSet[8] = "x";
      // Sticky (512) writes "t" over the other-execute slot whether or not the execute bit (1) is
      // set.
      if (Utils.hasBits(mode, 512L))
         permSet[8] = "t";

      // directory flag
      if ((mode & 0x4000L) == 0x4000L)
      {
         // For 0x4000 + 493 (octal 755), the slots are r, w, x, r, -, x, r, -, x, prefixed with
         // "d".
         return "d" + StringJoiner.joinArray(permSet, null);
      }
      return StringJoiner.joinArray(permSet, null);
   }

}
