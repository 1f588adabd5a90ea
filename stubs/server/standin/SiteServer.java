/*
 * Stand-in for the site server's (EDS_URL) lwms, deliveryOff and shelf endpoints. Part of the stand-in back end started by StandInServer.
 */
package standin;

final class SiteServer {

	private SiteServer() {
	}

	static void register() throws Exception {
	}
}
