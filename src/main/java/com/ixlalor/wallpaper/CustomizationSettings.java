/*
 * Maps two device values, the boot project name and parameter values from ParamReader, to the enum
 * choices the wallpaper code branches on. The project name is read once when the class loads, and
 * both lookups use it. getCustomization picks from a flag number, and which flags count depends on
 * the project. getBackCover matches a color string against two tables, the first of which applies
 * only to a few projects. Each lookup falls back to NONE when nothing matches.
 */
package com.ixlalor.wallpaper;

import android.os.SystemProperties;

class CustomizationSettings {

  public enum Customization {
    NONE,
    JCC,
    SW,
    AVG,
    MCL
  }

  public enum BackCover {
    NONE,
    LCH,
    MYH,
    YYB,
    HPH,
    DGZ,
    OPGY,
    OPBL,
    OPGL,
    OPRD,
    OPHDBL,
    OPHDSL,
    OPHDMCL,
    OPHDAGBL,
    OPINBLK,
    OPINGRN,
    OPINBLU,
    OPINGRD,
    OPINIB,
    OPAVICGRIR,
    OPAVICBLIC,
    OPAVICGRFR,
    OPKEBABGD,
    OPKEBABBG,
    OPKEBABSG
  }

  /**
   * These are flag numbers as returned by ParamReader.getCustFlagVal. JCC and SW are only honored
   * on two projects, and AVG and MCL only on the others.
   */
  private static final int CUST_FLAG_JCC = 1;
  private static final int CUST_FLAG_SW = 2;
  private static final int CUST_FLAG_AVG = 3;
  private static final int CUST_FLAG_MCL = 6;

  /**
   * Read once at class load, so every call of both lookups below sees this same value.
   */
  private static final String PROJECT_NAME = SystemProperties.get("ro.boot.project_name");

  static Customization getCustomization() {
    Customization result = Customization.NONE;
    // Projects 16859 and 17801 accept only flags 1 and 2, and all other projects accept only 3 and
    // 6. For example, flag 3 on project 16859 matches no case and the result stays NONE.
    if ("16859".equals(PROJECT_NAME) || "17801".equals(PROJECT_NAME)) {
      switch (ParamReader.getCustFlagVal()) {
        case CUST_FLAG_JCC:
          result = Customization.JCC;
          break;
        case CUST_FLAG_SW:
          result = Customization.SW;
          break;
      }
    } else {
      switch (ParamReader.getCustFlagVal()) {
        case CUST_FLAG_AVG:
          result = Customization.AVG;
          break;
        case CUST_FLAG_MCL:
          result = Customization.MCL;
          break;
      }
    }
    return result;
  }

  static BackCover getBackCover() {
    BackCover result = BackCover.NONE;
    // Projects 15801, 15811, 16859 and 17801 return NONE at once and never reach the special table
    // below. Unlisted projects skip straight to that table.
    switch (PROJECT_NAME) {
      case "15801":
      case "15811":
      case "16859":
      case "17801":
        // return NONE
        return result;
      case "17819":
      case "18801":
      case "18811":
        switch (ParamReader.getBackCoverColorVal()) {
          case "ff2c2630":
            result = BackCover.LCH;
            break;
          case "ff3d3740":
            result = BackCover.MYH;
            break;
          case "fff6f7f7":
            result = BackCover.YYB;
            break;
          case "fffe3d3e":
            result = BackCover.HPH;
            break;
          case "ffc199b3":
            result = BackCover.DGZ;
            break;
        }
        break;
    }
    // special color way
    switch (ParamReader.getBackCoverColorVal()) {
      case "ff49484d":
        result = BackCover.OPGY;
        break;
      case "ff828da7":
        result = BackCover.OPBL;
        break;
      case "fff4d6b9":
        result = BackCover.OPGL;
        break;
      case "ffde0d39":
        result = BackCover.OPRD;
        break;
      case "ff30527a":
        result = BackCover.OPHDBL;
        break;
      case "ff868586":
        result = BackCover.OPHDSL;
        break;
      case "ffeb7524":
        result = BackCover.OPHDMCL;
        break;
      case "ff238ca9":
        result = BackCover.OPHDAGBL;
        break;
      case "ff101214":
        result = BackCover.OPINBLK;
        break;
      case "ff53eada":
        result = BackCover.OPINGRN;
        break;
      case "ff322d95":
        result = BackCover.OPINBLU;
        break;
      case "ffdea8bb":
        result = BackCover.OPINGRD;
        break;
      case "ff7b8ca0":
        result = BackCover.OPINIB;
        break;
      case "ff626267":
        result = BackCover.OPAVICGRIR;
        break;
      case "ff71d4e3":
        result = BackCover.OPAVICBLIC;
        break;
      case "ff777b82":
        result = BackCover.OPAVICGRFR;
        break;
      case "fff8d0b6":
        result = BackCover.OPKEBABGD;
        break;
      case "ff84ebce":
        result = BackCover.OPKEBABBG;
        break;
      case "ffe4ecef":
        result = BackCover.OPKEBABSG;
        break;
    }
    return result;
  }
}
