package payment;

import java.util.UUID;

/**
 * Stand-in for the card payment service named in AppConstants.Payment: it answers unpaid (no
 * token) unless a test's own setPayingForTest(true) call lets it pay; a paid charge gets a new
 * token that the app sends to its server.
 */
public class CardPaymentStandIn {

	private static boolean paying = false;

	/** Test only (nothing in the app calls it). */
	public static void setPayingForTest(boolean pay) {
		paying = pay;
	}

	/**
	 * Charges amount (in cents) of currency for the account of publicKey. Returns the payment
	 * token, or null when the payment does not go through.
	 */
	public static String createToken(String publicKey, int amount, String currency) {
		if (!paying || publicKey == null || amount <= 0 || currency == null)
			return null;
		return "tok_" + UUID.randomUUID().toString().replace("-", "");
	}
}
