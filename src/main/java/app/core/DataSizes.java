package app.core;

/**
 * Utility class for formatting and parsing data sizes.
 */
public final class DataSizes
{
  /**
   * The default number of digits to show after the decimal point.
   */
  private static int precision = 3;

    /**
     * Chooses the multiplier for formatBytes: true when the size scales to a whole number of its
     * binary unit. 2048 gives exactly 2.0 KiB and is shown in binary, while 2000 gives 1.953125
     * and falls through to decimal.
     */
    private static boolean isWhole(long nbytes)
    {
        long pos;
        if ((pos = Math.abs(nbytes)) == Long.MAX_VALUE) {
            return true;
        }
        double bunits;
        // Sizes below 1024 are not scaled, so every value under 1 KiB counts as whole and is shown
        // in binary bytes.
        if ((bunits = toBinaryUnits(pos)) % 1.0D == 0.0D) {
            return true;
        }
        return false;
    }

  /**
   * Convert a number of bytes into a readable string.
   */
  public static String formatBytes(long nbytes)
  {
    // A negative decimals value selects the class-wide precision.
    return formatBytes(nbytes, -1);
  }

  /**
   * Convert a number of bytes into a readable string.  The number of digits
   * to show after the decimal point is a parameter.
   */
    public static String formatBytes(long nbytes, int decimals)
    {
        // For example, 1048576 scales to exactly 1.0 and gets "MiB", while 1500000 is not whole in
        // binary units and gets "MB".
        if (isWhole(nbytes)) {
            return formatBinaryBytes(nbytes, decimals);
        }
        return formatDecimalBytes(nbytes, decimals);
    }

  /**
   * Convert a number of bytes into a human-readable string,
   * using a decimal multiplier.
   *
   * @param nbytes A number of bytes; may be negative.
   * @return A human-readable string.
   */
    public static String formatDecimalBytes(long nbytes, int decimals)
    {
        // The sign is stripped here, so the scaling and unit helpers only see non-negative values.
        if (nbytes < 0L) {
            return "-" + formatDecimal(-nbytes, decimals);
        }
        return formatDecimal(nbytes, decimals);
    }

  /**
   * Convert a number of bytes into a human-readable string, using
   * a decimal multiplier.  This routine is only for non-negative values,
   * and negative values get passed to this routine after they are negated.
   *
   * @param nbytes  A number of bytes.
   * @param decimals If not negative, the number of digits to show after the decimal point.
   */
  private static String formatDecimal(long nbytes, int decimals)
  {
	  // Long.MAX_VALUE stands for an unbounded size. parseSize maps "infinity bytes" back to it,
	  // so the two round-trip.
	  if (nbytes == Long.MAX_VALUE) {
      return "infinity bytes";
	  }
	  // The number and the unit name come from matching thresholds, so 1500000 gives 1.5 with
	  // "MB".
	  double units = toDecimalUnits(nbytes);
	  String uname = decimalUnit(nbytes);
    // Negative decimals fall back to precision, which is 3 unless changed.
    if (decimals < 0) decimals = precision;

    return Utils.formatDouble(units, decimals) + " " + uname;
  }

  /**
   * Convert a number into a human-readable string, using a binary multiplier.
   *
   * @param nbytes A number of bytes; may be negative.
   * @param decimals If not negative, the number of digits to show after the decimal point.
   * @return A human-readable string.
   */
  public static String formatBinaryBytes(long nbytes, int decimals)
  {
    if (nbytes < 0) return "-" + formatBinary(-nbytes, decimals);
    else return formatBinary(nbytes, decimals);
  }

  /**
   * @param decimals If not negative, the number of digits to show after the decimal point.
   */
  private static String formatBinary(long nbytes, int decimals)
  {
    if (nbytes == Long.MAX_VALUE) return "infinity bytes";

    // For example, 1572864 gives 1.5 with "MiB".
    double units = toBinaryUnits(nbytes);
    String uname = binaryUnit(nbytes);

    if (decimals < 0)
      decimals = precision;

    return Utils.formatDouble(units, decimals) + " " + uname;
  }

  // decimal //////////////////////////////////////////////////////////////////

