/*
 * Maps a numeric vendor id to a display name. vendorId is computed once, during class
 * initialisation, by VendorDetector. getBrandName accepts any id, so callers can pass that field
 * or another value.
 */
package bravoro.sbrc;

import android.os.Build;

public final class TvBrandNames
{
  /**
   * Detection reads Build fields, a class lookup and a file check a single time, when this class
   * initialises.
   */
  public static final short vendorId = VendorDetector.detectVendorId();
  public static String getBrandName(int vendorId)
  {
    String specialOEM = null;
    // Id 6 is refined by Build.PRODUCT. A product containing "MagicBox2" is matched first, then
    // two exact product names; otherwise the generic name for that id is used. Id 6 therefore
    // always returns from this block.
    if(vendorId == 0x06)
    {
      // 天猫魔盒按具体型号区分
      if (Build.PRODUCT.contains("MagicBox2"))
      {
          specialOEM = "天猫魔盒2";
      }
      else if ("MagicBox1s_Pro".equals(Build.PRODUCT))
      {
          specialOEM = "天猫1S增强版";
      }
      else if ("MagicBox_M11".equals(Build.PRODUCT))
      {
          specialOEM = "天猫青春版";
      }
      else
      {
          specialOEM = "天猫魔盒";
      }
    }
    
    if(specialOEM != null)
      return specialOEM;
    
    // Ids fall in the groups 0 to 49, 100 to 106, 301 to 310 and 1905. Any unlisted id, such as 50
    // or 200, gets the same string as id 0. For example, 310, which VendorDetector yields when its
    // class check succeeds, lands on case 310.
    switch (vendorId)
    {
        case    0:return "智能电视";
        case    1:return "亚马逊";
        case    2:return "创维";
        case    3:return "开博尔";
        case    4:return "乐视";
        case    5:return "海美迪";
        case    6:return "天猫魔盒";
        case    7:return "小米";
        case    8:return "谷歌";
        case    9:return "中九";
        case   10:return "天敏";
        case   11:return "百视通";
        case   12:return "创思奇";
        case   13:return "迪优美特";
        case   14:return "大麦";
        case   15:return "迪美拉";
        case   16:return "HPH";
        case   17:return "海信";
        case   18:return "华为";
        case   19:return "极米";
        case   20:return "坚果";
        case   21:return "杰科";
        case   22:return "酷感";
        case   23:return "快播";
        case   24:return "灵云";
        case   25:return "美赛图";
        case   26:return "亿格瑞";
        case   27:return "MINIX";
        case   28:return "米看";
        case   29:return "美如画";
        case   30:return "迈乐";
        case   31:return "PPBOX";
        case   32:return "TP-Link";
        case   33:return "糖豆";
        case   34:return "天尚";
        case   35:return "泰信";
        case   36:return "泰捷";
        case   37:return "UT";
        case   38:return "华广";
        case   39:return "我播";
        case   40:return "影能";
        case   41:return "英菲克";
        case   42:return "忆典";
        case   43:return "云网行";
        case   44:return "亿播";
        case   45:return "优酷";
        case   46:return "中移";
        case   47:return "智我";
        case   48:return "风行";
        case   49:return "飞利浦";
        case 100:return "百度";
        case 101:return "创佳";
        case 102:return "K米";

        case 103:return "Genymotion";
        case 104:return "Bexa";
        case 105:return "微鲸";
        case 106:return "兴天通讯";
        case 301:return "海尔";

        case 302:return "酷开";
        case 303:return "联想";
        case 304:return "TCL" ;
        case 305:return "长虹";
        case 306:return "三星";
        case 307:return "夏普";
        case 308:return "索尼";
        case 309:return "LG"  ;
        case 310:return "康佳";
        case 1905:return "1905";
        default:return "智能电视";
    }
  }
}
