/*
 * Picks a numeric vendor id for the running device from a fixed chain of checks, taking the first
 * that matches. The chain tries a class's presence, then a file under the system root, then
 * Build.MANUFACTURER, then a switch on Build.BRAND with PRODUCT or MODEL sub-checks, and finally a
 * brand lookup table. A device that matches nothing gets 0. The ids are the ones
 * TvBrandNames.getBrandName turns into names.
 */
package bravoro.sbrc;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

final class VendorDetector
{
  static final short detectVendorId()
  {
    short vendorId;
    try
    {
      // This check runs first, so a device exposing this class gets 310 whatever its Build fields
      // say.
      Class.forName("com.konka.android.tv.KKCommonManager");
      vendorId = 310;
    }
    catch (ClassNotFoundException exc)
    {
      final File tianciVersionFile;
      // Environment.getRootDirectory is the system root, normally /system, so this looks for
      // /system/vendor/TianciVersion.
      tianciVersionFile = new File(Environment.getRootDirectory(), "vendor/TianciVersion");
      if (tianciVersionFile.exists())
      {
        // vendor/TianciVersion 存在时按创维处理
        vendorId = 0x02;
      }
      else if("ZTE9".equals(Build.MANUFACTURER))
      {
          vendorId = 0x09;
      }
      else
      {
          switch (Build.BRAND)
          {
              case "MBX":
                  // Within "MBX", "m202" gives 9. Otherwise products containing "MagicBox",
                  // exactly "g28ref" or exactly "k200" give 6, 4 and 0x64 (100); the inner breaks
                  // leave the switch early, and anything else gets 0.
                  if("m202".equals(Build.PRODUCT))
                  {
                      vendorId = 0x09; 
                  }
                  else
                  {
                      if (Build.PRODUCT.contains("MagicBox"))
                      {
                          vendorId = 0x06;
                          break;
                      }
                      else if("g28ref".equals(Build.PRODUCT))
                      {
                          vendorId = 0x04; 
                          break;
                      }
                      else if ("k200".equals(Build.PRODUCT))
                      {
                          vendorId = 0x64;
                          break;
                      }
                      
                      vendorId = 0;
                  }
                  break;
              case "alps":
                  if ("MagicBox_M11".equals(Build.PRODUCT))
                  {
                      vendorId = 0x06;
                  }
                  else if (Build.PRODUCT.contains("mt8127_box"))
                  {
                      // 0x1f is 31 in getBrandName's decimal cases.
                      vendorId = 0x1f;
                  }
                  else
                  {
                      vendorId = 0;
                  }
                  break;
              case "generic" :
                  if ("Genymotion".equals(Build.MANUFACTURER))
                  {
                      // 0x67 is 103.
                      vendorId = 0x67;
                  }
                  else
                  {
                      vendorId = 0;
                  }
                  break;
              case "MStar":
                  if ("Full AOSP on konka_800C_DTMB".equals(Build.MODEL))
                  {
                      // 0x136 is 310, the same id the class check yields. Models starting with
                      // "BEXA_" and the exact model "ICITEN_03" share 0x6A (106).
                      vendorId = 0x136;
                  }
                  else if (Build.MODEL.startsWith("BEXA_"))
                  {
                      vendorId = 0x6A;
                  }
                  else if (Build.MODEL.equals("ICITEN_03"))
                  {
                      vendorId = 0x6A;
                  }
                  else
                  {
                      vendorId = 0;
                  }
                  break;
              default     :
                  // An INPHIC model match wins before the brand table is consulted, whatever the
                  // brand.
                  if (Build.MODEL.contains("INPHIC"))
                  {
                      vendorId = 41;
                  }
                  else
                  {
                      // The table is rebuilt on every call. Keys match exactly and
                      // case-sensitively, so "10moons" and "10MOONS" lead to different ids (100
                      // and 10).
                      HashMap<String, Short> brandToVendorIdMap = new HashMap<>(32);
                      brandToVendorIdMap.put("MI"                  , (short) 0x0007);
                      brandToVendorIdMap.put("XiaoMi"              , (short) 0x0007);
                      brandToVendorIdMap.put("Xiaomi"              , (short) 0x0007);
                      brandToVendorIdMap.put("HIMEDIA"             , (short) 0x0005);
                      brandToVendorIdMap.put("Skyworth"            , (short) 0x0002);
                      brandToVendorIdMap.put("rk31sdk"             , (short) 0x0003);
                      brandToVendorIdMap.put("Kaiboer"             , (short) 0x0003);
                      brandToVendorIdMap.put("rtd298x_tv038"       , (short) 0x0065);
                      brandToVendorIdMap.put("10moons"             , (short) 0x0064);
                      brandToVendorIdMap.put("10MOONS"             , (short) 0x000A);
                      brandToVendorIdMap.put("qcom"                , (short) 0x0001);
                      brandToVendorIdMap.put("Hisense"             , (short) 0x0011);
                      brandToVendorIdMap.put("rk31sdk"             , (short) 0x0066);
                      brandToVendorIdMap.put("google"              , (short) 0x0008);
                      brandToVendorIdMap.put("TMB"                 , (short) 0x0006);

                      // 0x130 is 304, 0x30 is 48 and 0x31 is 49 in decimal.
                      brandToVendorIdMap.put("TCL"                 , (short) 0x0130);
                      brandToVendorIdMap.put("ICITEN"              , (short) 0x006A);

                      brandToVendorIdMap.put("funtv"               , (short) 0x0030);
                      brandToVendorIdMap.put("philips"             , (short) 0x0031);

                      final Short     brandVendorId;
                      brandVendorId = brandToVendorIdMap.get(Build.BRAND);
                      if (brandVendorId != null)
                      {
                          // The Short is auto-unboxed here. A brand absent from the table,
                          // including a null BRAND, gives 0.
                          vendorId = brandVendorId;
                      }
                      else
                      {
                          vendorId = 0;
                      }
                  }
                  break;
          }
      }
    }
    return vendorId;
  }
}
