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

    public static final int ELF_CLASS_OFFSET = 4;
    public static final int ELF_CLASS_32 = 1;
    public static final int ELF_CLASS_64 = 2;

    public static final String BITNESS_64 = "64";
    public static final String BITNESS_32 = "32";

    /**
     * When false, the guarded Log calls never run, so their message strings are never decoded or
     * concatenated.
     */
    public static boolean debug = false;

    /**
     * Each accessor decodes its entry on every call with nothing cached here, so callers that need
     * a value repeatedly pay the decode each time.
     */
    public static String decodePooledString01() {
        return BYDecoder.decode(StringPool.DCZTzⁱʻʾʽٴˆˏʿˆﹳˑـˋⁱʿʽˉﹳʽˎᵢᴵˆᴵˏﹶˑᵢˎSOhJU,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString02() {
        return BYDecoder.decode(StringPool.jVEipˏˋـˆˊˑⁱˎـˈʿﹶיˏⁱʽˈʼˎᵢʻˈﾞʼᵢʼʿˈˉⁱRxOoB,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString03() {
        return BYDecoder.decode(StringPool.wNiirᵎˑﹶᵢˏʻˊˊᐧᐧˑʻˑˏʽˉـˎˉـⁱʾᵔˋʻˏˋʼˉytLNp,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString04() {
        return BYDecoder.decode(StringPool.EwJtGᵔˏٴʽᐧᵢˆˎⁱʻˈʼᵔʾʿⁱʼﹶˆˏᵎˆʼʿˋˊˈﾞʾˏwRSdC,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString05() {
        return BYDecoder.decode(StringPool.WrXdgʻˈˆﹳـٴﾞﹶᵢᵔˊˑⁱʻˎٴˈﹳᵔʼـﹳﹳˎﾞˉʿﾞⁱChbsO,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString06() {
        return BYDecoder.decode(StringPool.wAtuNⁱـˎⁱˎʼʾˎˑʽﹶﹳᵔˎˏʻˆـˊˑʿᵎʾˑﾞʿˏˊˉˉsBiiR,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString07() {
        return BYDecoder.decode(StringPool.sgnItᵢˑﹶˉˏᐧʻـˑʿﹳˉᐧʽˆﾞᵢﾞʿʻﹶˏᵢיˆˎˑﹶᵎʿSifBx,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString08() {
        return BYDecoder.decode(StringPool.iMNwNʽﹶʼˋᐧˉˋٴᵎʻⁱᵢᴵᵔﾞٴⁱـˋˑᵔˏʾʼˏˊˎﾞᴵʾAEniY,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString09() {
        return BYDecoder.decode(StringPool.akIDeʻﹶʿʼˊˑـﹶיˊˉʻʽᵎᵔʻˏⁱˈˊיˆﹶﹶˑˏˏˉˉˊUvQlv,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString10() {
        return BYDecoder.decode(StringPool.ddxyUⁱˑᵎﹶˎʼᵎᵢᐧﾞʻˏᵔﹳᐧˎᵎˑٴʼʽˋᵎﹳʾˉˎˈʼᐧwLsPY,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString11() {
        return BYDecoder.decode(StringPool.uWskcʻٴˎٴᐧˆᴵⁱٴʿʼˑﹳᵔﾞˆﾞʽﹶˋˆʽᐧﹶˏʻᵔʿﹶujCbb,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString12() {
        return BYDecoder.decode(StringPool.CGEMGʽٴٴʼˉᵔʽᵔʿᵢʽٴʻˏˉˑᵎﹶˑʼᐧˑʼʻᵔˆᵔﹶﾞـQjoEF,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString13() {
        return BYDecoder.decode(StringPool.RXneBˊˋᵔﾞـˈˑᴵˋﹶˈٴˋˎˉיﾞˎʿᐧˊˆˈʿʼʿـˈʼⁱwVogi,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString14() {
        return BYDecoder.decode(StringPool.bdjNfˎᵎᐧᵔᵎᵎיᵢﹶⁱʾˆᵔיᵢᵢⁱˏᵔˆʾˏــˈʿـˉˏˊkTIKB,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString15() {
        return BYDecoder.decode(StringPool.sJOPYˊˊˈⁱˏʾˑˈˎˋـʼˈʼﹶˈⁱʼייـˎʾٴﹳʿٴﹶﾞˑTgihO,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString16() {
        return BYDecoder.decode(StringPool.vHoVkʾⁱʾˆﾞᵢיﾞˊᵢʾˈᵢᵢᵎᐧﹳʽﹳᵢˊᵢˑⁱⁱᵎʽـFggRz,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString17() {
        return BYDecoder.decode(StringPool.yoxclٴᵎˈˉˈﾞˆˏٴᐧᵎˋʼˑˆˑᵢٴﹶʽᴵᵔᐧˋˏــﹶʿٴCThqW,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString18() {
        return BYDecoder.decode(StringPool.BcNbOᐧˉˈʼˉـʾٴˈˉʼʽـﹶﾞיʽˋˑᵎˎˎᴵᐧﹶˉʾᐧˊⁱUyftT,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString19() {
        return BYDecoder.decode(StringPool.uTpImᵔיʾⁱʻٴˆٴˋⁱﹶʻˈʻᴵˋˆـᵔʾﹶᵢˈיﹳʿˈʻـˆinLIJ,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString20() {
        return BYDecoder.decode(StringPool.VLsmYיˎﹶᵢﾞי_ʿᵔᵢʼᐧʾˉᵢˆᴵⁱᵎˋʾˈᵎᴵˋˏʼﾞᵎʽSIujN,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString21() {
        return BYDecoder.decode(StringPool.rTNRqʾﹶᵢﹳᐧᴵᵎˎʻᵔʾٴᵎᵔˆᵢⁱﹳᴵיˏʿˊˉיﹶⁱʼﹶʻrUiba,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString22() {
        return BYDecoder.decode(StringPool.fQkucʻᴵﹶˈʼᐧˏˈˉˏʾʽˏʽʼˊˎⁱᵔˑﹳᐧʾˉᵔˈﾞᐧᐧˎSksqa,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString23() {
        return BYDecoder.decode(StringPool.jVygdˊᴵʻᵢˉʾʼˆᵢﹳʽᵢʼᵔʿʾﹶʿˏˋʿʾˉⁱﾞᵎˑˉʿBVnjn,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString24() {
        return BYDecoder.decode(StringPool.PdvumˈـⁱˊˋˉﾞיᵎᵢʻٴﾞᵢᵔﾞʽـˏـᵎᴵʾˋʻˈˉﹳˎʿtvqSy,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString25() {
        return BYDecoder.decode(StringPool.nxFSsـʽʾʽˏᐧˊˉˆʿʾٴˑˈʾᐧᵔᵢᵎˎᵔˉʿٴʻᵢﹶˎᴵᵢtgdZD,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString26() {
        return BYDecoder.decode(StringPool.lXiDGיʽⁱᵎـﹳˆˏﹳʾˏٴᵎʼˏʼˈʾʼˏˆˉˎˆᵎᵔˉᴵˑZRIXX,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString27() {
        return BYDecoder.decode(StringPool.DAufHʻˊﹶᵎﾞʾˏᴵˊﾞʽﹳˈⁱˊᵎᴵᴵᵔˈـᵎᵔﾞـʽٴᐧᵎCkqeR,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString28() {
        return BYDecoder.decode(StringPool.NowyBˉⁱᵢʿⁱᵢـٴﹳˎˏʽʿʼˈʻٴʽˑʼﾞˈˆʿˑˎˎᵎـˋjaasf,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString29() {
        return BYDecoder.decode(StringPool.cpXYkʼᵔʾᵎʿٴⁱˋˋʿˑٴˊᴵʿﾞʿﹳﾞﾞـˋٴᴵﾞᴵٴـˆʾkNKVZ,
                "61999dbeab7df9dd");
    }

    public static String decodePooledString30() {
        return BYDecoder.decode(StringPool.rcxPyᴵـʽˉᵔᵔˈˏﾞᐧʾʻﹳˎʽˑʻᵢـˎיˑʼᵢˈˏⁱᴵʻBgRuy,
                "61999dbeab7df9dd");
    }

    /**
     * Runs a reflected property lookup, a first-line file check and an ELF header check in turn.
     * @param ctx Context
     * @return one decoded result if any check succeeds, another decoded result otherwise
     */
    public static String getCpuAbi(Context ctx) {
        // The lookup default is "", and an absent or failed lookup also yields "", so any
        // non-empty value alone counts as a match.
        String value = getPropertyByReflection(decodePooledString26(), "");
        // All three checks return this same result; only the fallback at the end differs.
        String detected = decodePooledString08();

        if (value.length() > 0) {
            if (debug) Log.d(decodePooledString16(),
                    decodePooledString30());
            return detected;
        }
        // Checks run cheapest first, and the first match returns at once, so the later files are
        // never opened.
        if (firstLineHasMarker())
            return detected;
        if (hasElf64File())
            return detected;

        // Nothing matched: return the fallback result
        if (debug) Log.d(decodePooledString25(),
                decodePooledString24());
        return decodePooledString29();
    }

    /** Looks up a value by reflection; returns defValue if the lookup fails. */
    public static String getPropertyByReflection(
            String key,
            String defValue
    ) {
        String TAG = decodePooledString03();
        String val = defValue;

        try {
            String clsName = decodePooledString23();
            Class<?> clazz = Class.forName(clsName);
            String methodName = decodePooledString10();
            Method m =
                    clazz.getMethod(
                            methodName,
                            new Class<?>[] {
                                    String.class, String.class
                            }
                    );
            // The second argument passed is always "", so defValue comes back only when reflection
            // throws, not when the property is simply unset.
            val =
                    (String) m.invoke(
                            clazz,
                            key,
                            ""
                    );
        } catch (Exception e) {
            if (debug) Log.d(TAG,
                    decodePooledString21() + key + decodePooledString06()
                            + e.getMessage());
        }

        if (debug) Log.d(TAG, key + decodePooledString17() + val);

        return val;
    }

    /** Checks whether a reflected property value contains a marker. */
    public static boolean propertyHasMarker() {
        String abiProp = getPropertyByReflection(decodePooledString01(),
                decodePooledString27());
        // If reflection fails, the decoded default is tested instead, so the result then depends
        // only on that default.
        return abiProp.contains(decodePooledString20());
    }

    /** Checks whether the first line of a file contains a marker (case-insensitive). */
    public static boolean firstLineHasMarker() {
        String TAG = decodePooledString28();
        File f = new File(decodePooledString07());
        // A missing file gives false without attempting to open it.
        if (!f.exists()) return false;

        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(f);
            reader = new BufferedReader(new InputStreamReader(is), 512);
            String line = reader.readLine();
            // A null line means an empty file; both that and an empty first line count as no
            // marker.
            if (line != null && line.length() > 0) {
                // Locale.US keeps the lowercasing independent of the device locale, where rules
                // like the Turkish dotted i could change the match.
                String lower = line.toLowerCase(Locale.US);
                if (lower.contains(decodePooledString13())) {
                    if (debug) Log.d(TAG, decodePooledString12());
                    return true;
                }
            }
            if (debug) Log.d(TAG, decodePooledString02());
        } catch (Throwable t) {
            if (debug) Log.d(TAG,
                    decodePooledString04() + t.toString());
        } finally {
            // Closing the reader also closes the wrapped stream. The separate close below covers
            // the case where the stream opened but the reader was never built. A second close on a
            // FileInputStream has no effect.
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
        File primary = new File(decodePooledString18());
        String TAG = decodePooledString22();

        if (primary.exists()) {
            byte[] hdr = readElfHeader(primary);
            // readElfHeader returns either null or exactly 16 bytes, so index 4 is always in
            // range. In the ELF e_ident block that byte is the class: 1 for 32-bit, 2 for 64-bit.
            if (hdr != null && hdr[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
                if (debug) Log.d(TAG,
                        decodePooledString09());
                return true;
            }
        }
        // The second file is read only when the first is missing, unreadable or not 64-bit.
        File secondary = new File(decodePooledString15());
        if (secondary.exists()) {
            byte[] hdr = readElfHeader(secondary);
            if (hdr != null && hdr[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
                if (debug) Log.d(TAG,
                        decodePooledString11());
                return true;
            }
        }
        return false;
    }

    /** Reads the first 16 bytes of a file; null if the file is missing or shorter. */
    public static byte[] readElfHeader(File file) {
        String TAG = decodePooledString14();
        if (file == null || !file.exists()) return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // 16 bytes is the size of the ELF identification block that holds the class byte.
            byte[] buf = new byte[16];
            // This is a single read, so a short count, or -1 on an empty file, yields null rather
            // than a partial header.
            int len = fis.read(buf, 0, buf.length);
            if (len != buf.length) {
                if (debug) Log.e(TAG,
                        decodePooledString05()
                                + len);
                return null;
            }
            return buf;
        } catch (Throwable t) {
            if (debug) Log.e(TAG,
                    decodePooledString19()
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