  /**
   * Scales down number of bytes to numerator of nearest unit.  (In k, M, G etc.)
   */
  private static double toDecimalUnits(long nbytes)
  {
    double units = 0.0D, pos = 0.0D;
    pos = Math.abs(nbytes);

    // The thresholds test nbytes rather than pos. Callers only pass non-negative values, so the
    // two agree. Values under 1000 are returned unscaled.
    if (nbytes >= 1000000000000000000L) units = pos / 1E18D;
    else if (nbytes >= 1000000000000000L) units = pos / 1E15D;
    else if (nbytes >= 1000000000000L) units = pos / 1E12D;
    else if (nbytes >= 1000000000L) units = pos / 1E9D;
    else if (nbytes >= 1000000L) units = pos / 1E6D;
    else if (nbytes >= 1000L) units = pos / 1E3D;
    else units = nbytes;

    return units;    
  }

  /**
   * Double counterpart of toDecimalUnits, used for rates, which can exceed the long range.
   * Double.MAX_VALUE is divided by 1E18 and stays huge.
   */
  private static double scaleDecimal(double dbytes)
  {
    double units = 0.0D, pos = 0.0D; 
    pos = Math.abs(dbytes);

    if (pos >= 1E18D) units = dbytes / 1E18D;
    else if (pos >= 1E15D) units = dbytes / 1E15D;
    else if (pos >= 1E12D) units = dbytes / 1E12D;
    else if (pos >= 1E9D) units = dbytes / 1E9D;
    else if (pos >= 1E6D) units = dbytes / 1E6D;
    else if (pos >= 1E3D) units = dbytes / 1E3D;
    else units = dbytes;

    return units;
  }

  /**
   * @return The decimal unit description used by the formatDecimalBytes() method.
   */
  private static String decimalUnit(long nbytes)
  {
    long pos = 0L; pos = Math.abs(nbytes);

    // These thresholds must stay in step with toDecimalUnits so that number and name agree.
    // Exactly 1 gets the singular "byte", and 0 gets "bytes".
    if (pos >= 1000000000000000000L) return "EB";
    if (pos >= 1000000000000000L) return "PB";
    if (pos >= 1000000000000L) return "TB";
    if (pos >= 1000000000L) return "GB";
    if (pos >= 1000000L) return "MB";
    if (pos >= 1000L) return "KB";
    if (pos == 1L) return "byte";
    return "bytes";
  }

  private static String decimalUnitOf(double dbytes)
  {
    double pos = 0.0D; pos = Math.abs(dbytes);
    // Same boundaries and names as decimalUnit, for double rates.
    if (pos >= 1.0E18D) return "EB";
    if (pos >= 1.0E15D) return "PB";
    if (pos >= 1.0E12D) return "TB";
    if (pos >= 1.0E9D) return "GB";
    if (pos >= 1.0E6D) return "MB";
    if (pos >= 1000.0D) return "KB";
    if (pos == 1.0D) return "byte";
    return "bytes";
  }

  // binary ///////////////////////////////////////////////////////////////////

  /**
   * Scales down number of bytes to numerator of nearest unit.  (In k, M, G etc.)
   */
  private static double toBinaryUnits(long nbytes)
  {
    double units = 0.0D;
    long pos = Math.abs(nbytes);

    // Each branch divides by the same power of 1024 that its threshold tests. For example,
    // 0x40000000 is 2^30 and is divided by 1073741824.
    if (pos >= 0x1000000000000000L) units = pos / 1.152921504606847E+018D;	// 1 exbibyte
    else if (pos >= 0x4000000000000L) units = pos / 1.125899906842624E+015D;	// 1 pebibyte
    else if (pos >= 0x10000000000L) units = pos / 1.099511627776E+012D;	// 1 tebibyte
    else if (pos >= 0x40000000L) units = pos / 1073741824D;		// 1 gibibyte
    else if (pos >= 0x100000L) units = pos / 1048576D;		// 1 mebibyte
    else if (pos >= 1024L) units = pos / 1024D;
    else units = pos;

    return units;
  }

