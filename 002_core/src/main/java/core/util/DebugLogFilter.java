package core.util;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigInteger;

/**
 * Filters for log file handling.
 */
public class DebugLogFilter implements FilenameFilter {
    public DebugLogFilter(String startString, String[] ignoreList) {
        _startString = startString;
        _ignoreList  = ignoreList;
    }

    public boolean accept(File dir, String name) {

        // The ignore list is matched case-insensitively against the whole name, before the prefix
        // test.
        for (int i = 0; i < _ignoreList.length; i++) {
            if (name.equalsIgnoreCase(_ignoreList[i])) {
                return false;
            }
        }

        String nameLower = name.toLowerCase();
        String startStringLower = _startString.toLowerCase();

        if (!nameLower.startsWith(startStringLower)) return false;
        // Requires ".log" anywhere in the name, not only at its end, so rotated names like
        // "x.log.002" match.
        if (nameLower.indexOf(".log") < 0) return false;

        return true;
    }
    // Methods that get the different Comparator types

    public Comparer getCompareByLastModifiedMethod(){
        return _compareByLastModified;
    }

    public Comparer getCompareByName(){
        return _compareByName;
    }

    public Comparer getCompareByFileSize(){
        return _compareByFileSize;
    }


    /*
     * Returns the next numeric suffix not used by any of the given filenames,
     * zero-padded to MAX_DIGITS digits, or null if every suffix is taken.
     */
    public String getNextAvailableSuffixAsString(String[] filenames) {
        int nfiles = filenames.length;
        String maxSuffixesAvailable = Integer.toString(MAX_SUFFIXES);
        // With MAX_DIGITS 3 this is "1000" minus its first digit, i.e. "000".
        String allZeroes = maxSuffixesAvailable.substring(1); // Used only when there are no files.
        int[] fileSuffix;

        // There are no files so return 0 as the suffix.
        if(nfiles <= 0) {
            return allZeroes;
        }

        // Initalize a spot in the array for each filename.
        fileSuffix = new int[nfiles];

        // Translate suffixes on files into ints.
        for(int i = 0; i < nfiles; i++) {
            fileSuffix[i] = getSuffixAsInt(filenames[i]);
        }

        // Set the next attempted suffix.
        int nextSuffix = (fileSuffix[nfiles - 1] + 1) % MAX_SUFFIXES;

        // Loop through the possible suffixes.  If the list of
        // filenames is sorted in ascending order, this should
        // pick what we seek on the first pass.
        int i, ntries;
        // At most MAX_SUFFIXES candidates are tried, so each value in 0 to 999 is tested once
        // before giving up with null.
        for(ntries = 0; ntries < MAX_SUFFIXES; ntries++) {
            // Compare it to suffixes that are taken.
            for(i = 0; i < nfiles; i++) {
                if(nextSuffix == fileSuffix[i]) {
                    break;
                }
            }

            if(i == nfiles) {
                // No file uses nextSuffix, so it is a suitable choice.
                break;
            }
            // This suffix is taken; try the next one.
            nextSuffix = (nextSuffix + 1) % MAX_SUFFIXES;
        }

        // Every suffix is taken.
        if(ntries == MAX_SUFFIXES) {
            return null;
        }
        String strSuffix = Integer.toString(nextSuffix);

        // Add leading 0's until you have enough numbers.
        while(strSuffix.length() < MAX_DIGITS) strSuffix = "0" + strSuffix;

        return strSuffix;
    }

    /**
     * Returns the suffix of the given name or -1 if none could be found or it
     * is invalid.
     */
    public static int getSuffixAsInt(String name) {
        // Start by finding its suffix.
        int lastDot = name.lastIndexOf('.');

        // This filename has no suffix.
        if(lastDot < 0 || lastDot == name.length() - 1) return -1;

        // Convert the end of the filename to an integer.
        String suffix = name.substring(lastDot + 1);
        int suffixInt = 0;
        try {
            // Negative and out-of-range numbers are returned as parsed; only non-numeric text
            // gives -1.
            suffixInt = Integer.parseInt(suffix);
        } catch (NumberFormatException e) {
            return -1; // if not numeric just point outside the bounds
        }

        return suffixInt;
    }

    static Comparer _compareByLastModified = new CompareByLastModified();
    static Comparer _compareByFileSize     = new CompareByFileSize();
    static Comparer _compareByName         = new CompareByStringName();

    private String _startString;
    private String[] _ignoreList;
    private static final int MAX_DIGITS = 3;
    /**
     * 10 to the power MAX_DIGITS, i.e. 1000 distinct suffixes from 000 to 999.
     */
    private static final int MAX_SUFFIXES = new BigInteger("10").pow(MAX_DIGITS).intValue();
}
