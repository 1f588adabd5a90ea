/*
 * Stand-in for the main server's QR-code payment endpoints. Part of the stand-in back end started by StandInServer.
 */
package standin;

final class PayServer {

	private PayServer() {
	}

	static void register() throws Exception {
	}
}
