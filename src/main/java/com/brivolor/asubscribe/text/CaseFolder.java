package com.brivolor.asubscribe.text;

import android.annotation.TargetApi;
import android.icu.lang.UCharacter;
import android.os.Build;

public class CaseFolder {
  /**
   *         This uses ICU methods because the package supports different versions
   *         of Android, some of which lack full ICU4j functionality
   * @param title the string to fold
   * @return the folded string
   */
  public static String foldToLower(String title) {
    String folded = null;
    // From API 24 (N) the platform's android.icu UCharacter is used; older releases fall back to
    // the bundled com.ibm.icu classes.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      folded = foldUCharsToLower(title);
    }
    else {
      folded = foldWithIcu4j(title);
    }
    return folded;
  }

  @TargetApi(Build.VERSION_CODES.N)
  private static String foldUCharsToLower(String title) {
    // Case-folds first, then lowercases; true selects ICU's default folding mapping.
    return UCharacter.toLowerCase(UCharacter.foldCase(title, true));
  }

  private static String foldWithIcu4j(String title) {
    return com.ibm.icu.lang.UCharacter.toLowerCase(com.ibm.icu.lang.UCharacter.foldCase(title, true));
  }
}