  /**
   * @return The binary unit description used by the formatBinaryBytes method.
   */
  private static String binaryUnit(long nbytes)
  {
    long pos = 0L;
    pos = Math.abs(nbytes);

    // These thresholds equal the divisors in toBinaryUnits (2^60, 2^50, 2^40, 2^30, 2^20, 2^10)
    // and must change with them.
    if (pos >= 1152921504606846976L) return "EiB";
    if (pos >= 1125899906842624L) return "PiB";
    if (pos >= 1099511627776L) return "TiB";
    if (pos >= 1073741824L) return "GiB";
    if (pos >= 1048576L) return "MiB";
    if (pos >= 1024L) return "KiB";
    if (pos == 1L) return "byte";
    return "bytes";
  }

  // rates ////////////////////////////////////////////////////////////////////

  /**
   * @param nbytes The number of bytes; may be negative
   * @param secs  The time in seconds this number of bytes has taken
   * @return The speed, eg "1.39 MB/s".
   */
  public static String formatRate(double nbytes, double secs)
  {
    // Rates always use 3 decimals, whatever precision is set to.
    int decimals = 3;
    // Zero bytes is tested before zero time, so 0 bytes in 0 s gives "0.0 bytes/s" rather than
    // infinite.
    if (nbytes == 0.0D) return "0.0 bytes/s";
    if (secs == 0.0D) return "infinite bytes/s";

    // Value and unit are both derived from the same quotient nbytes / secs, so the scaled number
    // always matches its unit name.
    double rate = rateValue(nbytes, secs);
    String ratename = rateUnit(nbytes, secs);

    return Utils.formatDouble(rate, decimals) + " " + ratename;
  }

  /**
   * @return The speed, scaled down to its decimal unit.
   */
  public static double rateValue(double nbytes, double secs)
  {
    // Checks run in the same order as formatRate and rateUnit, so the three agree on the zero
    // cases.
    if (nbytes == 0.0D) {
      return 0.0D;
    } else if (secs == 0.0D) {
      return scaleDecimal(Double.MAX_VALUE);
    } else {
      return scaleDecimal(nbytes / secs);
    }
  }

  /**
   * @param nbytes Number of bytes
   * @param secs  The time in seconds this number of bytes has taken
   * @return The speed units, eg "KB/s", "MB/s" etc.
   */
  public static String rateUnit(double nbytes, double secs)
  {
    if (nbytes == 0.0D)
      return "bytes/s";
    else if (secs == 0.0D)
      return decimalUnitOf(Double.MAX_VALUE) + "/s";
    else
      return decimalUnitOf(nbytes / secs) + "/s";
  }

  // bit rates ////////////////////////////////////////////////////////////////

  /**
   * @param nbytes Number of bytes.
   * @param secs  The time in seconds this number of bytes has taken.
   * @return The speed in bits, eg "1.39 Mb/s".
   */
  public static String formatBitRate(double nbytes, double secs)
  {
    if (nbytes == 0.0D)
      return "0.0 bits/s";
    else if (secs == 0.0D)
      return "infinite bits/s";

    // The nested conditionals repeat the guards above, so only the final branch of each is
    // reached. Value and unit both come from nbytes * 8 / secs.
    return (nbytes == 0.0D ? 0.0D
            : secs == 0.0D ? roundToBits(Double.MAX_VALUE) : roundToBits(nbytes * 8.0D / secs))
            + " " + (nbytes == 0.0D ? "bits/s" : secs == 0.0D ? bitUnit(Double.MAX_VALUE)
            + "/s" : bitUnit(nbytes * 8.0D / secs) + "/s");
  }

  private static String bitUnit(double nbytes)
  {
    double pos = 0.0D;
    pos = Math.abs(nbytes);
    if (pos >= 1.0E18D) return "Eb";
    if (pos >= 1.0E15D) return "Pb";
    if (pos >= 1.0E12D) return "Tb";
    if (pos >= 1.0E9D) return "Gb";
    if (pos >= 1.0E6D) return "Mb";
    if (pos >= 1000.0D) return "Kb";
    if (pos == 1.0D) return "bit";
    return "bits";
  }

