/*
 * Reads the UMENG_CHANNEL string from the app's manifest meta-data and turns it into a one-byte
 * channel code. A failed package lookup, missing meta-data and a missing key each return 0. A
 * string that is present but not recognised returns the code of vendor_ (1). The codes are private
 * constants, so callers see only the returned byte.
 */
package bravoro.sbrc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class UmengChannelResolver
{
  /**
   * Code 0 is also the failure result, so a "(miniservice)" channel cannot be told apart from a
   * missing one.
   */
  private static final byte vendor_miniservice   = (byte)(  0);
  /**
   * Shares code 1 with every unrecognised channel string through the default branch.
   */
  private static final byte vendor_           = (byte)(  1);
  private static final byte vendor_iJia          = (byte)(  2);
  private static final byte vendor_shafa         = (byte)(  3);
  private static final byte vendor_Letv          = (byte)(  4);
  private static final byte vendor_huanTv        = (byte)(  5);
  private static final byte vendor_hefaner       = (byte)(  6);
  private static final byte vendor_7po           = (byte)(  7);
  private static final byte vendor_ZNDS          = (byte)(  8);
  private static final byte vendor_xiaomi        = (byte)(  9);
  private static final byte vendor_konka         = (byte)( 10);
  private static final byte vendor_dianshijia    = (byte)( 11);
  private static final byte vendor_googleplay    = (byte)( 12);
  private static final byte vendor_foxconn       = (byte)( 13);
  private static final byte vendor_yunfantv      = (byte)( 14);
  private static final byte vendor_huawei        = (byte)( 15);
  private static final byte vendor_zhuoying      = (byte)( 16);
  private static final byte vendor_haier         = (byte)( 17);
  /**
   * The codes skip values such as 18, 19 and 26 to 28, so the range is not contiguous.
   */
  private static final byte vendor_aosp          = (byte)( 20);
  private static final byte vendor_skyworth      = (byte)( 21);
  private static final byte vendor_amlogic       = (byte)( 22);
  private static final byte vendor_mindstore     = (byte)( 23);
  private static final byte vendor_ktvme         = (byte)( 24);
  private static final byte vendor_qimu          = (byte)( 25);
  private static final byte vendor_zhongjiu      = (byte)( 29);
  private static final byte vendor_bexa          = (byte)( 30);
  private static final byte vendor_hisense       = (byte)( 31);
  private static final byte vendor_whaley        = (byte)( 32);
  private static final byte vendor_bexa2984      = (byte)( 34);
  private static final byte vendor_picoman       = (byte)( 35);
  private static final byte vendor_cntv          = (byte)( 36);
  private static final byte vendor_funtv         = (byte)( 37);
  private static final byte vendor_philips       = (byte)( 38);
  private static final byte vendor_iciten03      = (byte)( 39);
  private static final byte vendor_vtion         = (byte)( 51);
  /**
   * Values up to 127 fit a signed byte unchanged; 100 to 103 are the largest positive codes used.
   */
  private static final byte vendor_hihexqq       = (byte)(100);
  private static final byte vendor_hihexvip      = (byte)(101);
  private static final byte vendor_bravoro         = (byte)(102);
  private static final byte vendor_IHDC          = (byte)(103);
  /**
   * These are cast from negative literals; read as unsigned bytes they are 200, 201 and 202.
   */
  private static final byte vendor_Debug         = (byte)( -56);
  private static final byte vendor_trace         = (byte)( -55);
  private static final byte vendor_test          = (byte)( -54);
  
  public static byte getChannelCode(Context context)
  {
    final PackageManager pm;
    final ApplicationInfo ai;
    
    pm = context.getPackageManager();
    
    try
    {
      // GET_META_DATA is needed for metaData to be filled in. The checked NameNotFoundException
      // still has to be handled, and it yields 0.
      ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return 0;
    }
    
    // metaData is null when the application declares no meta-data entries.
    if(ai.metaData == null)
      return 0;
      
    final String value;
    
    // getString returns null when the key is absent, and also when the entry is not a string,
    // because Bundle returns null on a type mismatch.
    value = ai.metaData.getString("UMENG_CHANNEL");
    if(value == null)
      return 0;
      
    // A switch on String compares with equals, so matching is case-sensitive. "Debug" and "debug"
    // are listed separately so both map to the same code, while "DEBUG" falls to the default.
    switch (value)
    {
        case "(miniservice)": return vendor_miniservice;
        case "(?)":         return vendor_;
        case "iJia":        return vendor_iJia;
        case "shafa":       return vendor_shafa;
        case "Letv":        return vendor_Letv;
        case "huanTv":      return vendor_huanTv;
        case "hefaner":     return vendor_hefaner;
        case "7po":         return vendor_7po;
        case "ZNDS":        return vendor_ZNDS;
        case "xiaomi":      return vendor_xiaomi;
        case "konka":       return vendor_konka;
        case "dianshijia":  return vendor_dianshijia;
        case "googleplay":  return vendor_googleplay;
        case "foxconn":     return vendor_foxconn;
        case "yunfantv":    return vendor_yunfantv;
        case "huawei":      return vendor_huawei;
        case "zhuoying":    return vendor_zhuoying;
        case "haier":       return vendor_haier;
        case "aosp":        return vendor_aosp;
        case "skyworth":    return vendor_skyworth;
        case "amlogic":     return vendor_amlogic;
        case "mindstore":   return vendor_mindstore;
        case "ktvme":       return vendor_ktvme;
        case "qimu":        return vendor_qimu;
        case "zhongjiu":    return vendor_zhongjiu;
        case "bexa":        return vendor_bexa;
        case "hisense":     return vendor_hisense;
        case "whaley":      return vendor_whaley;
        case "bexa2984":    return vendor_bexa2984;
        case "picoman":     return vendor_picoman;
        case "cntv":        return vendor_cntv;
        case "funtv":       return vendor_funtv;
        case "philips":     return vendor_philips;
        case "iciten03":    return vendor_iciten03;
        case "vtion":       return vendor_vtion;
        case "hihexqq":     return vendor_hihexqq;
        case "hihexvip":    return vendor_hihexvip;
        case "bravoro":       return vendor_bravoro;
        case "IHDC":        return vendor_IHDC;
        case "Debug":       return vendor_Debug;
        case "debug":       return vendor_Debug;
        case "trace":       return vendor_trace;
        case "test":        return vendor_test;
        // For example, "Test" differs in case from "test" and so returns 1 here.
        default:            return vendor_;
    }
  }
}
