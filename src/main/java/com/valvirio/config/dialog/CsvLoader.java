/*
 * Loads CSV tables through DownloadManager.loadBytes, decodes them as Shift-JIS, splits them into
 * rows of fields and keeps the raw rows in a per-file cache. Each read passes the cached rows
 * through filterConditionalLines, which keeps or drops the rows between #if, #else and #end lines
 * depending on a condition about the current date and time. A condition goes from
 * evaluateCondition, which handles brackets, to evaluateExpression, which handles comparisons;
 * that method reads values through getTimeValue and folds the results with combineResults.
 * loadCsvAsMap keys the filtered rows in a second store, which the release methods never touch.
 */
package com.valvirio.config.dialog;

import au.com.bytecode.opencsv.CSVParser;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;
import com.valvirio.battle.SaveDataManager;
import jp.co.bellatix.view.GlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CsvLoader
{
  private static final String TAG = CsvLoader.class.getSimpleName();
  /**
   * Maps a file name to its unfiltered rows, each a String[] of fields; it is created by the first
   * loadCsv call and dropped by releaseAll.
   */
  private static HashMap cache = null;
  /**
   * Holds the maps built by loadCsvAsMap; nothing in this class empties it.
   */
  private static NestedMapCache store = new NestedMapCache();

  public static void releaseAll()
  {
    GlUtils.logInfo(TAG, "_CSVDic staticRelese!!");
    // After this the next loadCsv starts a new map and reads every file again.
    if (cache != null)
    {
      cache.clear();
      cache = null;
    }
  }

  public static void releaseFile(String paramString)
  {
    GlUtils.logInfo(TAG, "release.fileName=" + paramString);
    // Clearing the cached list does not empty lists already handed out, because loadCsv returns a
    // new filtered list on each call.
    if ((cache != null) && (cache.get(paramString) != null))
    {
      ((ArrayList)cache.get(paramString)).clear();
      // Mapping the name to null rather than removing it still makes the next loadCsv read the
      // file again, since get returns null either way.
      cache.put(paramString, null);
    }
  }

  /**
   * Walks the condition from index paramInt, gathering bracket results and operators in
   * paramArrayOfString and recursing once per token. For "(month==4)&&(day<10)" it evaluates
   * "month==4" to, say, "1" and jumps 8+2 characters to the "&" at index 10. It then adds "&&",
   * evaluates "day<10" to "0" and reaches index 20, the end, where it returns
   * evaluateExpression("1&&0"), which is false.
   */
  private static boolean evaluateCondition(String paramString, int paramInt, String[] paramArrayOfString) {
    boolean bool = true;
    ArrayList localArrayList = new ArrayList(Arrays.asList(paramArrayOfString));
    String str1 = "";
    // Past the end str1 stays empty, which the branches below treat as the end of the condition.
    if (paramString.length() > paramInt)
      str1 = paramString.substring(paramInt, paramInt + 1);
    if (str1.equals("(")) {
      // A second opening bracket is skipped one character at a time until the innermost one is
      // reached.
      if (("(".equals(paramString.substring(paramInt + 1, paramInt + 2))))
        bool = evaluateCondition(paramString, paramInt + 1, paramArrayOfString);
      else {
        String str2 = paramString.substring(paramInt + 1);
        // Text only up to the first closing bracket is taken, so each bracket is evaluated as one
        // flat expression.
        String str3 = str2.substring(0, str2.indexOf(")"));
        GlUtils.logInfo(TAG, "strBracket = " + str3);
        localArrayList.add(String.valueOf((evaluateExpression(str3)) ? "1" : "0"));
        // The next index lies just past the closing bracket: the bracket text's length plus its
        // two bracket characters.
        bool = evaluateCondition(paramString, paramInt + str3.length() + 2, (String[])localArrayList.toArray(new String[0])); }
    } else if (!(str1.equals("&")) && !(str1.equals("|")))
    {
      // A closing bracket or the end of the condition joins the results gathered so far.
      if (str1.equals(")") || str1.length() == 0) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < localArrayList.size(); i++)
          localStringBuilder.append((String)localArrayList.get(i));
        GlUtils.logInfo(TAG, "builder.tostring = " + localStringBuilder.toString());
        bool = evaluateExpression(localStringBuilder.toString());
      } else {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < localArrayList.size(); i++)
          localStringBuilder.append((String)localArrayList.get(i));
        // Text with no leading bracket, such as "month==4", is appended whole after the gathered
        // results and evaluated in one go.
        localStringBuilder.append(paramString.substring(paramInt));
        bool = evaluateExpression(localStringBuilder.toString());
      }
    } else { GlUtils.logInfo(TAG, "str1 = " + str1);
      // The single character is doubled, so "&&" or "||" is stored and two characters are skipped.
      localArrayList.add(new StringBuilder(String.valueOf(str1)).append(str1).toString());
      bool = evaluateCondition(paramString, paramInt + 2, (String[])localArrayList.toArray(new String[0]));
    }

    return bool;
  }

  /**
   * Folds integer flags strictly left to right, with no precedence between && and ||: the first
   * operator joins items 0 and 1, and each later one joins the running result with the next item.
   * Items 1, 0, 0 with operators ||, && give (1||0)&&0, which is false. Each item must parse as an
   * integer, and any non-zero value counts as true.
   */
  private static boolean combineResults(ArrayList paramArrayList, String[] paramArrayOfString) {
    boolean bool = true;

    int n = paramArrayOfString.length;
    int i = 0;
    int k = 1;
    for (int m = 0; m < n; m++) {
      String str = paramArrayOfString[m];
      if (i == 0) {
        if (str.equals("&&")) {
          k = (Integer.parseInt((String)paramArrayList.get(0)) != 0) && (Integer.parseInt((String)paramArrayList.get(1)) != 0) ? 1 : 0;
        }
        if (str.equals("||"))
        {
          k = (Integer.parseInt((String)paramArrayList.get(0)) != 0) || (Integer.parseInt((String)paramArrayList.get(1)) != 0) ? 1 : 0;
        }
      }
      else {
        if (str.equals("&&")) {
          k = (k != 0) && (Integer.parseInt((String)paramArrayList.get(i + 1)) != 0) ? 1 : 0;
        }

        if (str.equals("||")) {
          k = (k != 0) || (Integer.parseInt((String)paramArrayList.get(i + 1)) != 0) ? 1 : 0;
        }
      }

      i++;
    }
    // With no operators the single item decides the result on its own.
    if (i == 0)
      bool = Integer.parseInt((String)paramArrayList.get(0)) != 0;
    else if (k == 0)
    {
      bool = false;
    }
    return bool;
  }

  /**
   * Returns group 1 of every match of the pattern, in order, or an empty array if nothing matches;
   * the pattern needs at least one group.
   */
  public static String[] matchGroups(String paramString1, String paramString2)
  {
    ArrayList localArrayList = new ArrayList();
    Matcher localMatcher = Pattern.compile(paramString2).matcher(paramString1);
    while (localMatcher.find()) {
      localArrayList.add(localMatcher.group(1));
    }

    String[] arrayOfString = new String[localArrayList.size()];
    localArrayList.toArray(arrayOfString);

    return arrayOfString;
  }

  /**
   * Returns the rows of the named file after #if filtering, or null when loadBytes gives null or
   * an IOException occurs; nothing is cached in those cases, so the next call tries again.
   */
  public static ArrayList loadCsv(String paramString)
  {
    long l = System.currentTimeMillis();

    if (cache == null) {
      cache = new HashMap();
    }

    ArrayList localArrayList = (ArrayList)cache.get(paramString);

    if (localArrayList == null) {
      try {
        byte[] arrayOfByte = DownloadManager.loadBytes(paramString);
        if (arrayOfByte != null) {
          // An unsupported charset throws UnsupportedEncodingException, which the IOException
          // catch also takes.
          String str1 = new String(arrayOfByte, 0, arrayOfByte.length, "Shift-JIS");

          localArrayList = new ArrayList();

          String str2 = str1.replace("\r", "");

          int i = 0;
          CSVParser localCsvParser = new CSVParser(',');
          // The do-while keeps one row even for empty text, and a final newline adds no empty row
          // because the index then equals the length: "a,b\nc" gives rows [a, b] and [c].
          do {
            int j = str2.indexOf("\n", i);
            if (j < 0) {
              j = str2.length();
            }
            // "#n" becomes a line break only after the split into lines, so a field can hold a
            // line break without ending its row.
            String str3 = str2.substring(i, j).replace("#n", "\n");
            String[] arrayOfString = localCsvParser.parseLine(str3);
            localArrayList.add(arrayOfString);
            i = j + "\n".length();
          }while (i < str2.length());

          cache.put(paramString, localArrayList);
        }
        GlUtils.logInfo(TAG, "loadCSV file = " + paramString + "かかった時間  = " + (System.currentTimeMillis() - l));
      }
      catch (IOException localIOException) {
      }
    }

    // Filtering runs on every call, so #if conditions use the date and time of that call.
    return localArrayList == null ? null : filterConditionalLines(localArrayList);
  }

  /**
   * Turns a keyword into a field of the current date; other text is parsed with Integer.parseInt,
   * which throws NumberFormatException for text that is not an integer.
   */
  public static int getTimeValue(String paramString)
  {
    Date localDate = null;
    String str = SaveDataManager.getInstance().getVariable("ServerTime");

    // ServerTime is read as whole seconds since the epoch, hence the factor of 1000; when it is
    // absent the device clock is used.
    if (str != null) {
      localDate = new Date(1000L * Long.parseLong(str));
    }
    else {
      localDate = new Date(System.currentTimeMillis());
    }
    // Calendar.getInstance uses the default time zone and locale, so the fields below follow the
    // device settings.
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTime(localDate);
    int i = 0;
    if (paramString.equals("year")) {
      // Field 1 is Calendar.YEAR.
      i = localCalendar.get(1);
    }
    else if (paramString.equals("month")) {
      // Calendar month is zero-based, so 1 is added to make January 1.
      i = localCalendar.get(2) + 1;
    }
    else if (paramString.equals("day")) {
      // Field 5 is Calendar.DAY_OF_MONTH.
      i = localCalendar.get(5);
    }
    else if (paramString.equals("hour")) {
      i = localCalendar.get(APKExpansionFilesDownloaderActivityConstants.hourField);
    }
    else if (paramString.equals("minute")) {
      i = localCalendar.get(APKExpansionFilesDownloaderActivityConstants.minuteField);
    }
    else if (paramString.equals("second")) {
      i = localCalendar.get(APKExpansionFilesDownloaderActivityConstants.secondField);
    }
    else if (paramString.equals("week")) {
      // Field 3 is Calendar.WEEK_OF_YEAR, whose numbering depends on the default locale.
      i = localCalendar.get(3);
    }
    else if (paramString.equals("weekday")) {
      // Field 7 is Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
      i = localCalendar.get(7);
    }
    else if (paramString.equals("weekday_ordinal")) {
      i = localCalendar.get(APKExpansionFilesDownloaderActivityConstants.weekdayOrdinalField);
    }
    else
    {
      i = Integer.parseInt(paramString);
    }return i;
  }

  /**
   * A later row with the same first field replaces an earlier one. Stored maps are served as they
   * are afterwards, so their #if filtering stays as it was at the first load.
   */
  public static HashMap loadCsvAsMap(String paramString)
  {
    HashMap localHashMap;
    if (!(store.contains(paramString)))
    {
      ArrayList localArrayList = loadCsv(paramString);

      localHashMap = new HashMap();

      // rows are keyed by their first column
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext()) {
        String[] arrayOfString = (String[])localIterator.next();
        localHashMap.put(arrayOfString[0], arrayOfString);
      }

      // areamap.csv is never stored, so it is loaded and filtered again on each call.
      if (!(paramString.equals("areamap.csv")))
      {
        store.put(paramString, localHashMap);
      }

      if (paramString.equals("ability.csv")) {
        store.put(paramString, localHashMap);
      }

      return localHashMap;
    }
    localHashMap = store.get(paramString);
    return localHashMap;
  }

  /**
   * Splits at && and ||, turns each comparison term into "1" or "0" by comparing the two
   * getTimeValue sides, and keeps other terms as they are. The terms and the operators found by
   * matchGroups then go to combineResults. In March, "month<=4||0" gives terms "1" and "0" with
   * operator "||", so the result is true.
   */
  private static boolean evaluateExpression(String paramString)
  {
    ArrayList localArrayList1 = null;

    ArrayList localArrayList3 = new ArrayList(Arrays.asList(paramString.split("&&|\\|\\|")));
    // remove("") drops only the first empty piece, such as the one before a leading operator.
    localArrayList3.remove("");
    String[] arrayOfString = matchGroups(paramString, "(\\&.|\\|.)");

    localArrayList1 = new ArrayList();

    Iterator localIterator = localArrayList3.iterator();
    while (localIterator.hasNext())
    {
      String str1 = (String)localIterator.next();
      int i;
      // The checks run in this order, so "<=" is tested before "<" and ">=" before ">"; otherwise
      // "a<=b" would split at "<" and leave "=b" as the right side.
      if (str1.contains("=="))
      {
        i = str1.indexOf("==");
        if (getTimeValue(str1.substring(0, i)) == getTimeValue(str1.substring(i + 2)))
          localArrayList1.add("1");
        else {
          localArrayList1.add("0");
        }
      }
      else if (str1.contains("<="))
      {
        i = str1.indexOf("<=");
        if (getTimeValue(str1.substring(0, i)) <= getTimeValue(str1.substring(i + 2)))
          localArrayList1.add("1");
        else {
          localArrayList1.add("0");
        }
      }
      else if (str1.contains("<"))
      {
        i = str1.indexOf("<");
        if (getTimeValue(str1.substring(0, i)) < getTimeValue(str1.substring(i + 1)))
          localArrayList1.add("1");
        else {
          localArrayList1.add("0");
        }
      }
      else if (str1.contains(">="))
      {
        i = str1.indexOf(">=");
        if (getTimeValue(str1.substring(0, i)) >= getTimeValue(str1.substring(i + 2)))
          localArrayList1.add("1");
        else {
          localArrayList1.add("0");
        }
      }
      else if (str1.contains(">"))
      {
        i = str1.indexOf(">");
        if (getTimeValue(str1.substring(0, i)) > getTimeValue(str1.substring(i + 1)))
          localArrayList1.add("1");
        else {
          localArrayList1.add("0");
        }
      }
      else if (str1.contains("!="))
      {
        i = str1.indexOf("!=");
        if (getTimeValue(str1.substring(0, i)) != getTimeValue(str1.substring(i + 2)))
          localArrayList1.add("1");
        else {
          localArrayList1.add("0");
        }
      }
      else
      {
        // A term with no comparison, such as a bracket result "1" or "0", passes through unchanged
        // and must parse as an integer in combineResults.
        localArrayList1.add(str1);
      }
    }
    return combineResults(localArrayList1, arrayOfString);
  }

  // applies the #if / #else / #end directives found in the first column of the rows
  private static ArrayList filterConditionalLines(ArrayList paramArrayList) {
    ArrayList localArrayList1 = new ArrayList();
    Iterator localIterator = paramArrayList.iterator();

    boolean bool = true;

    // Non-zero between an #if row and the next #end row.
    int i = 0;
    while (localIterator.hasNext()) {
      String[] arrayOfString = (String[])localIterator.next();
      String str2 = arrayOfString[0];

      if (str2.startsWith("#if"))
      {
        // Spaces are removed first, so "#if month == 4" works like "#if month==4".
        String str3 = str2.replaceAll(" ", "").replace("#if", "");
        bool = evaluateCondition(str3, 0, new String[0]);
        GlUtils.logInfo(TAG, "isTrue = " + bool);
        i = 1;
      }
      else if (i != 0) {
        // #else and #end are matched exactly and only inside a block; outside one they are kept as
        // ordinary rows.
        if (str2.equals("#else")) {
          bool = !(bool);
        }
        else if (str2.equals("#end")) {
          i = 0;
        }
        else if (bool)
        {
          localArrayList1.add(arrayOfString);
        }
      }
      else {
        localArrayList1.add(arrayOfString);
      }

    }

    return localArrayList1;
  }
}