  /**
   * Rounds the scaled value to 2 decimals below Gb, 3 for Gb and Tb, 4 for Pb and 5 for Eb. For
   * example, 1234567 becomes 1.234567, then 123.4567 is rounded to 123, giving 1.23. Values under
   * 1000 are returned unrounded. The sign is always dropped.
   */
  private static double roundToBits(double rate)
  {
    double divisor = 100.0D;
    double units = 0.0D;
    double pos = Math.abs(rate);

    if (pos >= 1.0E18D) {
      divisor = 100000.0D;
      units = pos / 1.0E18D;
    } else if (pos >= 1.0E15D) {
      divisor = 10000.0D;
      units = pos / 1.0E15D;
    } else if (pos >= 1.0E12D) {
      divisor = 1000.0D;
      units = pos / 1.0E12D;
    } else if (pos >= 1.0E9D) {
      divisor = 1000.0D;
      units = pos / 1.0E9D;
    } else if (pos >= 1.0E6D) {
      divisor = 100.0D;
      units = pos / 1.0E6D;
    } else if (pos >= 1000.0D) {
      divisor = 100.0D;
      units = pos / 1000.0D;
    } else {
      return pos;
    }

    return Math.round(units * divisor) / divisor;
  }

  /**
   * Parse a String into a number of bytes.
   */
    public static long parseSize(String size)
    throws Exception
    {
        String original = size;
        try
        {
            // Matching ignores case. The original text is kept for the fallback parse and for the
            // error message.
            size = size.toUpperCase();
            int k;

            if (size.equals("INFINITY BYTES"))
            return Long.MAX_VALUE;
        
            // A unit is found anywhere in the text, and the text before it is the number, so "1.5
            // KB" gives 1500. The double product is cast to long, which truncates fractions and
            // saturates oversized results at Long.MAX_VALUE.
            if ((k = size.indexOf("EB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1E18D);
            else if ((k = size.indexOf("PB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1E15D);
            else if ((k = size.indexOf("TB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1E12D);
            else if ((k = size.indexOf("GB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1E9D);
            else if ((k = size.indexOf("MB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1E6D);
            else if ((k = size.indexOf("KB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1000.0D);
            else if ((k = size.indexOf("EIB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1.152921504606847E18D);
            else if ((k = size.indexOf("PIB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1.125899906842624E15D);
            else if ((k = size.indexOf("TIB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1.099511627776E12D);
            else if ((k = size.indexOf("GIB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1.073741824E9D);
            else if ((k = size.indexOf("MIB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1048576D);
            else if ((k = size.indexOf("KIB")) != -1)
                return (long) (1.0D * Double.parseDouble(size.substring(0, k).trim()) * 1024D);
                else if ((k = size.indexOf("B")) != -1)
                return Long.parseLong(size.substring(0, k).trim());
                else
                return Long.parseLong(original);
        }
        catch (Throwable t) {
            // Every failure, including null input, surfaces as one Exception type that names the
            // original text.
            throw new Exception("Invalid data size '" + original + "': " + t.getMessage());
        }
    }


    /**
     * @return true if the given size string contains a unit such as GB.
     */
    public static boolean hasSizeUnit(String size)
    {
        // Same matching as parseSize, but outside any try, so null input throws here. Any text
        // containing "B" returns true.
        int k; size = size.toUpperCase();

        if ((k = size.indexOf("EB")) != -1) return true;
        else if ((k = size.indexOf("PB")) != -1) return true;
        else if ((k = size.indexOf("TB")) != -1) return true;
        else if ((k = size.indexOf("GB")) != -1) return true;
        else if ((k = size.indexOf("MB")) != -1) return true;
        else if ((k = size.indexOf("KB")) != -1) return true;
        else if ((k = size.indexOf("EIB")) != -1) return true;
        else if ((k = size.indexOf("PIB")) != -1) return true;
        else if ((k = size.indexOf("TIB")) != -1) return true;
        else if ((k = size.indexOf("GIB")) != -1) return true;
        else if ((k = size.indexOf("MIB")) != -1) return true;
        else if ((k = size.indexOf("KIB")) != -1) return true;
        else if ((k = size.indexOf("B")) != -1) return true;
        else return false;
    }
}
