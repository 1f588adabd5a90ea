/*
 * Stand-in for the main server's call-before-delivery and address-collection endpoints. Part of the stand-in back end started by StandInServer.
 */
package standin;

final class ContactServer {

	private ContactServer() {
	}

	static void register() throws Exception {
	}
}
