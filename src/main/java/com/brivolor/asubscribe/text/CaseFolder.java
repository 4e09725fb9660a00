package com.brivolor.asubscribe.text;

import android.annotation.TargetApi;
import android.icu.lang.UCharacter;
import android.os.Build;

public class CaseFolder {
  /**
   *         This uses ICU methods because the package supports different versions
   *         of Android, some of which lack full ICU4j functionality
   * @param text the string to fold
   * @return the folded string
   */
  public static String foldToLower(String text) {
    String folded = null;
    // From API 24 (N) the platform's android.icu UCharacter is used; older releases fall back to
    // the bundled com.ibm.icu classes.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      folded = foldUCharsToLower(text);
    }
    else {
      folded = foldWithIcu4j(text);
    }
    return folded;
  }

  @TargetApi(Build.VERSION_CODES.N)
  private static String foldUCharsToLower(String text) {
    // Case-folds first, then lowercases; true selects ICU's default folding mapping.
    return UCharacter.toLowerCase(UCharacter.foldCase(text, true));
  }

  private static String foldWithIcu4j(String text) {
    return com.ibm.icu.lang.UCharacter.toLowerCase(com.ibm.icu.lang.UCharacter.foldCase(text, true));
  }
}
