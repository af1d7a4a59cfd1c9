package bravoro.sbrc;

/**
 * Parses the device's payment answers. The Command waiting for the answer reads the parsed Order
 * through getOrder, since execute takes no arguments.
 */
public final class ResponseDispatcher {
    private static volatile Order order;

    private ResponseDispatcher() {
    }

    /**
     * The answer to the last payment order or confirmation; null when its body was not a JSON
     * object.
     */
    public static Order getOrder() {
        return order;
    }

    static void handleOp(String utf8) {
        order = Order.fromJson(utf8);
    }

    static void handleCp(String utf8) {
        order = Order.fromJson(utf8);
    }
}
