/*
 * Maps the order-type labels CREDIT, PROP and VIP to constants. fromLabel matches exactly and
 * case-sensitively, returning null for any other text or for null; toString returns the label.
 */
package bravoro.sbrc;

public enum OrderType {
    kCredit("CREDIT"),
    kProp("PROP"),
    kVip("VIP");

    final String label;

    OrderType(String label) {
        this.label = label;
    }

    public static final OrderType fromLabel(String label) {
        if (kCredit.label.equals(label)) {
            return kCredit;
        }
        if (kProp.label.equals(label)) {
            return kProp;
        }
        if (kVip.label.equals(label)) {
            return kVip;
        }
        return null;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
