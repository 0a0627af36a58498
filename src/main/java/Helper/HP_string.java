/*
 * Collects static string and date helpers: MD5 and SHA-1 hex digests, UTF-8 Base64, human-readable
 * file sizes in Persian or Latin units, Persian "time ago" text, mm:ss timers, Gregorian to Jalali
 * conversion, HTML-to-text cleanup, Persian letter normalization and regex match collection. None
 * of the methods keep state between calls except the shared month_names table, which the verbose
 * Jalali format reads. Unix-time helpers feed Calendar fields into the Jalali converter, and both
 * the elapsed-time and date paths shift times by a fixed four and a half hours when IRST is set.
 */
package Helper;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import com.teldabex.android.console;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class HP_string {

    /**
     * DigestUtils hashes the UTF-8 bytes of the text, and Hex.encodeHex gives lowercase hex, so
     * the result is always 32 characters.
     */
    public static  String Md5(String md5)
    {
        return new String (Hex.encodeHex(DigestUtils.md5(md5)));
    }

    /**
     * Same scheme as Md5, giving 40 lowercase hex characters.
     */
    public static  String Sha1(String sha1)
    {
        return new String (Hex.encodeHex(DigestUtils.sha1(sha1)));
    }

    /**
     * Encode is true for plain text to Base64 and false for Base64 back to UTF-8 text; either way
     * a null result means the UTF-8 conversion threw.
     */
    public static String Base64(String base64,boolean Encode)
    {
        if(Encode)
        {
            try {
                // Base64.DEFAULT adds line breaks, including a trailing newline, which trim
                // removes from the end.
                return Base64.encodeToString(base64.getBytes("UTF-8"), Base64.DEFAULT).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }else
        {
            // Base64.decode throws IllegalArgumentException on malformed input; that is not caught
            // here.
            byte[] data = Base64.decode(base64,Base64.DEFAULT);
            try {
                // The decoded text is also trimmed, so leading or trailing whitespace in the
                // original is lost.
                return  new String (data, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    /**
     * Decimal units: 1000 bytes make a kilobyte here, not 1024.
     */
    public static final int SIZE_UNIT = 1000;
    public static String getPersianFileSize(long file_size)
    {
        String[] units = {"بایت",
                "کیلوبایت",
                "مگابایت",
                "گیگابایت"};

        String Result;
        // Zero and negative sizes both print as zero in the first unit.
        if (file_size <= 0)
            return new DecimalFormat("#,##0.#").format(0) +
                    " " + units[0];

        // Picks the unit from the number of decimal digits: 1,500,000 gives log10 of about 6.18,
        // divided by 3 gives 2, so the result is 1.5 MB. Sizes of 10^12 and up stay in the last
        // of the four units.
        int digitGroups = Math.min((int) (Math.log10(file_size)/Math.log10(SIZE_UNIT)), units.length - 1);

        // DecimalFormat keeps at most one decimal and groups thousands, so 1,234,567 gives 1.2 of
        // the third unit, and 999 stays at 999 in the first.
        Result = new DecimalFormat("#,##0.#").format(
                file_size/Math.pow(SIZE_UNIT, digitGroups)) +
                " " + units[digitGroups];
        return Result;
    }

    /**
     * Same unit choice as getPersianFileSize: 1500 gives "1.5 KB", 1000 gives "1 KB" and 999 gives
     * "999 B".
     */
    public static String getLatinFileSize(long file_size) {
        String[] units = {"B",
                "KB",
                "MB",
                "GB"};

        String Result;
        if (file_size <= 0)
            return new DecimalFormat("#,##0.#").format(0) +
                    " " + units[0];

        int digitGroups = Math.min((int) (Math.log10(file_size) / Math.log10(SIZE_UNIT)), units.length - 1);
        Result = new DecimalFormat("#,##0.#").format(
                file_size / Math.pow(SIZE_UNIT, digitGroups)) +
                " " + units[digitGroups];
        return Result;
    }

    public static String elapsed_time(long timestamps)
    {
        return elapsed_time(timestamps,true);
    }
    /**
     * A null string yields an empty result rather than the unknown-time text that the long
     * overload returns for zero.
     */
    public static  String elapsed_time(String timestamps)
    {
        if(timestamps == null)return "";
        return elapsed_time(Misc_func.parseLong(timestamps),true);
    }
    /**
     * Timestamps are Unix seconds; a timestamp of zero returns the fixed unknown text.
     */
    public static  String elapsed_time(long timestamps,boolean IRST)
    {
        String result = "نامشخص";

        if(timestamps == 0 )return result;

        //System.currentTimeMillis()/1000 => Unix time
        long now = System.currentTimeMillis()/1000;
        // With IRST set, the current time is moved back four and a half hours before comparing, so
        // timestamps must be on the same shifted basis.
        if(IRST)
        {
            int difference_timezone = 4 * 3600 + 1800 ;//IRST
            now = now - difference_timezone;
        }
        // Future timestamps are clamped to now, so they report as just now instead of going
        // negative.
        if(timestamps > now)
            now = timestamps;

        long diff = now - timestamps;
        if(diff < 1) diff = 1;
        // Any gap under five minutes returns one fixed phrase, so the loop only sees gaps of at
        // least 300 seconds.
        if(diff < 5 * 60) return "چند لحظه پیش";
        String[][] intervals = {
                {"سال","31536000"},
                {"ماه","2592000"},
                {"هفته","604800"},
                {"روز","86400"} ,
                {"ساعت","3600"},
                {"دقیقه","60" },
                {"ثانیه","1"}
        };

        // Intervals run from largest to smallest, so the first one that fits the gap is used.
        for(int i = 0, intervalsLength = intervals.length; i < intervalsLength; i++)
        {
            String[] interval = intervals[i];
            int secondsInInterval = Integer.parseInt(interval[1]);
            String interval_str = interval[0];
            if( diff >= secondsInInterval )
            {
                long round_numer = diff / secondsInInterval;
                float extra_value = diff % secondsInInterval;
                // Rounds up only when the remainder passes about 77% of the unit: a 5400 second
                // gap has remainder 1800, under 3600/1.3 of about 2769, so it shows 1 hour, while
                // 6600 has remainder 3000 and shows 2 hours.
                if(extra_value > (secondsInInterval/1.3F))round_numer++;
                return round_numer + " " + interval_str + " پیش";
            }
        }

        return "";
    }
    /**
     * Minutes are not wrapped into hours: 125 gives "02:05", 45 gives "00:45" and 3700 gives
     * "61:40".
     */
    public static String getTimerFromSecond(int sec) {

        if (sec < 60) {
            String sec_s = String.format(Locale.getDefault(), "%02d", sec);
            return  "00:" + sec_s ;
        }

        String min_s = String.format(Locale.getDefault(), "%02d", sec / 60);
        String sec_s = String.format(Locale.getDefault(), "%02d", sec % 60);
        return  min_s + ":" + sec_s ;

    }
    /**
     * Persian month names, used for the verbose jalali date
     */
    static  String[] month_names = {
            "فروردین",
            "اردیبهشت",
            "خرداد",
            "تیر",
            "مرداد",
            "شهریور",
            "مهر",
            "آبان",
            "آذر",
            "دی",
            "بهمن",
            "اسفند"
    };
    /**
     * Month and day are 1-based; Verbose gives day, month name and year separated by spaces,
     * otherwise year, month and day joined by separator without zero padding.
     */
    public static String GregorianToJalali(int g_y, int g_m , int g_d,boolean Verbose,String separator) {
        return  g_to_J(g_y,g_m,g_d,Verbose,separator);
    }
    public static String GregorianToJalali(int g_y, int g_m , int g_d,boolean Verbose) {
        return  g_to_J(g_y,g_m,g_d,Verbose,"/");
    }
    public static String GregorianToJalali(int g_y, int g_m , int g_d) {
        return  g_to_J(g_y,g_m,g_d,false,"/");
    }
    /**
     * Counts days since 1 January 1600, moves that count to a Jalali day count and splits it into
     * 33-year cycles, 4-year groups and months. Traced for 2000-03-21: gy 400 gives 146097 days,
     * plus 59 for January and February, plus 1 for the leap year, plus 20 gives 146177; minus 79
     * gives 146098, which is 12 cycles with remainder 1462, so jy is 979+396+4 = 1379, the
     * remainder is 1 and the date is 1379/1/2.
     */
    private static  String g_to_J(int g_y, int g_m , int g_d,boolean Verbose,String separator)
    {
        String Result;
        int[] g_days_in_month = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
        int[] j_days_in_month = new int[]{31,31,31,31,31,31,30,30,30,30,30,29};
        int gy = g_y -1600;
        int gm = g_m-1;
        int gd = g_d-1;

        int g_day_no = 365*gy + div(gy+3,4) - div(gy+99,100) + div(gy+399,400) ;//#gregorian days of 16XX

        for (int i=0 ; i < gm; ++i)
            g_day_no += g_days_in_month[i];
        // Because 1600 is divisible by 400, testing gy gives the same leap result as testing the
        // real year.
        if (gm>1 && ((gy%4==0 && gy%100!=0) || ((gy%400)==0)))
            /* leap and after Feb */
            g_day_no += 1;
        g_day_no += gd;

        int j_day_no = g_day_no -79;

        int j_np = div(j_day_no, 12053); // 12053 = 365*33 + 32/4
        j_day_no = j_day_no % 12053;

        int jy = 979 + (33*j_np) + 4*div(j_day_no,1461) ;// 1461 = 365*4 + 4/4

        j_day_no = j_day_no%1461;

        // The first year of each 4-year group has 366 days, so later years are found after
        // removing that extra day.
        if (j_day_no >= 366) {
            jy += div((j_day_no-1),365);
            j_day_no =(j_day_no-1) % 365;
        }

        int i = 0;
        // The loop stops at month 12 even if days remain, so the last month takes whatever is
        // left.
        for ( ; i < 11 && j_day_no >= j_days_in_month[i] ; ++i) {
            j_day_no -= j_days_in_month[i];
        }
        int jm = i+1;
        int jd = j_day_no+1;

        if(Verbose) Result = jd+ " "+month_names[jm-1]+ " "+ jy;
        else Result= jy+separator+jm+separator+jd;

        return Result;
    }
    /**
     * Truncates toward zero through float division; results are exact only while values stay
     * within float's integer precision, which the day counts here do.
     */
    public static int div(float a, float b) {
        return (int) (a / b);
    }


    /**
     * Converts unix time to a Calendar, shifted to IRST when IRST is set
     *
     * @param unix_date
     * @param IRST
     * @return
     */
    public static Calendar getTimeFromUnix(long unix_date,boolean IRST)
    {
        // Seconds are turned into milliseconds only after the IRST shift, so the shift is applied
        // in seconds.
        if(IRST) unix_date =  unix_date - 4 * 3600 - 1800 ;//IRST
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unix_date * 1000);
        return c;
    }
    public static String getPersianDateFromUnix(long unix_date, boolean Verbose, String separator)
    {
        // Always passes IRST as true, so the date reflects the shifted time rather than the raw
        // Unix time.
        Calendar c = getTimeFromUnix(unix_date,true);

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero based
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        return GregorianToJalali(year,month,day,Verbose,separator);
    }
    public static String getPersianDateFromUnix(long unix_date, boolean Verbose)
    {
        return getPersianDateFromUnix(unix_date,Verbose,"/");
    }

    public static long getCurrentUnixTime()
    {
        return System.currentTimeMillis()/1000;
    }
    /**
     * Replace Html tag 2 normal string
     * @param input
     * @return
     */
    public static String html2String(String input)
    {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            spanned = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(input);
        }
        // Html.fromHtml leaves tabs, object placeholder characters and non-breaking spaces in its
        // plain text, which stripHtml then cleans up.
        return stripHtml(spanned.toString());
    }

    public static String stripHtml(String s) {

        // Order matters: the longer tab and placeholder sequences are replaced before the single
        // characters and shorter tab runs that they contain, or they would no longer match.
        return  s.replace("\t\uFFFC\n\n\t"," ")
                .replace("\n\n\t","\n")
                .replace('\u00A0', ' ')
                .replace('\uFFFC', ' ')
                .replace(" \t\t\t\t"," ")
                .replace(" \t\t","\n")
                .replace("\t\t ","")
                .replace("\t","").trim();
    }

    /**
     * Replaces Arabic forms of some letters with the Persian ones
     * @param txt
     * @return
     */
    public static String FixPersianString(String txt)
    {
        // Null gives an empty string instead of throwing; the replacements map Arabic yeh variants
        // to Farsi yeh U+06CC and Arabic kaf forms to keheh U+06A9.
        if(txt == null)return "";
        return txt
                .replace('\u064a' , '\u06cc')
                .replace('\u06d1','\u06cc')
                .replace('\u06d0','\u06cc')
                .replace('\u06ce','\u06cc')
                .replace('\u06cd','\u06cc')
                .replace('\u0643' , '\u06a9')
                .replace('\u06aa', '\u06a9');
    }
    public static String nl2br(String s){
        // replaceAll treats the pattern as a regex matching a line feed, so in Windows line
        // endings the carriage return stays before each br.
        return s.replaceAll("\\n", "<br>");
    }


    public static List<MatchResult> matchesForRegexInText(String regex, String text) {
        List<MatchResult> allMatches = new ArrayList<>();

        try {
            // Matching ignores case, and ^ and $ match at each line break.
            Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            Matcher m = p.matcher(text);
            while (m.find()) {
                // toMatchResult copies the current match, because the Matcher itself changes on
                // the next find.
                allMatches.add(m.toMatchResult());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            console.e("error in:"," REGEX COMPILE");
        }

        return allMatches;
    }

}
