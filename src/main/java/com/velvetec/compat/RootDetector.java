/*
 * Runs a series of numbered device checks and reports which ones found a match. detect rebuilds
 * the shared searchPaths set from PATH, extraPaths and configured paths. It then reads the ignored
 * check IDs from the settings and calls each remaining check in a fixed order; checks 7, 8 and 9
 * read searchPaths, so they see current directories only when run through detect. Every check
 * except 3 records its ID in ClientContext.startedChecks, fills a two-slot array through addResult
 * and copies the first slot into ClientContext.checkResults. detect keeps only arrays whose first
 * slot is non-empty, while the public helpers at the end read settings and storage on their own.
 */
package com.velvetec.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.velvetec.client.ClientContext;
import com.velvetec.client.ClientSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RootDetector
{
  /**
   * Appended to every search directory by checks 7 and 8 to form the file path that is tested or
   * passed to the command.
   */
  private static final String binaryName = Utils.decode(new byte[]{});
  /**
   * Keyword list that check 1 uses when no settings object is given.
   */
  public static final String defaultValue = Utils.decode(new byte[]{});
  /**
   * Directories added after the PATH entries on every reset, so they are searched later in the
   * same loops.
   */
  private static String[] extraPaths = {};
  /**
   * Base set of names for check 9; configured entries are added to it, never removed from it.
   */
  private static final String[] rootedRomProcesses = {};
  private static final String[] reservedNames = {};
  /**
   * Insertion order follows PATH and then the extra and configured paths, and duplicates collapse,
   * so each directory is probed once per check.
   */
  private static Set<String> searchPaths = new LinkedHashSet<String>();
  
  /**
   * Forces a trailing separator so that plain concatenation with a file name yields a path: "/a/b"
   * becomes "/a/b/" and equals an existing "/a/b/" entry. An empty segment becomes "/", which adds
   * the root directory.
   */
  private static void addSearchPath(String path)
  {
    if (!path.endsWith(File.separator)) {
      path = path + File.separator;
    }
    searchPaths.add(path);
  }
  
  private static String[] checkConfiguredNames(ClientSettings settings)
  {
    ClientContext.startedChecks.add("1");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "1.");
    
    String[] result = { "", "" };
    
    // Keywords are split on commas, and split drops trailing empty parts; inner blanks such as the
    // middle of "a,,b" are skipped by the isEmpty test below.
    String values = settings != null ? settings.getBuildKeywords() : defaultValue;
    String[] defaultConfiguredPackage = values.split(",");
    
    // Matching is a case-insensitive substring test, because both the fingerprint and each keyword
    // are lowercased; each matching keyword is appended, so two hits give "k1:k2".
    String buildSignature = ByteStrings.getBuildFingerprint().toLowerCase();
    for (String configPkg : defaultConfiguredPackage)
    {
      String signature = configPkg.trim();
      if ((!TextUtils.isEmpty(signature)) && 
        (buildSignature.contains(signature.toLowerCase())))
      {
        addResult(result, signature, "");
        ClientContext.checkResults.put("1", result[0]);
      }
    }
    return result;
  }
  
  private static String[] checkStackAndMappedFiles() {
    ClientContext.startedChecks.add("10");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "10.");
    
    String[] result = { "", "" };
    try
    {
      // Thrown only to obtain the current call stack
      throw new Exception();
    }
    catch (Exception e)
    {
      StackTraceElement[] stackElements = e.getStackTrace();
      
      int matchCount = 0;
      // matchCount only rises when the first class test is true, because && short-circuits, so
      // that flag fires exactly on the second frame of that class and not on later ones.
      for (StackTraceElement stackElement : stackElements)
      {
        if ((stackElement.getClassName().equals(Utils.decode(new byte[]{}))) && 
          (++matchCount == 2))
        {
          addResult(result, Utils.decode(new byte[]{}), "");
          ClientContext.checkResults.put("10", result[0]);
        }
        
        // These three tests need both class and method to match and may each add the same name
        // again if the frame repeats.
        if ((stackElement.getClassName().equals(Utils.decode(new byte[]{}))) && (stackElement.getMethodName().equals(Utils.decode(new byte[]{}))))
        {
          addResult(result, Utils.decode(new byte[]{}), "");
          ClientContext.checkResults.put("10", result[0]);
        }
        
        if ((stackElement.getClassName().equals(Utils.decode(new byte[]{}))) && (stackElement.getMethodName().equals(Utils.decode(new byte[]{}))))
        {
          addResult(result, Utils.decode(new byte[]{}), "");
          ClientContext.checkResults.put("10", result[0]);
        }
        
        if ((stackElement.getClassName().equals(Utils.decode(new byte[]{}))) && (stackElement.getMethodName().equals(Utils.decode(new byte[]{}))))
        {
          addResult(result, Utils.decode(new byte[]{}), "");
          ClientContext.checkResults.put("10", result[0]);
        }
      }
      try
      {
        String prefix = Utils.decode(new byte[]{});
        String suffix = Utils.decode(new byte[]{});
        String firstEnding = Utils.decode(new byte[]{});
        String secondEnding = Utils.decode(new byte[]{});
        
        // The set removes duplicate entries before the module tests, so a name listed on many
        // lines is reported once.
        HashSet<String> set = new HashSet<String>();
        // Per-process file, built from the current process id
        File file = new File(prefix + android.os.Process.myPid() + suffix);
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line; (line = reader.readLine()) != null;)
        {
          // Only lines with one of the two endings are kept, and only their last space-separated
          // token is stored.
          if ((line.endsWith(firstEnding)) || (line.endsWith(secondEnding)))
          {
            set.add(line.substring(line.lastIndexOf(" ") + 1));
          }
        }
        
        for (String module : set) {
          if ((module.contains(Utils.decode(new byte[]{}))) || (module.contains(Utils.decode(new byte[]{}))))
          {
            addResult(result, module, "");
            ClientContext.checkResults.put("10", result[0]);
          }
        }
        reader.close();
        
        return result;
      }
      catch (Exception e2) {}
    }
    return result;
  }
  
  private static String[] checkInstalledPackages()
  {
    ClientContext.startedChecks.add("2");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "2.");
    
    String[] result = { "", "" };
    Context context = AppContextHolder.getContext();
    PackageManager pm = context.getPackageManager();
    // Flag 0 returns basic info for every installed package; each one is then looked up again with
    // GET_META_DATA (128).
    List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
    String[] suspiciousPackages = {};
    for (PackageInfo packageInfo : installedPackages) {
      try {
        ApplicationInfo appInfo = pm.getApplicationInfo(packageInfo.packageName, 128);
        
        for (String packageName : suspiciousPackages) {
          // A substring test, so one name can flag several packages and is appended once per
          // package.
          if (appInfo.packageName.contains(packageName))
          {
            addResult(result, packageName, "");
            ClientContext.checkResults.put("2", result[0]);
          }
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // A package that cannot be looked up is skipped after its trace is printed, and the scan
        // goes on.
        e.printStackTrace();
      }
    }
    return result;
  }
  
  private static boolean checkUnsupported()
  {
    // Only logs; with a constant false result, detect never adds key "3", and no ID is recorded in
    // startedChecks.
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "3.");
    VelveTecLog.logWarning(Utils.decode(new byte[]{}));
    return false;
  }
  
  private static String[] checkBuildBrand()
  {
    ClientContext.startedChecks.add("4");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "4.");
    
    String[] result = { "", "" };
    String brand = Utils.decode(new byte[]{});
    // Brand is compared with equalsIgnoreCase, but not as a substring.
    if (Build.BRAND.equalsIgnoreCase(brand))
    {
      addResult(result, brand, "");
      ClientContext.checkResults.put("4", result[0]);
    }
    return result;
  }
  
  @SuppressLint({"NewApi"})
  private static String[] checkBuildProduct()
  {
    ClientContext.startedChecks.add("5");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "5.");
    
    String[] result = { "", "" };
    String product = Utils.decode(new byte[]{});
    // The product name counts if it equals PRODUCT, ignoring case, or appears case-sensitively
    // anywhere in FINGERPRINT; the three tests are independent and can all append.
    if ((Build.PRODUCT.equalsIgnoreCase(product)) || (Build.FINGERPRINT.contains(product)))
    {
      addResult(result, product, "");
      ClientContext.checkResults.put("5", result[0]);
    }
    String otherProduct = Utils.decode(new byte[]{});
    if (Build.PRODUCT.equalsIgnoreCase(otherProduct))
    {
      addResult(result, otherProduct, "");
      ClientContext.checkResults.put("5", result[0]);
    }
    String hardware = Utils.decode(new byte[]{});
    if (Build.HARDWARE.contains(hardware))
    {
      addResult(result, hardware, "");
      ClientContext.checkResults.put("5", result[0]);
    }
    return result;
  }
  
  private static String[] checkSearchPathFiles()
  {
    ClientContext.startedChecks.add("7");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "7.");
    
    String[] result = { "", "" };
    for (String path : searchPaths) {
      String binaryFilePath = path + binaryName;
      File binary = new File(binaryFilePath);
      // Each directory holding the file adds its full path, so two PATH directories give
      // "/a/bin:/b/bin"-style output.
      if (binary.exists())
      {
        addResult(result, binaryFilePath, "");
        ClientContext.checkResults.put("7", result[0]);
      }
    }
    return result;
  }
  
  private static String[] checkFileCommands()
  {
    ClientContext.startedChecks.add("8");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "8.");
    
    String[] result = { "", "" };
    String command = Utils.decode(new byte[]{});
    for (String path : searchPaths)
    {
      BufferedReader br = null;
      try
      {
        // One process per search directory; an IOException from exec or reading skips to the next
        // directory, and the finally block still closes the reader.
        java.lang.Process p = Runtime.getRuntime().exec(command + " " + path + binaryName);
        br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = br.readLine()) != null;)
        {
          // A path is appended once per matching output line, so several such lines repeat it.
          if ((line.contains("File: ")) && (line.contains(binaryName)))
          {
            addResult(result, path + binaryName, "");
            ClientContext.checkResults.put("8", result[0]);
          }
        }
      }
      catch (IOException t)
      {
        continue;
      } finally {
        try {
          if (br != null) {
            br.close();
          }
        }
        catch (IOException e) {}
      }
    }
    return result;
  }
  
  private static void resetSearchPaths()
  {
    // Clearing first stops paths configured in an earlier detect call from carrying over into this
    // one.
    searchPaths.clear();
    
    // PATH is split on File.pathSeparator; the split needs the variable to be set, since getenv
    // returns null otherwise.
    String systemPath = System.getenv("PATH");
    String[] paths = systemPath.split(File.pathSeparator);
    addSearchPaths(paths);
    addSearchPaths(extraPaths);
  }
  
  private static void addSearchPaths(String[] paths)
  {
    // Entries are trimmed before the separator is added, so " /x " is stored as "/x/".
    for (String path : paths) {
      if (path != null) {
        addSearchPath(path.trim());
      }
    }
  }
  
  public static Map<String, String[]> detect(ClientSettings cs)
  {
    // Must run before checks 7, 8 and 9, which iterate searchPaths.
    resetSearchPaths();
    
    Set<String> ignoredChecks = new HashSet<String>();
    if (cs != null)
    {
      String pathConfig = cs.getExtraSearchPaths();
      
      // Configured paths are comma-separated and land after PATH and extraPaths in the shared set.
      if ((pathConfig != null) && (!pathConfig.trim().isEmpty())) {
        try
        {
          addSearchPaths(pathConfig.split(","));
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          VelveTecLog.logWarning("Can not extend the path from Configuration Service. Details: " + ex.toString());
        }
      }
      String configkey = cs.getIgnoredChecks();
      if (configkey != null) {
        // IDs are compared as trimmed strings, so " 8 , 9" ignores checks "8" and "9"; a null
        // setting ignores nothing.
        for (String id : configkey.trim().split(",")) {
          if (id != null)
          {
            String trimmedId = id.trim();
            if (!TextUtils.isEmpty(trimmedId)) {
              ignoredChecks.add(trimmedId);
            }
          }
        }
      }
    }
    // A LinkedHashMap keeps keys in check order 1, 2, 3, 4, 5, 7, 8, 9, 10, 11; with no matches
    // the map is empty.
    Map<String, String[]> result = new LinkedHashMap<String, String[]>();
    
    if (!ignoredChecks.contains("1"))
    {
      String[] detectionResult = checkConfiguredNames(cs);
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("1", detectionResult);
      }
    }
    if (!ignoredChecks.contains("2"))
    {
      String[] detectionResult = checkInstalledPackages();
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("2", detectionResult);
      }
    }
    if ((!ignoredChecks.contains("3")) && 
      (checkUnsupported())) {
      result.put("3", new String[] { "", "" });
    }
    if (!ignoredChecks.contains("4"))
    {
      String[] detectionResult = checkBuildBrand();
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("4", detectionResult);
      }
    }
    if (!ignoredChecks.contains("5"))
    {
      String[] detectionResult = checkBuildProduct();
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("5", detectionResult);
      }
    }
    if (!ignoredChecks.contains("7"))
    {
      String[] detectionResult = checkSearchPathFiles();
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("7", detectionResult);
      }
    }
    if (!ignoredChecks.contains("8"))
    {
      String[] detectionResult = checkFileCommands();
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("8", detectionResult);
      }
    }
    if (!ignoredChecks.contains("9"))
    {
      String[] detectionResult = checkRootedRomProcesses(cs);
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("9", detectionResult);
      }
    }
    if (!ignoredChecks.contains("10"))
    {
      String[] detectionResult = checkStackAndMappedFiles();
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("10", detectionResult);
      }
    }
    if (!ignoredChecks.contains("11"))
    {
      String[] detectionResult = checkCustomPaths(cs);
      if (!TextUtils.isEmpty(detectionResult[0])) {
        result.put("11", detectionResult);
      }
    }
    return result;
  }
  
  public static boolean isMockLocationEnabled()
  {
    // Only the exact value "1" counts; a missing setting gives null, and so false.
    return "1".equals(Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), "mock_location"));
  }
  
  private static String[] checkRootedRomProcesses(ClientSettings cs)
  {
    ClientContext.startedChecks.add("9");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "9.");
    
    Set<String> processesToCheck = new LinkedHashSet<String>();
    processesToCheck.addAll(Arrays.asList(rootedRomProcesses));
    if (cs != null)
    {
      // Each non-blank comma-separated entry is added to the names checked below, after the
      // built-in ones.
      String processesToIgnore = cs.getRootedRomProcesses();
      if (!TextUtils.isEmpty(processesToIgnore)) {
        try
        {
          String[] entries = processesToIgnore.split(",");
          for (String entry : entries) {
            if (entry != null)
            {
              String trimmed = entry.trim();
              if (!trimmed.isEmpty()) {
                processesToCheck.add(trimmed);
              }
            }
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          VelveTecLog.logWarning("Can not extend the rooted ROM processes from Configuration Service. Details: " + ex.toString());
        }
      }
    }
    String[] result = { "", "" };
    // Every directory is paired with every name, so each existing file adds "dir/name" once.
    for (String folder : searchPaths)
    {
      for (String detector : processesToCheck) {
        File packageFile = new File(folder + detector);
        if (packageFile.exists())
        {
          addResult(result, folder + detector, "");
          ClientContext.checkResults.put("9", result[0]);
        }
      }
    }
    return result;
  }
  
  private static String[] checkCustomPaths(ClientSettings cs)
  {
    ClientContext.startedChecks.add("11");
    VelveTecLog.logInfo(Utils.decode(new byte[]{}) + "11.");
    
    String[] result = { "", "" };
    // Without settings there are no custom paths, so the empty result is returned after the ID is
    // recorded.
    if (cs == null) {
      return result;
    }
    
    List<String> customPaths = Arrays.asList(ByteStrings.splitString(cs.getCustomPaths(), ","));
    if (customPaths.size() > 0) {
      for (String path : customPaths) {
        // Existence is tested on the trimmed entry, but the untrimmed entry is recorded, so " /x"
        // is stored with its leading space.
        if (path.trim().length() > 0 && new File(path.trim()).exists())
        {
          addResult(result, path, "");
          ClientContext.checkResults.put("11", result[0]);
        }
      }
    }
    return result;
  }
  
  // Appends to the ':'-separated first column and the '/'-separated second column
  private static void addResult(String[] result, String detectionResult, String packageName)
  {
    // Starting from "", adding "a" gives ":a", which the strip turns into "a"; adding "b" then
    // gives "a:b". The strip removes only one leading colon.
    if (!TextUtils.isEmpty(detectionResult))
    {
      result[0] += ":" + detectionResult;
      if (result[0].startsWith(":")) {
        result[0] = result[0].replaceFirst(":", "");
      }
    }
    // Every caller here passes "" as packageName, so the second slot stays empty.
    if (!TextUtils.isEmpty(packageName))
    {
      result[1] += "/" + packageName;
      if (result[1].startsWith("/")) {
        result[1] = result[1].replaceFirst("/", "");
      }
    }
  }
  
  @TargetApi(17)
  public static boolean isDevelopmentSettingsEnabled(Context context)
  {
    // Global settings are tried first and Secure settings second, with an unset value read as 0,
    // meaning disabled.
    if (Capabilities.supportsGlobalSettings()) {
      return Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1;
    }
    if (Capabilities.supportsSecureSettings())
    {
      return Settings.Secure.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1;
    }
    
    // When neither settings store is supported, the method reports true.
    return true;
  }
  
  public static List<String> findExternalStorageFiles()
  {
    // Holds only the names of files that exist, in the order they are tested; with neither present
    // it is empty.
    List<String> result = new LinkedList<String>();
    String firstFileName = Utils.decode(new byte[]{});
    File firstFile = new File(Environment.getExternalStorageDirectory(), firstFileName);
    if (firstFile.exists()) {
      result.add(firstFileName);
    }
    String secondFileName = Utils.decode(new byte[]{});
    File secondFile = new File(Environment.getExternalStorageDirectory(), secondFileName);
    if (secondFile.exists()) {
      result.add(secondFileName);
    }
    return result;
  }
}
