/*
 * Turns a JSON order body into an immutable Order, or builds an error-only Order that carries just
 * a message. fromJson reads each field with a default instead of failing: missing numbers become
 * 0, missing strings become empty, unknown order types become null, and unparsable dates or extra
 * data become null. Amounts go through PaymentInfo.parseAmount and payment methods through
 * PaymentMethod.fromLabel. Only a body that is not a JSON object makes fromJson return null.
 */
package bravoro.sbrc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class Order {
  /**
   * Timestamps are read as wall-clock times in the Asia/Shanghai zone, whatever the device's own
   * zone is.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss", Locale.ROOT);
  static {
    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
  }

  public final long orderId;
  public final long merchantId;
  public final String merchantOrderNo;
  public final long amountCents;
  public final OrderType orderType;
  public final int paymentMethod;
  public final Date orderTime;
  public final Date completeTime;
  public final String subject;
  public final String remarks;
  public final JSONObject extraData;

  public final String errMsg;

  private Order(long orderId, long merchantId, String merchantOrderNo, long amountCents,
                OrderType orderType, int paymentMethod,
                Date orderTime, Date completeTime,
                String subject, String remarks, JSONObject extraData,
                String errMsg) {
    this.orderId = orderId;
    this.merchantId = merchantId;
    this.merchantOrderNo = merchantOrderNo;
    this.amountCents = amountCents;
    this.orderType = orderType;
    this.paymentMethod = paymentMethod;
    this.orderTime = orderTime;
    this.completeTime = completeTime;
    this.subject = subject;
    this.remarks = remarks;
    this.extraData = extraData;
    this.errMsg = errMsg;
  }

  /**
   * Ids and amounts are 0 and other fields null, so errMsg is the only field with content.
   */
  public static Order errorOrder(String errMsg) {
    return new Order(0, 0, null, 0, null, 0, null, null, null, null, null, errMsg);
  }

  public static Order fromJson(String body) {
    try {
      JSONObject json = new JSONObject(body);

      final long orderId = json.optLong("orderId", 0);
      final long merchantId = json.optLong("merchantId", 0);
      final String merchantOrderNo = json.optString("merchantOrderNo");
      final String orderTypeString = json.optString("orderType");
      final OrderType orderType = OrderType.fromLabel(orderTypeString);
      // Amount text such as 12.5 becomes 1250 cents; a missing amount arrives as an empty string
      // and gives 0.
      final long amountCents = PaymentInfo.parseAmount(json.optString("amount"));
      final String subject = json.optString("subject");
      final String remarks = json.optString("remarks");
      final String extraData = json.optString("extraData");
      final JSONObject extraDataObject;
      // A missing extraData arrives as an empty string, which fails to parse and leaves
      // extraDataObject null; text that is not a JSON object does the same.
      if (extraData != null) {
        JSONObject temporary = null;
        try {
          temporary = new JSONObject(extraData);
        } catch (JSONException ignored) {
        }
        extraDataObject = temporary;
      } else {
        extraDataObject = null;
      }

      Date orderTime = null;
      try {
        // A missing or malformed timestamp leaves the date null rather than failing the whole
        // order.
        orderTime = DATE_FORMAT.parse(json.optString("orderTime"));
      } catch (ParseException ignored) {
      }
      final int paymentMethod = PaymentMethod.fromLabel(json.optString("paymentMethod"));
      Date completeTime = null;
      try {
        completeTime = DATE_FORMAT.parse(json.optString("completeTime"));
      } catch (ParseException ignored) {
      }
      final String errMsg = json.optString("errMsg");

      return new Order(orderId, merchantId, merchantOrderNo, amountCents,
          orderType, paymentMethod, orderTime, completeTime, subject, remarks, extraDataObject,
          errMsg);
    } catch (JSONException ignored) {
      return null;
    }
  }
}
