package bravoro.sbrc;

public final class PaymentMethod {
    public static final int kUnknown = 0;
    public static final int kAlipay = 1;
    public static final int kWechat = 2;

    private PaymentMethod() {
    }

    /**
     * Matches exactly and is case-sensitive, as OrderType.fromLabel. An unknown, empty or null
     * label returns kUnknown.
     */
    static int fromLabel(String label) {
        if ("ALIPAY".equals(label)) {
            return kAlipay;
        }
        if ("WECHAT".equals(label)) {
            return kWechat;
        }
        return kUnknown;
    }
}
