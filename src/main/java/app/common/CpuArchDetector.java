/*
 * Picks one of two result strings by running up to three device checks, and returns the first
 * result as soon as any check succeeds. getCpuAbi first asks for a property through reflection. It
 * then looks for a marker in the first line of one file. Last, it reads the 16-byte ELF
 * identification of up to two files and checks whether the class byte marks 64-bit code. Every
 * string used here, from paths and names to log text and both results, comes from accessors that
 * pass a StringPool entry to BYDecoder. The public debug flag is the only mutable state, and it
 * only controls logging.
 */
package app.common;

import android.content.Context;
import android.util.Log;

import com.beingyi.encrypt.BYDecoder;
import com.beingyi.encrypt.StringPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class CpuArchDetector {
    public static final String PROP_CPU_ABILIST64 = "ro.product.cpu.abilist64";
    public static final String LIBC_PATH_32 = "/system/lib/libc.so";
    public static final String LIBC_PATH_64 = "/system/lib64/libc.so";
    public static final String CPUINFO_PATH = "/proc/cpuinfo";

    /**
     * In the ELF identification bytes, offset 4 holds the class, where 1 means 32-bit objects and
     * 2 means 64-bit; hasElf64File compares that byte against ELF_CLASS_64.
     */
    public static final int ELF_CLASS_OFFSET = 4;
    public static final int ELF_CLASS_32 = 1;
    public static final int ELF_CLASS_64 = 2;

    public static final String BITNESS_64 = "64";
    public static final String BITNESS_32 = "32";

    /**
     * Every method here reads this flag, and when it is false none of the Log calls run, so
     * matches and failures pass silently. Because it is public and non-final, any caller can
     * switch it at runtime.
     */
    public static boolean debug = false;

    /**
     * Each accessor in this group passes its own StringPool entry to BYDecoder.decode with the
     * same second argument and returns the result directly. None of them stores the result, so the
     * decode runs again on every call.
     */
    public static String getMarkerPropertyKey() {
        return BYDecoder.decode(StringPool.DCZTzⁱʻʾʽٴˆˏʿˆﹳˑـˋⁱʿʽˉﹳʽˎᵢᴵˆᴵˏﹶˑᵢˎSOhJU,
                "61999dbeab7df9dd");
    }

    public static String getNoMarkerLogMessage() {
        return BYDecoder.decode(StringPool.jVEipˏˋـˆˊˑⁱˎـˈʿﹶיˏⁱʽˈʼˎᵢʻˈﾞʼᵢʼʿˈˉⁱRxOoB,
                "61999dbeab7df9dd");
    }

    public static String getPropertyLogTag() {
        return BYDecoder.decode(StringPool.wNiirᵎˑﹶᵢˏʻˊˊᐧᐧˑʻˑˏʽˉـˎˉـⁱʾᵔˋʻˏˋʼˉytLNp,
                "61999dbeab7df9dd");
    }

    public static String getFileReadErrorMessage() {
        return BYDecoder.decode(StringPool.EwJtGᵔˏٴʽᐧᵢˆˎⁱʻˈʼᵔʾʿⁱʼﹶˆˏᵎˆʼʿˋˊˈﾞʾˏwRSdC,
                "61999dbeab7df9dd");
    }

    public static String getShortHeaderMessage() {
        return BYDecoder.decode(StringPool.WrXdgʻˈˆﹳـٴﾞﹶᵢᵔˊˑⁱʻˎٴˈﹳᵔʼـﹳﹳˎﾞˉʿﾞⁱChbsO,
                "61999dbeab7df9dd");
    }

    public static String getPropertyErrorSeparator() {
        return BYDecoder.decode(StringPool.wAtuNⁱـˎⁱˎʼʾˎˑʽﹶﹳᵔˎˏʻˆـˊˑʿᵎʾˑﾞʿˏˊˉˉsBiiR,
                "61999dbeab7df9dd");
    }

    public static String getMarkerFilePath() {
        return BYDecoder.decode(StringPool.sgnItᵢˑﹶˉˏᐧʻـˑʿﹳˉᐧʽˆﾞᵢﾞʿʻﹶˏᵢיˆˎˑﹶᵎʿSifBx,
                "61999dbeab7df9dd");
    }

    public static String getDetectedResult() {
        return BYDecoder.decode(StringPool.iMNwNʽﹶʼˋᐧˉˋٴᵎʻⁱᵢᴵᵔﾞٴⁱـˋˑᵔˏʾʼˏˊˎﾞᴵʾAEniY,
                "61999dbeab7df9dd");
    }

    public static String getPrimaryElf64LogMessage() {
        return BYDecoder.decode(StringPool.akIDeʻﹶʿʼˊˑـﹶיˊˉʻʽᵎᵔʻˏⁱˈˊיˆﹶﹶˑˏˏˉˉˊUvQlv,
                "61999dbeab7df9dd");
    }

    public static String getPropertyMethodName() {
        return BYDecoder.decode(StringPool.ddxyUⁱˑᵎﹶˎʼᵎᵢᐧﾞʻˏᵔﹳᐧˎᵎˑٴʼʽˋᵎﹳʾˉˎˈʼᐧwLsPY,
                "61999dbeab7df9dd");
    }

    public static String getSecondaryElf64LogMessage() {
        return BYDecoder.decode(StringPool.uWskcʻٴˎٴᐧˆᴵⁱٴʿʼˑﹳᵔﾞˆﾞʽﹶˋˆʽᐧﹶˏʻᵔʿﹶujCbb,
                "61999dbeab7df9dd");
    }

    public static String getMarkerFoundLogMessage() {
        return BYDecoder.decode(StringPool.CGEMGʽٴٴʼˉᵔʽᵔʿᵢʽٴʻˏˉˑᵎﹶˑʼᐧˑʼʻᵔˆᵔﹶﾞـQjoEF,
                "61999dbeab7df9dd");
    }

    public static String getFileMarker() {
        return BYDecoder.decode(StringPool.RXneBˊˋᵔﾞـˈˑᴵˋﹶˈٴˋˎˉיﾞˎʿᐧˊˆˈʿʼʿـˈʼⁱwVogi,
                "61999dbeab7df9dd");
    }

    public static String getElfHeaderLogTag() {
        return BYDecoder.decode(StringPool.bdjNfˎᵎᐧᵔᵎᵎיᵢﹶⁱʾˆᵔיᵢᵢⁱˏᵔˆʾˏــˈʿـˉˏˊkTIKB,
                "61999dbeab7df9dd");
    }

    public static String getSecondaryElfPath() {
        return BYDecoder.decode(StringPool.sJOPYˊˊˈⁱˏʾˑˈˎˋـʼˈʼﹶˈⁱʼייـˎʾٴﹳʿٴﹶﾞˑTgihO,
                "61999dbeab7df9dd");
    }

    public static String getPropertyMatchLogTag() {
        return BYDecoder.decode(StringPool.vHoVkʾⁱʾˆﾞᵢיﾞˊᵢʾˈᵢᵢᵎᐧﹳʽﹳᵢˊᵢˑⁱⁱᵎʽـFggRz,
                "61999dbeab7df9dd");
    }

    public static String getPropertyValueSeparator() {
        return BYDecoder.decode(StringPool.yoxclٴᵎˈˉˈﾞˆˏٴᐧᵎˋʼˑˆˑᵢٴﹶʽᴵᵔᐧˋˏــﹶʿٴCThqW,
                "61999dbeab7df9dd");
    }

    public static String getPrimaryElfPath() {
        return BYDecoder.decode(StringPool.BcNbOᐧˉˈʼˉـʾٴˈˉʼʽـﹶﾞיʽˋˑᵎˎˎᴵᐧﹶˉʾᐧˊⁱUyftT,
                "61999dbeab7df9dd");
    }

    public static String getElfHeaderErrorMessage() {
        return BYDecoder.decode(StringPool.uTpImᵔיʾⁱʻٴˆٴˋⁱﹶʻˈʻᴵˋˆـᵔʾﹶᵢˈיﹳʿˈʻـˆinLIJ,
                "61999dbeab7df9dd");
    }

    public static String getPropertyMarker() {
        return BYDecoder.decode(StringPool.VLsmYיˎﹶᵢﾞי_ʿᵔᵢʼᐧʾˉᵢˆᴵⁱᵎˋʾˈᵎᴵˋˏʼﾞᵎʽSIujN,
                "61999dbeab7df9dd");
    }

    public static String getPropertyErrorMessage() {
        return BYDecoder.decode(StringPool.rTNRqʾﹶᵢﹳᐧᴵᵎˎʻᵔʾٴᵎᵔˆᵢⁱﹳᴵיˏʿˊˉיﹶⁱʼﹶʻrUiba,
                "61999dbeab7df9dd");
    }

    public static String getElfCheckLogTag() {
        return BYDecoder.decode(StringPool.fQkucʻᴵﹶˈʼᐧˏˈˉˏʾʽˏʽʼˊˎⁱᵔˑﹳᐧʾˉᵔˈﾞᐧᐧˎSksqa,
                "61999dbeab7df9dd");
    }

    public static String getPropertyClassName() {
        return BYDecoder.decode(StringPool.jVygdˊᴵʻᵢˉʾʼˆᵢﹳʽᵢʼᵔʿʾﹶʿˏˋʿʾˉⁱﾞᵎˑˉʿBVnjn,
                "61999dbeab7df9dd");
    }

    public static String getFallbackLogMessage() {
        return BYDecoder.decode(StringPool.PdvumˈـⁱˊˋˉﾞיᵎᵢʻٴﾞᵢᵔﾞʽـˏـᵎᴵʾˋʻˈˉﹳˎʿtvqSy,
                "61999dbeab7df9dd");
    }

    public static String getFallbackLogTag() {
        return BYDecoder.decode(StringPool.nxFSsـʽʾʽˏᐧˊˉˆʿʾٴˑˈʾᐧᵔᵢᵎˎᵔˉʿٴʻᵢﹶˎᴵᵢtgdZD,
                "61999dbeab7df9dd");
    }

    public static String getCpuAbiPropertyKey() {
        return BYDecoder.decode(StringPool.lXiDGיʽⁱᵎـﹳˆˏﹳʾˏٴᵎʼˏʼˈʾʼˏˆˉˎˆᵎᵔˉᴵˑZRIXX,
                "61999dbeab7df9dd");
    }

    public static String getMarkerPropertyDefault() {
        return BYDecoder.decode(StringPool.DAufHʻˊﹶᵎﾞʾˏᴵˊﾞʽﹳˈⁱˊᵎᴵᴵᵔˈـᵎᵔﾞـʽٴᐧᵎCkqeR,
                "61999dbeab7df9dd");
    }

    public static String getFirstLineLogTag() {
        return BYDecoder.decode(StringPool.NowyBˉⁱᵢʿⁱᵢـٴﹳˎˏʽʿʼˈʻٴʽˑʼﾞˈˆʿˑˎˎᵎـˋjaasf,
                "61999dbeab7df9dd");
    }

    public static String getFallbackResult() {
        return BYDecoder.decode(StringPool.cpXYkʼᵔʾᵎʿٴⁱˋˋʿˑٴˊᴵʿﾞʿﹳﾞﾞـˋٴᴵﾞᴵٴـˆʾkNKVZ,
                "61999dbeab7df9dd");
    }

    public static String getPropertyMatchLogMessage() {
        return BYDecoder.decode(StringPool.rcxPyᴵـʽˉᵔᵔˈˏﾞᐧʾʻﹳˎʽˑʻᵢـˎיˑʼᵢˈˏⁱᴵʻBgRuy,
                "61999dbeab7df9dd");
    }

    /**
     * Runs a reflected property lookup, a first-line file check and an ELF header check in turn.
     * @param ctx Context
     * @return one decoded result if any check succeeds, another decoded result otherwise
     */
    public static String getCpuAbi(Context ctx) {
        // The lookup is given an empty default, so a lookup that throws returns an empty string,
        // fails the length test and falls through to the file checks.
        String value = getPropertyByReflection(getCpuAbiPropertyKey(), "");
        // This result is decoded once up front because three separate branches return it.
        String detected = getDetectedResult();

        // Any non-empty value counts as a match, whatever it contains; for example, a value of
        // length 1 returns detected without touching any file.
        if (value.length() > 0) {
            if (debug) Log.d(getPropertyMatchLogTag(),
                    getPropertyMatchLogMessage());
            return detected;
        }
        // The checks short-circuit, so the ELF files are read only when both the property check
        // and the first-line check fail.
        if (firstLineHasMarker())
            return detected;
        if (hasElf64File())
            return detected;

        // Nothing matched: return the fallback result
        if (debug) Log.d(getFallbackLogTag(),
                getFallbackLogMessage());
        return getFallbackResult();
    }

    /** Looks up a value by reflection; returns defValue if the lookup fails. */
    public static String getPropertyByReflection(
            String key,
            String defValue
    ) {
        String TAG = getPropertyLogTag();
        String val = defValue;

        try {
            String clsName = getPropertyClassName();
            // The class and method are resolved at run time, so a missing class or method throws
            // here and is caught below, which leaves val at defValue.
            Class<?> clazz = Class.forName(clsName);
            String methodName = getPropertyMethodName();
            Method m =
                    clazz.getMethod(
                            methodName,
                            new Class<?>[] {
                                    String.class, String.class
                            }
                    );
            // The Class object is passed as the receiver, and Method.invoke ignores the receiver
            // when the method is static. The second argument is always the empty string, not
            // defValue, so on success the invoked method's return value replaces defValue
            // entirely.
            val =
                    (String) m.invoke(
                            clazz,
                            key,
                            ""
                    );
        } catch (Exception e) {
            if (debug) Log.d(TAG,
                    getPropertyErrorMessage() + key + getPropertyErrorSeparator()
                            + e.getMessage());
        }

        // This logs the final value whether it came from the lookup or is still defValue.
        if (debug) Log.d(TAG, key + getPropertyValueSeparator() + val);

        return val;
    }

    /** Checks whether a reflected property value contains a marker. */
    public static boolean propertyHasMarker() {
        // If the reflective call throws, the default from getMarkerPropertyDefault is the string
        // that gets searched for the marker.
        String abiProp = getPropertyByReflection(getMarkerPropertyKey(),
                getMarkerPropertyDefault());
        return abiProp.contains(getPropertyMarker());
    }

    /** Checks whether the first line of a file contains a marker (case-insensitive). */
    public static boolean firstLineHasMarker() {
        String TAG = getFirstLineLogTag();
        File f = new File(getMarkerFilePath());
        // Returning early avoids opening a file that does not exist, which would otherwise throw
        // and be logged as a read error.
        if (!f.exists()) return false;

        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(f);
            // Only one line is read, so a 512-character buffer suffices; readLine still returns a
            // longer line in full.
            reader = new BufferedReader(new InputStreamReader(is), 512);
            String line = reader.readLine();
            // An empty file gives a null line and an empty first line has length zero, so both
            // skip the marker test and end in false.
            if (line != null && line.length() > 0) {
                // Lowercasing with Locale.US keeps the result independent of the device language.
                // Only the line is lowercased, so a marker containing uppercase letters can never
                // match.
                String lower = line.toLowerCase(Locale.US);
                if (lower.contains(getFileMarker())) {
                    if (debug) Log.d(TAG, getMarkerFoundLogMessage());
                    return true;
                }
            }
            if (debug) Log.d(TAG, getNoMarkerLogMessage());
        } catch (Throwable t) {
            // Catching Throwable turns any failure, including errors, into a false result instead
            // of letting it propagate.
            if (debug) Log.d(TAG,
                    getFileReadErrorMessage() + t.toString());
        } finally {
            // Closing the reader also closes the stream it wraps. The separate close of the stream
            // below covers the case where the stream was opened but the reader was never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Checks the ELF class byte of two files; true if either is 64-bit (class 2).
     */
    public static boolean hasElf64File() {
        File primary = new File(getPrimaryElfPath());
        String TAG = getElfCheckLogTag();

        // Each file is read only if it exists, and a missing or short primary file does not stop
        // the secondary check.
        if (primary.exists()) {
            byte[] hdr = readElfHeader(primary);
            // readElfHeader returns either null or exactly 16 bytes, so index 4 is always in range
            // here. For example, a header whose fifth byte is 2 returns true, while 1 falls
            // through.
            if (hdr != null && hdr[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
                if (debug) Log.d(TAG,
                        getPrimaryElf64LogMessage());
                return true;
            }
        }
        File secondary = new File(getSecondaryElfPath());
        if (secondary.exists()) {
            byte[] hdr = readElfHeader(secondary);
            if (hdr != null && hdr[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
                if (debug) Log.d(TAG,
                        getSecondaryElf64LogMessage());
                return true;
            }
        }
        return false;
    }

    /** Reads the first 16 bytes of a file; null if the file is missing or shorter. */
    public static byte[] readElfHeader(File file) {
        String TAG = getElfHeaderLogTag();
        // A null or missing file returns null before any stream is opened.
        if (file == null || !file.exists()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Sixteen bytes is the size of the ELF identification block, which holds the class
            // byte at offset 4.
            byte[] buf = new byte[16];
            // A single read may return fewer bytes than asked for. An empty file gives -1 and a
            // 10-byte file gives 10, and both are logged as too short and return null.
            int len = fis.read(buf, 0, buf.length);
            if (len != buf.length) {
                if (debug) Log.e(TAG,
                        getShortHeaderMessage()
                                + len);
                return null;
            }
            return buf;
        } catch (Throwable t) {
            // Any failure is logged only in debug mode and then falls through to the final null.
            if (debug) Log.e(TAG,
                    getElfHeaderErrorMessage()
                            + t.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
