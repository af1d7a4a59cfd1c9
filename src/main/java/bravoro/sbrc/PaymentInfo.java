/*
 * Base for pay commands built from a raw query string, plus the cents helpers shared with Order.
 * The constructor parses the query once, requires merchantId, amount, subject and signature, and
 * keeps remarks and merchantOrderNo as optional values. Amounts are held as whole cents:
 * parseAmount converts decimal text into cents and appendAmount writes cents back with two
 * decimals.
 */
package bravoro.sbrc;

import android.net.Uri;

public abstract class PaymentInfo extends Command {
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	public final String rawUrl;
	public final long merchantId;
	public final long amountCents;
	public final String subject;
	public final String remarks;
	public final String merchantOrderNo;

	/**
	 * Keeps at most two fraction digits and drops the rest: 12 gives 1200, 12.5 gives 1250, 12.345
	 * gives 1234 and "12." gives 1200. Null, text that fails in the integer part such as abc, and
	 * negative results all give 0.
	 */
	static final long parseAmount(String s) {
        long amount = 0;
        if (s != null) {
            try {
                int p = s.indexOf('.');
                int e = s.length();
                if (p < 0) {
                    amount = Long.parseLong(s, 10) * 100;
                } else {
                    amount = Long.parseLong(s.substring(0, p), 10) * 100;
                    switch (e - p) {
                        case 0:
                        case 1:
                            break;
                        case 2:
                            amount += (s.charAt(p + 1) - '0') * 10;
                            break;
                        default:
                            amount += Long.parseLong(s.substring(p + 1, p + 3));
                            break;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
            amount = Math.max(0, amount);
        }
        return amount;
    }

	/**
	 * 1250 appends 12.50 and 5 appends 0.05.
	 */
	public static final void appendAmount(StringBuilder buffer, long amountCents) {
		buffer.append(amountCents / 100);
		buffer.append('.');
		buffer.append(String.format("%02d", amountCents % 100));
	}

	/**
	 * Parses a PaymentInfo object from a raw payment query string.
	 *
	 * @param url The query string of the pay request.
	 */
	public PaymentInfo(String url) {
		this.rawUrl = url;
		// Prefixing a host and a question mark lets Uri split the raw query into parameters.
		final Uri urlParser = Uri.parse("http://www.example.com/?" + url);

		if (urlParser.getQueryParameter("merchantId") == null) {
			throw new IllegalArgumentException("'merchantId' is missing");
		}
		// A non-numeric merchantId throws NumberFormatException from parseLong.
		this.merchantId = Long.parseLong(urlParser.getQueryParameter("merchantId"));

		final String amountString = urlParser.getQueryParameter("amount");
		if (amountString == null) {
			throw new IllegalArgumentException("'amount' is missing");
		}
		this.amountCents = parseAmount(amountString);

		this.subject = urlParser.getQueryParameter("subject");
		if (this.subject == null) {
			throw new IllegalArgumentException("'subject' is missing");
		}

		if (urlParser.getQueryParameter("signature") == null) {
			throw new IllegalArgumentException("'signature' is missing");
		}

		this.remarks = urlParser.getQueryParameter("remarks");
		this.merchantOrderNo = urlParser.getQueryParameter("merchantOrderNo");
	}
}
